package com.callebex.npbi.client.design;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Stand-in for the BI report designer's canvas frame (the BI chart engine is not part of this
 * program). BiRptMainPanel takes its contentPanel into a tab and sends it the toolbar commands
 * new, open, setupop, save and upload; this stand-in shows an empty canvas and answers them with
 * a note in the canvas.
 */
public class ReportcanvasFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	public JPanel contentPanel = new JPanel(new BorderLayout());
	JLabel status = new JLabel("管理报表设计", SwingConstants.CENTER);

	public ReportcanvasFrame() {
		super("管理报表设计");
		contentPanel.add(status, BorderLayout.CENTER);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		status.setText("管理报表设计器不可用: " + e.getActionCommand());
	}
}
