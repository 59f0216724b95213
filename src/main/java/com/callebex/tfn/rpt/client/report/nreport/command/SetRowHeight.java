/*
 * Sets one or more report rows to a single height, and undo gives each row back its own earlier
 * height.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

public class SetRowHeight implements Command {
	Integer[] rows = null;
	Integer[] oldheights = null;
	int newheight = 0;
	public SetRowHeight(Integer row,int height) {
		// The single-row form wraps the index in a one-element array and uses the array form.
		this(new Integer[]{row},height);
	}
	public SetRowHeight(Integer[] rows,int height) {
		this.rows = rows;
		this.newheight = height;
		
		oldheights = new Integer[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Heights are captured here, matched to rows by index. Rows 0 and 2 at 20 and 35, both
			// set to 25, go back to 20 and 35 on undo.
			oldheights[i] = ClientContext.getReport().getRowHeight(rows[i]);
		}
	}

	@Override
	public void exec() {
		// Each Integer is unboxed, so a null entry in rows throws NullPointerException.
		for (int row : rows) {
			ClientContext.getReport().setRowHeight(row,newheight);
		}
	}

	@Override
	public void undo() {
		for (int i = 0; i < rows.length; i++) {
			ClientContext.getReport().setRowHeight(rows[i],oldheights[i]);
		}

	}

}
