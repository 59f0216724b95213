/*
 * Reads unit data from t_busi_units_dtl, always filtered by account set. getConverrate returns one
 * unit's conversion rate, and getBasicUnit returns the unit id and unit name from a unit set's
 * row. They handle a lookup failure differently: getConverrate lets query exceptions propagate and
 * returns an empty string when nothing matches, while getBasicUnit wraps query exceptions in
 * RuntimeException and returns null.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class UnitService {
	/**
	 * 换算率取得
	 * 按账套，按单位id找出换算率。
	 *
	 * @return  换算率，查不到时返回空串
	 */
	public  static  String getConverrate(Connection con,String accountsetid,String unitid) throws Exception {
			
			SqlSelect select = new SqlSelect("t_busi_units_dtl");
			select.addSelectcolumn("converrate");
	
			select.where.addSubcond(new SqlWheresubcond("unitid","=",unitid,0));
			select.where.addSubcond(new  SqlWheresubcond("accountsetid", "=", accountsetid, 0));
			// Both filters must match, so a unit id found under another account set returns an
			// empty string.
			DBTableModel dm = SqlExecHelper.doSelectOne(con, select);
		  	
			String converrate="" ;
			if (dm != null && dm.getRowCount()>0) {
				converrate= dm.getItemValue(0, "converrate");
			}else
			{ return converrate;
			
			
			}

		
		return converrate;
	}
	
	/**
	 * 基本单位取得
	 * 按账套、单位集，找出基本单位
	 */
	public static String[] getBasicUnit(Connection con,String accountsetid,String unitsid){
		 SqlSelect se=new SqlSelect();
		 se.table("t_busi_units_dtl");
		 se.addSelectcolumn("*");
		 se.where("unitsid", unitsid);
		 se.where("accountsetid", accountsetid);
		 DBTableModel dm = null;
		// A query error is rethrown unchecked, so it is not mistaken for finding no rows.
		try{
		 dm =SqlExecHelper.doSelect(con, se);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw new RuntimeException(e);
		 }
		 if(dm==null||dm.getRowCount()==0)
			 return null;
		 //取得字段中结果
		 String unitid = dm.getItemValue(0,"unitid");
		 String unit = dm.getItemValue(0,"unit");
		 // The array holds the id first and the name second. The select sets no sort order, so
		 // with several rows the result is whichever row the database returns first.
		 return new String[]{unitid,unit};
		 
	}
	
	
	
	
	
}
