package com.callebex.tpexp.tpclient.freepage;

import java.awt.Cursor;

import javax.swing.JComponent;

/**
 * Shows the wait cursor over a component while a job runs.
 */
public class SetcursorHelper {
	protected JComponent comp;

	public SetcursorHelper(JComponent comp) {
		this.comp = comp;
	}

	public void setWaitcursor() {
		if (comp != null)
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultcursor() {
		if (comp != null)
			comp.setCursor(Cursor.getDefaultCursor());
	}
}
