/*
 * Both constructors forward unchanged to JIDE's ButtonPanel; StandardOKCancelDialog fills the
 * no-argument one.
 */
package com.callebex.ide.dialog;

/** JIDE's ButtonPanel. */
public class ButtonPanel extends com.jidesoft.dialog.ButtonPanel {

	public ButtonPanel() {
		super();
	}

	public ButtonPanel(int alignment) {
		super(alignment);
	}
}
