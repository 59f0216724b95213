/*
 * Edits the parameters of the "ZSQS" report function: a start account, an end account, an amount
 * or quantity type and a currency, joined by commas. createContentPanel builds the controls and
 * fills the type list, and it must run before bind or onOk use those fields, which start out null.
 * show packs the dialog, loads an existing string into the controls, centres the dialog and shows
 * it modally. onOk checks the input and builds the result that getValue returns.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTextField;
import com.callebex.tfn.gl.client.report.editor.DlgPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ZsqsRefDlg extends StandardOKCancelDialog implements
		FunctionRefDlgIF
{

	/**
	 * Holds "" until OK succeeds, so a cancelled dialog returns an empty value.
	 */
	String value = "";

	CTextField startaccountid = null;

	CTextField endaccountid = null;

	JList typelist = null;

	/**
	 * Label and key pairs that back typelist; a list index maps straight to its Bean.
	 */
	List<Bean> list = new ArrayList<Bean>();

	JComboBox currencytype = null;

	public ZsqsRefDlg()
	{
		super(null, "账上取数", true);

	}

	public void onOk()
	{
		if (startaccountid.getText() == null
				|| startaccountid.getText().length() == 0)
		{
			CMessageDialog.infoMessage("提示", "起始科目必须填写");
			return;
		}
		if (endaccountid.getText() == null
				|| endaccountid.getText().length() == 0)
		{
			// A blank end account copies the start account, so the range covers one account: start
			// "1001" with type 期末余额 gives "1001,1001,EndBalance," plus the currency.
			endaccountid.setText(startaccountid.getText());
		}
		if (typelist.getSelectedIndex() < 0)
		{
			CMessageDialog.infoMessage("提示", "取数类型必须选择");
			return;
		}
		value = startaccountid.getText() + ","
				+ endaccountid.getText() + ",";
		Bean b = list.get(typelist.getSelectedIndex());
		value += b.value + ",";
		Object currency = currencytype.getSelectedItem();
		// With no currency selected the last field is empty, but its comma is still written.
		value += currency == null ? "" : currency.toString();
		super.onOk();
	}

	private void getTypeList()
	{
		String[] types =
		{ "期初余额", "借方发生额", "贷方发生额", "期末余额", "期初数量", "借方发生数量", "贷方发生数量",
				"期未数量" };
		// Each key pairs by position with the label at the same index, and the key, not the label,
		// is what goes into the result.
		String[] key = "BeginBalance,debit,Credit,EndBalance,BeginQty,DebitQty,CreditQty,EndQty"
				.split(",");
		for (int i = 0; i < key.length; i++)
		{
			list.add(new Bean(types[i], key[i]));
		}

	}

	public String getFunctionName()
	{
		return "ZSQS";
	}

	public String getValue()
	{
		return value;
	}

	public void show(String param)
	{
		super.pack();
		bind(param);
		super.localCenter();
		super.setVisible(true);
	}

	private void bind(String param)
	{
		// With no saved string the controls keep their initial state, which has the first type
		// selected.
		if (param == null || param.length() == 0)
		{
			return;
		}

		String[] ss = param.split(",");
		if (ss.length > 0)
		{
			startaccountid.setText(ss[0]);
		}
		if (ss.length > 1)
		{
			endaccountid.setText(ss[1]);
		}
		if (ss.length > 2)
		{
			int size = typelist.getModel().getSize();
			for (int i = 0; i < size; i++)
			{
				// Matches the stored key against each Bean; an unknown key leaves the current
				// selection unchanged.
				Bean b = (Bean) typelist.getModel().getElementAt(i);
				if (ss[2].equals(b.value))
				{
					typelist.setSelectedIndex(i);
					break;
				}
			}
		}
		if (ss.length > 3)
		{
			currencytype.setSelectedItem(ss[3]);
		}

	}

	public JComponent createBannerPanel()
	{
		// The dialog has no banner.
		return null;
	}

	public JComponent createContentPanel()
	{
		setPreferredSize(new Dimension(450, 280));
		DlgPanel jp = new DlgPanel("ZsqsRefDlg_contentpanel");

		JLabel label = new JLabel("开始科目");
		label.setName("startlabel");
		jp.add(label);
		startaccountid = new CTextField();
		startaccountid.setName("startaccountid");
		jp.add(startaccountid);

		label = new JLabel("结束科目");
		label.setName("endlabel");
		jp.add(label);

		endaccountid = new CTextField();
		endaccountid.setName("endaccountid");
		jp.add(endaccountid);
		getTypeList();
		// The list model reads from list on every call, so Beans added by getTypeList are the
		// items shown.
		typelist = new JList(new AbstractListModel()
		{
			public Object getElementAt(int index)
			{
				return list.get(index);
			}

			public int getSize()
			{
				return list.size();
			}
		});
		typelist.setSelectedIndex(0);
		typelist.setName("typelist");

		JScrollPane jsp = new JScrollPane(typelist);
		jsp.setName("jsp");
		jp.add(jsp);

		label = new JLabel("币种");
		label.setName("moneytype");
		jp.add(label);

		currencytype = new javax.swing.JComboBox();
		currencytype.setName("currencytype");
		jp.add(currencytype);

		return jp;
	}



}
