/*
 * Undoable column-width change. A DataWrap old value gives the column and its previous width, the
 * new value is the width to apply, and both directions write into the report's column width map.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.DataWrap;
import com.callebex.tfn.gl.client.report.model.Report;

import java.beans.PropertyChangeEvent;

/**
 * 
 * 列宽修改
 * 
 */
public class SetColWidth extends BaseOperation {

	public SetColWidth() {
	}

	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			// The column index is read from the wrapper's row field.
			int col =dw.getRow();
			// The width is parsed from its text form, so a value whose toString is not an integer
			// throws NumberFormatException.
			report.getColwidthMap().put(col, Integer.valueOf(newvalue.toString()));
		}

	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			int col =dw.getRow();
			report.getColwidthMap().put(col, Integer.valueOf(dw.getValue().toString()));
		}

	}

	public static SetColWidth convert(PropertyChangeEvent evt) {
		SetColWidth setcolwidth = new SetColWidth();
		setcolwidth.setName(evt.getPropertyName());
		setcolwidth.setReport((Report) evt.getSource());
		setcolwidth.setOldvalue(evt.getOldValue());
		setcolwidth.setNewvalue(evt.getNewValue());
		setcolwidth.setDesc("列宽改变");
		return setcolwidth;

	}

}
