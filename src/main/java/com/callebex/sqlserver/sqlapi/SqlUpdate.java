/*
 * Collects a table, set items and where conditions. render writes "update ... set", then each set
 * item through its own render, then the where clause. So params hold the set values first and the
 * where values after them.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.List;
import java.util.Vector;

/** update table set ... where ...; values and where values are bound by their flags. */
public class SqlUpdate {
	public SqlTable table;
	public SqlWhere where = new SqlWhere();
	/**
	 * The set items, kept in call order. Each element's class decides the form of its assignment.
	 */
	private Vector<SqlUpdateColumnvalue> columnvalues = new Vector<SqlUpdateColumnvalue>();

	public SqlUpdate table(String table) {
		this.table = new SqlTable(table);
		return this;
	}

	public void addColumnvalue(SqlUpdateColumnvalue columnvalue) {
		columnvalues.add(columnvalue);
	}

	public SqlUpdate columnvalue(String colname, String value, int flag) {
		addColumnvalue(new SqlUpdateColumnvalue(colname, value, flag));
		return this;
	}

	/** col = col + value. */
	public SqlUpdate columnaddvalue(String colname, String value, int flag) {
		// The value is added to nvl(col, 0), so a null column counts as 0.
		addColumnvalue(new SqlUpdateColumnAddvalue(colname, value, flag));
		return this;
	}

	public SqlUpdate where(String colname, String value) {
		// Flag 0 binds the value as a plain parameter, and an empty value binds null.
		return where(colname, "=", value, 0);
	}

	public SqlUpdate where(String colname, String op, String value, int flag) {
		where.addSubcond(new SqlWheresubcond(colname, op, value, flag));
		return this;
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append("update ").append(table.getTablename()).append(" set ");
		for (int i = 0; i < columnvalues.size(); i++) {
			sql.append(i > 0 ? ", " : "");
			columnvalues.get(i).render(sql, params);
		}
		where.render(sql, params, null);
	}
}
