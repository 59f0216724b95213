/*
 * Merges each row of the selected range on its own. For every selected row, the leftmost cell is
 * set to span all selected columns and exactly one row, then written back with addCell. Undo puts
 * back the stored selection and calls unMerge on it.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

/**
 * 合并单元格
 */
public class MergeByRow implements Command {

	SelectedInfo selectedinfo =null;
	public MergeByRow(){
		selectedinfo = ClientContext.getReport().getSelectedinfo().copy();
	}
	public void exec() {

		ClientContext.getReport().setSelectedinfo(selectedinfo);
		// This local hides the field and is read back from the report right after being set. The
		// loop therefore uses whatever selection the report now holds.
		SelectedInfo selectedinfo = ClientContext.getReport().getSelectedinfo();//当前选中的记录
		//执行按行合并
		for (int row = selectedinfo.getStartrow(); row <= selectedinfo.getEndrow(); row++) {
			Cell c = ClientContext.getReport().getCell(row, selectedinfo.getStartcol());
			// The column span counts both ends of the range. For example, start column 1 and end
			// column 3 give a span of 3.
			c.setColSpan(selectedinfo.getEndcol() - selectedinfo.getStartcol() + 1);
			c.setRowSpan(1);
			ClientContext.getReport().addCell(c);
		}
	}
	public void undo() {
		ClientContext.getReport().setSelectedinfo(selectedinfo);
		ClientContext.getReport().unMerge();
	}

}
