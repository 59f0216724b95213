/*
 * Turns the SqlSelect, SqlInsert, SqlUpdate and SqlDelete builders into prepared statements with
 * bound values, and reads result sets into DBTableModel rows of strings. saveDbmodel drives a
 * save: it reads the table's column names once, then inserts, updates or deletes each unsaved row.
 * It then re-reads each kept row from the view or table into the line it returns. Every method
 * works on the caller's connection and never commits, so the caller owns the transaction.
 */
package com.callebex.sqlserver.sqlapi;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

/**
 * The SQL api in the Oracle dialect: statements are rendered with their values as bound parameters and run
 * as prepared statements.
 */
public class OracleSqlapi implements SqlapiIF {
	static Category logger = Category.getInstance(OracleSqlapi.class);

	public ResultSet execSelect(Connection con, SqlSelect select) throws Exception {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// render appends the SQL text and collects the values into params, which prepare binds by
		// position starting at 1.
		select.render(sql, params);
		PreparedStatement ps = prepare(con, sql.toString(), params);
		try {
			ResultSet rs = ps.executeQuery();
			// The statement stays open for the returned result set and closes when that is closed,
			// so callers must close the result set, as reread, nextval and columnsOf do in
			// finally.
			ps.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			ps.close();
			logger.error(e.getMessage() + ": " + sql);
			throw e;
		}
	}

	public int execInsert(Connection con, SqlInsert insert) throws Exception {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		insert.render(sql, params);
		return execute(con, sql.toString(), params);
	}

	public int execUpdate(Connection con, SqlUpdate update) throws Exception {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		update.render(sql, params);
		return execute(con, sql.toString(), params);
	}

	public int execDelete(Connection con, SqlDelete delete) throws Exception {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		delete.render(sql, params);
		return execute(con, sql.toString(), params);
	}

	private int execute(Connection con, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			return ps.executeUpdate();
		} catch (SQLException e) {
			logger.error(e.getMessage() + ": " + sql);
			throw e;
		} finally {
			ps.close();
		}
	}

	private PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
		logger.debug(sql + " " + params);
		PreparedStatement ps;
		try {
			ps = con.prepareStatement(sql);
		} catch (SQLException e) {
			logger.error(e.getMessage() + ": " + sql);
			throw e;
		}
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			// A null binds as a VARCHAR null and a Timestamp as a timestamp; every other value is
			// bound as a string.
			if (v == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else if (v instanceof Timestamp) {
				ps.setTimestamp(i + 1, (Timestamp) v);
			} else {
				ps.setString(i + 1, (String) v);
			}
		}
		return ps;
	}

	public DBTableModel createFromRS(ResultSet rs) throws Exception {
		return createFromRS(rs, 0, Integer.MAX_VALUE);
	}

	public DBTableModel createFromRS(ResultSet rs, int start, int count) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		String[] types = new String[n];
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (int c = 0; c < n; c++) {
			types[c] = coltype(md.getColumnType(c + 1));
			cols.add(new DBColumnDisplayInfo(md.getColumnLabel(c + 1), types[c]));
		}
		DBTableModel dm = new DBTableModel(cols);
		SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int row = 0;
		while (rs.next()) {
			// Rows before start are read and dropped. Example: start 2, count 3 skips rows 0 and
			// 1, keeps rows 2 to 4, and sets hasmore on reading row 5 without keeping it.
			if (row++ < start) {
				continue;
			}
			if (dm.getRowCount() >= count) {
				dm.setHasmore(true);
				break;
			}
			RecordTrunk rec = new RecordTrunk(n);
			for (int c = 0; c < n; c++) {
				String v;
				if (types[c].equals("number")) {
					BigDecimal d = rs.getBigDecimal(c + 1);
					// Trailing zeros are stripped and plain notation is forced, so 12.500 reads as
					// "12.5" and 100 as "100", not "1E+2".
					v = d == null ? "" : d.stripTrailingZeros().toPlainString();
				} else if (types[c].equals("date")) {
					Timestamp t = rs.getTimestamp(c + 1);
					v = t == null ? "" : datefmt.format(t);
				} else {
					v = rs.getString(c + 1);
				}
				// SQL NULL in any column becomes an empty string, which is what the length()==0
				// tests in insertRow and setMasterid rely on.
				rec.setValueAt(c, v == null ? "" : v);
			}
			// Rows read here start as saved, so saveDbmodel skips them until their status changes.
			rec.setDbstatus(DBTableModel.STATUS_SAVED);
			rec.acceptValues();
			dm.appendRecord(rec);
		}
		return dm;
	}

	/** number, date or varchar, from the JDBC type of a column. */
	private static String coltype(int sqltype) {
		switch (sqltype) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "number";
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "date";
		default:
			return "varchar";
		}
	}

	public ResultCommand saveDbmodel(Connection con, DBTableModel dm, String table, String view) throws Exception {
		ResultCommand rc = new ResultCommand();
		// Read once for each save; model columns the table lacks are left out of inserts and
		// updates.
		HashSet<String> tablecols = columnsOf(con, table);
		String pkcol = dm.getPkcolname();
		for (int row = 0; row < dm.getRowCount(); row++) {
			int status = dm.getdbStatus(row);
			if (status == DBTableModel.STATUS_SAVED) {
				continue;
			}
			// line, not the model row, takes the re-read values below and is what the result
			// returns.
			RecordTrunk line = dm.getRecordThunk(row).copy();
			line.ensureSize(dm.getColumnCount());
			// A row without a temporary key gets its row index, so row 3 gets "3", giving each
			// result line an id within this save.
			if (line.getTmppkid() == null || line.getTmppkid().length() == 0) {
				line.setTmppkid(String.valueOf(row));
			}
			// The line is added before its statement runs; if a statement throws, the whole call
			// fails and no result is returned.
			rc.addLineresult(line);
			// A delete already done is skipped; a changed row marked deleted (a department turned back into its
			// unit, DeleteDeptAction) is still updated.
			if (line.getDbdeleted() == 1 && status == DBTableModel.STATUS_DELETED) {
				continue;
			}
			// Any row that is changed or deleted needs a key column; only inserts can be saved
			// without one.
			if (status != DBTableModel.STATUS_NEW && pkcol.length() == 0) {
				throw new Exception(table + ": no key column to save by");
			}
			if (status == DBTableModel.STATUS_NEW) {
				insertRow(con, dm, row, table, tablecols, line);
			} else if (status == DBTableModel.STATUS_MODIFIED) {
				updateRow(con, dm, row, table, tablecols, pkcol);
			} else if (status == DBTableModel.STATUS_DELETED) {
				SqlDelete delete = new SqlDelete();
				delete.table(table).where(pkcol, "=", dm.getItemValue(row, pkcol), 0);
				execDelete(con, delete);
			}
			// Deleted rows and inserts made without a key column are not re-read.
			if (status != DBTableModel.STATUS_DELETED && pkcol.length() > 0) {
				reread(con, dm, view == null ? table : view, pkcol, line);
			}
			// Skipped deletes never reach this point, so their lines keep whatever save result
			// they already had.
			line.setSaveresult(0);
		}
		return rc;
	}

	/** Inserts line, the copy of row row of dm; a key taken from its sequence is set on both. */
	private void insertRow(Connection con, DBTableModel dm, int row, String table, HashSet<String> tablecols,
			RecordTrunk line) throws Exception {
		SqlInsert insert = new SqlInsert().table(table);
		for (int c = 0; c < dm.getColumnCount(); c++) {
			DBColumnDisplayInfo info = dm.getDisplaycolumninfos().get(c);
			String value = line.getValueAt(c);
			// Columns that are not database columns, or that the table lacks, are skipped.
			if (!info.isDbcolumn() || !tablecols.contains(info.getColname().toLowerCase())) {
				continue;
			}
			// Only an empty key column that has a sequence name is filled, such as a new master
			// whose key field was left blank.
			if (info.isIspk() && value.length() == 0 && info.getSeqname() != null
					&& info.getSeqname().length() > 0) {
				value = nextval(con, info.getSeqname());
				line.setValueAt(c, value);
				dm.getRecordThunk(row).setValueAt(c, value);
			}
			// Empty values are left out of the insert rather than written as empty strings.
			if (value.length() > 0) {
				insert.columnvalue(info.getColname(), value, flagOf(info));
			}
		}
		execInsert(con, insert);
	}

	private void updateRow(Connection con, DBTableModel dm, int row, String table, HashSet<String> tablecols,
			String pkcol) throws Exception {
		SqlUpdate update = new SqlUpdate().table(table);
		int set = 0;
		for (int c = 0; c < dm.getColumnCount(); c++) {
			DBColumnDisplayInfo info = dm.getDisplaycolumninfos().get(c);
			// Key, non-database, non-updateable and missing columns are never set; every other
			// column is written with its current value, changed or not.
			if (info.isIspk() || !info.isDbcolumn() || !info.isUpdateable()
					|| !tablecols.contains(info.getColname().toLowerCase())) {
				continue;
			}
			update.columnvalue(info.getColname(), dm.getItemValue(row, c), flagOf(info));
			set++;
		}
		// If no column qualifies, no statement is run at all.
		if (set > 0) {
			update.where(pkcol, "=", dm.getItemValue(row, pkcol), 0);
			execUpdate(con, update);
		}
	}

	/** Refills line from the saved row as from (a view or the table) shows it, for the columns it has. */
	private void reread(Connection con, DBTableModel dm, String from, String pkcol, RecordTrunk line)
			throws Exception {
		SqlSelect select = new SqlSelect(from);
		// The key is read from line, which already holds any sequence value just assigned.
		select.where(pkcol, "=", line.getValueAt(dm.getColumnindex(pkcol)), 0);
		ResultSet rs = execSelect(con, select);
		try {
			DBTableModel saved = createFromRS(rs, 0, 1);
			// A row that from does not return leaves line exactly as it was sent.
			if (saved.getRowCount() == 0) {
				return;
			}
			for (int c = 0; c < dm.getColumnCount(); c++) {
				// Columns are matched by database name, and model columns that from lacks keep the
				// values sent.
				int sc = saved.getColumnindex(dm.getColumnDBName(c));
				if (sc >= 0) {
					line.setValueAt(c, saved.getItemValue(0, sc));
				}
			}
		} finally {
			rs.close();
		}
	}

	private static int flagOf(DBColumnDisplayInfo info) {
		// date maps to 2, number to 0 and any other type to 1, using the type names that coltype
		// produces.
		return "date".equals(info.getColtype()) ? 2 : "number".equals(info.getColtype()) ? 0 : 1;
	}

	/** The next value of a sequence. */
	String nextval(Connection con, String seqname) throws Exception {
		SqlSelect select = new SqlSelect("dual");
		select.addSelectcolumn(seqname + ".nextval");
		ResultSet rs = execSelect(con, select);
		try {
			// The first next() is not checked; the single row of the nextval select is read
			// directly.
			rs.next();
			return rs.getBigDecimal(1).toPlainString();
		} finally {
			rs.close();
		}
	}

	/** The column names of a table, lower case. */
	private HashSet<String> columnsOf(Connection con, String table) throws Exception {
		HashSet<String> cols = new HashSet<String>();
		SqlSelect select = new SqlSelect(table);
		// Only the result's metadata is read, for its column labels; no row is fetched.
		select.where("1", "=", "0", 9);
		ResultSet rs = execSelect(con, select);
		try {
			ResultSetMetaData md = rs.getMetaData();
			for (int c = 1; c <= md.getColumnCount(); c++) {
				cols.add(md.getColumnLabel(c).toLowerCase());
			}
		} finally {
			rs.close();
		}
		return cols;
	}
}
