/*
 * Collects a table and where conditions, then render writes "delete from" and the table name, and
 * lets SqlWhere add its clause and bound values.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** delete from table where ...; where values are bound by their flags. */
public class SqlDelete {
	public SqlTable table;
	public SqlWhere where = new SqlWhere();

	public SqlDelete table(String table) {
		this.table = new SqlTable(table);
		return this;
	}

	public void setTable(SqlTable table) {
		this.table = table;
	}

	public SqlDelete where(String colname, String value) {
		// Flag 0 binds the value as a plain parameter, and an empty value binds null.
		return where(colname, "=", value, 0);
	}

	public SqlDelete where(String colname, String op, String value, int flag) {
		where.addSubcond(new SqlWheresubcond(colname, op, value, flag));
		return this;
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append("delete from ").append(table.getTablename());
		where.render(sql, params, null);
	}
}
