/*
 * Fixes the inherited parameter tab pane to the "WA" parameter mode and adds no setup of its own
 * in the init hook.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabWAPane extends TabBasePane {

	private static final long serialVersionUID = 1L;

	public TabWAPane(String userid, DBTableModel paramdbmodel, DBTableModel WADbmodel) {
		super(userid, paramdbmodel, WADbmodel);
	}
	@Override
	protected String getParamMode() {
		return "WA";
	}

	@Override
	protected void onInitPane() {
		
	}

}
