/*
 * Grid model with a single varchar column, name, whose title is also name and whose preferred
 * width is 120. ListTable uses it.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

class ListDBModel extends DBTableModel {

	public ListDBModel() {
		super(createcols());
	}

	private static Vector<DBColumnDisplayInfo> createcols() {
		DBColumnDisplayInfo info;
		info = new DBColumnDisplayInfo("name", "varchar", "name");
		Vector<DBColumnDisplayInfo> v = new Vector<>();
		info.setTablecolumnwidth(120);
		v.add(info);
		return v;
	};
}
