/*
 * Undoable change to the report's maximum row count: redo applies the new count and undo the old
 * one, both taken from a property change event.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Report;

import java.beans.PropertyChangeEvent;

/**
 * 
 * 最大行数修改
 * 
 */
public class SetMaxRow extends BaseOperation {

	public SetMaxRow() {
	}

	@Override
	public void redo() {
		// Reads the inherited value fields directly and parses their text form as an integer.
		report.setMaxrowDirect(Integer.valueOf(this.newvalue.toString()));

	}

	@Override
	public void undo() {
		report.setMaxrowDirect(Integer.valueOf(this.oldvalue.toString()));
	}

	public static SetMaxRow convert(PropertyChangeEvent evt) {
		SetMaxRow setmaxrow = new SetMaxRow();
		setmaxrow.setName(evt.getPropertyName());
		setmaxrow.setReport((Report) evt.getSource());
		setmaxrow.setOldvalue(evt.getOldValue());
		setmaxrow.setNewvalue(evt.getNewValue());
		setmaxrow.setDesc("最大行数改变");
		return setmaxrow;

	}

}
