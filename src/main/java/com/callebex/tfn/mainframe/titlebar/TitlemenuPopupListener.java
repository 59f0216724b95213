/*
 * Runs a page when an action command starts with "runpage"; any other command is ignored.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.callebex.tfn.common.RunFreepageHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TitlemenuPopupListener implements ActionListener{
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();	
		if(!cmd.startsWith("runpage"))
			return;
		// The command must split into at least five colon-separated parts, because indices 1 to 4
		// are read.
		String[] params = cmd.split(":");
		RunFreepageHelper.onRun(params[1], params[2], params[3] , params[4], false);
	}
}
