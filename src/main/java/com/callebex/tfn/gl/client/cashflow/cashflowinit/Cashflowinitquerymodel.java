/*
 * Builds the column layout for a one-row cash-flow query form. The columns are a checkbox flag, a
 * currency combo box filled from the current operator's account set, and a read-only exchange-rate
 * field, all built in createCols and passed to the DBTableModel constructor.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowinit;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

public class Cashflowinitquerymodel extends DBTableModel{
	public Cashflowinitquerymodel(){
		super(createCols());
	}
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("ifexchange","number","显示汇率变动产生的现金流量项目");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid","varchar","币别");
		col.setEditcomptype("combobox");
		FormoneyManager fmmgr = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		for(int i=0;i<dm.getRowCount();i++){
			// The row whose fmid equals fmmgr.getAll_fmid() is left out; every other row adds its
			// fmid as the item value and its fmname as the label.
			if (!fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid")))
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"),dm.getItemValue(i, "fmname"));
		}
		cols.add(col);
		col = new DBColumnDisplayInfo("exchange","varchar","汇率");
		col.setEnable(false);
		cols.add(col);
		return cols;
	}

}
