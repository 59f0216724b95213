/*
 * Sets the horizontal text alignment of the cells that are selected when the command is built.
 * Each cell's earlier alignment is kept so undo can restore it.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.util.LinkedList;
import java.util.List;

public class SetCellAlign implements Command {
	Cell[] cells;
	List<Integer> list = new LinkedList<Integer>();
	int align;
	public SetCellAlign(int align) {
		this.align = align;
		cells = ClientContext.getReport().getSelectedCell();
		//保存格式的位置信息
		for (Cell cell : cells) {
			list.add(cell.getCellStyle().getTextHorAlign());
		}
	}

	@Override
	public void exec() {
		for (Cell cell : cells) {
			cell.getCellStyle().setTextHorAlign(align);
		}
	}

	@Override
	public void undo() {
		int index = 0;
		for (Cell cell : cells) {
			cell.getCellStyle().setTextHorAlign(list.get(index));
			index ++;
		}
	}

}
