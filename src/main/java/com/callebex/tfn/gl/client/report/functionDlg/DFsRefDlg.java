/*
 * Lets a user fill in the arguments of the DFS report function and writes them back as
 * comma-separated text. The arguments are an account and a counterpart account, plus an optional
 * direction, amount type, period and department, employee, goods, company and project ids. bind
 * loads the existing text through the inherited binding and fills the accounting-year choices for
 * the chosen or current account set. valueChanged refreshes those choices when the account set
 * changes. onOk checks the two required accounts, keeps only as many arguments as the filled
 * values need, stores the text in the inherited value field and then hands over to the base
 * dialog.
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

public class DFsRefDlg extends BaseRefDlg implements
		FunctionRefDlgIF,DesignableformChanged {
	Category logger = Category.getInstance(getClass());

	private static final long serialVersionUID = 1L;

	public DFsRefDlg() {
		super("对方发生");
	}

	public void onOk() {
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		// Both accounts are required. A blank one shows a prompt and returns before value is set
		// or super.onOk runs.
		if (accountid.length() == 0){
			CMessageDialog.errorMessage("提示","科目ID不能为空");
			return ;
		}
		String daccountid = paramdbmodel.getItemValue(0, "daccountid");
		if (daccountid.length() == 0){
			CMessageDialog.errorMessage("提示","对方科目ID不能为空");
			return ;
		}
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");
		String type = paramdbmodel.getItemValue(0, "type");
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String projectid =  paramdbmodel.getItemValue(0, "projectid");
		String dc =  paramdbmodel.getItemValue(0, "dc");
 
		// The branches are tried in order, and each later one assumes the earlier ones failed, so
		// the shortest form that loses nothing wins. Every form keeps the paramlist order from
		// bind. Here set, year and month are at the default, type is 发生额 or blank, and all ids and
		// the direction are blank, so only the accounts are kept, e.g. 1001,2001.
		if ((accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue)
				&& accmonth.equals(defaultvalue))
				&& (type.equals("发生额")||type.equals("")) && "".equals(departmentid)
				&& "".equals(employeeid) && "".equals(goodsid)
				&& "".equals(companyid) && "".equals(projectid) && "".equals(dc)) {
			value = accountid + "," + daccountid;
		}else if((accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue)
				&& accmonth.equals(defaultvalue))
				&& (type.equals("发生额") || type.equals(""))
				&& "".equals(departmentid) && "".equals(employeeid)
				&& "".equals(goodsid) && "".equals(companyid) && "".equals(projectid)){
			// Reached when the direction is set but everything else still matches the first
			// branch, e.g. 1001,2001,借.
			value = accountid + "," + daccountid + "," + dc;
		}else if ((accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue)
				&& accmonth.equals(defaultvalue))
				&& "".equals(departmentid)
				&& "".equals(employeeid) && "".equals(goodsid)
				&& "".equals(companyid) && "".equals(projectid)) {
			// Reached when type differs from 发生额 while the period stays default and the ids are
			// blank. dc is written even when blank to hold its position, e.g. 1001,2001,借,数量 or
			// 1001,2001,,数量.
			value = accountid + "," + daccountid + "," + dc + "," + type;
		} else if (accountsetid.equals(defaultvalue) && accyear.equals("上年")
				&& accmonth.equals(defaultvalue) && "".equals(departmentid)
				&& "".equals(employeeid) && "".equals(goodsid)
				&& "".equals(companyid) && "".equals(projectid)) {
			// Reached when the year is 上年, set and month are default and the ids are blank, giving
			// six parts, e.g. 1001,2001,借,发生额,accountsetid,上年, with the set written as the default
			// value.
			value = accountid + "," + daccountid + "," + dc + "," + type + ","
			+ accountsetid + "," + accyear;
		} else {
			// Any other combination, such as a specific month or any filled id, writes all twelve
			// arguments, leaving blanks empty between commas.
			value = accountid + "," + daccountid + "," + dc + "," + type+ ","
					+ accountsetid + "," + accyear + "," + accmonth + ","
					+ departmentid + "," + employeeid + "," + goodsid + ","
					+ companyid + "," + projectid;
		}
		
		// The base dialog is reached only after value has been assigned.
		super.onOk();
	}

	public String getFunctionName() {
		return "DFS";
	}

	public void bind(String param) {
		// The names follow the same order that onOk writes arguments in, so change both together.
		// These inherited fields are assigned before super.bind uses them.
		paramlist = new String[] { "accountid", "daccountid", "dc", "type", "accountsetid",
				"accyear", "accmonth", "departmentid", "employeeid", "goodsid",
				"companyid", "projectid" };
		defaultvalues = new String[] { "", "", "", "发生额", "默认","默认", "默认" };
		super.bind(param);
		dlgPanel.dbmodel2form();

		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");

		// The lookup runs only when the account set field holds text. A default set is swapped for
		// the current operator's account set for the query only.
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
				// The year list is rebuilt as the default, then 上年, then each year returned for
				// the set.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem(defaultvalue,
						defaultvalue);
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
							.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info
						.getEditComponent();
				box.updateUI();
				// The model row is pushed into the form again so it matches the rebuilt year list.
				dlgPanel.dbmodel2form();

			} catch (Exception e) {
				// A failure is only logged, and bind still returns normally.
				logger.error("error", e);
			}
		}
	}


	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		// Ignores other columns, unchanged values, and new values that are empty or the default.
		if (column.equals("accountsetid")
				&& !(newvalue == null || newvalue.equals(accountsetid))) {
			if (newvalue.length() == 0 || newvalue.equals(defaultvalue))
				return;
			// The form is copied into the model so the lookup reads the new account set.
			dlgPanel.form2dbmodel();
			try {
				DBTableModel dm = TAccountsetManager
						.getInstance().getAccyears(
								paramdbmodel.getItemValue(0, "accountsetid"));
				DBColumnDisplayInfo info = paramdbmodel
						.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem(defaultvalue,
						defaultvalue);
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
							.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info
						.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}

	@Override
	public DBTableModel createDBTableModel() {
		return new DFsParamDBTableModel();
	}

	@Override
	public Dimension getWinSize() {
	return new Dimension(480,280);
	}

}
