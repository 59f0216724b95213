/*
 * Defines the column layout of the aging book. By default it has a formatted balance column and a
 * tmpcol placeholder. reBuildDbmodel builds a layout from the left table's columns followed by the
 * right table's columns, and falls back to a placeholder for any side that is null or has no
 * columns. For example, a left model of 2 columns and a right model of 3 interval columns give a
 * 5-column model, while two empty models give the same 2 columns as the default.
 */
package com.callebex.tfn.gl.client.book.analysis;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AnalysisDBModel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public AnalysisDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("tmpcol", "varchar", "账龄区间");
		cols.add(col);

		return cols;
	}

	/**
	 * 重新设置dbModel,若账龄方案有账龄区间，需将区间生成
	 * 
	 * @param ldm
	 * @param rdm
	 * @return
	 */
	public static DBTableModel reBuildDbmodel(DBTableModel ldm, DBTableModel rdm) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		// A null or empty side falls back to the same column the default constructor uses, so the
		// model never lacks that half.
		if (ldm == null || ldm.getColumnCount() == 0) {
			col = new DBColumnDisplayInfo("balance", "number", "余额");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
		} else {
			for (int i = 0; i < ldm.getColumnCount(); i++) {
				col = ldm.getDBColumnDisplayInfo(ldm.getColumnDBName(i));
				cols.add(col);
			}
		}
		if (rdm == null || rdm.getColumnCount() == 0) {
			col = new DBColumnDisplayInfo("tmpcol", "varchar",
					"账龄区间");
			cols.add(col);
		} else {
			for (int i = 0; i < rdm.getColumnCount(); i++) {
				col = rdm.getDBColumnDisplayInfo(rdm.getColumnDBName(i));
				cols.add(col);
			}
		}

		return new DBTableModel(cols);
	}
}
