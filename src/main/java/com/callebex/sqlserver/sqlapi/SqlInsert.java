/*
 * Collects a table and column/value pairs in call order, and render walks that order twice: once
 * for the names and once for the values, so the nth name pairs with the nth value.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.List;
import java.util.Vector;

/** insert into table (columns) values (...). */
public class SqlInsert {
	public SqlTable table;
	private Vector<SqlInsertColumnvalue> columnvalues = new Vector<SqlInsertColumnvalue>();

	public SqlInsert table(String table) {
		this.table = new SqlTable(table);
		return this;
	}

	public void addColumnvalue(SqlInsertColumnvalue columnvalue) {
		columnvalues.add(columnvalue);
	}

	public SqlInsert columnvalue(String colname, String value, int flag) {
		addColumnvalue(new SqlInsertColumnvalue(colname, value, flag));
		return this;
	}

	public SqlInsert columnvalue(String colname, int value, int flag) {
		// The number is bound as its decimal text under the given flag, so 12 becomes "12".
		return columnvalue(colname, String.valueOf(value), flag);
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append("insert into ").append(table.getTablename()).append(" (");
		for (int i = 0; i < columnvalues.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(columnvalues.get(i).colname);
		}
		sql.append(") values (");
		for (int i = 0; i < columnvalues.size(); i++) {
			sql.append(i > 0 ? ", " : "");
			// Each value appends a ? and one param or, by its flag, SQL in place.
			columnvalues.get(i).renderValue(sql, params);
		}
		sql.append(')');
	}
}
