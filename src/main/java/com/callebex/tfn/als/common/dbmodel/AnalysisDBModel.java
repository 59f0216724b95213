/*
 * Describes a two-column table model that holds analysis items and their results as text.
 */
package com.callebex.tfn.als.common.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AnalysisDBModel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public AnalysisDBModel() {
		super(createCols());
	}

	/**
	 * It is static because it is evaluated as the argument to super(), where Java allows no
	 * instance method calls.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("item", "varchar", "项目");
		cols.add(col);
		col = new DBColumnDisplayInfo("result", "varchar", "分析结果");
		cols.add(col);
		return cols;
	}
}
