/*
 * Subclass of CHovBase that returns only a bare "select * from " prefix and null for its table
 * model, description and query condition.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.ste.Querycond;

import javax.swing.table.TableModel;

public class SelectColumnDialog extends CHovBase {

	protected TableModel createTablemodel() {
		return null;
	}

	public String getDefaultsql() {
		return "select * from ";
	}

	public String getDesc() {
		return null;
	}

	public Querycond getQuerycond() {
		return null;
	}

}
