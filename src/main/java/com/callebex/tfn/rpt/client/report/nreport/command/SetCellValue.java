/*
 * Replaces one cell's value, and undo writes back the value the cell held when the command was
 * built.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.Cell;

public class SetCellValue implements Command {
	Cell cell;
	String oldvalue ;
	String newvalue ;
	public SetCellValue(Cell cell,String value) {
		this.cell = cell;
		// The old value is read here, not in exec, so the command must be built before the cell is
		// changed.
		this.oldvalue = cell.getValue();
		this.newvalue = value;
	}

	@Override
	public void exec() {
		cell.setValue(newvalue);
	}

	@Override
	public void undo() {
		cell.setValue(oldvalue);
	}

}
