package com.callebex.np.gui.control;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * 表格滚动面板: holds a table (with its row header, CEditTableRowindicate.initRowhead) or a panel.
 */
public class CEdittableScrollpane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public CEdittableScrollpane(Component view) {
		super(view);
	}
}
