/*
 * Edits the arguments of the "NM" report function and turns them into one comma-separated
 * parameter string. bind splits an existing string into row 0 of the shared paramdbmodel and shows
 * it with dbmodel2form. onOk reads the form back with form2dbmodel, checks the account, encodes
 * the row into the inherited value field and then calls the base class. bind and valueChanged both
 * rebuild the accyear choices from the selected account set, so the year list follows the account
 * set.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.Dimension;

import org.apache.log4j.Category;

public class NmRefDlg extends BaseRefDlg implements FunctionRefDlgIF,DesignableformChanged{
	Category logger = Category.getInstance(this.getClass());
	private static final long serialVersionUID = 1L;

	public NmRefDlg() {
		super("年末");
	}

	public void onOk() {
		// Copy the form into the model first; without it the checks below would read the values
		// left by the last bind.
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		// An empty account stops here, so value is left unchanged and super.onOk is not called.
		if (accountid.length() == 0) {
			CMessageDialog.errorMessage("提示", "科目ID不能为空");
			return;
		}
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String type = paramdbmodel.getItemValue(0, "type");
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();//统计维度
		
		// This is the shortest form, used when every other field is at its default: accountid
		// "1001" encodes as just "1001". bind turns the missing fields back into "默认", so the
		// string round-trips.
		if (accountsetid.equals("默认")&&accyear.equals("默认")
				&&(type.equals("余额")||type.equals(""))
				&&"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)
				&&"".equals(companyid)&&"".equals(projectid)
				&&(dc.equals("")||dc.equals("默认"))
				&&(tjwd.equals("")||tjwd.equals("默认"))) {
			value = accountid;
		}
		else if (accountsetid.equals("默认")&&accyear.equals("上年")
				&&(type.equals("余额")||type.equals(""))
				&&"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)
				&&"".equals(companyid)&&"".equals(projectid)
				&&(dc.equals("")||dc.equals("默认"))
				&&(tjwd.equals("")||tjwd.equals("默认"))) {
			// A previous-year setting with everything else at its default encodes as "1001,默认,上年".
			// Three fields are enough because bind writes type through tjwd only when they are
			// present.
			value = accountid + "," + accountsetid + "," + accyear;
		}else {
			// Full 11-field form, in the order that bind indexes. For example, direction 借 with
			// all else default gives "1001,默认,默认,余额,,,,,,借,".
			value = accountid + "," + accountsetid + "," + accyear + "," + type + "," + departmentid + "," + employeeid + "," + goodsid + "," + companyid + "," + projectid + "," + dc+","+tjwd;
		}
		// Reached only after value has been set by one of the three branches.
		super.onOk();
	}

	public String getFunctionName() {
		return "NM";
	}

	/**
	 * String.split drops trailing empty fields, so the full-form example ending in "借," yields 10
	 * args and tjwd is not written. A null or empty param yields one empty arg, which sets
	 * accountid to "".
	 */
	public void bind(String param) {
		if (param == null) {
			param = "";
		}
		String[] args = param.split(",");
		if (args.length > 0) {
			paramdbmodel.setItemValue(0, "accountid", args[0]);
		}
		// Account set and year fall back to "默认" when absent or empty. Fields from index 3 on are
		// written only when present, so otherwise they keep what the model already held.
		if (args.length>1 && args[1].length()>0){
			paramdbmodel.setItemValue(0, "accountsetid", args[1]);
		} else {
			paramdbmodel.setItemValue(0, "accountsetid", "默认");
		}
		if (args.length>2 && args[2].length()>0) {
			paramdbmodel.setItemValue(0, "accyear", args[2]);
		} else {
			paramdbmodel.setItemValue(0, "accyear", "默认");
		}
		if (args.length > 3) {
			paramdbmodel.setItemValue(0, "type", args[3]);
		}
		if (args.length > 4) {
			paramdbmodel.setItemValue(0, "departmentid", args[4]);
		}
		if (args.length > 5) {
			paramdbmodel.setItemValue(0, "employeeid", args[5]);
		}
		if (args.length > 6) {
			paramdbmodel.setItemValue(0, "goodsid", args[6]);
		}
		if (args.length > 7) {
			paramdbmodel.setItemValue(0, "companyid", args[7]);
		}
		if (args.length > 8) {
			paramdbmodel.setItemValue(0, "projectid", args[8]);
		}
		if (args.length > 9) {
			paramdbmodel.setItemValue(0, "dc", args[9]);
		}
		if(args.length>10){
			paramdbmodel.setItemValue(0, "tjwd", args[10]);
		}
		
		// Show the parsed values now; they are shown again after the rebuild so that accyear
		// matches the new choices.
		dlgPanel.dbmodel2form();
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (accountsetid.length()>0) {
			try {
				if (accountsetid.equals("默认")||accountsetid.length()==0) {
					// "默认" is resolved to the current operator's account set only to load its
					// years; the model keeps "默认".
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				// Clear first and then add the two markers, so the markers always come before the
				// set's years and no entries pile up across calls.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem((dm.getItemValue(i, "accyear")), (dm.getItemValue(i, "accyear")));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				// A failing year lookup is only logged; the combobox keeps whatever items it had
				// when the failure happened.
				logger.error("error", e);
			}
		}
	}
	
	/**
	 * The new value is compared with the model before form2dbmodel, so the model still holds the
	 * old account set. Picking "" or "默认" returns early and leaves the previous year list in
	 * place.
	 */
	public void valueChanged(String column,String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
		if(column.equals("accountsetid")&&newvalue!=null&&!newvalue.equals(accountsetid)) {
			if(newvalue.length()==0||newvalue.equals("默认")) {
				return;
			}
			// Pull the other pending form edits into the model, so the dbmodel2form below does not
			// overwrite them.
			dlgPanel.form2dbmodel();
			try {
				accountsetid = newvalue;
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认","默认");
				info.addComboxBoxItem("上年","上年");
				for(int i=0;i<dm.getRowCount();i++) {
					info.addComboxBoxItem((dm.getItemValue(i,"accyear")),(dm.getItemValue(i,"accyear")));
				}
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			}catch (Exception e) {
				logger.error("error",e);
			}
		}
	}

	public DBTableModel createDBTableModel() {
		return new ParamDBTableModel();
	}

	public Dimension getWinSize() {
		return new Dimension(500,240);
	}
}
