/*
 * Edits the arguments of the "YC" report function, which are the NM set plus an accounting period
 * (accmonth), and encodes them as a comma-separated string. bind splits an existing string into
 * row 0 of paramdbmodel and shows it. onOk reads the form back, requires an account, picks the
 * shortest encoding that loses nothing and stores it in the inherited value field before calling
 * the base class. bind and valueChanged rebuild the accyear choices from the chosen account set,
 * either the one picked or the operator's own for "默认".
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

public class YcRefDlg extends BaseRefDlg implements FunctionRefDlgIF,DesignableformChanged{
	Category logger = Category.getInstance(this.getClass());
	private static final long serialVersionUID = 1L;

	public YcRefDlg() {
		super("月初");
	}

	public void onOk() {
		// The form must be copied into the model before reading; otherwise the values checked
		// below are the ones from the last bind.
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		// With no account the dialog reports the error and returns, so value and the base onOk are
		// left untouched.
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
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();//统计维度
		
		// Both short forms also need accmonth to be "默认". Account "1001" with all defaults encodes
		// as just "1001".
		if (accountsetid.equals("默认")&&accmonth.equals("默认")&&accyear.equals("默认")
				&&(type.equals("余额")||type.equals(""))
				&&"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)
				&&"".equals(companyid)&&"".equals(projectid)&&(dc.equals("")||dc.equals("默认"))
				&&(tjwd.equals("")||tjwd.equals("默认"))) {
			value = accountid;
		}
		else if (accountsetid.equals("默认")&&accmonth.equals("默认")&&accyear.equals("上年")
				&&(type.equals("余额")||type.equals(""))&&"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)
				&&"".equals(companyid)&&"".equals(projectid)&&(dc.equals("")||dc.equals("默认"))&&(tjwd.equals("")||tjwd.equals("默认"))) {
			// Gives "1001,默认,上年". accmonth can be left out because bind defaults it to "默认" when
			// index 3 is missing.
			value = accountid + "," + accountsetid + "," + accyear;
		}else {
			// Twelve fields, with accmonth at index 3, so every later field sits one place later
			// than in the NM dialog. Period 3 with the rest at defaults gives
			// "1001,默认,默认,3,余额,,,,,,,".
			value = accountid + "," + accountsetid + "," + accyear + "," + accmonth + "," + type + "," 
			+ departmentid + "," + employeeid + "," + goodsid + "," + companyid + "," + projectid + "," + dc+","+tjwd;
		}
		super.onOk();
	}

	public String getFunctionName() {
		return "YC";
	}

	public void bind(String param) {
		if (param == null) {
			param = "";
		}
		// split drops trailing empty strings, so the period-3 example above parses to 5 args;
		// fields 5 to 11 are then not written and keep their earlier model values.
		String[] args = param.split(",");
		if (args.length > 0) {
			paramdbmodel.setItemValue(0, "accountid", args[0]);
		}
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
		// Like the account set and year, the period falls back to "默认" when absent or empty. From
		// index 4 on, fields are written only when present.
		if (args.length>3 && args[3].length()>0) {
			paramdbmodel.setItemValue(0, "accmonth", args[3]);
		}else {
			paramdbmodel.setItemValue(0, "accmonth", "默认");
		}
		if (args.length > 4) {
			paramdbmodel.setItemValue(0, "type", args[4]);
		}
		if (args.length > 5) {
			paramdbmodel.setItemValue(0, "departmentid", args[5]);
		}
		if (args.length > 6) {
			paramdbmodel.setItemValue(0, "employeeid", args[6]);
		}
		if (args.length > 7) {
			paramdbmodel.setItemValue(0, "goodsid", args[7]);
		}
		if (args.length > 8) {
			paramdbmodel.setItemValue(0, "companyid", args[8]);
		}
		if (args.length > 9) {
			paramdbmodel.setItemValue(0, "projectid", args[9]);
		}
		if (args.length > 10) {
			paramdbmodel.setItemValue(0, "dc", args[10]);
		}
		if (args.length > 11) {
			paramdbmodel.setItemValue(0, "tjwd", args[11]);
		}
		// The model is shown before the year list is rebuilt and again afterwards, so the selected
		// accyear is displayed against the new items.
		dlgPanel.dbmodel2form();
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (accountsetid.length()>0) {
			try {
				// The current operator's account set stands in for "默认" only for loading years;
				// the model value stays "默认".
				if (accountsetid.equals("默认")||accountsetid.length()==0) {
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				// Clearing before re-adding keeps the two markers first and stops years from
				// accumulating over repeated binds.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem((dm.getItemValue(i, "accyear")), (dm.getItemValue(i, "accyear")));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			}catch (Exception e) {
				logger.error("error",e);
			}
		}
	}
	
	/**
	 * Reacts only to an account set change that differs from the model's value, which is still the
	 * old one at this point. An empty or "默认" choice returns early, so the year list stays as it
	 * was.
	 */
	public void valueChanged(String column,String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
		if(column.equals("accountsetid")&&newvalue!=null&&!newvalue.equals(accountsetid)) {
			if(newvalue.length()==0||newvalue.equals("默认")) {
				return;
			}
			// Save the other form edits into the model first, so they survive the dbmodel2form at
			// the end.
			dlgPanel.form2dbmodel();
			accountsetid = newvalue;
			try {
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
		// A fixed window size that is independent of the column list.
		return new Dimension(460, 250);
	}
}
