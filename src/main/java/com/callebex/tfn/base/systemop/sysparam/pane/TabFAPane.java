/*
 * Tab pane for "FA" parameters. Its onInitPane makes FA.01 and FA.02 read-only so they can be
 * viewed but not edited.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabFAPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabFAPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "FA";
	}

	@Override
	protected void onInitPane() {
		//只能查看不可编辑
		getDbmodel().getDBColumnDisplayInfo("FA.01").setReadonly(true);
		getDbmodel().getDBColumnDisplayInfo("FA.02").setReadonly(true);
		
	}

	
}
