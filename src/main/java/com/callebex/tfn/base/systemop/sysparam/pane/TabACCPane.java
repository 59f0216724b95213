/*
 * Tab pane for parameters whose code starts with "ACC". Its onInitPane makes no adjustments, so
 * the fields stay as the base class builds them.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabACCPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabACCPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "ACC";
	}

	@Override
	protected void onInitPane() {
	}

	
}
