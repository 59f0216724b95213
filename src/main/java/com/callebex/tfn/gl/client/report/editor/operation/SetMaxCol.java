/*
 * Undoable change to the report's maximum column count, rebuilt from a property change event whose
 * old and new values are the counts.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Report;

import java.beans.PropertyChangeEvent;

/**
 * 
 * 最大列数修改
 * 
 */
public class SetMaxCol extends BaseOperation {

	public SetMaxCol() {
	}

	@Override
	public void redo() {
		// Values are parsed from their text form, so a non-numeric value throws
		// NumberFormatException.
		report.setMaxcolDirect(Integer.valueOf(this.newvalue.toString()));

	}

	@Override
	public void undo() {
		report.setMaxcolDirect(Integer.valueOf(this.oldvalue.toString()));

	}

	public static SetMaxCol convert(PropertyChangeEvent evt) {
		SetMaxCol setmaxrow = new SetMaxCol();
		setmaxrow.setName(evt.getPropertyName());
		setmaxrow.setReport((Report) evt.getSource());
		setmaxrow.setOldvalue(evt.getOldValue());
		setmaxrow.setNewvalue(evt.getNewValue());
		setmaxrow.setDesc("最大列数改变");
		return setmaxrow;

	}

}
