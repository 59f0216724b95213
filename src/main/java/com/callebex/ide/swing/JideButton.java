/*
 * Keeps JIDE's no-argument, text and action constructors of JideButton, each passing its argument
 * straight through.
 */
package com.callebex.ide.swing;

import javax.swing.Action;

/** JIDE's JideButton. */
public class JideButton extends com.jidesoft.swing.JideButton {

	public JideButton() {
		super();
	}

	public JideButton(String text) {
		super(text);
	}

	public JideButton(Action action) {
		super(action);
	}
}
