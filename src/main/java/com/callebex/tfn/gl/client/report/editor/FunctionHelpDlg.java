/*
 * Second step of the function wizard, opened by FunctionSelectDlg. It shows the chosen function's
 * English name and description, plus a text field for its arguments that starts with the value
 * passed in. The "参照" button opens the reference dialog registered for the function, if there is
 * one, and copies an accepted result into the field. OK copies the field into value, which the
 * caller reads through getValue, while "back" just closes the dialog.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.gl.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.gl.client.report.functionDlg.FunctionRefDlgFactory;
import com.callebex.tfn.gl.client.report.functionDlg.FunctionRefDlgIF;

import javax.swing.JButton;

import org.apache.log4j.Category;

public class FunctionHelpDlg extends CDialogOkcancel {
	Category logger = Category.getInstance(this.getClass());
	private String value = "";
	private FunctionSelectDlg dlg;
	private javax.swing.JTextField paramText;
	private String functionCnName = "";
	private String functionenname = "";

	public FunctionHelpDlg(FunctionSelectDlg dlg, String title, String functionCnName, String value) {
		super(dlg, title, true);
		this.dlg = dlg;
		this.functionCnName = functionCnName;
		// The Chinese display name is kept for the description lookup, while the English name is
		// shown to the user and used to find a reference dialog.
		functionenname = ReportFunctionFactory.getInstance().getEnglishName(functionCnName);
		this.value = value;
		init();
		super.localCenter();
	}

	private void init() {
		this.setPreferredSize(new java.awt.Dimension(530, 280));
		com.callebex.tfn.gl.client.report.editor.DlgPanel jp = new DlgPanel("FunctionHelpDlg_contentpanel");
		javax.swing.JLabel jl = new javax.swing.JLabel("函数名称:");
		jl.setName("label1");
		jp.add(jl);
		javax.swing.JTextField functionname = new javax.swing.JTextField(functionenname);
		functionname.setName("functionname");
		functionname.setEditable(false);
		jp.add(functionname);
		jl = new javax.swing.JLabel("函数说明:");
		jl.setName("label2");
		jp.add(jl);
		javax.swing.JTextArea desc = new javax.swing.JTextArea();
		desc.setText(ReportFunctionFactory.getInstance().getFunctionDesc(functionCnName));
		desc.setEnabled(false);
		desc.setName("desc");
		jp.add(desc);
		jl = new javax.swing.JLabel("参数录入:");
		jl.setName("label3");
		jp.add(jl);
		paramText = new javax.swing.JTextField(value);
		paramText.setName("paramText");
		jp.add(paramText);
		JButton back = new JButton("上一步");
		addEnterkeyTraver(back);
		back.addActionListener(this);
		back.setActionCommand("back");
		back.setName("back");
		jp.add(back);
		help = new JButton("参照");
		addEnterkeyTraver(help);
		help.addActionListener(this);
		help.setActionCommand("help");
		help.setName("help");
		jp.add(help);
		// When no reference dialog is registered the help button stays disabled, which is what
		// lets onHelp count on getDlg returning a class.
		if (FunctionRefDlgFactory.getInstance().getDlg(functionenname) == null) {
			help.setEnabled(false);
		}
		JButton btn = new JButton("确定");
		addEnterkeyConfirm(btn);
		btn.addActionListener(this);
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		jp.add(btn);
		btn = new JButton("取消");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		jp.add(btn);
		this.add(jp);
	}

	JButton help = null;

	public void actionPerformed(java.awt.event.ActionEvent e) {
		String cmd = e.getActionCommand();
		// Returns before super.actionPerformed, so "back" skips the base dialog's handling and
		// value keeps what the constructor was given.
		if (cmd.equals("back")) {
			this.dispose();
			return;
		}
		if (cmd.equals("help")) {
			onHelp();
		}
		// Every other command, including "help" after onHelp has run, is still passed to the base
		// class.
		super.actionPerformed(e);
	}

	private void onHelp() {
		FunctionRefDlgIF dlg = null;
		try {
			// A failed instantiation is logged and leaves dlg null, so the method returns without
			// changing anything.
			dlg = (FunctionRefDlgIF) FunctionRefDlgFactory.getInstance().getDlg(functionenname).newInstance();
		} catch (InstantiationException e) {
			logger.error("error", e);
		} catch (IllegalAccessException e) {
			logger.error("error", e);
		}
		if (dlg == null)
			return;
		dlg.show(paramText.getText());
		// Only an accepted reference dialog overwrites the typed arguments; cancelling keeps them.
		if (dlg.isOk()) {
			paramText.setText(dlg.getValue());
		}
	}

	protected void onOk() {
		// Captured before super.onOk, so getValue returns the edited arguments rather than the
		// initial ones.
		value = paramText.getText();
		super.onOk();
	}

	protected void onCancel() {
		super.onCancel();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
