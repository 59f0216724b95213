/*
 * A panel whose create lays out one StatusDisplay named "Status" in the centre and returns the bar
 * itself. getItemByName matches direct children by component name, returns null when none matches,
 * and needs a non-null name.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 报表设计器底部的状态条。create 放入各个显示项，getItemByName 按名称取回，"Status" 是状态信息。
 */
public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	public StatusBar create() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		StatusDisplay status = new StatusDisplay();
		status.setName("Status");
		add(status, BorderLayout.CENTER);
		return this;
	}

	public Component getItemByName(String name) {
		for (Component c : getComponents()) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}
}
