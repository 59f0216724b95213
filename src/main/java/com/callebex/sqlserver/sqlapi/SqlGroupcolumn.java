package com.callebex.sqlserver.sqlapi;

/** An item of a group by list, SQL as given (may hold several columns: "a,b,c"). */
public class SqlGroupcolumn {
	String expr;

	public SqlGroupcolumn(String expr) {
		this.expr = expr;
	}
}
