/*
 * Gives a tick box's state as the string "1" or "0", the form Tablecelleditor also uses for check
 * boxes.
 */
package com.callebex.np.gui.control;

import javax.swing.JCheckBox;

/**
 * 复选框: the value is "1" when ticked, else "0".
 */
public class CCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public CCheckBox() {
		super();
	}

	public CCheckBox(String text) {
		super(text);
	}

	public String getValue() {
		return isSelected() ? "1" : "0";
	}

	public void setValue(boolean value) {
		setSelected(value);
	}
}
