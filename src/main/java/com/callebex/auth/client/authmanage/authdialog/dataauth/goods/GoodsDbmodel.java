/*
 * Builds the goods selection grid: read-only code, name and goodstype columns, then an editable
 * select checkbox.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.goods;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 货品DBTableModel
 *
 */
public class GoodsDbmodel extends DBTableModel{
	private static final long serialVersionUID = 1L;

	public GoodsDbmodel() {
		super(createCols());		
	}

	static Vector<DBColumnDisplayInfo> createCols(){
		
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodscode","varchar","货品编码");		
		col.setReadonly(true);
		cols.add(col);
	
		col = new DBColumnDisplayInfo("goodsname","varchar","货品名称");
		col.setReadonly(true);
		cols.add(col);
		
		// goodstype is labelled as the goods specification and stays read-only like the other
		// descriptive columns.
		col = new DBColumnDisplayInfo("goodstype","varchar","货品规格");
		col.setReadonly(true);
		cols.add(col);
		
		// As in the other selection grids, select comes last and is the only editable column, a
		// numeric value edited through a checkbox.
		col = new DBColumnDisplayInfo("select","number","是否选中");
		col.setEditcomptype("checkbox");
		cols.add(col);
			
		return cols;
		
	}
	
}
