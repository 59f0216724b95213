/*
 * Writes values into an array of cells by position. Undo writes back a list of old values that the
 * caller supplies, not values read from the cells.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.Cell;

import java.util.List;

public class SetCellsValue implements Command {
	Cell[] cells;
	List<String> oldvalues ;
	List<String> newvalues ;
	public SetCellsValue(Cell[] cell,List<String> oldv,List<String> newv) {
		this.cells = cell;
		this.oldvalues = oldv;
		this.newvalues = newv;
	}

	@Override
	public void exec() {
		int index = 0;
		for (Cell cell : cells) {
			// Stops at whichever is shorter, the cells or the values. For example, 5 cells with 3
			// new values leave the last 2 cells untouched.
			if(index>=newvalues.size()) {
				break;
			}
			cell.setValue(newvalues.get(index));
			index++;
		}
	}

	@Override
	public void undo() {
		int index = 0;
		for (Cell cell : cells) {
			// Undo follows the same rule against the old-values list, which may differ in length
			// from the new one.
			if(index>=oldvalues.size()) {
				break;
			}
			cell.setValue(oldvalues.get(index));
			index++;
		}
	}

}
