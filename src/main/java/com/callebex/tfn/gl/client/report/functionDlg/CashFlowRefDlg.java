/*
 * Lets a user fill in the arguments of the XJLL cash-flow report function and turns them back into
 * comma-separated argument text. bind receives the existing text, strips its quotes and passes it
 * to the inherited binding. It then reloads the accounting-year choices for the chosen account
 * set, or for the current operator's account set. valueChanged reloads the same choices when the
 * account set changes. onOk validates the row, writes the argument list into the inherited value
 * field, and only then lets the base dialog finish.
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

public class CashFlowRefDlg extends BaseRefDlg implements
		FunctionRefDlgIF,DesignableformChanged {
	Category logger = Category.getInstance(getClass());

	private static final long serialVersionUID = 1L;

	public CashFlowRefDlg() {
		super("现金流量");
	}

	public void onOk() {
		dlgPanel.form2dbmodel();
		String cashflowid = paramdbmodel.getItemValue(0, "cashflowid");
		// An empty id or direction shows a prompt and returns before value is set or super.onOk
		// runs, so nothing is written.
		if (cashflowid.length() == 0){
			CMessageDialog.errorMessage("提示","现金流量号不能为空");
			return ;
		}
		// The id is wrapped in double quotes, and bind removes every double quote when such text
		// is read back.
		cashflowid = "\"" + cashflowid + "\"";
		String dc = paramdbmodel.getItemValue(0, "dc");
		if (dc.length() == 0){
			CMessageDialog.errorMessage("提示","方向不能为空");
			return ;
		}
		
		String isyeartotal = paramdbmodel.getItemValue(0, "isyeartotal");
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");

		// Trailing arguments that hold only defaults are dropped, and the order always follows
		// paramlist in bind. If account set, year and month are all empty or the default, the else
		// branch keeps just two or three parts.
		if ((accountsetid.length()!= 0 && !accountsetid.equals(defaultvalue))
				|| (accyear.length()!= 0 && !accyear.equals(defaultvalue))
				|| (accmonth.length()!= 0 && !accmonth.equals(defaultvalue))) {
			// This repeats the outer test but compares the year with 上年. It is false only when the
			// year is 上年 and both set and month are empty or default, which gives five parts, e.g.
			// 101 with 借 gives "101",借,isyeartotal,accountsetid,上年. Any other non-default value
			// gives all six.
			if ((accountsetid.length()!= 0 && !accountsetid.equals(defaultvalue))
					|| (accyear.length()!= 0 && !accyear.equals("上年"))
					|| (accmonth.length()!= 0 && !accmonth.equals(defaultvalue))) {
				value = cashflowid + "," + dc +","+ isyeartotal+","
						+ accountsetid + "," + accyear + ","
						+ accmonth;
			} else {
				value = cashflowid + "," + dc +"," + isyeartotal+ "," +accountsetid + "," + accyear;
			}
		} else {
			// isyeartotal is appended only when it is set to something other than its default 否.
			// For example, 101 with 借 and 否 yields "101",借.
			if(isyeartotal.length() != 0 && !isyeartotal.equals("否")){
				value = cashflowid + "," + dc + "," + isyeartotal;
			}else{
 				value = cashflowid + "," + dc;
			}
		}

		// The base dialog is reached only after value has been assigned.
		super.onOk();
	}

	public String getFunctionName() {
		return "XJLL";
	}

	/**
	 * These are inherited fields, so they must be assigned before super.bind uses them.
	 */
	public void bind(String param) {
		paramlist = new String[] { "cashflowid", "dc","isyeartotal","accountsetid", "accyear",
				"accmonth" };
		defaultvalues = new String[] { "", "", "否","默认", "默认", "默认" };
		// A null argument text is treated as empty.
		if (param == null)
			param = "";
		StringBuffer sb = new StringBuffer();
		for (char c : param.toCharArray()) {
			if (c != '\"')
				sb.append(c);
		}
		param = sb.toString();
		super.bind(param);
		dlgPanel.dbmodel2form();

		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");

		// The year list is rebuilt only when the account set field holds text. When it holds the
		// default, the current operator's account set is used for the lookup, while the field
		// itself keeps the default.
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
				// The accyear choices always start with the default and 上年, followed by each year
				// returned for the account set.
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
				// updateUI refreshes the combo with its new items, and dbmodel2form then pushes
				// the model row into the form again against the rebuilt list.
				box.updateUI();
				dlgPanel.dbmodel2form();

			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}


	/**
	 * Only reacts to accountsetid changes whose new value differs from the model's current one. An
	 * empty or default value returns without touching the year list.
	 */
	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (column.equals("accountsetid")
				&& !(newvalue == null || newvalue.equals(accountsetid))) {
			if (newvalue.length() == 0 || newvalue.equals(defaultvalue))
				return;
			// The form is copied into the model first, so the lookup below reads the newly chosen
			// account set.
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
		return new CashFlowParamDBTableModel();
	}

	@Override
	public Dimension getWinSize() {
		return new Dimension(460,200);
	}

}
