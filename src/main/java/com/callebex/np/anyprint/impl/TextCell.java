package com.callebex.np.anyprint.impl;

/** A cell that shows a text or an expression. */
public class TextCell extends Cellbase {
	public static final int DEFAULT_HEIGHT = 20;

	public TextCell(String expr) {
		setExpr(expr);
	}

	public String getKind() {
		return "text";
	}
}
