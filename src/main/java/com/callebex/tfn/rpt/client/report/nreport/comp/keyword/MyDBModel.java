/*
 * One-column model for the KEYWORD function form. Its name column is a combobox whose items are
 * the names of every keyword in the current report model. The items are read once, when the
 * constructor calls createcols, so keywords added later appear only in a new instance.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.model.KeyWord;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.util.Vector;

class MyDBModel extends DBTableModel {

	public MyDBModel() {
		super(createcols());
	}

	private static Vector<DBColumnDisplayInfo> createcols() {
		DBColumnDisplayInfo info;
		Vector<DBColumnDisplayInfo> v = new Vector<>();
		info = new DBColumnDisplayInfo("name", "varchar", "关键字名称");
		info.setEditcomptype("combobox");
		for (KeyWord kw : ClientContext.getModel().getKeywords()) {
			info.addComboxBoxItem(kw.getName(), kw.getName());
		}
		v.add(info);
		return v;
	}
}
