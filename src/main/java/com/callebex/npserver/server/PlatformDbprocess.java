/*
 * Answers the platform's generic requests. process handles the job-state query and the keep-alive
 * itself, without a connection; every other command runs in a CallbackIF on a connection from exec
 * and goes to the table select, the SQL select, a stored procedure call or free SQL. Each answer
 * starts with "+OK", followed by data or info commands appended to resp.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

/**
 * The platform's own commands: the table select of RemoteSelectHelper, the SQL select of
 * RemotesqlHelper, the SQL tool's 远程执行SQL, the state of a long job and the session keep-alive.
 */
public class PlatformDbprocess extends RequestProcessorAdapter {
	/** Param{tablename,startrow,maxrowcount,orderasc,orderdesc,otherwheres}, Data{colname,op,value,datatype} -> "+OK", Data. */
	public static final String SELECTCOMMAND = "np:通用查询";
	/** Param{sql,startrow,maxrowcount} -> "+OK", Data. */
	public static final String SQLCOMMAND = "np:SQL查询";
	/** "exec", String(sql) -> "+OK", String(info), Data per result; "proc", Data{procname,paramtype,paramvalue} -> "+OK", String(info). */
	public static final String EXECCOMMAND = "远程执行SQL";
	public static final String PINGCOMMAND = "np:保持连接";

	public int process(TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		String command = req.getCommand();
		// The request's param command gives transactionid and messagestart; every command of the
		// job's state is copied in order, so SendhelpwithThread.waitFinished can read those from
		// index 2 on as messages.
		if (command.equals(TransactionManager.QUERYCOMMAND)) {
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			ServerResponse state = TransactionManager.getInstance().query(
					Integer.parseInt(pc.getValue("transactionid")), Integer.parseInt(pc.getValue("messagestart")));
			for (int i = 0; i < state.getCommandcount(); i++) {
				resp.addCommand(state.commandAt(i));
			}
			return 0;
		}
		// The keep-alive answers only "+OK" and touches no database.
		if (command.equals(PINGCOMMAND)) {
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		}
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				String command = req.getCommand();
				if (command.equals(SELECTCOMMAND)) {
					select(con, req, resp);
				} else if (command.equals(SQLCOMMAND)) {
					ParamCommand pc = (ParamCommand) req.commandAt(1);
					// No values are bound here, so the SQL runs as written.
					respData(resp, query(con, pc.getValue("sql"), new Vector<String>(), pc));
				} else if (((StringCommand) req.commandAt(1)).getString().equals("proc")) {
					proc(con, ((DataCommand) req.commandAt(2)).getDbmodel(), resp);
				} else {
					execsql(con, ((StringCommand) req.commandAt(2)).getString(), resp);
				}
			}
		}, resp);
		return 0;
	}

	static void respData(ServerResponse resp, DBTableModel dm) {
		resp.addCommand(new StringCommand("+OK"));
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		resp.addCommand(dc);
	}

	/** Rows startrow.. (at most maxrowcount) of sql with values bound to its ?s. */
	static DBTableModel query(Connection con, String sql, Vector<String> values, ParamCommand pc) throws Exception {
		SelectHelper sh = new SelectHelper(sql);
		for (String value : values) {
			sh.bindParam(value);
		}
		// startrow and maxrowcount must be numbers; otherwise parseInt throws before the select
		// runs.
		return sh.executeSelect(con, Integer.parseInt(pc.getValue("startrow")), Integer.parseInt(pc.getValue("maxrowcount")));
	}

	/** select * from the table or view, each condition (colname op ?) with its value bound (a "<>" against an empty value left out), then otherwheres and the order. */
	void select(Connection con, ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		DBTableModel paramdm = ((DataCommand) req.commandAt(2)).getDbmodel();
		StringBuilder sql = new StringBuilder("select * from " + pc.getValue("tablename"));
		Vector<String> values = new Vector<String>();
		String and = " where ";
		for (int r = 0; r < paramdm.getRowCount(); r++) {
			String value = paramdm.getItemValue(r, "value");
			// A key not yet given (a new row's) differs from every stored one: (key <> '') would find none.
			if (value.length() == 0 && paramdm.getItemValue(r, "op").trim().equals("<>"))
				continue;
			String bind = "?";
			// For datatype "2" off sqlserver the value is wrapped in to_date, with the time-of-day
			// pattern when it is longer than 10 characters and the day-only one otherwise.
			if (paramdm.getItemValue(r, "datatype").equals("2") && !"sqlserver".equals(SqlapiFactory.defaultdb)) {
				bind = value.length() > 10 ? "to_date(?,'yyyy-mm-dd hh24:mi:ss')" : "to_date(?,'yyyy-mm-dd')";
			}
			// Column and operator go in as text and only the value is bound: rows (code, =, A01)
			// and (amount, >, 5) on table t give "select * from t where (code = ?) and (amount >
			// ?)" with A01 and 5 bound.
			sql.append(and + "(" + paramdm.getItemValue(r, "colname") + " " + paramdm.getItemValue(r, "op").trim()
					+ " " + bind + ")");
			values.add(value);
			// Only the first clause gets " where "; with no conditions otherwheres takes it.
			and = " and ";
		}
		String otherwheres = pc.getValue("otherwheres");
		if (otherwheres != null && otherwheres.trim().length() > 0) {
			sql.append(and + "(" + otherwheres + ")");
		}
		String order = "";
		String orderasc = pc.getValue("orderasc");
		if (orderasc != null && orderasc.trim().length() > 0) {
			order = orderasc;
		}
		String orderdesc = pc.getValue("orderdesc");
		if (orderdesc != null && orderdesc.trim().length() > 0) {
			// Each orderdesc column gets " desc" after the orderasc text: orderasc "a" with
			// orderdesc "b,c" gives "order by a,b desc,c desc".
			for (String col : orderdesc.split(",")) {
				order += (order.length() > 0 ? "," : "") + col + " desc";
			}
		}
		if (order.length() > 0) {
			sql.append(" order by " + order);
		}
		respData(resp, query(con, sql.toString(), values, pc));
	}

	/** Runs the statements of sql, commits, and answers the row count and every result set. */
	void execsql(Connection con, String sql, ServerResponse resp) throws Exception {
		Statement st = con.createStatement();
		Vector<DBTableModel> dms = new Vector<DBTableModel>();
		int updated = 0;
		try {
			// JDBC marks the end of results by a non-result-set with update count -1; update
			// counts are summed and each result set kept.
			boolean isresultset = st.execute(sql);
			while (true) {
				if (isresultset) {
					dms.add(SqlapiFactory.getDefault().createFromRS(st.getResultSet()));
				} else if (st.getUpdateCount() == -1) {
					break;
				} else {
					updated += st.getUpdateCount();
				}
				isresultset = st.getMoreResults();
			}
			// Commits only after every result has been read; a failure skips the commit and the
			// response lines, though the statement is still closed.
			con.commit();
		} finally {
			st.close();
		}
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(new StringCommand("执行成功，更新" + updated + "行，" + dms.size() + "个结果集"));
		for (DBTableModel dm : dms) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			resp.addCommand(dc);
		}
	}

	/** Calls the stored procedure procname with the comma separated values typed number, varchar or date. */
	void proc(Connection con, DBTableModel dm, ServerResponse resp) throws Exception {
		String procname = dm.getItemValue(0, "procname");
		String paramvalue = dm.getItemValue(0, "paramvalue");
		// An empty paramvalue gives zero parameters and "{call name()}"; otherwise one ? per
		// value.
		String[] values = paramvalue.length() == 0 ? new String[0] : paramvalue.split(",");
		String[] types = dm.getItemValue(0, "paramtype").split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		CallableStatement cs = con.prepareCall("{call " + procname + "(" + marks + ")}");
		try {
			for (int i = 0; i < values.length; i++) {
				// A missing type means varchar, kept untrimmed: paramvalue "1, x" with paramtype
				// "number" binds BigDecimal 1 and the string " x". A date takes its first 10
				// characters, so a shorter value throws.
				String type = i < types.length ? types[i].trim() : "varchar";
				if (type.equals("number")) {
					cs.setBigDecimal(i + 1, new BigDecimal(values[i].trim()));
				} else if (type.equals("date")) {
					cs.setDate(i + 1, java.sql.Date.valueOf(values[i].trim().substring(0, 10)));
				} else {
					cs.setString(i + 1, values[i]);
				}
			}
			cs.execute();
			con.commit();
		} finally {
			cs.close();
		}
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(new StringCommand("存储过程" + procname + "执行完成"));
	}
}
