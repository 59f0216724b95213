/*
 * Tests rows of a given table by status and by an order-count column, building each query with
 * SqlSelect and running it through SqlExecHelper.doSelect. The two static methods differ on
 * failure: getUsestatus rolls back and answers false, while checkIsOrdered rethrows the error as
 * an SQLException.
 */
package com.callebex.tfn.pdserver.pdservice;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.SQLException;

public class PdService {
	//判定记录是否为指定的状态
	public static boolean getUsestatus(Connection con,String tablename,String pkcol,
			String pkid,String usestatus) throws SQLException{
		SqlSelect	se=new SqlSelect();
		se.addSelectcolumn("*");
		se.table(tablename);
		// A null usestatus counts as 0, so asking for "0" also matches rows whose status was never
		// set.
		se.where("nvl(usestatus,0)", usestatus);
		se.where(pkcol, pkid);
		DBTableModel dm=null;
		try{
			dm=SqlExecHelper.doSelect(con, se);
		}catch(Exception e){
			e.printStackTrace();
			con.rollback();
		}
		
		if(dm!=null&&dm.getRowCount()!=0){
			return true;
		}else{
			
			return false;
		}
		
	}
	//判定是否被下达出的操作
	
	public static boolean checkIsOrdered(Connection con,String tablename,String masterpkcol,
			String masterid,String orderscol) throws SQLException{
		// True as soon as any row under the master has a nonzero value in orderscol. No rows gives
		// false; a failed select throws SQLException.
		SqlSelect	se=new SqlSelect();
		se.addSelectcolumn("*");
		se.table(tablename);
		se.where(masterpkcol, masterid);
		DBTableModel dm=null;
		try{
			dm=SqlExecHelper.doSelect(con, se);
		}catch(Exception e){
			
			e.printStackTrace();
			throw new SQLException(e);
		}
		if(dm.getRowCount()==0){
			return false;
		}else{
			boolean isordered=false;
			for(int i=0;i<dm.getRowCount();i++){
				String orders=dm.getItemValue(i, orderscol);
				if(DecimalHelper.comparaDecimal(orders, "0")!=0){
					isordered=true;
					break;
				}
			}
			return isordered;
		}
		
	}

}
