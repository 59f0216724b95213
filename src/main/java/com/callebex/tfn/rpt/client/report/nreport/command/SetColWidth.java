/*
 * Sets one or more report columns to a single width, and undo gives each column back its own
 * earlier width.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

public class SetColWidth implements Command {
	Integer[] cols = null;
	Integer[] oldwidths = null;
	int newwidth = 0;
	public SetColWidth(Integer col,int width) {
		// The single-column form wraps the index in a one-element array and uses the array form.
		this(new Integer[]{col},width);
	}
	public SetColWidth(Integer[] cols,int width) {
		this.cols = cols;
		this.newwidth = width;
		
		oldwidths = new Integer[cols.length];
		for (int i = 0; i < cols.length; i++) {
			// Widths are captured here, matched to cols by index. Columns 1 and 3 at 80 and 120,
			// both set to 100, go back to 80 and 120 on undo.
			oldwidths[i] = ClientContext.getReport().getColWidth(cols[i]);
		}
	}

	@Override
	public void exec() {
		// Each Integer is unboxed, so a null entry in cols throws NullPointerException.
		for (int col : cols) {
			ClientContext.getReport().setColWidth(col,newwidth);
		}
	}

	@Override
	public void undo() {
		for (int i = 0; i < cols.length; i++) {
			ClientContext.getReport().setColWidth(cols[i],oldwidths[i]);
		}
	}

}
