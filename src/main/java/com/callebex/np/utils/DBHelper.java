package com.callebex.np.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			if (p > 0 && depth(sql, p) == 0)
				return addWheres(sql.substring(0, p), wheres) + " " + sql.substring(p);
		}
		Matcher m = Pattern.compile("\\swhere\\s").matcher(sql.toLowerCase());
		while (m.find())
			if (depth(sql, m.start()) == 0)
				return sql + " and (" + wheres + ")";
		return sql + " where " + wheres;
	}

	private static int depth(String sql, int end) {
		int d = 0;
		for (int i = 0; i < end; i++) {
			char c = sql.charAt(i);
			if (c == '(')
				d++;
			else if (c == ')')
				d--;
		}
		return d;
	}
}
