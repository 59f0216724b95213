/*
 * Table model with one varchar column named "name". The column list comes from a static method
 * because it must exist before the superclass constructor runs, when instance methods cannot yet
 * be called.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

class MyDBModel extends DBTableModel{
	public MyDBModel() {
		super(createcols());
	}
	private static Vector<DBColumnDisplayInfo> createcols(){
		DBColumnDisplayInfo info =new DBColumnDisplayInfo("name", "varchar", "name");
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		v.add(info);
		return v;
	}
}
