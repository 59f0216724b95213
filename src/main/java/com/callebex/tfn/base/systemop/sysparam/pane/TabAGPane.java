/*
 * Tab pane for parameters whose code starts with "AG". Its onInitPane adds no field adjustments.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabAGPane extends TabBasePane {

	private static final long serialVersionUID = 1L;

	public TabAGPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "AG";
	}

	@Override
	protected void onInitPane() {
	}
}
