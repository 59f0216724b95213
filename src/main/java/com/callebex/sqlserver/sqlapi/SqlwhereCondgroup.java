package com.callebex.sqlserver.sqlapi;

import java.util.List;
import java.util.Vector;

/** A parenthesised group of conditions, each joined by its own connector: ( c1 or c2 ... ). */
public class SqlwhereCondgroup extends SqlWheresubcond {
	private Vector<SqlWheresubcond> conds = new Vector<SqlWheresubcond>();

	public SqlwhereCondgroup() {
	}

	public void addCond(SqlWheresubcond cond) {
		conds.add(cond);
	}

	@Override
	void render(StringBuilder sql, List<Object> params) {
		sql.append('(');
		for (int i = 0; i < conds.size(); i++) {
			if (i > 0) {
				sql.append(' ').append(conds.get(i).connector()).append(' ');
			}
			conds.get(i).render(sql, params);
		}
		if (conds.isEmpty()) {
			sql.append("1 = 1");
		}
		sql.append(')');
	}
}
