/*
 * Turns an export plan into one parameterised select and returns its rows. The plan's first row
 * gives the table-level settings (document table, key, detail table, join column, account set
 * flag), and every row names one column. Each table, key and column name passes through ident
 * before it is joined into the SQL text. The account set and the pkids are never written into the
 * text; they go into values in the same order as their placeholders.
 */
package com.callebex.tfnserver.baseimpexp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;
import java.util.Vector;

/**
 * SYS:基础资料导出数据查询: Data(the export plan's rows of t_sys_impexp_v), Param{pkids} -> "+OK", Data of the base
 * data to export: each plan column of the document table (docflag 1) as D<colname>, of the detail table
 * (dtlflag 1) as T<colname>; only the documents whose key is in pkids (comma separated) when given, only the
 * session's account set when the plan says so (accountsetflag 1).
 */
public class BaseExportDbprocess extends TfnDbprocess {
	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				DBTableModel plan = ((DataCommand) req.commandAt(1)).getDbmodel();
				String pkids = ((ParamCommand) req.commandAt(2)).getValue("pkids");
				respOK(resp, query(con, plan, pkids, userinfo.getAccountsetid()));
			}
		}, resp);
		return 0;
	}

	static DBTableModel query(Connection con, DBTableModel plan, String pkids, String accountsetid) throws Exception {
		String doctable = ident(plan.getItemValue(0, "inserttoctable"));
		String docpk = ident(plan.getItemValue(0, "docpk"));
		String dtltable = plan.getItemValue(0, "insertdtltable");
		String joincol = plan.getItemValue(0, "docundtlcol");
		// The detail table is joined only when ifdocdtl is "1" and insertdtltable is not empty;
		// otherwise a dtlflag column falls through to the docflag check.
		boolean hasdtl = plan.getItemValue(0, "ifdocdtl").equals("1") && dtltable.length() > 0;
		StringBuilder cols = new StringBuilder();
		for (int r = 0; r < plan.getRowCount(); r++) {
			String colname = plan.getItemValue(r, "colname");
			String alias = null;
			if (plan.getItemValue(r, "dtlflag").equals("1") && hasdtl) {
				// A detail column "code" becomes "t.code Tcode".
				alias = "t." + ident(colname) + " T" + colname;
			} else if (plan.getItemValue(r, "docflag").equals("1")) {
				alias = "d." + ident(colname) + " D" + colname;
			}
			// An alias already in the list is not added again.
			if (alias != null && cols.indexOf(alias) < 0) {
				cols.append(cols.length() == 0 ? "" : ", ").append(alias);
			}
		}
		// With no plan column selected, every column of the document table is returned.
		if (cols.length() == 0) {
			cols.append("d.*");
		}
		StringBuilder sql = new StringBuilder("select " + cols + " from " + doctable + " d");
		if (hasdtl) {
			// When docundtlcol is empty, the detail row is matched on the document key.
			sql.append(" left join " + ident(dtltable) + " t on t." + (joincol.length() > 0 ? ident(joincol) : docpk) + " = d." + docpk);
		}
		// The always-true condition lets every later filter begin with " and".
		sql.append(" where 1 = 1");
		Vector<String> values = new Vector<String>();
		if (plan.getItemValue(0, "accountsetflag").equals("1")) {
			sql.append(" and d.accountsetid = ?");
			values.add(accountsetid);
		}
		if (pkids != null && pkids.trim().length() > 0) {
			StringBuilder in = new StringBuilder();
			// The pkids "3, 7" give "in (?, ?)" and the values "3" and "7".
			for (String pkid : pkids.split(",")) {
				in.append(in.length() == 0 ? "?" : ", ?");
				values.add(pkid.trim());
			}
			sql.append(" and d." + docpk + " in (" + in + ")");
		}
		sql.append(" order by d." + docpk);
		return select(con, sql.toString(), values.toArray(new String[values.size()]));
	}

	private static String ident(String name) throws Exception {
		// A name must start with a letter or underscore, followed by letters, digits, _, $ or #,
		// with at most one dotted part such as "schema.table"; null or any other text throws.
		if (name == null || !name.matches("[\\p{L}_][\\p{L}\\p{N}_$#]*(\\.[\\p{L}_][\\p{L}\\p{N}_$#]*)?")) {
			throw new Exception("invalid identifier: " + name);
		}
		return name;
	}
}
