package com.callebex.np.gui.util;

import com.callebex.sqlserver.sqlapi.SqlapiFactory;

/** The type of the database the program works on ("oracle" or "sqlserver"), as DBConfHelper set it. */
public class DbtypeManager {
	private static DbtypeManager instance = new DbtypeManager();

	public static DbtypeManager getInstance() {
		return instance;
	}

	public String getDbtype() {
		return SqlapiFactory.defaultdb;
	}
}
