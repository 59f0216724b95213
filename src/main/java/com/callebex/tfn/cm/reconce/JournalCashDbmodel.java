/*
 * Describes the columns of a table model for cash-journal reconciliation figures: a text item
 * column, then numeric columns for opening balance, debit, credit, unposted debit, unposted credit
 * and closing balance, and an error column. The column list comes from a static helper because it
 * must be handed to the superclass constructor.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class JournalCashDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public JournalCashDbmodel() {
		super(getModelCols());

	}

	private static Vector<DBColumnDisplayInfo> getModelCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		
		col = new DBColumnDisplayInfo("item", "varchar", "系统");
		infos.add(col);
		col = new DBColumnDisplayInfo("beginbalance", "number", "期初");
		// The pattern groups thousands and keeps two decimals, so 1234567.5 shows as 1,234,567.50.
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("debit", "number", "借方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("credit", "number", "贷方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("urdebit", "number", "未记账借方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("urcredit", "number", "未记账贷方");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		col = new DBColumnDisplayInfo("endbalance", "number", "期末");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);	
		// Unlike the amount columns above, the error column gets no number format.
		col = new DBColumnDisplayInfo("iserr", "number", "错误");

		infos.add(col);
		
		
		
		return infos;
	}
}
