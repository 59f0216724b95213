package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** "column = column + value" of an update; an empty column counts as 0. */
public class SqlUpdateColumnAddvalue extends SqlUpdateColumnvalue {
	public SqlUpdateColumnAddvalue(String colname, String value, int flag) {
		super(colname, value, flag);
	}

	@Override
	void render(StringBuilder sql, List<Object> params) {
		sql.append(colname).append(" = nvl(").append(colname).append(", 0) + ");
		SqlWheresubcond.appendValue(sql, params, value, flag);
	}
}
