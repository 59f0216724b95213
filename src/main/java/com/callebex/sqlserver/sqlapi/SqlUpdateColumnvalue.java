package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** "column = value" of an update, the value rendered by its flag as in SqlInsertColumnvalue. */
public class SqlUpdateColumnvalue {
	String colname;
	String value;
	int flag;

	public SqlUpdateColumnvalue(String colname, String value, int flag) {
		this.colname = colname;
		this.value = value;
		this.flag = flag;
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append(colname).append(" = ");
		SqlWheresubcond.appendValue(sql, params, value, flag);
	}
}
