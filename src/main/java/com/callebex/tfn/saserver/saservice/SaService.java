/*
 * Static helpers for the sales service. getUsestatus and checkIsOrdered both build a SELECT * on a
 * named table filtered by one column value and run it through SqlExecHelper. On failure they roll
 * back the connection and rethrow as SQLException. checkIsOrdered then scans the rows for a
 * nonzero quantity column, while getMergerQty works only in memory, summing goodsqty over earlier
 * rows of a detail model that match the given keys.
 */
package com.callebex.tfn.saserver.saservice;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.SQLException;

public class SaService {
	
	/**
	 * 按指定列的值查询表中的全部数据
	 */
	public static DBTableModel getUsestatus(Connection con,String tablename,String colname,String colvalue)
			throws SQLException {
		SqlSelect se = new SqlSelect();
		se.addSelectcolumn("*");
		
		se.table(tablename);
		se.where(colname, colvalue);
		
		DBTableModel dm = null;
		// The rollback happens before rethrowing, so any work the caller did on this connection in
		// the open transaction is undone, not just this select.
		try {
			dm = SqlExecHelper.doSelect(con, se);
		} catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			throw new SQLException(e);
		}
		return dm;
	}
	/**
	 * 判断货物是否有入出库
	 */
	public static boolean checkIsOrdered(Connection con,String tablename,String colname,String colvalue,String orderscol)
		throws SQLException{
		SqlSelect se = new SqlSelect();
		se.addSelectcolumn("*");
		
		se.table(tablename);
		se.where(colname, colvalue);
		
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, se);
		} catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			throw new SQLException(e);
		}
		if ( dm.getRowCount() ==0)
			return false;
		//判断货物是否被入、出库
		boolean isordered  = false;
		// Stops at the first row whose orderscol value is not equal to zero; for example, values
		// 0, 0, 3 return true on the third row, and rows that are all zero return false.
		for (int i = 0; i <dm.getRowCount(); i++) {
			String orders = dm.getItemValue(i, orderscol);
			if ( DecimalHelper.comparaDecimal(orders, "0") !=0){
				isordered = true;
				break;
			}
		}
		return isordered;
	}
	/**
	 * 在分录合并保存时，判定保存的数据与dbmodel中数据又重复记录，累计
	 * 总数量
	 */
	public static String getMergerQty(DBTableModel detaildbmodel,int row,
			String goodsid,String goodsauxcode,String storeid,
			String batchid,String lotid,String posid)
		throws Exception{

		// Only rows before row are scanned, so the current row is never counted against itself. A
		// null key argument means that key is ignored; a non-null one must equal the row's value
		// or the row is skipped. Matching goodsqty values are added at 6 decimal places, and if
		// nothing matches the result stays the empty string.
		String tmpqty = "";
			//明细表的数据可能要合并
		for (int brow = 0; brow < row; brow++) {
			String gid = detaildbmodel.getItemValue(brow, "goodsid");
			if ( gid.equals(goodsid)){
				if (goodsauxcode !=null){
					String aux = detaildbmodel.getItemValue(brow, "goodsauxcode");
					if ( !aux.equals(goodsauxcode))
						continue; //辅对不上
				}
				if ( storeid !=null){
					String sid = detaildbmodel.getItemValue(brow, "storeid");
					if ( !sid.equals(storeid))
						continue; //仓库不一样，不合并
				}
				if ( posid !=null){
					String pid = detaildbmodel.getItemValue(brow, "posid");
					if ( !pid.equals(posid))
						continue; //货位不一样，不合并
				}
				if ( lotid !=null){
					String lid = detaildbmodel.getItemValue(brow, "lotid");
					if ( !lid.equals(lotid))
						continue; //批号不一样，不合并
				}
				if ( batchid !=null){
					String bid = detaildbmodel.getItemValue(brow, "batchid");
					if ( !bid.equals(batchid))
						continue; //周转批次不一样，不合并
				}
				
				//符合条件 ,合并
				String gqty = detaildbmodel.getItemValue(brow, "goodsqty");
				tmpqty = DecimalHelper.add(gqty, tmpqty,6);
			}
		}
		return tmpqty;
	}
}
