package com.callebex.sqlserver.sqlapi;

/**
 * A join condition left = right. With outer set, the right side is optional: rows of the left table are kept
 * when no row of the right table matches (a left outer join).
 */
public class SqlWhereJoincond {
	SqlWherecolumn left;
	SqlWherecolumn right;
	boolean outer;

	public SqlWhereJoincond(SqlWherecolumn left, SqlWherecolumn right, boolean outer) {
		this.left = left;
		this.right = right;
		this.outer = outer;
	}

	public SqlWhereJoincond(SqlWherecolumn left, SqlWherecolumn right) {
		this(left, right, false);
	}

	public SqlWhereJoincond(String left, String right) {
		this(new SqlWherecolumn(left), new SqlWherecolumn(right), false);
	}

	void render(StringBuilder sql) {
		sql.append(left.getColname()).append(" = ").append(right.getColname());
	}
}
