/*
 * Supplies cash account balances to TAccountBalanceGenProc, which generates ledger balances from
 * them. getBusinessDbmodel returns one row per t_cm_balance row in the account set with initflag 1
 * and acctype from 0 to 1, joined to t_cm_cashacc for the ledger accountid, with nulls read as 0.
 * putBusinessMapvalue fills the map the base class passes in, pairing each of its names with one
 * of those columns.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class CMGenGLBalanceProc extends TAccountBalanceGenProc {

	@Override
	protected DBTableModel getBusinessDbmodel(Connection con, String accountsetid)throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_cm_balance a"));
		jselect.addTable(new SqlTable("t_cm_cashacc b"));
		jselect.addSelectcolumn("nvl(a.fmendbalance,0) fmbeginbalance");
		jselect.addSelectcolumn("nvl(a.endbalance,0) beginbalance");
		jselect.addSelectcolumn("nvl(a.ytdfmdebit,0) ytdfmdebit");
		jselect.addSelectcolumn("nvl(a.ytdfmcredit,0) ytdfmcredit");
		jselect.addSelectcolumn("nvl(a.ytddebit,0) ytddebit");
		jselect.addSelectcolumn("nvl(a.ytdcredit,0) ytdcredit");
		jselect.addSelectcolumn("b.accountid accountid");
		jselect.addSelectcolumn("a.cashaccid cashaccid");
		jselect.addSelectcolumn("a.fmid fmid");
	   
		jselect.where.addJoincond(new SqlWhereJoincond("a.cashaccid","b.cashaccid"));
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.initflag","1");
		jselect.where("a.acctype",">=","0",0);
		jselect.where("a.acctype","<=","1",0);
		return SqlExecHelper.doSelect(con, jselect);
	}

	@Override
	protected void putBusinessMapvalue(HashMap<String, String> busimap) {
		busimap.put("accountid", "accountid");
		busimap.put("businessid", "cashaccid");
		busimap.put("fmendbalance", "fmbeginbalance");
		busimap.put("endbalance", "beginbalance");
		busimap.put("fmid", "fmid");
		
		busimap.put("ytdfmdebit", "ytdfmdebit");
		busimap.put("ytdfmcredit", "ytdfmcredit");
		busimap.put("ytddebit", "ytddebit");
		busimap.put("ytdcredit", "ytdcredit");
	}
}
