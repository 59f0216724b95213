/*
 * Replays or reverts the text of one cell, the first in the DataWrap held as the old value; the
 * wrapper's value is the previous text and the new value is the replacement.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;

/**
 * 一个单元格的值的修改
 * 
 *  redo undo都有值
 * 
 */
public class SetOneCellValue extends BaseOperation {



	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			Cell cell = dw.getCells()[0];
			// This operation's own design flag chooses between the stored value and the shown
			// value for the report's current tab.
			if(super.isDesign()){
				cell.setValue(this.getNewvalue().toString());
			}else{
				cell.setShowvalue(report.getCurrentTabIndex(), this.getNewvalue().toString());
			}
			
		}
		
	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			Cell cell = dw.getCells()[0];
			if(super.isDesign()){
				cell.setValue(dw.getValue().toString());
			}else{
				cell.setShowvalue(report.getCurrentTabIndex(), dw.getValue().toString());
			}
			
		}
		
	}


}
