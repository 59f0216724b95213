package com.callebex.sqlserver.sqlapi;

import java.util.List;
import java.util.Vector;

/** The where clause of a statement: conditions, join conditions, in- and exists-sub-selects, ANDed in order. */
public class SqlWhere {
	private Vector<Object> items = new Vector<Object>();

	public void addSubcond(SqlWheresubcond cond) {
		items.add(cond);
	}

	public void addJoincond(SqlWhereJoincond cond) {
		items.add(cond);
	}

	public void addInsub(SqlWhereInsub insub) {
		items.add(insub);
	}

	public void addExistsub(SqlWhereExistsub existsub) {
		items.add(existsub);
	}

	Vector<Object> getItems() {
		return items;
	}

	/** Appends " where ..." for the items that are not in skip; nothing when none is left. */
	void render(StringBuilder sql, List<Object> params, List<SqlWhereJoincond> skip) {
		boolean first = true;
		for (Object item : items) {
			if (skip != null && skip.contains(item)) {
				continue;
			}
			if (first) {
				sql.append(" where ");
			} else {
				sql.append(' ').append(item instanceof SqlWheresubcond ? ((SqlWheresubcond) item).connector() : "and")
						.append(' ');
			}
			first = false;
			if (item instanceof SqlWheresubcond) {
				((SqlWheresubcond) item).render(sql, params);
			} else if (item instanceof SqlWhereJoincond) {
				((SqlWhereJoincond) item).render(sql);
			} else if (item instanceof SqlWhereInsub) {
				((SqlWhereInsub) item).render(sql, params);
			} else {
				((SqlWhereExistsub) item).render(sql, params);
			}
		}
	}
}
