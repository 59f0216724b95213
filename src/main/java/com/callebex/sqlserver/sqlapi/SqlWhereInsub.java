/*
 * Renders "column in (...)" with either a sub-select, whose bound values join params at that
 * point, or the instr text appended as given.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.List;

/** "column in (...)": a sub-select, or, after setIsSubSelect(false), the SQL text given with setInstr. */
public class SqlWhereInsub {
	private String columnname;
	private String instr = "";
	private boolean isSubSelect = true;
	private SqlSelect subSelect;

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public void setInstr(String instr) {
		this.instr = instr;
	}

	public void setIsSubSelect(boolean isSubSelect) {
		this.isSubSelect = isSubSelect;
	}

	public void setSubSelect(SqlSelect subSelect) {
		this.subSelect = subSelect;
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append(columnname).append(" in (");
		// The sub-select is used only when the flag is true and a sub-select is set. Otherwise
		// instr is written, even while isSubSelect is still true.
		if (isSubSelect && subSelect != null) {
			subSelect.render(sql, params);
		} else {
			sql.append(instr);
		}
		sql.append(')');
	}
}
