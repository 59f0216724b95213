package com.callebex.sqlserver.sqlapi;

import java.sql.Connection;
import java.sql.ResultSet;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;

/** Runs the SQL api's statements on a connection of the database in use. */
public interface SqlapiIF {
	/** Runs the select; the caller closes the ResultSet (which closes its statement). */
	ResultSet execSelect(Connection con, SqlSelect select) throws Exception;

	/** @return the number of rows inserted */
	int execInsert(Connection con, SqlInsert insert) throws Exception;

	/** @return the number of rows updated */
	int execUpdate(Connection con, SqlUpdate update) throws Exception;

	/** @return the number of rows deleted */
	int execDelete(Connection con, SqlDelete delete) throws Exception;

	/** All rows of rs as a model of saved rows: columns typed number, varchar or date, values as Strings. */
	DBTableModel createFromRS(ResultSet rs) throws Exception;

	/**
	 * Rows start to start+count-1 of rs (counted from 0) as createFromRS gives them; hasmore() tells whether
	 * rs holds more rows after them.
	 */
	DBTableModel createFromRS(ResultSet rs, int start, int count) throws Exception;

	/**
	 * Saves the rows of dm by their status into table: new rows are inserted (an empty key column with a
	 * sequence name takes the sequence's next value, in dm's row too), modified rows updated and deleted rows
	 * deleted by the key column. Only the columns table has are written. The result holds one line per saved
	 * row, re-read from view (or table when view is null) in dm's column order, with the row's tmppkid.
	 */
	ResultCommand saveDbmodel(Connection con, DBTableModel dm, String table, String view) throws Exception;
}
