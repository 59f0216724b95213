/*
 * Multiplies a column in an update by writing "col = col * " and then the value by its flag.
 * Unlike the add form it has no nvl, so a null column stays null.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** "column = column * value" of an update. */
public class SqlUpdateColumnMultivalue extends SqlUpdateColumnvalue {
	public SqlUpdateColumnMultivalue(String colname, String value, int flag) {
		super(colname, value, flag);
	}

	@Override
	void render(StringBuilder sql, List<Object> params) {
		sql.append(colname).append(" = ").append(colname).append(" * ");
		SqlWheresubcond.appendValue(sql, params, value, flag);
	}
}
