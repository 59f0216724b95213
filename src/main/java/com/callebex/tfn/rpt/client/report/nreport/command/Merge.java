/*
 * Merges the selected cell range of the shared report, and undo unmerges it.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.SelectedInfo;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

/**
 * 合并单元格
 */
public class Merge implements Command {

	SelectedInfo selectedinfo =null;
	public Merge(){
		// The selection is taken once, here. Exec and undo both put it back before acting, so each
		// works on the range selected when the command was built.
		selectedinfo = ClientContext.getReport().getSelectedinfo().copy();
	}
	public void exec() {

		ClientContext.getReport().setSelectedinfo(selectedinfo);
		ClientContext.getReport().merge();
	}
	public void undo() {
		ClientContext.getReport().setSelectedinfo(selectedinfo);
		ClientContext.getReport().unMerge();
	}

}
