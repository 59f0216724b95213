/*
 * Defines the grid columns for the table list shown on the left: ID, upper-cased table name,
 * display name, kind and description.
 */
package com.callebex.dbmanager.client.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class SysTableModel extends DBTableModel {
	public SysTableModel() {
		super(getCols());
	}

	private static Vector<DBColumnDisplayInfo> getCols() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		// The ID comes from sys_table_cn_seq and, like tablename, is flagged upper case.
		DBColumnDisplayInfo db = new DBColumnDisplayInfo("seqid", "number","主键");
		db.setIspk(true);
		db.setSeqname("sys_table_cn_seq");
		db.setUppercase(true);
		v.add(db);
		db = new DBColumnDisplayInfo("tablename", "varchar", "表名");
		db.setUppercase(true);
		v.add(db);
		db = new DBColumnDisplayInfo("cnname", "varchar", "中文名称");
		v.add(db);
		// The kind is read-only, with "1" for a table and "2" for a view. ColumnTable reads this
		// value: "2" locks the colname cell and stops new column rows from being appended.
		db = new DBColumnDisplayInfo("kinds", "number", "类型");
		db.setReadonly(true);
		db.setEditcomptype("combobox");
		db.addComboxBoxItem("1","表");
		db.addComboxBoxItem("2","视图");
		v.add(db);
		db = new DBColumnDisplayInfo("memo", "varchar", "描述");
		v.add(db);
		return v;
	}
	
	

}
