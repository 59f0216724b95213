/*
 * A JLabel subclass that adds nothing; both constructors pass straight to JLabel.
 */
package com.callebex.np.gui.control;

import javax.swing.JLabel;

/**
 * 表单标签
 */
public class CLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public CLabel() {
		super();
	}

	public CLabel(String text) {
		super(text);
	}
}
