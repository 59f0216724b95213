/*
 * Shows the report designer in its own window by taking the menu bar, editor and status bar from a
 * freshly built RptMainPanel. It then puts the current operator's name into the status line.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class RptMainFrame extends JFrame {
	RptMainPanel panel=null;
	public RptMainFrame() {
		super("报表设计");
		init();
	}

	public void init() {
		panel=new RptMainPanel();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel.editor, BorderLayout.CENTER);
		this.getContentPane().add(panel.statusBar, BorderLayout.SOUTH);
		this.setJMenuBar(panel.bar);
		// This runs only after RptMainPanel's constructor has assigned ClientContext.statusBar, so
		// the status text is sent once that bar exists.
		ClientContext.updateStatus("当前用户："+TUserinfo.getCurrentoperator().getOperatorname());
	}
	
	public static void main(String[] args) {
		// Init.init() runs before any frame or panel is built.
		Init.init();
		RptMainFrame frame = new RptMainFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setPreferredSize(new Dimension(960,700));
		frame.pack();
		frame.setVisible(true);
	}
}
