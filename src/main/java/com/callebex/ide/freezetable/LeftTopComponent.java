package com.callebex.ide.freezetable;

import javax.swing.JPanel;
import javax.swing.UIManager;

/** The corner above the row numbers of a CFreezecolTable, drawn as an empty header cell. */
public class LeftTopComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	public LeftTopComponent() {
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setBackground(UIManager.getColor("TableHeader.background"));
	}
}
