/*
 * Shows a modal dialog with a TabSumPanel above the OK/cancel buttons and turns the user's choice
 * into a TabSumInfo. The result is captured only when OK is pressed, so callers show the dialog
 * and then read getTabSumInfo, which stays null after a cancel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.tabsum;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.nreport.ui.Init;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;

public class TabSumDlg extends CDialogOkcancel {

	public TabSumDlg(Frame owner) {
		super(owner, "表页汇总", true);
		init();
	}

	private JPanel contentPanel = new JPanel();
	TabSumPanel panel = new TabSumPanel();

	private void init() {
		setContentPane(this.contentPanel);
		// Both the size and the preferred size are set, so pack (as in main) keeps the dialog at
		// 330 by 265.
		this.setSize(330, 265);
		this.setPreferredSize(new Dimension(330, 265));
		this.contentPanel.setLayout(new BorderLayout());
		this.contentPanel.add(panel, BorderLayout.CENTER);
		this.contentPanel.add(super.createOkcancelPane(), BorderLayout.SOUTH);
		super.localCenter();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	TabSumInfo info = null;

	@Override
	public void onOk() {
		// The panel is read before the superclass handler runs, and a later cancel on the same
		// dialog keeps the value captured here.
		info = panel.getResult();
		super.onOk();
	}

	public TabSumInfo getTabSumInfo() {
		return info;
	}

	public static void main(String[] args) {
		Init.init();
		TabSumDlg dlg = new TabSumDlg(null);
		dlg.pack();
		dlg.setVisible(true);
	}
}
