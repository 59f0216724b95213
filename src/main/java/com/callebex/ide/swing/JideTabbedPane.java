/*
 * Passes the tab placement and layout policy unchanged to JIDE's JideTabbedPane constructor.
 */
package com.callebex.ide.swing;

/** JIDE's JideTabbedPane. */
public class JideTabbedPane extends com.jidesoft.swing.JideTabbedPane {

	public JideTabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}
}
