/*
 * Wraps an event name and a parameter map for a ServerAction; the constructor files the given
 * DBTableModel under "dbmodel", and getDbmodel reads it back through getParam.
 */
package com.callebex.tpexp.tpclient.actionsetup;

import com.callebex.np.gui.control.DBTableModel;

import java.io.Serializable;
import java.util.HashMap;

/** An event a ServerAction runs on: its name ("保存前", "保存后") and its parameters ("dbmodel"). */
public class ServerEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eventname;
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public ServerEvent(String eventname, DBTableModel dbmodel) {
		this.eventname = eventname;
		params.put("dbmodel", dbmodel);
	}

	public String getEventname() {
		return eventname;
	}

	/**
	 * Null for any name but "dbmodel", the only key ever put.
	 */
	public Object getParam(String name) {
		return params.get(name);
	}

	public DBTableModel getDbmodel() {
		return (DBTableModel) getParam("dbmodel");
	}
}
