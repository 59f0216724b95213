package com.callebex.npbi.client.design;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Stand-in for the BI report viewer frame (the BI chart engine is not part of this program).
 * BiRptMainPanel names the report with setOpname, calls load, takes the content pane into a tab
 * and sends it the toolbar commands retrieve, doprint, export and exporttxt; this stand-in shows
 * the report's name and answers the commands with a note.
 */
public class BIReportFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	String opname = "";
	JLabel status = new JLabel("", SwingConstants.CENTER);

	public BIReportFrame() {
		super("管理报表");
		getContentPane().add(status, BorderLayout.CENTER);
	}

	public void setOpname(String opname) {
		this.opname = opname;
	}

	public void load() throws Exception {
		setTitle(opname);
		status.setText(opname);
	}

	public void actionPerformed(ActionEvent e) {
		status.setText(opname + ": 管理报表引擎不可用(" + e.getActionCommand() + ")");
	}
}
