/*
 * Builds the grid for choosing accounts. The code and name columns are read-only, followed by a
 * numeric "select" column edited as a checkbox, which is the only column the user can change.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.account;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AccountAuthDBModel extends DBTableModel {

	private static final long serialVersionUID = 3194661895970780226L;

	public AccountAuthDBModel(){
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols()
	{
		Vector <DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountcode","varchar","科目编码");
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountname","varchar","科目名称");
		col.setReadonly(true);
		cols.add(col);
		
		// select holds a number but is edited through a checkbox, so the model keeps the tick
		// state as a numeric value.
		col = new DBColumnDisplayInfo("select","number","是否选中");
		col.setEditcomptype("checkbox");
		cols.add(col);
		
		return cols;
	}
}
