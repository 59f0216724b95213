/*
 * Dialog for the FS function. bind loads an existing parameter string into row 0 of an
 * FsParamDBTableModel through the inherited bind, then rebuilds the accounting-year combo for the
 * selected account set. valueChanged rebuilds that combo again when the user picks a different
 * set. onOk reads row 0 back and joins it into the comma-separated value, leaving off trailing
 * parameters that still hold defaults, before handing over to the inherited onOk.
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

public class FsRefDlg extends BaseRefDlg implements FunctionRefDlgIF,  DesignableformChanged{
    Category logger = Category.getInstance(getClass());

    private static final long serialVersionUID = 1L;

	public FsRefDlg() {
		super("发生");
	}
	/**
	 * Copies the form into the row first so every read below sees what the user entered.
	 */
	public void onOk() {
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		// An empty account shows an error and returns before super.onOk, so value is not set and
		// the dialog stays open.
		if(accountid.length()==0){
			CMessageDialog.errorMessage("提示","科目ID不能为空");
			return;
		}
		String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");
		String type = paramdbmodel.getItemValue(0, "type");
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		// The branches run from shortest to longest result, and each later condition is a looser
		// form of the one before, so this order decides which form is produced. Example: account
		// 1001 with everything else at its default gives "1001"; adding direction 借 gives
		// "1001,借".
		if (accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && (type.equals("发生额") || type.equals("")) && "".equals(departmentid) && "".equals(employeeid)  && "".equals(goodsid) 
				&& "".equals(companyid) && "".equals(projectid) && "".equals(dc)) {
			value = accountid;
		}else if (accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && (type.equals("发生额") || type.equals("")) && "".equals(departmentid) && "".equals(employeeid)  && "".equals(goodsid)
				&& "".equals(companyid) && "".equals(projectid)){
			value = accountid +"," + dc;
		}else if (accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) 
				&& "".equals(companyid) && "".equals(projectid)){
			// Reached when type is something other than 发生额 or empty, e.g. "1001,借,数量".
			value = accountid + "," + dc + "," + type;
		}else if (accountsetid.equals(defaultvalue) && accyear.equals("上年") && accmonth.equals(defaultvalue) && "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) 
				&& "".equals(companyid) && "".equals(projectid)){
			// With year 上年 and month still at its default, the month and everything after it are
			// left off.
			value = accountid + "," + dc + "," + type + "," + accountsetid + "," + accyear;
		}else{
			// Full form: all eleven values in the same order as paramlist in bind.
			value = accountid + "," + dc + "," + type + "," + accountsetid + "," + accyear + "," + accmonth + "," + departmentid + "," + employeeid	+ ","
			+ goodsid + "," + companyid	+ "," + projectid;
		}
		super.onOk();
	}

	public String getFunctionName() {
		return "FS";
	}

	/**
	 * paramlist lists the parameter names in the same order onOk joins them, and defaultvalues
	 * holds entries for the first six of those positions.
	 */
	public void bind(String param) {
		this.paramlist = new String[] { "accountid", "dc", "type", "accountsetid", "accyear", "accmonth", "departmentid", "employeeid", "goodsid","companyid", "projectid"};
		this.defaultvalues = new String[]{"","","发生额","默认", "默认", "默认"};
		super.bind(param);
		dlgPanel.dbmodel2form();

		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		// A set still at its default falls back to the current operator's account set when listing
		// years.
		if (accountsetid.length() > 0) {
			try {
				if (accountsetid.equals(defaultvalue)
						|| accountsetid.length() == 0) {
					accountsetid = TUserinfo
							.getCurrentoperator().getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager
						.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel
						.getDBColumnDisplayInfo("accyear");
				// Clearing and re-adding the two fixed choices keeps them at the top, ahead of the
				// years returned for the set.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem(defaultvalue, defaultvalue);
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"),
							dm.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				// Pushes the row to the form again so the rebuilt combo shows the stored year.
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				logger.error("error",e);
			}
		}
	}
	/**
	 * Only reacts when the account set changes to a real set different from the row's current one;
	 * choosing the default or an empty value returns early and keeps the previous year list.
	 */
	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (column.equals("accountsetid") && newvalue != null
				&& (!(newvalue.equals(accountsetid)))) {
			if (newvalue.length() == 0 || newvalue.equals(defaultvalue)) {
				return;
			} else {
				// The form is copied into the row first, because the years are looked up by the
				// account set read back from paramdbmodel.
				dlgPanel.form2dbmodel();
				try {
					DBTableModel dm = TAccountsetManager
							.getInstance().getAccyears(paramdbmodel.getItemValue(0, "accountsetid"));
					DBColumnDisplayInfo info = paramdbmodel
							.getDBColumnDisplayInfo("accyear");
					info.getCbdbmodel().clearAll();
					info.addComboxBoxItem(defaultvalue, defaultvalue);
					info.addComboxBoxItem("上年", "上年");
					for (int i = 0; i < dm.getRowCount(); i++) {
						info.addComboxBoxItem(dm.getItemValue(i, "accyear"),
								dm.getItemValue(i, "accyear"));
					}
					CComboBox box = (CComboBox) info.getEditComponent();
					box.updateUI();
					dlgPanel.dbmodel2form();
				} catch (Exception e) {
					logger.error("error",e);
				}
			}
		}
	}
	/**
	 * Supplies the FS column layout as this dialog's row model.
	 */
	public DBTableModel createDBTableModel() {
		return new FsParamDBTableModel();	}
	public Dimension getWinSize() {
		return new Dimension(460, 260);
	}
}
