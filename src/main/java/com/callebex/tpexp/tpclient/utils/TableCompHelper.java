package com.callebex.tpexp.tpclient.utils;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class TableCompHelper {
	/**
	 * The table of a table component; null for any other component.
	 */
	public static CEditTableRowindicate getCEditTableRowindicate(ISppaneComponent comp) {
		if (comp instanceof TablecompBase)
			return ((TablecompBase) comp).getTable();
		return null;
	}
}
