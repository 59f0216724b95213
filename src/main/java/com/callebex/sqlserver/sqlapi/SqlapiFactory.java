package com.callebex.sqlserver.sqlapi;

/** Makes the SQL api of the database in use. */
public class SqlapiFactory {
	/** "oracle" or "sqlserver", as DBConfHelper reads it from the connection's driver. */
	public static String defaultdb = "oracle";

	private static SqlapiIF oracle = new OracleSqlapi();

	/** The api of the database in use; the Oracle dialect is the only one this program has. */
	public static SqlapiIF getDefault() {
		return oracle;
	}
}
