/*
 * Records a cell merge so it can be replayed and reversed: the old value is a DataWrap whose first
 * cell becomes the merged cell and whose value is the selected range.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;
import com.callebex.tfn.gl.client.report.model.SelectedInfo;

/**
 * 合并操作，undo的时候，不能直接拿报表里面的数据拆分，要用操作前的数据恢复
 * 
 *
 */
public class Merge extends BaseOperation{
	
	
	public Merge(){
	}


	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw= (DataWrap) obj;
			Cell[] cells = dw.getCells();
			SelectedInfo selectedinfo =(SelectedInfo)dw.getValue();
			if(cells!=null && cells.length>1){
				// Spans count both ends, so a selection from row 2 to row 4 gives a row span of 3;
				// columns work the same way.
				cells[0].setRowSpan(selectedinfo.getEndrow()-selectedinfo.getStartrow()+1);
				cells[0].setColSpan(selectedinfo.getEndcol()-selectedinfo.getStartcol()+1);
				
				report.addCell(cells[0]);
			}
			
		}
	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw= (DataWrap) obj;
			Cell cell = dw.getCells()[0];
			// Every key the report maps to this cell is removed before the cell is added back with
			// a 1 by 1 span.
			String[] keys = report.getCellKeys(cell);
			for(String k :keys){
				report.remove(k);
			}
			cell.setColSpan(1);
			cell.setRowSpan(1);
			report.addCell(cell);
		}
		
	}


	

}
