/*
 * Passes the view component straight through to JIDE's SimpleScrollPane constructor.
 */
package com.callebex.ide.swing;

import java.awt.Component;

/** JIDE's SimpleScrollPane. */
public class SimpleScrollPane extends com.jidesoft.swing.SimpleScrollPane {

	public SimpleScrollPane(Component view) {
		super(view);
	}
}
