/*
 * Reversible report edit: exec applies a change and undo reverts it.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

public interface Command {
	void exec();
	void undo();
}
