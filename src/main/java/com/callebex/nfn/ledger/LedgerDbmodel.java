/*
 * Defines the full ledger row model as a fixed set of 28 columns. These include month, summary,
 * opening, debit, credit and closing amounts, quantities and foreign-currency values, their "ur"
 * unposted counterparts, year-to-date totals, and accountid. Each right-side column of
 * LedgerTable.createDyndbmodel has a matching name here.
 */
package com.callebex.nfn.ledger;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class LedgerDbmodel extends DBTableModel {
	public LedgerDbmodel() {
		super(createCols());
	}

	/**
	 * Static, because the constructor calls it in its super(...) call before the instance exists.
	 * Each call builds a new Vector.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accmonth", "number",
				"月");
		cols.add(col);
		col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
		cols.add(col);

		col = new DBColumnDisplayInfo("beginbalance", "number", "期初余额");
		cols.add(col);
		col = new DBColumnDisplayInfo("debit", "number", "借方金额");
		// Only debit and credit get a fixed width of 100.
		col.setTablecolumnwidth(100);
		cols.add(col);

		col = new DBColumnDisplayInfo("urdebit", "number", "未记账借方金额");
		// Only the "ur" columns get a display pattern. "#,###.00" differs from the "#,##0.00" that
		// LedgerTable uses in having no required integer digit.
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("debitqty", "number", "借方数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("urdebitqty", "number", "未记账借方数量");
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("foreignbeginbalance", "number", "期初外币余额");
		cols.add(col);

		col = new DBColumnDisplayInfo("foreigndebit", "number", "借外币");
		cols.add(col);
		col = new DBColumnDisplayInfo("urforeigndebit", "number", "未记账借外币");
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("credit", "number", "贷方金额");
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo("urcredit", "number", "未记账贷方金额");
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("beginqty", "number", "期初数量");
		cols.add(col);

		col = new DBColumnDisplayInfo("creditqty", "number", "贷方数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("urcreditqty", "number", "未记账贷方数量");
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("foreigncredit", "number", "贷外币");
		cols.add(col);
		col = new DBColumnDisplayInfo("urforeigncredit", "number", "未记账贷外币");
		col.setNumberDisplayformat("#,###.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("dc", "varchar", "方向");
		cols.add(col);
		col = new DBColumnDisplayInfo("endbalance", "number", "余额");
		cols.add(col);
		col = new DBColumnDisplayInfo("endqty", "number", "数量余额");
		cols.add(col);
		col = new DBColumnDisplayInfo("foreignendbalance", "number", "外币余额");
		cols.add(col);

		col = new DBColumnDisplayInfo("ytddebit", "number", "本年累计借");
		cols.add(col);
		col = new DBColumnDisplayInfo("ytdcredit", "number", "本年累计贷");
		cols.add(col);

		col = new DBColumnDisplayInfo("ytddebitqty", "number", "本年累计借数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("ytdcreditqty", "number", "本年累计贷数量");
		cols.add(col);

		col = new DBColumnDisplayInfo("ytdforeigndebit", "number", "本年累计借外币");
		cols.add(col);
		col = new DBColumnDisplayInfo("ytdforeigncredit", "number", "本年累计贷外币");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountid", "number", "科目");
		cols.add(col);
		return cols;
	}
}
