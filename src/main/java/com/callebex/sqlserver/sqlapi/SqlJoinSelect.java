package com.callebex.sqlserver.sqlapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A select from several tables joined by SqlWhereJoincond conditions. Inner joins are conditions of the where
 * clause; an outer join condition (left, right, true) makes the right table a "left join ... on" of the tables
 * before it, so the rows of the left table stay when the right one has no match.
 */
public class SqlJoinSelect extends SqlSelect {
	private Vector<SqlTable> tables = new Vector<SqlTable>();

	public void addTable(SqlTable table) {
		tables.add(table);
	}

	/** Adds a table to the join. */
	@Override
	public SqlJoinSelect table(String table) {
		addTable(new SqlTable(table));
		return this;
	}

	public SqlJoinSelect whereJoin(String left, String right) {
		return whereJoin(left, right, false);
	}

	public SqlJoinSelect whereJoin(String left, String right, boolean outer) {
		where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(left), new SqlWherecolumn(right), outer));
		return this;
	}

	@Override
	protected void renderFrom(StringBuilder sql, List<SqlWhereJoincond> used) {
		List<SqlTable> remaining = new ArrayList<SqlTable>();
		if (table != null) {
			remaining.add(table);
		}
		remaining.addAll(tables);
		List<String> aliases = new ArrayList<String>();
		for (SqlTable t : remaining) {
			aliases.add(t.getAlias().toLowerCase());
		}
		List<String> placed = new ArrayList<String>();
		while (!remaining.isEmpty()) {
			// the first table whose outer join anchors are all placed; the first one placed is optional to none
			SqlTable next = null;
			List<SqlWhereJoincond> on = new ArrayList<SqlWhereJoincond>();
			for (SqlTable t : remaining) {
				List<SqlWhereJoincond> conds = outerConds(t, aliases, placed);
				if (conds != null && (!placed.isEmpty() || conds.isEmpty())) {
					next = t;
					on = conds;
					break;
				}
			}
			if (next == null) {
				next = remaining.get(0);
			}
			remaining.remove(next);
			placed.add(next.getAlias().toLowerCase());
			if (placed.size() == 1) {
				sql.append(next.getTablename());
			} else if (on.isEmpty()) {
				sql.append(" cross join ").append(next.getTablename());
			} else {
				sql.append(" left join ").append(next.getTablename()).append(" on ");
				for (int i = 0; i < on.size(); i++) {
					sql.append(i > 0 ? " and " : "");
					on.get(i).render(sql);
				}
				used.addAll(on);
			}
		}
	}

	/**
	 * The outer join conditions that make t optional, when every table they anchor on is placed (an empty list
	 * when t is optional to none); null when t must wait.
	 */
	private List<SqlWhereJoincond> outerConds(SqlTable t, List<String> aliases, List<String> placed) {
		List<SqlWhereJoincond> conds = new ArrayList<SqlWhereJoincond>();
		String alias = t.getAlias().toLowerCase();
		for (Object item : where.getItems()) {
			if (!(item instanceof SqlWhereJoincond) || !((SqlWhereJoincond) item).outer) {
				continue;
			}
			SqlWhereJoincond cond = (SqlWhereJoincond) item;
			String right = cond.right.getQualifier();
			if (right == null || !right.toLowerCase().equals(alias)) {
				continue;
			}
			String left = cond.left.getQualifier();
			if (left != null && aliases.contains(left.toLowerCase()) && !placed.contains(left.toLowerCase())) {
				return null;
			}
			conds.add(cond);
		}
		return conds;
	}
}
