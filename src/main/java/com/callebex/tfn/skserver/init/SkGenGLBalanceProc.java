/*
 * Feeds TAccountBalanceGenProc the inventory side of opening-balance generation.
 * getBusinessDbmodel returns one row for each t_sk_rem_init record of the account set that joins
 * to a goods row and a ledger account. putBusinessMapvalue tells the base class which column of
 * that model fills each of its fields. The two must stay in step: every value put into the map has
 * to be a column alias of the select.
 */
package com.callebex.tfn.skserver.init;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class SkGenGLBalanceProc extends TAccountBalanceGenProc{
	protected DBTableModel getBusinessDbmodel(Connection con, String accountsetid) throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_sk_rem_init a"));
		jselect.addTable(new SqlTable("pub_goods b"));
		jselect.addTable(new SqlTable("t_gl_account c"));
		// The same beginmoney, with null read as 0, is exposed as both fmendmoney and endmoney, so
		// both balance fields start equal.
		jselect.addSelectcolumn("nvl(a.beginmoney,0) fmendmoney");
		jselect.addSelectcolumn("nvl(a.beginmoney,0) endmoney");
		jselect.addSelectcolumn("b.goodsaccountid accountid");
		jselect.addSelectcolumn("c.fmid fmid");
		jselect.addSelectcolumn("a.goodsid goodsid");
		jselect.addSelectcolumn("nvl(a.endqty,0) endqty");
		jselect.addSelectcolumn("a.remid remid");
		jselect.where.addJoincond(new SqlWhereJoincond("a.goodsid", "b.goodsid"));
		// With this join, a t_sk_rem_init row whose goods account has no matching c.accountid is
		// left out of the result.
		jselect.where.addJoincond(new SqlWhereJoincond("b.goodsaccountid", "c.accountid"));
		jselect.where("a.accountsetid", accountsetid);
    	return SqlExecHelper.doSelect(con, jselect);
	}
	/**
	 * Keys are the base class's field names and values are aliases from getBusinessDbmodel; for
	 * example, businessid is read from the remid column.
	 */
	protected void putBusinessMapvalue(HashMap<String, String> busimap) {
		busimap.put("businessid","remid");
		busimap.put("fmendbalance","fmendmoney");
		busimap.put("endbalance","endmoney");
		busimap.put("accountid","accountid");
		busimap.put("fmid","fmid");
		busimap.put("goodsid","goodsid");
		busimap.put("endqty","endqty");
	}
}
