/*
 * Defines the three-column grid model for keyword editing: a name column, a type column picked
 * from two combobox items, and a numeric issys flag. KeyWordPanel hides issys from view but still
 * reads it to lock built-in rows.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

class KeyWordModel extends DBTableModel {

	public KeyWordModel() {
		super(createcols());
	}

	private static Vector<DBColumnDisplayInfo> createcols() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("name", "varchar",
				"关键字名称");
		v.add(info);
		info = new DBColumnDisplayInfo("type", "varchar", "关键类型");
		info.setEditcomptype("combobox");
		info.addComboxBoxItem("字符", "字符");
		info.addComboxBoxItem("数字", "数字");
		v.add(info);

		info = new DBColumnDisplayInfo("issys", "number", "系统内置");
		v.add(info);

		return v;
	}
}
