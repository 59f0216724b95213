/*
 * Defines the column layouts of the aging grid's combined model. The default constructor gives a
 * two-column placeholder model. reBuildDbmodel joins the left and right column descriptions into a
 * new model and uses fixed columns for a side that is null or has no columns.
 */
package com.callebex.tfn.ss.rpt.analysis;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class BusiAnalysisDBModel extends DBTableModel{
	private static final long serialVersionUID = 1L;
	public BusiAnalysisDBModel(){
		super(createCols());
	}
	/**
	 * Placeholder columns used before a scheme is loaded: balance and an aging-interval text
	 * column.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		cols.addElement(col);
		col = new DBColumnDisplayInfo("tmpcol", "varchar", "账龄区间");
		cols.addElement(col);
		return cols;
	}
	/**
	 * Example: a null ldm and an rdm with aging1 and aging2 give code, name, balance, aging1,
	 * aging2. The description objects returned by ldm and rdm are added as they are, in column
	 * order.
	 */
	public static DBTableModel reBuildDbmodel(DBTableModel ldm,DBTableModel rdm){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		if(ldm==null||ldm.getColumnCount()==0){
			col = new DBColumnDisplayInfo("code", "varchar", "往来单位编码");
			cols.addElement(col);
			col = new DBColumnDisplayInfo("name", "varchar", "往来单位名称");
			cols.addElement(col);
			col = new DBColumnDisplayInfo("balance", "number", "余额");
			col.setNumberDisplayformat("#,##0.00");
			cols.addElement(col);
		}else {
			for(int i = 0;i<ldm.getColumnCount();i++){
				col = ldm.getDBColumnDisplayInfo(ldm.getColumnDBName(i));
				cols.addElement(col);
			}
		}
		if(rdm==null||rdm.getColumnCount()==0){
			col = new DBColumnDisplayInfo("tmpcol", "varchar", "账龄区间");
			cols.addElement(col);
		}else {
			for(int i = 0;i<rdm.getColumnCount();i++){
				col = rdm.getDBColumnDisplayInfo(rdm.getColumnDBName(i));
				cols.addElement(col);
			}
		}
		return new DBTableModel(cols);
	}
}
