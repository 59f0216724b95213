/*
 * Modal step dialog opened from a FunctionSelectDlg for one function named in Chinese: it shows
 * the English name and description, with a field for argument text prefilled from value. "参照"
 * opens the function's reference dialog from FunctionRefDlgFactory and copies its confirmed result
 * into the field. "上一步" only disposes this dialog. OK stores the field text in value for the
 * caller to read through getValue(); back and cancel leave value as it was passed in.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.calc.ReportFunctionFactory;
import com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgFactory;
import com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgIF;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Category;

public class FunctionHelpDlg extends CDialogOkcancel{
	Category logger = Category.getInstance(this.getClass());
	private String value = "";
	private FunctionSelectDlg dlg;
	private JTextField paramText;
	private String functionCnName="";
	private String functionenname = "";
	public FunctionHelpDlg(FunctionSelectDlg dlg,String title,String functionCnName,String value) {
		super(dlg,title,true);
		this.dlg = dlg;
		this.functionCnName = functionCnName;
		// The English name is resolved once; it is both displayed and used to look up the
		// reference dialog.
		this.functionenname = ReportFunctionFactory.getInstance().getEnglishName(functionCnName);
		this.value = value;
		init();
		super.localCenter();
	}
	private void init(){
		this.setPreferredSize(new Dimension(530,280));
		DlgPanel jp = new DlgPanel("FunctionHelpDlg_contentpanel");
		JLabel jl = new JLabel("函数名称:");
		jl.setName("label1");
		jp.add(jl);
		JTextField functionname = new JTextField(functionenname);
		functionname.setName("functionname");
		functionname.setEditable(false);
		jp.add(functionname);
		jl = new JLabel("函数说明:");
		jl.setName("label2");
		jp.add(jl);
		JTextArea desc = new JTextArea();
		desc.setText(ReportFunctionFactory.getInstance().getFunctionDesc(functionCnName));
		desc.setEnabled(false);
		desc.setName("desc");
		jp.add(desc);
		jl = new JLabel("参数录入:");
		jl.setName("label3");
		jp.add(jl);
		paramText = new JTextField(value);	
		paramText.setName("paramText");
		jp.add(paramText);
		JButton back = new JButton("上一步");
		this.addEnterkeyTraver(back);
		back.addActionListener(this);
		back.setActionCommand("back");
		back.setName("back");
		jp.add(back);
		help = new JButton("参照");
		this.addEnterkeyTraver(help);
		help.addActionListener(this);
		help.setActionCommand("help");
		help.setName("help");
		jp.add(help);
		// This is the only button with the "help" command, so onHelp runs only when a reference
		// dialog class exists.
		if(FunctionRefDlgFactory.getInstance().getDlg(functionenname) == null){
			help.setEnabled(false);
		}
		JButton btn = new JButton("确定");
		this.addEnterkeyConfirm(btn);
		btn.addActionListener(this);
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		jp.add(btn);
		
		btn = new JButton("取消");
		this.addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		jp.add(btn);
		
		this.add(jp);
	}
	JButton help = null;
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Back returns before super.actionPerformed; other commands, help included, also reach it.
		if (cmd.equals("back")) {
			this.dispose();
			return;
		}else if (cmd.equals("help")) {
			onHelp();
		}
		super.actionPerformed(e);
	}	
	private void onHelp(){
		FunctionRefDlgIF dlg = null;
		try {
			dlg = (FunctionRefDlgIF)FunctionRefDlgFactory.getInstance().getDlg(functionenname).newInstance();
		} catch (InstantiationException e) {
			logger.error("error",e);
		} catch (IllegalAccessException e) {
			logger.error("error",e);
		}
		// A failed instantiation leaves dlg null; the error is already logged, so help does
		// nothing.
		if(dlg == null) return;
		dlg.show(paramText.getText());
		// Only a confirmed reference result replaces the field; cancelling keeps the typed text.
		if(dlg.isOk()){
			paramText.setText(dlg.getValue());
		}
		
	}
	protected void onOk() {
		// value is captured before super.onOk() so it is set by the time the dialog closes and the
		// caller reads it.
		value = paramText.getText();
		super.onOk();
	};
	protected void onCancel() {
		super.onCancel();
	};
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
