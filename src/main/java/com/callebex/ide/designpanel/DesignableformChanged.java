package com.callebex.ide.designpanel;

/** Told when the user changes the value of a field of a DesignablePanel. */
public interface DesignableformChanged {
	void valueChanged(String colname, String value);
}
