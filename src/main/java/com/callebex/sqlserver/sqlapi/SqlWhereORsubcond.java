package com.callebex.sqlserver.sqlapi;

/** A condition joined to the one before it with OR (normally inside a SqlwhereCondgroup). */
public class SqlWhereORsubcond extends SqlWheresubcond {
	public SqlWhereORsubcond(String colname, String op, String value, int flag) {
		super(colname, op, value, flag);
	}

	@Override
	String connector() {
		return "or";
	}
}
