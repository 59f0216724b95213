/*
 * Carries one DBTableModel inside a request or response; RemotesqlHelper reads it as command 1 of
 * a +OK response.
 */
package com.callebex.np.communicate;

import com.callebex.np.gui.control.DBTableModel;

/** A command carrying a table of data. */
public class DataCommand extends CommandBase {
	private static final long serialVersionUID = 1L;
	private DBTableModel dbmodel;

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	public void setDbmodel(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}
}
