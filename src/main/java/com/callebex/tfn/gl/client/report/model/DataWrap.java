/*
 * Pairs the affected cells with a prior value for undo, or a row or column number with its prior
 * size.
 */
package com.callebex.tfn.gl.client.report.model;

/**
 * 撤销/重做记录的旧值：受影响的单元格及其原来的值(每个单元格一个值的 List，或选择区域、文本)；
 * 行高、列宽的修改时为行号或列号及原来的高度或宽度。
 */
public class DataWrap {
	Cell[] cells;
	Object value;
	int row;

	public DataWrap() {
	}

	public DataWrap(Cell[] cells, Object value) {
		this.cells = cells;
		this.value = value;
	}

	/**
	 * @param row 行号，col 为 true 时是列号
	 * @param value 修改前的行高或列宽
	 */
	public DataWrap(int row, int value, boolean col) {
		this.row = row;
		// The size is boxed as an Integer in value, so getValue() must be cast to Integer. cells
		// stays null here.
		this.value = Integer.valueOf(value);
	}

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
