/*
 * Builds the column set for the reference search result model: seven named columns, each with a
 * display label, with only the reference text column given a width of 250.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TReferenceDbmodel extends DBTableModel{
	public TReferenceDbmodel() {
		super(createCols());
	}
	/**
	 * Columns are looked up by name elsewhere. TReferencePopup hides six of them by name and reads
	 * "voucherreference" from the chosen row, so renaming a column here breaks those lookups.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("voucherreference", "varchar", "摘要");
		col.setTablecolumnwidth(250);
		cols.add(col);
		col = new DBColumnDisplayInfo("referencecode", "varchar", "编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "varchar", "账套号");
		cols.add(col);
		col = new DBColumnDisplayInfo("referenceid", "number", "序号");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountcode", "number", "科目");
		cols.add(col);
		col = new DBColumnDisplayInfo("isleaf", "number", "明细");
		cols.add(col);
		return cols;
	}
}
