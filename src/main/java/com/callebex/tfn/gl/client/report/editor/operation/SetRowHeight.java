/*
 * Undoable row-height change. A DataWrap old value names the row and its previous height, the new
 * value gives the height, and both directions write into the report's row height map.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.DataWrap;
import com.callebex.tfn.gl.client.report.model.Report;

import java.beans.PropertyChangeEvent;

/**
 * 
 * 行高修改
 * 
 */
public class SetRowHeight extends BaseOperation {

	public SetRowHeight() {
	}

	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			int row =dw.getRow();
			// The height is parsed from its text form, so "24" becomes 24 and non-numeric text
			// throws NumberFormatException.
			report.getRowheightMap().put(row, Integer.valueOf(newvalue.toString()));
		}

	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			int row =dw.getRow();
			report.getRowheightMap().put(row, Integer.valueOf(dw.getValue().toString()));
		}

	}

	/**
	 * The event source must be a Report, or the cast throws.
	 */
	public static SetRowHeight convert(PropertyChangeEvent evt) {
		SetRowHeight setrowheight = new SetRowHeight();
		setrowheight.setName(evt.getPropertyName());
		setrowheight.setReport((Report) evt.getSource());
		setrowheight.setOldvalue(evt.getOldValue());
		setrowheight.setNewvalue(evt.getNewValue());
		setrowheight.setDesc("行高改变");
		return setrowheight;

	}

}
