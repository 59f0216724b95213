/*
 * Only forwards the target, axis and gap unchanged to JIDE's JideBoxLayout constructor.
 */
package com.callebex.ide.swing;

import java.awt.Container;

/** JIDE's JideBoxLayout. */
public class JideBoxLayout extends com.jidesoft.swing.JideBoxLayout {

	public JideBoxLayout(Container target, int axis, int gap) {
		super(target, axis, gap);
	}
}
