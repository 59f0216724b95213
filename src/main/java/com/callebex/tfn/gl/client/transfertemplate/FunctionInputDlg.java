/*
 * Builds the formula text for a transfer template in a modal dialog, where a text area holds the
 * expression and buttons insert text at the caret. The operator buttons insert their own labels,
 * "常量" inserts BL(name) from a constant picker, "核算" stores a range of auxiliary codes, and "插入"
 * assembles a call such as QS(account,currency,aux,valuetype:kind) from the form.
 * createContentPanel must run before open or any insert, because it creates the panel, the text
 * area and the radio buttons that every handler reads. getValue returns the edited text.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The constructor looks up the currency name for fmid once; fmname stays empty when the lookup
 * yields no rows.
 */
public class FunctionInputDlg extends StandardOKCancelDialog {
	JTextArea exprarea = null;
	String fmname = "";

	public FunctionInputDlg(String accountsetid, String fmid) {
		super(null, "结转公式编辑", true);
		DBTableModel d = FormoneyManager.getInstance(accountsetid).getSignForeignDbmodel(fmid);
		if (d != null && d.getRowCount() > 0) this.fmname = d.getItemValue(0, "fmname");
	}

	public void onOk() {
		super.onOk();
	}

	/**
	 * Joins the account code, fmname, the last stored auxinfo and "valuetype:kind" with commas, so
	 * a result could read QS(1001,美元,部门:01:09,期末余额:金额). On a missing account or value type it
	 * shows an error and returns "", and the caller then inserts nothing visible.
	 */
	protected String getfunctxt() {
		String value = "";
		//科目参数		
		if (getAccountid() == null || getAccountid().length() == 0) {
			CMessageDialog.errorMessage("提示", "科目必须填写");
			return "";
		}
		// getAccountid has already pushed the form into the model, so the valuetype read below
		// sees what is currently on screen.
		value = getAccountid();
		//取值方式
		String valuetype = jp.getDbmodel().getItemValue(0, "valuetype");
		if (valuetype == null || valuetype.length() == 0) {
			CMessageDialog.errorMessage("提示", "取值设置不能为空");
			return "";
		}
		// The kind falls back to 金额 when neither the 金额 nor the 数量 button is selected.
		String type = "金额";
		boolean ismoney = orijr.isSelected();
		boolean isqty = qtyjr.isSelected();
		if (ismoney) {
			type = "金额";
		} else if (isqty) {
			type = "数量";
		}
		valuetype += ":" + type;
		value += "," + fmname;
		value += "," + auxinfo;
		value += "," + valuetype;
		return getFunctionName() + "(" + value + ")";
	}

	/**
	 * Prefix of the inserted call; the method is public and non-final, so a subclass can return
	 * another name.
	 */
	public String getFunctionName() {
		return "QS";
	}

	public String getValue() {
		return exprarea.getText();
	}

	/**
	 * exprarea must already exist here, so the content panel has to be built before open is
	 * called.
	 */
	public void open(String param) {
		pack();
		exprarea.setText(param);
		setVisible(true);
	}

	/**
	 * Shared by every button; the action command picks the branch, and any other button inserts
	 * its own label at the caret.
	 */
	class Hander implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("getfunc")) {
				exprarea.insert(getfunctxt(), exprarea.getCaretPosition());
			} else if (e.getActionCommand().endsWith("getconst")) {
				ConstantDlg dlg = new ConstantDlg();
				dlg.pack();
				dlg.setVisible(true);
				// 0: dialog confirmed
				if (dlg.getDialogResult() == ConstantDlg.RESULT_AFFIRMED) {
					String constname = dlg.getConstantname();
					if (constname == null || constname.length() == 0) return;
					exprarea.insert("BL(" + constname + ")", exprarea.getCaretPosition());
				}
			} else if (e.getActionCommand().endsWith("getaux")) {
				// Goes through the overridable factory so a subclass can supply its own auxiliary
				// dialog.
				BookAuxDlg dlg = createBookAuxdlg();				
				dlg.pack();
				dlg.setVisible(true);
				if (dlg.isOk()) {
					DBTableModel dm = dlg.getPaneDbmodel();
					setAuxInfo(dm);
				}
			} else if (e.getSource() instanceof JButton) {
				JButton btn = (JButton) e.getSource();
				exprarea.insert(btn.getText(), exprarea.getCaretPosition());
			}
		}
	}
	/**
	 * Hook for subclasses; the default dialog has no owner.
	 */
	protected BookAuxDlg createBookAuxdlg(){
		return new BookAuxDlg(null);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	DlgPanel jp = null;

	/**
	 * Form with three fields: a hidden numeric accountid, an accountcode with a lookup, and a
	 * valuetype combobox.
	 */
	class DlgPanel extends DesignablePanel implements DesignableformChanged {
		public DlgPanel() {
			super("FunctionInputPane", new PaneFormsaveHandler("FunctionInputPane"));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo info = new DBColumnDisplayInfo("accountid", "number", "科目ID");
			v.add(info);
			info = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accountid", "accountid");
			map.put("accountcode", "accountcode");
			// The lookup writes both accountid and accountcode back into the form when the user
			// picks an account.
			new CompHovHelp().SetColHov(info, "accountcode", "com.callebex.tfn.base.hov.AccountHov", map, "card");
			v.add(info);
			info = new DBColumnDisplayInfo("valuetype", "varchar", "取值");
			info.setEditcomptype("combobox");
			info.addComboxBoxItem("期初余额", "期初余额");
			info.addComboxBoxItem("期末余额", "期末余额");
			info.addComboxBoxItem("借方发生", "借方发生");
			info.addComboxBoxItem("贷方发生", "贷方发生");
			v.add(info);
			return new DBTableModel(v);
		}

		/**
		 * Field changes need no reaction here; the values are read only when a function is
		 * inserted.
		 */
		public void valueChanged(String colname, String newvalue) {}
	}

	JRadioButton orijr = null;
	JRadioButton curjr = null;
	JRadioButton qtyjr = null;
	ButtonGroup group = new ButtonGroup();

	/**
	 * Operator buttons are not focusable, so a click leaves focus and the caret in the text area
	 * and the label goes in where the user was typing.
	 */
	private void initPanel() {
		exprarea = new JTextArea();
		exprarea.setName("exprarea");
		JScrollPane jsc = new JScrollPane(exprarea);
		jsc.setName("jsc");
		jp.add(jsc);
		Hander h = new Hander();
		JButton btn = new JButton("(");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton(")");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("+");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("-");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("*");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("/");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("%");
		btn.setFocusable(false);
		btn.setName(btn.getText());
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("插入");
		btn.setName(btn.getText());
		btn.setActionCommand("getfunc");
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("常量");
		btn.setName(btn.getText());
		btn.setActionCommand("getconst");
		btn.addActionListener(h);
		jp.add(btn);
		btn = new JButton("核算");
		btn.setName(btn.getText());
		btn.setActionCommand("getaux");
		btn.addActionListener(h);
		jp.add(btn);
		// 金额 starts selected, so a new formula defaults to the amount kind.
		orijr = new JRadioButton("金额");
		orijr.setName("ori");
		orijr.setSelected(true);
		jp.add(orijr);
		qtyjr = new JRadioButton("数量");
		qtyjr.setName("qty");
		qtyjr.setSelected(false);
		jp.add(qtyjr);
		group.add(orijr);
		group.add(curjr);
		group.add(qtyjr);

	}

	public JComponent createContentPanel() {
		jp = new DlgPanel();
		initPanel();
		return jp;
	}

	/**
	 * Stops any open edit and copies the form into its model before reading, so a value still
	 * being typed counts. Returns the account code, not the id, and "" before the panel exists.
	 */
	private String getAccountid() {
		if (jp == null) return "";
		jp.stopEdit();
		jp.form2dbmodel();
		return jp.getDbmodel().getItemValue(0, "accountcode");
	}

	String auxinfo = "";

	/**
	 * Rebuilds auxinfo from row 0 of the auxiliary model; flagcols and codecols are parallel by
	 * index. For each flag equal to "1" it appends title:start:end, with start and end read from
	 * "s" and "e" plus the code column, for example sdeptcode 01 and edeptcode 09 give
	 * "<title>:01:09". Entries are joined with "|", and auxinfo is "" when no flag is set.
	 */
	private void setAuxInfo(DBTableModel dm) {
		auxinfo = "";
		String[] flagcols = { "deptflag", "companyflag", "employeeflag", "goodsflag", "projectflag", "ext1flag", "ext2flag", "ext3flag",
				"ext4flag", "ext5flag", "ext6flag" };
		String[] codecols = { "deptcode", "companycode", "employeecode", "goodscode", "projectcode", "extcode1", "extcode2", "extcode3",
				"extcode4", "extcode5", "extcode6" };
		String title = "";
		for (int i = 0; i < flagcols.length; i++) {
			if (dm.getItemValue(0, flagcols[i]).equals("1")) {
				title = dm.getDBColumnDisplayInfo(flagcols[i]).getTitle();
				if (auxinfo == null || auxinfo.length() == 0) {
					auxinfo = title + ":" + dm.getItemValue(0, "s" + codecols[i]) + ":" + dm.getItemValue(0, "e" + codecols[i]);
				} else {
					auxinfo += "|" + title + ":" + dm.getItemValue(0, "s" + codecols[i]) + ":" + dm.getItemValue(0, "e" + codecols[i]);
				}
			}
		}
	}

}
