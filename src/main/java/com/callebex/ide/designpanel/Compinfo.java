package com.callebex.ide.designpanel;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * One component of a DesignablePanel, found by its name: where the layout puts it (rect, at design
 * size), whether it is hidden, and the component itself (null while the layout names a component
 * that has not been added).
 */
public class Compinfo {
	public String compname;
	public Component realcomp;
	public Rectangle rect;
	public boolean hidden = false;

	public Compinfo(String compname) {
		this.compname = compname;
	}
}
