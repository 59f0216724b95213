package com.callebex.tfnserver.common;

import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/** The database server's date. */
public class DbGetServerDate {
	/** Today on the database server, yyyy-MM-dd. */
	public static String GetDbServerdate(Connection con) throws Exception {
		return TfnDbprocess.select(con, "select to_char(sysdate,'yyyy-mm-dd') serverdate from dual").getItemValue(0, 0);
	}
}
