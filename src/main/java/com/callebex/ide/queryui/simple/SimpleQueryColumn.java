package com.callebex.ide.queryui.simple;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

/** A column of a simple query form: its name, and the column info its field is built from. */
public class SimpleQueryColumn {
	String colname;
	DBColumnDisplayInfo info;

	public SimpleQueryColumn(String colname) {
		this.colname = colname;
	}

	public String getColname() {
		return colname;
	}

	public DBColumnDisplayInfo getInfo() {
		return info;
	}

	public void setInfo(DBColumnDisplayInfo info) {
		this.info = info;
	}
}
