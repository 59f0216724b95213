/*
 * Builds the table model for the left-hand list of authorizable menus. It has a visible read-only
 * menuname column of width 200, labelled 授权, and hidden read-only classname and modulename columns
 * carried along with each row.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AuthLeftDbmodel extends DBTableModel{
	public AuthLeftDbmodel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("menuname", "varchar", "授权");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo("classname", "varchar","类文件名");
		col.setReadonly(true);
		col.setHide(true);
		cols.add(col);
		col = new DBColumnDisplayInfo("modulename", "varchar", "产品");
		col.setReadonly(true);
		col.setHide(true);
		cols.add(col);
		return cols;
	}

}
