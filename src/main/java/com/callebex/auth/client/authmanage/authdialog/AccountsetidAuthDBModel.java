/*
 * Builds the table model for choosing an account set: a single varchar column, accountsetid, shown
 * under the label 账套, edited through a combo box and marked read-only.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AccountsetidAuthDBModel extends DBTableModel{
	private static final long serialVersionUID = 4686889994483883276L;

	public AccountsetidAuthDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid", "varchar", "账套");
		col.setEditcomptype("combobox");
		col.setReadonly(true);
		cols.add(col);
	
		return cols;
	}
	
	
	
}
