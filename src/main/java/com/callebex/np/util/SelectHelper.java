package com.callebex.np.util;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

/** A select in SQL with ? placeholders, run on the server's connection with the bound values. */
public class SelectHelper {
	private String sql;
	private Vector<String> params = new Vector<String>();

	public SelectHelper(String sql) {
		this.sql = sql;
	}

	/** Binds the next ? to value. */
	public void bindParam(String value) {
		params.add(value);
	}

	/** At most maxrowcount rows from startrow (counted from 0). */
	public DBTableModel executeSelect(Connection con, int startrow, int maxrowcount) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			return SqlapiFactory.getDefault().createFromRS(ps.executeQuery(), startrow, maxrowcount);
		} finally {
			ps.close();
		}
	}
}
