package com.callebex.sqlserver.sqlapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A select from one table (which may carry an alias or be an inline view). Columns, groups and orders are SQL as
 * given; where values are bound as parameters by their flags (see SqlWheresubcond).
 */
public class SqlSelect {
	public SqlTable table;
	public SqlWhere where = new SqlWhere();
	public Vector<SqlSelectColumn> columns = new Vector<SqlSelectColumn>();
	public Vector<SqlGroupcolumn> groupcolumns = new Vector<SqlGroupcolumn>();
	public Vector<SqlOrdercolumn> ordercolumns = new Vector<SqlOrdercolumn>();
	protected boolean forupdate = false;

	public SqlSelect() {
	}

	public SqlSelect(String table) {
		this.table = new SqlTable(table);
	}

	public void addSelectcolumn(String expr) {
		columns.add(new SqlSelectColumn(expr));
	}

	public void addSelectcolumn(SqlSelectColumn column) {
		columns.add(column);
	}

	public SqlSelect column(String expr) {
		addSelectcolumn(expr);
		return this;
	}

	public SqlSelect columns(String... exprs) {
		for (String expr : exprs) {
			addSelectcolumn(expr);
		}
		return this;
	}

	public SqlSelect table(String table) {
		this.table = new SqlTable(table);
		return this;
	}

	/** col = value, the value plain (flag 0). */
	public SqlSelect where(String colname, String value) {
		return where(colname, "=", value, 0);
	}

	public SqlSelect where(String colname, String op, String value, int flag) {
		where.addSubcond(new SqlWheresubcond(colname, op, value, flag));
		return this;
	}

	/** col = value, the value text (flag 1). */
	public SqlSelect wherechar(String colname, String value) {
		return where(colname, "=", value, 1);
	}

	public SqlSelect group(String... exprs) {
		for (String expr : exprs) {
			groupcolumns.add(new SqlGroupcolumn(expr));
		}
		return this;
	}

	public SqlSelect orderAsc(String... exprs) {
		for (String expr : exprs) {
			ordercolumns.add(new SqlOrdercolumn(expr));
		}
		return this;
	}

	public SqlSelect orderDesc(String... exprs) {
		for (String expr : exprs) {
			for (String one : splitList(expr)) {
				ordercolumns.add(new SqlOrdercolumn(one, true));
			}
		}
		return this;
	}

	/** Locks the rows read until commit or rollback (select ... for update). */
	public void setForupdate(boolean forupdate) {
		this.forupdate = forupdate;
	}

	/** Appends the from list; a join select overrides it and names in used the join conditions it placed. */
	protected void renderFrom(StringBuilder sql, List<SqlWhereJoincond> used) {
		sql.append(table.getTablename());
	}

	void render(StringBuilder sql, List<Object> params) {
		sql.append("select ");
		if (columns.isEmpty()) {
			sql.append('*');
		}
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(columns.get(i).expr);
		}
		sql.append(" from ");
		List<SqlWhereJoincond> used = new ArrayList<SqlWhereJoincond>();
		renderFrom(sql, used);
		where.render(sql, params, used);
		for (int i = 0; i < groupcolumns.size(); i++) {
			sql.append(i > 0 ? ", " : " group by ").append(groupcolumns.get(i).expr);
		}
		for (int i = 0; i < ordercolumns.size(); i++) {
			sql.append(i > 0 ? ", " : " order by ").append(ordercolumns.get(i).expr);
			if (ordercolumns.get(i).desc) {
				sql.append(" desc");
			}
		}
		if (forupdate && !isAggregate()) {
			sql.append(" for update");
		}
	}

	/** Whether the select groups, aggregates or is distinct: such a select cannot lock rows. */
	private boolean isAggregate() {
		if (!groupcolumns.isEmpty()) {
			return true;
		}
		for (SqlSelectColumn c : columns) {
			if (c.expr.toLowerCase().matches("(?s).*(\\bdistinct\\b|\\b(sum|count|max|min|avg)\\s*\\().*")) {
				return true;
			}
		}
		return false;
	}

	/** Splits "a, nvl(b,0), c" at the commas outside parentheses. */
	static List<String> splitList(String list) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char ch = list.charAt(i);
			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				parts.add(list.substring(start, i).trim());
				start = i + 1;
			}
		}
		parts.add(list.substring(start).trim());
		return parts;
	}
}
