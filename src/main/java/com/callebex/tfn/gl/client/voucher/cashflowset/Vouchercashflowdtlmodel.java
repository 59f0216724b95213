/*
 * A column model for the cash-flow detail grid. It takes the column list of the CompModel named
 * COMPNAME_ENTRY and appends two hidden columns that are not in the database. One holds the
 * temporary entry id of the cash-flow account, the other that of the counter-account.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.util.Vector;

/**
 * @function 现金流量项目设置细单
 */
public class Vouchercashflowdtlmodel extends DBTableModel{
	 private static final long serialVersionUID = 1L;
	 public static final String COMPNAME_ENTRY = "总账.现金流量项目设置细单_table";
	 /**
	  * Set inside createCols during the super() call, so it must be static. It is shared by all
	  * instances and replaced on each construction.
	  */
	 private static CompModel compmodel = null;
     public Vouchercashflowdtlmodel()
     {
		super(createCols());
     }
     static Vector<DBColumnDisplayInfo> createCols() {
 		compmodel = CompModel.create(COMPNAME_ENTRY);
 		if(compmodel==null){
 			// No CompModel is registered under this name, so the superclass receives no column
 			// list.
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
		
		// 对方科目对应的临时分录ID
		col = new DBColumnDisplayInfo("totmpid", "varchar", "对方科目对应的临时凭证分录ID");
		col.setUpdateable(false);
		col.setDbcolumn(false);
		col.setHide(true);
		cols.add(col);
		
		return compmodel.getInfos();
	}
 	public CompModel getCompmodel() {
 	   return compmodel;
 	}
}
