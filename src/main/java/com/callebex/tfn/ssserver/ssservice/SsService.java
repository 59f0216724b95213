/*
 * Shared checks for stock-and-sales documents. Each helper selects every column of the rows whose
 * given key column equals the given value, then inspects the usestatus or voucherid columns of the
 * result. A failed select is printed, the connection is rolled back and the error is rethrown as
 * an SQLException.
 */
package com.callebex.tfn.ssserver.ssservice;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 *进销存公用库
 */
public class SsService {
	/**
	 * Returns -1 when the first matching row cannot take the requested change, otherwise 0. For
	 * approval (isapp true), usestatus must be "0". For unapproval it must be "1" and voucherid
	 * must be null or empty, so a row with usestatus 1 and voucherid 77 gives -1.
	 */
	public static int getUsestatus(Connection con, String tablename,
			String pkcol, String pkid, boolean isapp) throws SQLException {
		SqlSelect se = new SqlSelect();
    	se.addSelectcolumn("*");
    	se.table(tablename);
    	se.where(pkcol,pkid);
    	DBTableModel dm = null;
        try{
        	dm = SqlExecHelper.doSelect(con, se);
        } catch (Exception e) {
            e.printStackTrace();
            con.rollback();
            throw new SQLException(e);
        }
    	String usestatus = dm.getItemValue(0,"usestatus");
    	if(isapp && !"0".equals(usestatus)){
    		return -1;
    	//反审核：单据状态须为1，且不存在凭证id
    	}else if(!isapp){
    		if(!"1".equals(usestatus)){
        		return -1;
        	}else{
        		String voucherid = dm.getItemValue(0,"voucherid");
        		if(voucherid != null && !voucherid.equals("")){
        			return -1;
        		}
        	}
    	}
    	return 0;
	}
	/**
	 * 
	* @Description: 生成凭证判断，明细中有一个存在凭证id，就返回true
	* @param con
	* @param tablename
	* @param colname
	* @param colvalue
	* @return
	* @throws SQLException   
	 */
	public static boolean checkIsGenVoucher(Connection con, String tablename,
			String colname, String colvalue) throws SQLException {
		SqlSelect se = new SqlSelect();
    	se.addSelectcolumn("*");
    	se.table(tablename);
    	se.where(colname,colvalue);
    	DBTableModel dm = null;
        try{
        	dm = SqlExecHelper.doSelect(con, se);
        } catch (Exception e) {
            e.printStackTrace();
            con.rollback();
            throw new SQLException(e);
        }
        if(dm.getRowCount() == 0)
        	return false;
        boolean isordered = false;
		for(int i=0;i < dm.getRowCount();i++){
			String voucherid = dm.getItemValue(i,"voucherid");
			if(voucherid != null && !voucherid.equals("")){
				isordered = true;
				break;
			}
		}
		return isordered;
	}
}
