package com.callebex.sqlserver.sqlapi;

/** Makes the SQL api of the database in use. */
public class SqlapiFactory {
	/** "oracle" or "sqlserver", as DBConfHelper reads it from the connection's driver. */
	public static String defaultdb = "oracle";
}
