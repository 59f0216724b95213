/*
 * Looks up a store's type in pub_store by storeid and returns the storetype of the first matching
 * row. When the query yields no result or no rows, it throws instead of returning a value.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class StoreService {
	
			
	/**
	 * 依据仓库号码，查询仓库类型
	 * @param con
	 * @param storeid
	 * @return   仓库类型，查不到时抛出异常
	 * @throws Exception 
	 */
	public static String getStoreType(Connection con, String storeid) throws Exception {
		
		SqlSelect select = new SqlSelect("pub_store");
		select.addSelectcolumn("storetype");
		select.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String storetype = "";
		if (dm!=null&&dm.getRowCount()>0){
			// When several rows match, only the first row's value is returned.
			storetype =dm.getItemValue(0, "storetype");
		}else{
			throw new Exception("没有找到仓库"+storeid+"的仓库类型");
		}
		return storetype;
	}

}
