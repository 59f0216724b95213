/*
 * Builds the table model from the column infos of the component model "总账.现金流量初始化_table", plus one
 * hidden formula column "fuc". That column is neither updatable nor stored in the database. The
 * static compmodel is created once and shared by every instance.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowinit;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.util.Vector;

public class Cashflowinitmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;
	public static final String COMPNAME_ENTRY = "总账.现金流量初始化_table";
	private static CompModel compmodel = CompModel.create(COMPNAME_ENTRY);
	public Cashflowinitmodel(){
		super(createCols(compmodel));
	}
	/**
	 * A null compmodel makes this return null, which then goes to the superclass constructor.
	 * Otherwise the infos are copied into a new Vector, so adding "fuc" does not change
	 * compmodel's own list.
	 */
	static Vector<DBColumnDisplayInfo> createCols(CompModel compmodel) {
		if (compmodel == null) {
			return null;
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>(compmodel.getInfos());
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("fuc", "varchar","公式");
		col.setUpdateable(false);
		col.setDbcolumn(false);
		col.setHide(true);
		cols.add(col);
		return cols;
	}
	public CompModel getCompmodel() {
		return compmodel;
	}
}
