/*
 * Undoable split of a merged cell. The old value is a DataWrap whose first cell is the merged cell
 * and whose value is the range it covered, so undo can merge again.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.DataWrap;
import com.callebex.tfn.gl.client.report.model.SelectedInfo;

/**
 * 拆分操作
 * 
 *  redo时直接用报表中的数据即可，undo回到合并操作
 * 
 * 
 */
public class UnMerge extends BaseOperation {


	@Override
	public void redo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw= (DataWrap) obj;
			Cell cell = dw.getCells()[0];
			// Keys come from the cell the report currently holds at that row and column, not from
			// the wrapped copy.
			String[] keys = report.getCellKeys(report.getCell(cell.getRow(), cell.getCol()));
			for(String k :keys){
				report.remove(k);
			} 
			cell.setColSpan(1);
			cell.setRowSpan(1);
			report.addCell(cell);
		}
	}

	@Override
	public void undo() {
		Object obj = this.getOldvalue();
		if(obj instanceof DataWrap){
			DataWrap dw= (DataWrap) obj;
			Cell[] cells = dw.getCells();
			SelectedInfo selectedinfo =(SelectedInfo)dw.getValue();
			if(cells!=null && cells.length>1){
				// Spans count both ends, so columns 1 to 3 give a column span of 3.
				cells[0].setRowSpan(selectedinfo.getEndrow()-selectedinfo.getStartrow()+1);
				cells[0].setColSpan(selectedinfo.getEndcol()-selectedinfo.getStartcol()+1);
				report.addCell(cells[0]);
			}
			
		}
	}
	


}
