/*
 * Returns the next id for a key as a plain decimal string. By default it reads seqname.nextval
 * from dual. When the default database is SQL Server and a table is given, it instead takes the
 * key column's maximum plus one, so an empty table gives isnull(null,0)+1 = 1.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Draws ids: the next value of a sequence (SQL Server, without sequences: the column's max + 1). */
public class SequenceService {
	public static String getSequence(Connection con, String seqname, String tablename, String pkcolname)
			throws Exception {
		return genSequence(con, seqname, tablename, pkcolname);
	}

	public static String genSequence(Connection con, String seqname, String tablename, String pkcolname)
			throws Exception {
		String sql = "select " + seqname + ".nextval from dual";
		if ("sqlserver".equals(SqlapiFactory.defaultdb) && tablename != null) {
			sql = "select isnull(max(" + pkcolname + "),0)+1 from " + tablename;
		}
		Statement st = con.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			rs.next();
			return rs.getBigDecimal(1).toPlainString();
		} finally {
			st.close();
		}
	}
}
