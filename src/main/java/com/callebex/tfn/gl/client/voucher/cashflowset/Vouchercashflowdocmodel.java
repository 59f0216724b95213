/*
 * A column model for the cash-flow header grid. It takes the column list from the CompModel named
 * COMPNAME_ENTRY and appends two columns that are not stored in the database: a hidden temporary
 * entry id and a read-only debit/credit direction.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.util.Vector;

/**
 * @function 现金流量项目设置总单
 */
public class Vouchercashflowdocmodel extends DBTableModel{
	 private static final long serialVersionUID = 1L;
	 public static final String COMPNAME_ENTRY = "总账.现金流量项目设置总单_table";
	 /**
	  * Static because createCols runs inside the super() call, before any instance field exists.
	  * Each new instance overwrites it, and getCompmodel returns whichever was created last.
	  */
	 private static CompModel compmodel = null;
     public Vouchercashflowdocmodel()
     {
		super(createCols());
     }
     static Vector<DBColumnDisplayInfo> createCols() {
 		compmodel = CompModel.create(COMPNAME_ENTRY);
 		if(compmodel==null){
 			// No CompModel is registered under this name, so no column list is given to the
 			// superclass.
 			return null;
 		}
		Vector<DBColumnDisplayInfo> cols = compmodel.getInfos();
		DBColumnDisplayInfo col;
		// 现金流量科目对应的临时分录ID
		col = new DBColumnDisplayInfo("tmpid", "varchar", "现金流量科目对应的临时凭证分录ID");
		col.setUpdateable(false);
		col.setDbcolumn(false);
		col.setHide(true);
		cols.add(col);
		// 方向
		col = new DBColumnDisplayInfo("dirc", "varchar", "方向");		
		// The direction is shown as a combo box. It stores code "1" for 借 (debit) and "2" for 贷
		// (credit), and it cannot be edited.
		col.setEditcomptype("combobox");
		col.setUpdateable(false);
		col.setDbcolumn(false);
		col.setHide(false);
		col.addComboxBoxItem("1", "借");
		col.addComboxBoxItem("2", "贷");
		col.setReadonly(true);
		cols.add(col);
		
		return compmodel.getInfos();
	}
 	public CompModel getCompmodel() {
 	   return compmodel;
 	}
}
