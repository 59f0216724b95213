/*
 * Passes the orientation straight to JIDE's JideSplitPane constructor and adds nothing else.
 */
package com.callebex.ide.swing;

/** JIDE's JideSplitPane. */
public class JideSplitPane extends com.jidesoft.swing.JideSplitPane {

	public JideSplitPane(int orientation) {
		super(orientation);
	}
}
