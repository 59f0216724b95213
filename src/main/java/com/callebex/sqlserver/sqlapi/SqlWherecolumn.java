package com.callebex.sqlserver.sqlapi;

/** A column operand of a join condition: "a.accountid" or "t_gl_account.accountid". */
public class SqlWherecolumn {
	private String colname;

	public SqlWherecolumn(String colname) {
		this.colname = colname;
	}

	String getColname() {
		return colname.trim();
	}

	/** The table alias the column is qualified with, or null. */
	String getQualifier() {
		String c = getColname();
		int dot = c.lastIndexOf('.');
		return dot > 0 && c.substring(0, dot).matches("[A-Za-z0-9_$#]+") ? c.substring(0, dot) : null;
	}
}
