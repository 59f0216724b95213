package com.callebex.sqlserver.sqlapi;

/** An item of an order by list, SQL as given; ascending unless made by SqlSelect.orderDesc. */
public class SqlOrdercolumn {
	String expr;
	boolean desc;

	public SqlOrdercolumn(String expr) {
		this.expr = expr;
	}

	SqlOrdercolumn(String expr, boolean desc) {
		this.expr = expr;
		this.desc = desc;
	}
}
