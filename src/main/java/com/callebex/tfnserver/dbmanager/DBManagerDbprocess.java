/*
 * Serves the data dictionary tool's client commands inside one exec callback, dispatching on the
 * command text. process first merges the pairs of every ParamCommand after index 0 into one
 * parameter set. Reads combine the dictionary tables with JDBC metadata, falling back to the
 * catalogue when the dictionary has no rows. Writes save dictionary rows with SqlExecHelper, issue
 * DDL through execDDL, then commit. Rows built from the catalogue go through model and addRow, so
 * they have typed columns and the saved status.
 */
package com.callebex.tfnserver.dbmanager;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * The data dictionary tool's commands: the dictionary (sys_table_cn: tables and views, kinds 1 table 2 view;
 * sys_column_cn: their columns with titles; sys_pk) beside the database's own catalogue (JDBC metadata),
 * the dictionary rows made from a table or view of the catalogue, the saving of the dictionary with the tables it
 * describes made in the database, and the dropping of tables, views and columns with their dictionary rows.
 */
public class DBManagerDbprocess extends TfnDbprocess {
	public int process(TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		final ParamCommand pc = new ParamCommand();
		// Starting at 1 skips the command at index 0; all later ParamCommands add their pairs to
		// pc, so a name sent twice is present twice and getValue decides which one is read.
		for (int i = 1; i < req.getCommandcount(); i++) {
			if (req.commandAt(i) instanceof ParamCommand) {
				pc.getNvpairs().addAll(((ParamCommand) req.commandAt(i)).getNvpairs());
			}
		}
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				// tablename may be null when the client sends no such parameter; only the
				// table-or-view query replaces it with "", whose pattern "%" then lists every
				// name.
				String tablename = pc.getValue("tablename");
				if (command.equals("dbmanager-查询表或视图")) {
					respOK(resp, tables(con, tablename == null ? "" : tablename, true));
				} else if (command.equals("dbmanager-查找所有表")) {
					respOK(resp, tables(con, "", false));
				} else if (command.equals("dbmanager-查询列")) {
					DBTableModel cols = select(con, "select * from sys_column_cn where lower(tablename) = lower(?)"
							+ " and colname is not null order by column_id", tablename);
					// The response carries four models in this order: columns (the dictionary's,
					// else the catalogue's), primary key, indexes, foreign keys.
					respOK(resp, cols.getRowCount() > 0 ? cols : catalogueColumns(con, tablename), keys(con, tablename, "pk"),
							keys(con, tablename, "index"), keys(con, tablename, "fk"));
				} else if (command.equals("dbmanager-查询视图列")) {
					DBTableModel cols = select(con, "select * from sys_column_cn where lower(tablename) = lower(?)"
							+ " and colname is not null order by column_id", tablename);
					if (cols.getRowCount() == 0) {
						// With no dictionary rows, the view's column layout comes from a query
						// whose condition 1 = 2 returns no rows.
						cols = select(con, "select * from " + tablename + " where 1 = 2");
					}
					respOK(resp, cols);
					// A text parameter follows the columns and is always sent empty.
					ParamCommand text = new ParamCommand();
					text.addParam("text", "");
					resp.addCommand(text);
				} else if (command.equals("dbmanager-保存表")) {
					// Data commands from index 1 map by position to these target tables: the table
					// row, its columns, its primary key, then two more column sets. Positions that
					// are not DataCommands or hold no rows are skipped, and the loop stops at the
					// request's end.
					String[] tables = { "sys_table_cn", "sys_column_cn", "sys_pk", "sys_column_cn", "sys_column_cn" };
					for (int i = 0; i < tables.length && i + 1 < req.getCommandcount(); i++) {
						if (req.commandAt(i + 1) instanceof DataCommand) {
							DBTableModel dm = ((DataCommand) req.commandAt(i + 1)).getDbmodel();
							if (dm != null && dm.getRowCount() > 0) {
								SqlExecHelper.doSave(con, dm, tables[i], null);
							}
						}
					}
					// The last command must be a StringCommand naming the table. The DDL runs
					// after the saves because createTable reads the column list back from
					// sys_column_cn.
					createTable(con, ((StringCommand) req.commandAt(req.getCommandcount() - 1)).getString());
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else if (command.equals("createall")) {
					// Only kinds 1 (tables) are built; views recorded in the dictionary are
					// skipped.
					DBTableModel dict = select(con, "select tablename from sys_table_cn where kinds = 1 order by tablename");
					for (int r = 0; r < dict.getRowCount(); r++) {
						createTable(con, dict.getItemValue(r, "tablename"));
					}
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else if (command.equals("DBM:复制表或视图记录")) {
					// The table name comes from the first row of the first data command, not from
					// the parameters.
					copyRecords(con, ((DataCommand) req.commandAt(1)).getDbmodel().getItemValue(0, "tablename"));
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else {
					drop(con, command, tablename, pc);
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				}
			}
		}, resp);
		return 0;
	}

	/**
	 * Builds an empty model whose column types follow the names: kinds, seqid, column_id,
	 * nullable, isunique and any name starting with data_s (data_size, data_scale) are number;
	 * every other column is varchar.
	 */
	static DBTableModel model(String... names) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String name : names) {
			cols.add(new DBColumnDisplayInfo(name, name.equals("kinds") || name.equals("seqid") || name.equals("column_id")
					|| name.startsWith("data_s") || name.equals("nullable") || name.equals("isunique") ? "number" : "varchar"));
		}
		return new DBTableModel(cols);
	}

	/**
	 * Values fill columns by position, with null stored as "". Fewer values than columns leave the
	 * rest as appendRow made them; e.g. the catalogue primary-key rows fill three of four columns
	 * and leave seqid.
	 */
	static void addRow(DBTableModel dm, String... values) {
		int r = dm.getRowCount();
		dm.appendRow();
		for (int c = 0; c < values.length; c++) {
			dm.setItemValue(r, c, values[c] == null ? "" : values[c]);
		}
		dm.setdbStatus(r, DBTableModel.STATUS_SAVED);
	}

	/** The dictionary's tables and views named from prefix on, then (withdictionary) the catalogue's it lacks. */
	static DBTableModel tables(Connection con, String prefix, boolean withdictionary) throws Exception {
		// The result always has the dictionary's five columns; catalogue rows fill only tablename
		// and kinds, with seqid, cnname and memo left empty.
		DBTableModel dm = model("seqid", "tablename", "cnname", "kinds", "memo");
		DBTableModel dict = select(con, "select seqid, tablename, cnname, kinds, memo from sys_table_cn"
				+ " where lower(tablename) like lower(?) order by tablename", prefix + "%");
		// When withdictionary is false, the result holds only catalogue tables (no views), and
		// none are filtered against the dictionary.
		if (withdictionary) {
			for (int r = 0; r < dict.getRowCount(); r++) {
				addRow(dm, dict.getItemValue(r, "seqid"), dict.getItemValue(r, "tablename"), dict.getItemValue(r, "cnname"),
						dict.getItemValue(r, "kinds"), dict.getItemValue(r, "memo"));
			}
		}
		// The pattern is upper-cased before the catalogue search, e.g. prefix "t_gl" searches
		// "T_GL%"; names are lower-cased on the way out.
		ResultSet rs = con.getMetaData().getTables(null, null, prefix.toUpperCase() + "%",
				withdictionary ? new String[] { "TABLE", "VIEW" } : new String[] { "TABLE" });
		try {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME").toLowerCase();
				// A catalogue name already in the dictionary is skipped, so each name appears once
				// and the dictionary row is the one kept.
				if (!withdictionary || dictionaryIndex(dict, name) < 0) {
					// kinds follows the dictionary's coding: 2 for a VIEW, 1 for anything else.
					addRow(dm, "", name, "", "VIEW".equals(rs.getString("TABLE_TYPE")) ? "2" : "1", "");
				}
			}
		} finally {
			rs.close();
		}
		return dm;
	}

	/**
	 * Linear, case-insensitive search of the dictionary rows; -1 when the name is absent.
	 */
	static int dictionaryIndex(DBTableModel dict, String name) {
		for (int r = 0; r < dict.getRowCount(); r++) {
			if (dict.getItemValue(r, "tablename").equalsIgnoreCase(name)) {
				return r;
			}
		}
		return -1;
	}

	/** The catalogue's columns of the table as dictionary rows (data_type NUMBER, VARCHAR2 or DATE, as the column editor offers). */
	static DBTableModel catalogueColumns(Connection con, String tablename) throws Exception {
		DBTableModel dm = model("tablename", "colname", "cntitle", "data_type", "data_size", "data_scale", "nullable",
				"column_id");
		ResultSet rs = con.getMetaData().getColumns(null, null, tablename.toUpperCase(), null);
		try {
			while (rs.next()) {
				int type = rs.getInt("DATA_TYPE");
				// Only three types come out: numeric JDBC types give NUMBER, VARCHAR and CHAR give
				// VARCHAR2, and every other type, e.g. CLOB or TIMESTAMP, gives DATE.
				String code = type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT
						|| type == Types.DOUBLE ? "NUMBER" : type == Types.VARCHAR || type == Types.CHAR ? "VARCHAR2" : "DATE";
				String colname = rs.getString("COLUMN_NAME").toLowerCase();
				// cntitle starts as the column name. nullable is 0 only for columnNoNulls, so
				// columnNullableUnknown counts as 1.
				addRow(dm, tablename.toLowerCase(), colname, colname, code, rs.getString("COLUMN_SIZE"), rs
						.getString("DECIMAL_DIGITS"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "0" : "1", rs
						.getString("ORDINAL_POSITION"));
			}
		} finally {
			rs.close();
		}
		return dm;
	}

	/** The table's primary key (sys_pk, else the catalogue's), indexes or foreign keys. */
	static DBTableModel keys(Connection con, String tablename, String kind) throws Exception {
		DatabaseMetaData md = con.getMetaData();
		String table = tablename.toUpperCase();
		if (kind.equals("pk")) {
			// A primary key recorded in sys_pk takes precedence and is returned as it is; the
			// catalogue is read only when sys_pk has none.
			DBTableModel pk = select(con, "select tablename, pkname, cols, seqid from sys_pk where lower(tablename) = lower(?)",
					tablename);
			if (pk.getRowCount() > 0) {
				return pk;
			}
			pk = model("tablename", "pkname", "cols", "seqid");
			ResultSet rs = md.getPrimaryKeys(null, null, table);
			try {
				while (rs.next()) {
					// One row per key column with seqid left empty; a composite key gives several
					// rows with the same PK_NAME.
					addRow(pk, tablename, rs.getString("PK_NAME"), rs.getString("COLUMN_NAME").toLowerCase());
				}
			} finally {
				rs.close();
			}
			return pk;
		} else if (kind.equals("index")) {
			DBTableModel dm = model("tablename", "indexname", "cols", "seqid", "isunique");
			// The first false asks for all indexes rather than only unique ones, and the second
			// asks for exact data. Rows with a null index or column name, such as table
			// statistics, are skipped.
			ResultSet rs = md.getIndexInfo(null, null, table, false, false);
			try {
				while (rs.next()) {
					if (rs.getString("INDEX_NAME") != null && rs.getString("COLUMN_NAME") != null) {
						addRow(dm, tablename, rs.getString("INDEX_NAME").toLowerCase(), rs.getString("COLUMN_NAME")
								.toLowerCase(), "", rs.getBoolean("NON_UNIQUE") ? "0" : "1");
					}
				}
			} finally {
				rs.close();
			}
			return dm;
		}
		// Any kind other than pk or index falls through to foreign keys, read as the keys this
		// table imports from other tables.
		DBTableModel dm = model("tablename", "foreignKeyName", "seqid", "col", "reftable", "refcol");
		ResultSet rs = md.getImportedKeys(null, null, table);
		try {
			while (rs.next()) {
				addRow(dm, tablename, rs.getString("FK_NAME"), "", rs.getString("FKCOLUMN_NAME").toLowerCase(), rs.getString(
						"PKTABLE_NAME").toLowerCase(), rs.getString("PKCOLUMN_NAME").toLowerCase());
			}
		} finally {
			rs.close();
		}
		return dm;
	}

	/** Records the catalogue's table or view and its columns the dictionary does not hold yet. */
	static void copyRecords(Connection con, String tablename) throws Exception {
		// A missing table or view throws before anything is written.
		ResultSet rs = con.getMetaData().getTables(null, null, tablename.toUpperCase(), new String[] { "TABLE", "VIEW" });
		String kinds;
		try {
			if (!rs.next()) {
				throw new Exception("数据库中没有表或视图" + tablename);
			}
			kinds = "VIEW".equals(rs.getString("TABLE_TYPE")) ? "2" : "1";
		} finally {
			rs.close();
		}
		// The table row is inserted only when no row matches in any letter case; an existing row
		// keeps its title and kind.
		if (select(con, "select seqid from sys_table_cn where lower(tablename) = lower(?)", tablename).getRowCount() == 0) {
			update(con, "insert into sys_table_cn (seqid, tablename, cnname, kinds) values (?, ?, ?, ?)", SequenceService
					.getSequence(con, "sys_table_cn_seq", "sys_table_cn", "seqid"), tablename.toLowerCase(), tablename
					.toLowerCase(), kinds);
		}
		// Columns already recorded are skipped by name, so a second run adds only columns that are
		// new in the catalogue.
		DBTableModel has = select(con, "select colname from sys_column_cn where lower(tablename) = lower(?)", tablename);
		DBTableModel cols = catalogueColumns(con, tablename);
		for (int r = 0; r < cols.getRowCount(); r++) {
			if (has.searchColumnvalue("colname", cols.getItemValue(r, "colname")) >= 0) {
				continue;
			}
			// Each inserted column draws its own seqid from the sequence and is stored with
			// updateable 1.
			update(con, "insert into sys_column_cn (seqid, tablename, colname, cntitle, data_type, data_size, data_scale,"
					+ " nullable, column_id, updateable) values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1)", SequenceService.getSequence(con,
					"sys_column_cn_seq", "sys_column_cn", "seqid"), cols.getItemValue(r, "tablename"), cols.getItemValue(r,
					"colname"), cols.getItemValue(r, "cntitle"), cols.getItemValue(r, "data_type"), cols.getItemValue(r,
					"data_size"), cols.getItemValue(r, "data_scale"), cols.getItemValue(r, "nullable"), cols.getItemValue(r,
					"column_id"));
		}
	}

	/**
	 * Makes the dictionary's table in the database: creates it when missing, else adds the columns it lacks
	 * (data_type NUMBER, VARCHAR2(data_size) or DATE, as the column editor offers them).
	 */
	static void createTable(Connection con, String tablename) throws Exception {
		DBTableModel cols = select(con, "select colname, data_type, data_size, data_scale from sys_column_cn"
				+ " where lower(tablename) = lower(?) and colname is not null order by column_id", tablename);
		// A table with no dictionary columns is left alone, and no DDL is issued.
		if (cols.getRowCount() == 0) {
			return;
		}
		// The catalogue decides the mode. No columns there means the table does not exist, so one
		// create statement is built. Otherwise each column the table lacks gets its own alter
		// table add.
		DBTableModel has = catalogueColumns(con, tablename);
		StringBuilder create = new StringBuilder();
		for (int r = 0; r < cols.getRowCount(); r++) {
			String colname = cols.getItemValue(r, "colname").toLowerCase();
			String size = cols.getItemValue(r, "data_size");
			String type = cols.getItemValue(r, "data_type").toUpperCase();
			// For example, NUMBER with size 12 and scale 2 gives NUMBER(12,2); size 12 with no
			// scale gives NUMBER(12,0); no size gives plain NUMBER. DATE stays DATE, and any other
			// type becomes VARCHAR2 of its size, or VARCHAR2(200) when the size is empty.
			String ddltype = type.equals("NUMBER") ? (size.length() > 0 ? "NUMBER(" + size + "," + (cols.getItemValue(r, "data_scale")
					.length() > 0 ? cols.getItemValue(r, "data_scale") : "0") + ")" : "NUMBER") : type.equals("DATE") ? "DATE"
					: "VARCHAR2(" + (size.length() > 0 ? size : "200") + ")";
			if (has.getRowCount() == 0) {
				create.append(create.length() == 0 ? "" : ", ").append(colname + " " + ddltype);
			} else if (has.searchColumnvalue("colname", colname) < 0) {
				execDDL(con, "alter table " + tablename + " add " + colname + " " + ddltype);
			}
		}
		if (has.getRowCount() == 0) {
			execDDL(con, "create table " + tablename + " (" + create + ")");
		}
	}

	/** The drops: of a table or view with its dictionary, of a column, or of dictionary rows alone. */
	static void drop(Connection con, String command, String tablename, ParamCommand pc) throws Exception {
		String colname = pc.getValue("colname");
		String where = " where lower(tablename) = lower(?)";
		if (command.equals("dbmanager-删除选中的表") || command.equals("dbmanager-删除视图")) {
			// After the object is dropped, the command is rewritten to the column-drop branch with
			// an empty table parameter. That branch then deletes every dictionary row of the
			// table.
			execDDL(con, (command.equals("dbmanager-删除视图") ? "drop view " : "drop table ") + tablename);
			command = "dbmanager-删除列";
			pc = new ParamCommand();
			pc.addParam("table", "");
		} else if (command.equals("dbmanager-删除选中的列")) {
			// The column leaves the database first; if this DDL throws, the dictionary row stays.
			execDDL(con, "alter table " + tablename + " drop column " + colname);
			update(con, "delete from sys_column_cn" + where + " and lower(colname) = lower(?)", tablename, colname);
			return;
		} else if (command.equals("dbmanager-删除视图选中的列")) {
			// For a view's column only the dictionary row goes; the view itself is unchanged.
			update(con, "delete from sys_column_cn" + where + " and lower(colname) = lower(?)", tablename, colname);
			return;
		}
		if (!command.equals("dbmanager-删除列")) {
			throw new Exception("未知的命令:" + command);
		}
		String table = pc.getValue("table");
		String other = pc.getValue("other");
		// An empty or missing table parameter clears the whole dictionary entry, deleting columns
		// and keys before the table row.
		if (table == null || table.length() == 0) {
			update(con, "delete from sys_column_cn" + where, tablename);
			update(con, "delete from sys_pk" + where, tablename);
			update(con, "delete from sys_table_cn" + where, tablename);
		} else if (table.equals("sys_pk")) {
			// sys_pk rows are matched on the exact pkname given in the other parameter.
			update(con, "delete from sys_pk" + where + " and pkname = ?", tablename, other);
		} else {
			// Index and foreign-key entries are deleted from sys_column_cn by their own name
			// column, e.g. table sys_index deletes where indexname equals other, ignoring case.
			// Any other table value deletes a column by name.
			String col = table.equals("sys_index") ? "indexname" : table.equals("sys_foreignkey") ? "foreignkeyname" : "colname";
			update(con, "delete from sys_column_cn" + where + " and lower(" + col + ") = lower(?)", tablename, other);
		}
	}

	/**
	 * Runs an unparameterised statement and closes it even when execution throws.
	 */
	static void execDDL(Connection con, String sql) throws Exception {
		Statement st = con.createStatement();
		try {
			st.execute(sql);
		} finally {
			st.close();
		}
	}
}
