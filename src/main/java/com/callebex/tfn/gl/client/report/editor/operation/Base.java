/*
 * Shared driver for cell-style undo and redo. It unwraps the DataWrap held as the operation's old
 * value and calls the abstract per-cell methods once for each wrapped cell, so subclasses only
 * ever change one cell.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;

import java.util.List;

abstract class Base implements Operater {

	public Base() {
	}

	/**
	 * 
	 * 重做
	 */
	public void redo(SetCellStyle setCellStyle) {
		// Nothing happens unless the old value is a DataWrap; redo gives every cell the same new
		// value.
		if (setCellStyle.getOldvalue() instanceof DataWrap) {
			DataWrap dw = (DataWrap) setCellStyle.getOldvalue();
			for (Cell cell : dw.getCells()) {
				redo(setCellStyle, cell, setCellStyle.getNewvalue());
			}
		}
	}

	abstract public void redo(SetCellStyle setCellStyle, Cell cell,
			Object newvalue);

	abstract public void undo(SetCellStyle setCellStyle, Cell cell,
			Object oldvalue);

	/**
	 * 
	 * 撤销
	 */
	public void undo(SetCellStyle setCellStyle) {
		if (setCellStyle.getOldvalue() instanceof DataWrap) {
			DataWrap dw = (DataWrap) setCellStyle.getOldvalue();
			// A List holds one old value per cell, matched by position, so it needs at least as
			// many entries as there are cells; any other value is restored to every cell.
			if (dw.getValue() instanceof List) {
				List list = (List) dw.getValue();
				int listIndex = 0;
				for (Cell cell : dw.getCells()) {
					undo(setCellStyle, cell, list.get(listIndex));
					listIndex++;
				}
			} else {
				for (Cell cell : dw.getCells()) {
					undo(setCellStyle, cell, dw.getValue());
				}
			}
		}
	}

}
