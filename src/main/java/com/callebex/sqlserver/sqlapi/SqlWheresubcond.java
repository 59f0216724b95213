package com.callebex.sqlserver.sqlapi;

import java.sql.Timestamp;
import java.util.List;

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
