/*
 * Edits the parameters of the "YM" report function as one comma-separated string of up to twelve
 * fields, held in row 0 of the inherited paramdbmodel. bind splits an existing string into the
 * model, fills blank account set, year and month with "默认", copies the model to the form and loads
 * the year choices for the account set. valueChanged reloads those choices whenever another
 * account set is picked. onOk copies the form back into the model and rebuilds the string into the
 * inherited value field, writing only as many fields as the chosen settings need.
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

public class YmRefDlg extends BaseRefDlg implements
		FunctionRefDlgIF,
		DesignableformChanged
{

	Category logger = Category.getInstance(getClass());

	private static final long serialVersionUID = 1L;

	public YmRefDlg()
	{
		super("月末");
	}

	@Override
	public void onOk()
	{
		// Pulls the user's edits into the model first, so every read below sees the form's current
		// values.
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		if (accountid.length() == 0)
		{
			CMessageDialog.errorMessage("提示", "科目ID不能为空");
			return;
		}
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String type = paramdbmodel.getItemValue(0, "type");

		String departmentid = paramdbmodel
				.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");

		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		String tjwd = paramdbmodel.getItemValue(0, "tjwd");
		tjwd = tjwd.trim(); // 去空格。
		// If every setting is at its default (type "余额" or blank, no department, employee, goods,
		// company or project, direction and dimension blank or "默认"), only the account id is kept:
		// account "1001" gives value "1001".
		if (  (accountsetid.equals("默认") && accmonth.equals("默认") && accyear.equals("默认") && (type.equals("余额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && "".equals(goodsid) && "".equals(companyid)
				&& "".equals(projectid) && (dc.equals("") || dc.equals("默认")) && (tjwd.equals("") || tjwd.equals("默认"))))
		{
			value = accountid ;
		}
		else if ((   accountsetid.equals("默认") && accmonth.equals("默认") && accyear.equals("上年") && (type.equals("余额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && "".equals(goodsid) && "".equals(companyid)
				&& "".equals(projectid) && (dc.equals("") || dc.equals("默认")) && (tjwd.equals("") || tjwd.equals("默认"))))
		{
			// Same defaults but with year "上年" keeps three fields, e.g. "1001,默认,上年".
			value = accountid + ","+accountsetid + ","+accyear ;
		}
		else
		{
			// The full form lists all twelve fields in the order bind reads them by index, so
			// passing this value back to bind restores every setting.
			value = accountid + "," + accountsetid + "," + accyear + ","
					+ accmonth + "," + type + "," + departmentid + ","
					+ employeeid + "," + goodsid + "," + companyid + ","
					+ projectid + "," + dc + "," + tjwd;
		}
		super.onOk();
	}

	public String getFunctionName()
	{
		return "YM";
	}

	public void bind(String param)
	{
		if (param == null)
		{
			param = "";
		}
		// split drops trailing empty strings, so "1001,,," gives one element, and null or "" gives
		// one empty element that clears the account id. Fields beyond the array keep whatever the
		// model already holds.
		String[] args = param.split(",");
		if (args.length > 0)
		{
			paramdbmodel.setItemValue(0, "accountid", args[0]);
		}
		if (args.length > 1 && args[1].length()>0)
		{
			paramdbmodel.setItemValue(0, "accountsetid", args[1]);
		}
		else
		{
			paramdbmodel.setItemValue(0, "accountsetid", "默认");
		}
		
		if (args.length > 2 && args[2].length()>0)
		{
			paramdbmodel.setItemValue(0, "accyear", args[2]);
		}
		else
		{
			paramdbmodel.setItemValue(0, "accyear", "默认");
		}
		
		if (args.length > 3 && args[3].length()>0)
		{
			paramdbmodel.setItemValue(0, "accmonth", args[3]);
		}
		else
		{
			paramdbmodel.setItemValue(0, "accmonth", "默认");
		}
		if (args.length > 4)
		{
			paramdbmodel.setItemValue(0, "type", args[4]);
		}
		if (args.length > 5)
		{
			paramdbmodel.setItemValue(0, "departmentid", args[5]);
		}
		if (args.length > 6)
		{
			paramdbmodel.setItemValue(0, "employeeid", args[6]);
		}
		if (args.length > 7)
		{
			paramdbmodel.setItemValue(0, "goodsid", args[7]);
		}
		if (args.length > 8)
		{
			paramdbmodel.setItemValue(0, "companyid", args[8]);
		}
		if (args.length > 9)
		{
			paramdbmodel.setItemValue(0, "projectid", args[9]);
		}
		if (args.length > 10)
		{
			paramdbmodel.setItemValue(0, "dc", args[10]);
		}
		if (args.length > 11)
		{
			paramdbmodel.setItemValue(0, "tjwd", args[11]);
		}
		dlgPanel.dbmodel2form();
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		// The year list depends on the account set, so it is rebuilt after every bind. "默认" stands
		// for the current operator's account set.
		if (accountsetid.length() > 0)
		{
			// 设置帐套的所有会计年度的列表
			try
			{
				if (accountsetid.equals("默认") ||
						accountsetid.length() == 0)
				{
					accountsetid = TUserinfo.getCurrentoperator()
							.getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager
						.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel
						.getDBColumnDisplayInfo("accyear");
				// The choices are rebuilt from scratch: the two fixed entries "默认" and "上年" first,
				// then one entry per year row returned for the account set.
				info.getCbdbmodel().clearAll();				
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++)
				{
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
							.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				// Runs a second time because the year choices were replaced after the first copy,
				// so the stored year is shown again against the new list.
				dlgPanel.dbmodel2form();

			}
			catch (Exception ex)
			{
				// A failed year lookup is only logged, and the dialog stays open with the choices
				// it had before.
				logger.error("error", ex);
			}
		}
	}

	public void valueChanged(String column, String newvalue)
	{
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		// Acts only when the account set column changes to a value other than the one stored in
		// the model.
		if (column.equals("accountsetid") && newvalue != null
				&& !newvalue.equals(accountsetid))
		{
			// Choosing the default or a blank account set leaves the current year list as it is.
			if (newvalue.length() == 0 || newvalue.equals("默认"))
			{
				return;
			}
			// Copies the new choice into the model, since the lookup below reads the account set
			// from there and not from newvalue.
			dlgPanel.form2dbmodel();

			try
			{
				DBTableModel dm = TAccountsetManager.getInstance()
						.getAccyears(
								paramdbmodel.getItemValue(0, "accountsetid"));
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();				
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				
				for (int i = 0; i < dm.getRowCount(); i++)
				{
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
							.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();

			}
			catch (Exception ex)
			{
				logger.error("error", ex);
			}
		}
	}

	public DBTableModel createDBTableModel()
	{
		return new ParamDBTableModel();
	}

	public Dimension getWinSize()
	{
		// Fixed dialog size, 470 wide by 250 high.
		return new Dimension(470, 250);
	}

}
