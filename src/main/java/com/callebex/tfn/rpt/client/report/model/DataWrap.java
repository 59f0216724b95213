/*
 * Holds one undo/redo entry's cells and their old value; row has no setter, so only code in this
 * package can assign it.
 */
package com.callebex.tfn.rpt.client.report.model;

/**
 * 撤销/重做记录的旧值：受影响的单元格及其原来的值(每个单元格一个值的 List，或选择区域、文本)。
 */
public class DataWrap {
	Cell[] cells;
	Object value;
	int row;

	public Cell[] getCells() {
		return cells;
	}

	public void setCells(Cell[] cells) {
		this.cells = cells;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getRow() {
		return row;
	}
}
