/*
 * Defines the fixed column set for cash-flow counterpart account rows. The model holds a credit
 * side (account id, name, amount), a debit side (account id, name, amount), then voucher, entry,
 * account-code, tree and auxiliary keys. Column order in the model follows the order of the
 * vector.
 */
package com.callebex.tfn.gl.client.cashflow.TcashAccount;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TcashAccountmodel  extends DBTableModel {
	public TcashAccountmodel(){
		super(createCols());
	}

	/**
	 * The method is static because its result is the argument to super(), which cannot use
	 * instance members. Only the two name columns and two amount columns get a width and other
	 * settings. The rest keep DBColumnDisplayInfo defaults.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;

		 col = new DBColumnDisplayInfo("creditaccountid", "number", "贷方科目ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("creditaccountname", "varchar", "对方科目");
		col.setTablecolumnwidth(200);
		col.setAllowcolumnresize(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("credit", "number", "发生额");
		col.setTablecolumnwidth(100);
		// With this pattern, 1234.5 displays as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("debitaccountid", "number", "借方科目ID");
		cols.add(col);

		// This caption matches the credit-side name column, so the two are told apart only by
		// column name.
		col = new DBColumnDisplayInfo("debitaccountname", "varchar", "对方科目");
		col.setTablecolumnwidth(200);
		col.setAllowcolumnresize(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("debit", "number", "发生额");
		col.setTablecolumnwidth(100);
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);

		col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("tovoucherdtlid", "number", "对方凭证分录ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("toaccountcode", "varchar", "对方科目编码");
		cols.add(col);

		col = new DBColumnDisplayInfo("accountstage", "number", "科目级次");
		cols.add(col);

		col = new DBColumnDisplayInfo("isleaf", "number", "是否叶子结点");
		cols.add(col);

		col = new DBColumnDisplayInfo("dirc", "number", "方向");
		cols.add(col);

		col = new DBColumnDisplayInfo("expandflag", "number", "展开标记");
		cols.add(col);

		col = new DBColumnDisplayInfo("auxflag", "number", "辅助核算类型");
		cols.add(col);

		col = new DBColumnDisplayInfo("auxid", "number", "辅助核算ID");
		cols.add(col);

		col = new DBColumnDisplayInfo("cashflowid", "number", "展开的现金项目ID");
		cols.add(col);
		return cols;
	}
}
