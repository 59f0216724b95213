package com.callebex.np.anyprint.impl;

import javax.swing.SwingConstants;

/** A column of the table part: its expression ({COLNAME}) and the title its head shows. */
public class Columncell extends TextCell {
	String title;

	public Columncell(String expr, String title) {
		super(expr);
		this.title = title == null ? "" : title;
		setAlign(SwingConstants.LEFT);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getKind() {
		return "column";
	}
}
