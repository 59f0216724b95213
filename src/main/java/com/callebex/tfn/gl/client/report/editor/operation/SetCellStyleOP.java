/*
 * Replaces a cell's whole CellStyle with the new value on redo or the old one on undo; a value
 * that is not a CellStyle leaves the cell unchanged.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.CellStyle;

/**
 * 
 * 处理模型的变化
 * 
 */
class SetCellStyleOP extends Base {

	@Override
	public void redo(SetCellStyle setCellStyle, Cell cell, Object newvalue) {

		if (newvalue instanceof CellStyle) {
			cell.setCellStyle((CellStyle) newvalue);
		}
	}

	@Override
	public void undo(SetCellStyle setCellStyle, Cell cell, Object oldvalue) {

		if (oldvalue instanceof CellStyle) {
			cell.setCellStyle((CellStyle) oldvalue);
		}
	}

}
