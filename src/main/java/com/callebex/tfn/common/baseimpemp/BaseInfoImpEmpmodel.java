/*
 * Defines the category table's columns: a select checkbox, the category id and a read-only
 * category name.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class BaseInfoImpEmpmodel extends DBTableModel {
	public BaseInfoImpEmpmodel() {
		super(createCols());
	}

	/**
	 * Static because it is called inside the super() argument, before any instance exists.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("select", "number",
				"选择");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("baseinfoid", "number", "基础数据类别ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("baseinfoname", "varchar", "基础数据类别");
		col.setReadonly(true);
		cols.add(col);
		return cols;
	}
}
