package com.callebex.np.utils;

public class DBHelper {

	/**
	 * Adds the where fragment to the sql: "and (wheres)" when the sql already has a where clause,
	 * "where wheres" otherwise; an empty fragment leaves the sql as it is.
	 */
	public static String addWheres(String sql, String wheres) {
		if (wheres == null || wheres.trim().length() == 0)
			return sql;
		// The conditions go before a trailing "group by" or "order by" of the outer query.
		for (String tail : new String[] { "group by", "order by" }) {
			int p = sql.toLowerCase().lastIndexOf(tail);
			if (p > 0 && sql.indexOf(')', p) < 0)
				return addWheres(sql.substring(0, p), wheres) + " " + sql.substring(p);
		}
		if (sql.toLowerCase().matches("(?s).*\\swhere\\s.*"))
			return sql + " and (" + wheres + ")";
		return sql + " where " + wheres;
	}
}
