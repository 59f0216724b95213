package com.callebex.sqlserver.sqlapi;

/** A table of a statement: "t_x", "t_x a" or an inline view "(select ...) b". */
public class SqlTable {
	private String tablename;

	public SqlTable(String tablename) {
		this.tablename = tablename;
	}

	String getTablename() {
		return tablename.trim();
	}

	/** The alias the statement's columns use: the last word after the name, else the name itself. */
	String getAlias() {
		String t = getTablename();
		int sp = Math.max(t.lastIndexOf(' '), Math.max(t.lastIndexOf('\t'), Math.max(t.lastIndexOf('\n'), t.lastIndexOf('\r'))));
		if (t.endsWith(")") || sp < 0) {
			return t;
		}
		return t.substring(sp + 1);
	}
}
