/*
 * Sets the text of several cells at once. The old value is a DataWrap whose cells pair by index
 * with the new value's list on redo and with the wrapped old list on undo.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;

import java.util.List;

/**
 * 多个单元格的值的修改
 * 
 *  redo undo都有值
 * 
 */
public class SetCellValue extends BaseOperation {



	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			List oldlist = (List)dw.getValue();
			List newlist = (List)this.getNewvalue();
			// Each list needs an entry for every cell, or get throws IndexOutOfBoundsException.
			for(int i=0; i< dw.getCells().length; i++){
				Cell c = dw.getCells()[i];
				// The report's design flag picks the target: design mode writes the cell's value,
				// otherwise the shown value for the report's current tab.
				if(report.isDesign()){
					c.setValue((String)newlist.get(i));
				}else{
					c.setShowvalue(report.getCurrentTabIndex(), (String)newlist.get(i));
				}
				
			}
		}
		
	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw = (DataWrap) obj;
			List oldlist = (List)dw.getValue();
			List newlist = (List)this.getNewvalue();
			for(int i=0; i< dw.getCells().length; i++){
				Cell c = dw.getCells()[i];
				if(report.isDesign()){
					c.setValue((String)oldlist.get(i));
				}else{
					c.setShowvalue(report.getCurrentTabIndex(), (String)oldlist.get(i));
				}
				
			}
			
		}
		
	}


}
