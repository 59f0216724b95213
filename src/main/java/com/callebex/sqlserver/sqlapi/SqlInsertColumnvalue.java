package com.callebex.sqlserver.sqlapi;

import java.util.List;

/**
 * A column of an insert and its value, rendered by its flag: 0 plain, 1 text, 2 date (bound as parameters),
 * 3 id (a sequence name becomes its nextval), 4 the current time, 5 SQL as given.
 */
public class SqlInsertColumnvalue {
	String colname;
	String value;
	int flag;

	public SqlInsertColumnvalue(String colname, String value, int flag) {
		this.colname = colname;
		this.value = value;
		this.flag = flag;
	}

	void renderValue(StringBuilder sql, List<Object> params) {
		SqlWheresubcond.appendValue(sql, params, value, flag);
	}
}
