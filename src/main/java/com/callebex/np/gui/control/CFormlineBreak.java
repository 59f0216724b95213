package com.callebex.np.gui.control;

import java.io.Serializable;

/**
 * 换行: as the constraint of a component added to a CFormlayout container, the next component
 * starts a new line.
 */
public class CFormlineBreak implements Serializable {
	private static final long serialVersionUID = 1L;

	public CFormlineBreak() {
	}
}
