/*
 * A JTextField subclass that adds nothing beyond a no-argument constructor calling super.
 */
package com.callebex.np.gui.control;

import javax.swing.JTextField;

/**
 * 文本框
 */
public class CTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public CTextField() {
		super();
	}
}
