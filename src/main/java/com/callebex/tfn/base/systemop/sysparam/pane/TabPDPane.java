/*
 * Tab pane for "PD" parameters. Its only adjustment turns PD.05 into a combo box with entries
 * keyed "0", "1" and "2", unlike GL.32, which uses "1" to "3".
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

public class TabPDPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabPDPane(String prefix, DBTableModel paramdbmodel,
			DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "PD";
	}

	@Override
	protected void onInitPane() {
		DBColumnDisplayInfo col = getDbmodel().getDBColumnDisplayInfo("PD.05");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("0", "不控制");
		col.addComboxBoxItem("1", "警告");
		col.addComboxBoxItem("2", "严格控制");
		
	}

	
}
