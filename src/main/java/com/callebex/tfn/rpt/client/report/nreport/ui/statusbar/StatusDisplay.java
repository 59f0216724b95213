/*
 * A label that shows a single space in place of empty or null text, so it keeps one text line's
 * height when cleared.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui.statusbar;

import javax.swing.JLabel;

/**
 * 状态条上显示一段状态文字的项。
 */
public class StatusDisplay extends JLabel {
	private static final long serialVersionUID = 1L;

	public StatusDisplay() {
		super(" ");
	}

	public void setStatus(String status) {
		setText(status == null || status.length() == 0 ? " " : status);
	}
}
