/*
 * Fixes the inherited parameter tab pane to the "ST" parameter mode and adds no setup of its own
 * in the init hook.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabSTPane extends TabBasePane {

	private static final long serialVersionUID = 1L;

	public TabSTPane(String userid, DBTableModel paramdbmodel, DBTableModel STDbmodel) {
		super(userid, paramdbmodel, STDbmodel);
	}
	@Override
	protected String getParamMode() {
		return "ST";
	}

	@Override
	protected void onInitPane() {
		
	}
}
