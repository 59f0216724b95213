/*
 * Merges each column of the selected range on its own. For every selected column, the top cell is
 * set to span all selected rows and exactly one column, then written back with addCell. Undo puts
 * back the stored selection and calls unMerge on it.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

/**
 * 合并单元格
 */
public class MergeByCol implements Command {

	SelectedInfo selectedinfo =null;
	public MergeByCol(){
		selectedinfo = ClientContext.getReport().getSelectedinfo().copy();
	}
	public void exec() {

		ClientContext.getReport().setSelectedinfo(selectedinfo);
		// This local hides the field and is read back from the report right after being set. The
		// loop therefore uses whatever selection the report now holds.
		SelectedInfo selectedinfo = ClientContext.getReport().getSelectedinfo();//当前选中的记录
		//执行按列合并
		for (int col = selectedinfo.getStartcol(); col <= selectedinfo.getEndcol(); col++) {
			Cell c = ClientContext.getReport().getCell(selectedinfo.getStartrow(), col);
			// The row span counts both ends of the range. For example, start row 2 and end row 5
			// give a span of 4.
			c.setRowSpan(selectedinfo.getEndrow() - selectedinfo.getStartrow() + 1);
			c.setColSpan(1);
			ClientContext.getReport().addCell(c);
		}
	}
	public void undo() {
		ClientContext.getReport().setSelectedinfo(selectedinfo);
		ClientContext.getReport().unMerge();
	}

}
