package com.callebex.ide.designpanel;

import javax.swing.JLabel;

/** A form component that carries its own caption label. */
public interface LableIF {
	JLabel getLabel();
}
