/*
 * A CFormatTextField subclass that adds nothing; its constructor only calls super.
 */
package com.callebex.np.gui.control;

/**
 * 文本输入框, no format.
 */
public class CPlainTextField extends CFormatTextField {
	private static final long serialVersionUID = 1L;

	public CPlainTextField() {
		super();
	}
}
