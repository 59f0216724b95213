/*
 * Wraps a row-indicating table in a scroll pane that fills a border-layout panel, so a help list's
 * table can be placed and searched as one component.
 */
package com.callebex.tpexp.tpclient.component;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The table of a searchable help list, in its scroll pane.
 */
public class HelpdlgSearchtable extends JPanel {
	protected CEditTableRowindicate table;

	public HelpdlgSearchtable(CEditTableRowindicate table) {
		super(new BorderLayout());
		this.table = table;
		// The center region takes all the panel's space, so the scrolled table grows and shrinks
		// with the panel.
		add(new CEdittableScrollpane(table), BorderLayout.CENTER);
		table.initRowhead();
	}

	public CEditTableRowindicate getTable() {
		return table;
	}
}
