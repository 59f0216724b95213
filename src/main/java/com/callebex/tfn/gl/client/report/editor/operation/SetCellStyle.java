/*
 * Undoable cell-style change, built from a property change event. The event's property name
 * selects a strategy from a static map, and that strategy applies the new or old value to each
 * cell wrapped in the old value.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Report;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

public class SetCellStyle extends BaseOperation {

	/**
	 * Only two keys are filled, so every other style name reaches StyleItemsOP through the
	 * font-name entry, and StyleItemsOP then branches on the name itself.
	 */
	private static final Map<String, Operater> map = new HashMap<String, Operater>();
	static {
		SetCellStyleOP op = new SetCellStyleOP();
		map.put(OperationIF.SET_CELLSTYLE, op);
		// 单元格样式当个的属性,如字体
		StyleItemsOP itemop = new StyleItemsOP();
		// 单元格的字体名称
		map.put(OperationIF.SET_CELLSTYLE_FONTNAME, itemop);

	}

	public SetCellStyle() {
	}

	@Override
	public void redo() {
		// The name must be set before redo or undo is called, or equals on a null name throws
		// NullPointerException.
		if (this.name.equals(OperationIF.SET_CELLSTYLE)) {
			map.get(this.name).redo(this);
		} else {
			map.get(OperationIF.SET_CELLSTYLE_FONTNAME).redo(this);
		}
	}

	@Override
	public void undo() {
		if (this.name.equals(OperationIF.SET_CELLSTYLE)) {
			map.get(this.name).undo(this);
		} else {
			map.get(OperationIF.SET_CELLSTYLE_FONTNAME).undo(this);
		}
	}

	/**
	 * The event source must be a Report, or the cast throws.
	 */
	public static SetCellStyle convert(PropertyChangeEvent evt) {
		SetCellStyle setcellstyle = new SetCellStyle();
		setcellstyle.setName(evt.getPropertyName());
		setcellstyle.setReport((Report) evt.getSource());
		setcellstyle.setOldvalue(evt.getOldValue());
		setcellstyle.setNewvalue(evt.getNewValue());
		setcellstyle.setDesc("单元格样式改变");
		return setcellstyle;

	}

}
