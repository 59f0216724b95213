/*
 * Tab pane for "CM" parameters. Its onInitPane makes CM.01 and CM.02 read-only so they can be
 * viewed but not edited.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBTableModel;

public class TabCMPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabCMPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "CM";
	}

	@Override
	protected void onInitPane() {
		//只能查看不可编辑
		getDbmodel().getDBColumnDisplayInfo("CM.01").setReadonly(true);
		getDbmodel().getDBColumnDisplayInfo("CM.02").setReadonly(true);
		
	}

	
}
