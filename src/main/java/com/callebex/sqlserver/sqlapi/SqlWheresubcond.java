package com.callebex.sqlserver.sqlapi;

import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A condition "column op value" of a where clause, joined to the one before it with AND.
 * The column and the operator are SQL as the caller gives them ("nvl(a.ispost,0)", "like");
 * the value is rendered by its flag: 0 plain, 1 text, 2 date, 9 raw SQL.
 */
public class SqlWheresubcond {
	protected String colname;
	protected String op;
	protected String value;
	protected int flag;

	public SqlWheresubcond(String colname, String op, String value, int flag) {
		this.colname = colname;
		this.op = op;
		this.value = value;
		this.flag = flag;
	}

	protected SqlWheresubcond() {
	}

	/** "column op value", as a query dialog's line and the report controllers write it. */
	private static final Pattern CONDITION = Pattern.compile("(?i)\\s*([A-Za-z_][A-Za-z0-9_$#]*(?:\\.[A-Za-z_][A-Za-z0-9_$#]*)?"
			+ "|upper\\([A-Za-z_][A-Za-z0-9_$#]*(?:\\.[A-Za-z_][A-Za-z0-9_$#]*)?\\)|[0-9]+)\\s*(<>|!=|<=|>=|=|<|>|\\slike\\s)\\s*"
			+ "(-?[0-9]+(?:\\.[0-9]+)?|'((?:[^']|'')*)'|to_date\\(\\s*'((?:[^']|'')*)'\\s*,\\s*'yyyy-mm-dd'\\s*\\))\\s*");

	/**
	 * The condition a client sends as text ("goodsid=12", "customcode like 'A%'", "upper(goodsname) like '%B%'",
	 * "busidate=to_date('2026-12-01','yyyy-mm-dd')", "1=1") with its value bound; other text is refused.
	 */
	public static SqlWheresubcond parse(String condition) throws Exception {
		Matcher m = CONDITION.matcher(condition == null ? "" : condition);
		if (!m.matches()) {
			throw new Exception("查询条件错误:" + condition);
		}
		if (m.group(4) != null) {
			return new SqlWheresubcond(m.group(1), m.group(2), m.group(4).replace("''", "'"), 1);
		}
		if (m.group(5) != null) {
			return new SqlWheresubcond(m.group(1), m.group(2), m.group(5).replace("''", "'"), 2);
		}
		return new SqlWheresubcond(m.group(1), m.group(2), m.group(3), 0);
	}

	/** The word that joins this condition to the one before it. */
	String connector() {
		return "and";
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append(colname).append(' ').append(op.trim()).append(' ');
		appendValue(sql, params, value, flag);
	}

	/**
	 * Appends a value by its flag: 0, 1 and 2 (date) are bound as parameters; 3 is an id, a sequence name
	 * becoming its nextval; 4 is the current time; 5 and 9 are SQL as given. An empty value is NULL.
	 */
	static void appendValue(StringBuilder sql, List<Object> params, String value, int flag) {
		if (flag == 5 || flag == 9) {
			sql.append(value);
		} else if (flag == 4) {
			sql.append("sysdate");
		} else if (flag == 3 && value != null && value.trim().length() > 0
				&& !value.trim().matches("-?[0-9]+")) {
			sql.append(value.trim()).append(".nextval");
		} else {
			sql.append('?');
			if (value == null || value.length() == 0) {
				params.add(null);
			} else if (flag == 2) {
				params.add(toTimestamp(value));
			} else {
				params.add(value);
			}
		}
	}

	/** yyyy-MM-dd[ HH:mm[:ss[.f]]] as a Timestamp; any other text is bound as it is. */
	static Object toTimestamp(String value) {
		String[] parts = value.trim().split("[^0-9]+");
		if (parts.length < 3 || parts.length > 7 || parts[0].length() != 4) {
			return value;
		}
		int[] f = new int[6];
		for (int i = 0; i < parts.length && i < 6; i++) {
			f[i] = Integer.parseInt(parts[i]);
		}
		try {
			return Timestamp.valueOf(String.format("%04d-%02d-%02d %02d:%02d:%02d", f[0], f[1], f[2], f[3], f[4], f[5]));
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
}
