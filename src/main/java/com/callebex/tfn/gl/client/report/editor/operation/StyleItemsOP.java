/*
 * Changes one field of a cell's existing CellStyle, chosen by comparing the operation's name with
 * the style constants. Redo writes the new value and undo writes the old one, each cast to the
 * type that field's setter takes.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;

/**
 * 
 * 单元格样式中的对象修改时的处理，如字体
 * 
 */
class StyleItemsOP extends Base {

	@Override
	public void redo(SetCellStyle setCellStyle, Cell cell, Object newvalue) {
		// The cell must already have a CellStyle, because only its fields are set. A name that
		// matches none of the seven constants changes nothing.
		String name = setCellStyle.getName();
		if (name.equals(OperationIF.SET_CELLSTYLE_FONTNAME)) {
			// The font name is a String; font style, font size and horizontal alignment are
			// Integer; the comma, percent and money flags are Boolean. A value of any other type
			// throws ClassCastException.
			cell.getCellStyle().setFontName((String) newvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_FONTSTYLE)) {
			cell.getCellStyle().setFontStyle((Integer) newvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_FONTSIZE)) {
			cell.getCellStyle().setFontSize((Integer) newvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_HALIGN)) {
			cell.getCellStyle().setTextHorAlign((Integer) newvalue);			
		} else if (name.equals(OperationIF.SET_CELLSTYLE_DOUHAO)) {
			cell.getCellStyle().setComma((Boolean) newvalue);						
		} else if (name.equals(OperationIF.SET_CELLSTYLE_PERCENT)) {
			cell.getCellStyle().setPercent((Boolean) newvalue);						
		} else if (name.equals(OperationIF.SET_CELLSTYLE_MONEY)) {
			cell.getCellStyle().setSymbol((Boolean) newvalue);						
		}
	}

	@Override
	public void undo(SetCellStyle setCellStyle, Cell cell, Object oldvalue) {
		// Mirrors redo branch for branch, so undo restores exactly the field that redo changed.
		String name = setCellStyle.getName();
		if (name.equals(OperationIF.SET_CELLSTYLE_FONTNAME)) {
			cell.getCellStyle().setFontName((String) oldvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_FONTSTYLE)) {
			cell.getCellStyle().setFontStyle((Integer) oldvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_FONTSIZE)) {
			cell.getCellStyle().setFontSize((Integer) oldvalue);
		} else if (name.equals(OperationIF.SET_CELLSTYLE_HALIGN)) {
			cell.getCellStyle().setTextHorAlign((Integer) oldvalue);			
		} else if (name.equals(OperationIF.SET_CELLSTYLE_DOUHAO)) {
			cell.getCellStyle().setComma((Boolean) oldvalue);						
		} else if (name.equals(OperationIF.SET_CELLSTYLE_PERCENT)) {
			cell.getCellStyle().setPercent((Boolean) oldvalue);						
		} else if (name.equals(OperationIF.SET_CELLSTYLE_MONEY)) {
			cell.getCellStyle().setSymbol((Boolean) oldvalue);						
		}
	}
}
