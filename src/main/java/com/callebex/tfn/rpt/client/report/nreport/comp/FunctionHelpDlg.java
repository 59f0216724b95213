/*
 * A modal dialog with no owner that shows the panel given to setPanel; pack also centres it on
 * screen, so call setPanel before pack.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 函数向导的模态对话框，内容是一个函数面板(FunctionPanel 的子类)，面板的确定、取消按钮关闭它。
 */
public class FunctionHelpDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	public FunctionHelpDlg() {
		super((Frame) null, "函数向导", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void setPanel(JPanel panel) {
		setContentPane(panel);
	}

	public void pack() {
		super.pack();
		setLocationRelativeTo(null);
	}
}
