/*
 * Command whose exec and undo both do nothing.
 */
package com.callebex.tfn.rpt.client.report.nreport.command;

public class SetMaxRow implements Command {

	@Override
	public void exec() {
	}

	@Override
	public void undo() {
	}

}
