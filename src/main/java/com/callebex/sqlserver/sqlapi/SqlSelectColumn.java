package com.callebex.sqlserver.sqlapi;

/** An item of a select list, SQL as given: "*", "a.*", "sum(nvl(a.debit,0)) debit". */
public class SqlSelectColumn {
	String expr;

	public SqlSelectColumn(String expr) {
		this.expr = expr;
	}
}
