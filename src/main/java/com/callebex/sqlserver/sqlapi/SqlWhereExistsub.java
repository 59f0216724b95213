package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** "[not] exists (sub-select)"; the sub-select is rendered when the statement runs. */
public class SqlWhereExistsub {
	private SqlSelect subSelect;
	private boolean not;

	public void setSubSelect(SqlSelect subSelect) {
		this.subSelect = subSelect;
	}

	public void setNot(boolean not) {
		this.not = not;
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append(not ? "not exists (" : "exists (");
		subSelect.render(sql, params);
		sql.append(')');
	}
}
