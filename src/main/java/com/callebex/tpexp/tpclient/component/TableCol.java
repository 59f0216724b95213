package com.callebex.tpexp.tpclient.component;

/**
 * A column of a component model's table: its place in the column order and its size.
 */
public class TableCol {
	public String colname;
	public int x;
	public int y;
	public int width;
	public int height;

	public TableCol(String colname, int width) {
		this.colname = colname;
		this.width = width;
	}
}
