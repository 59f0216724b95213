/*
 * Defines the fixed columns of the trial-balance result table used by TrialComp. The columns are:
 * account id, level, leaf flag, status and direction; code and name; debit and credit pairs for
 * the opening, period and closing amounts; then balance, debit and credit columns, each with a
 * "ur"-prefixed counterpart. TrialComp reads rows by these column names, so renaming one breaks
 * its summing.
 */
package com.callebex.tfn.gl.client.book.trial;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TrialDBModel extends DBTableModel {

	public TrialDBModel() {
		// createCols is static because the column set has to exist before the superclass
		// constructor runs.
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		// Each call builds a new Vector, so every model instance gets its own column list.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountstage", "number", "科目级别");
		cols.add(col);
		col = new DBColumnDisplayInfo("isleaf", "number", "明细");
		cols.add(col);
		col = new DBColumnDisplayInfo("usestatus", "number", "状态");
		cols.add(col);
		col = new DBColumnDisplayInfo("direction", "number", "科目方向");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountcode", "varchar", "科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountname", "varchar", "科目名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("begindebit", "number", "借方");
		cols.add(col);
		col = new DBColumnDisplayInfo("begincredit", "number", "贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("sumdebit", "number", "借方");
		cols.add(col);
		col = new DBColumnDisplayInfo("sumcredit", "number", "贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("enddebit", "number", "借方");
		cols.add(col);
		col = new DBColumnDisplayInfo("endcredit", "number", "贷方");
		cols.add(col);

		// Several columns share the same label; the column name, not the label, identifies each
		// one.
		col = new DBColumnDisplayInfo("beginbalance", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("urbeginbalance", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("endbalance", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("urendbalance", "number", "未记账贷方");
		cols.add(col);

		col = new DBColumnDisplayInfo("debit", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("urdebit", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("credit", "number", "未记账贷方");
		cols.add(col);
		col = new DBColumnDisplayInfo("urcredit", "number", "未记账贷方");
		cols.add(col);
		return cols;
	}
}
