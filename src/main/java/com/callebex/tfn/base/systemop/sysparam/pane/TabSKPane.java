/*
 * Fixes the inherited parameter tab pane to the "SK" parameter mode and adds no setup of its own
 * in the init hook.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabSKPane extends TabBasePane {

	private static final long serialVersionUID = 1L;

	public TabSKPane(String userid, DBTableModel paramdbmodel, DBTableModel SKDbmodel) {
		super(userid, paramdbmodel, SKDbmodel);
	}
	@Override
	protected String getParamMode() {
		return "SK";
	}

	@Override
	protected void onInitPane() {
		
	}

}
