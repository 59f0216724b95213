package com.callebex.ide.grid;

/** A block of rows x columns cells of a SpanTable shown as one cell. */
public class Span {
	int rows;
	int cols;

	public Span(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}
}
