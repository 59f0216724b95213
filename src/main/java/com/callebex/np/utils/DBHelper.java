package com.callebex.np.utils;

public class DBHelper {

	/**
	 * Adds the where fragment to the sql: "and (wheres)" when the sql already has a where clause,
	 * "where wheres" otherwise; an empty fragment leaves the sql as it is.
	 */
	public static String addWheres(String sql, String wheres) {
		if (wheres == null || wheres.trim().length() == 0)
			return sql;
		if (sql.toLowerCase().matches("(?s).*\\swhere\\s.*"))
			return sql + " and (" + wheres + ")";
		return sql + " where " + wheres;
	}
}
