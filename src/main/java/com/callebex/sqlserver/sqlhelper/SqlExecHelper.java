package com.callebex.sqlserver.sqlhelper;

import java.sql.Connection;
import java.sql.ResultSet;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

/** Runs selects into DBTableModels and saves DBTableModels, with the api of the database in use. */
public class SqlExecHelper {
	/** Every row the select reads; an empty model when there is none. */
	public static DBTableModel doSelect(Connection con, SqlSelect select) throws Exception {
		return select(con, select, Integer.MAX_VALUE);
	}

	/** The first row of the select's ordered result (an empty model when there is none). */
	public static DBTableModel doSelectOne(Connection con, SqlSelect select) throws Exception {
		return select(con, select, 1);
	}

	private static DBTableModel select(Connection con, SqlSelect select, int count) throws Exception {
		SqlapiIF api = SqlapiFactory.getDefault();
		ResultSet rs = api.execSelect(con, select);
		try {
			return api.createFromRS(rs, 0, count);
		} finally {
			rs.close();
		}
	}

	/** See SqlapiIF.saveDbmodel. */
	public static ResultCommand doSave(Connection con, DBTableModel dm, String table, String view) throws Exception {
		return SqlapiFactory.getDefault().saveDbmodel(con, dm, table, view);
	}
}
