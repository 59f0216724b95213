/*
 * Static query helpers over arbitrary tables. Each query method selects all columns filtered on
 * one column through SqlSelect and SqlExecHelper, and on any failure prints the stack trace, rolls
 * back the connection and rethrows as SQLException. The results answer whether any row has a
 * nonzero order quantity or whether a record's usestatus allows editing. getMergerQty instead sums
 * quantities of earlier detail rows matching a goods line.
 */
package com.callebex.tfn.suserver.suservice;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.SQLException;

public class SuService {

	//按条件查询表中的记录，查询失败时回滚并抛出异常
	public static DBTableModel getUsestatus(Connection con, String tablename, String colname, String colvalue)
	        throws SQLException {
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
		return dm;

	}

	/**
	 * 通过订货数判断引用状态 
	 */
	public static boolean checkIsOrdered(Connection con, String tablename, String colname, String colvalue,
	        String orderscol) throws SQLException {
		SqlSelect se = new SqlSelect();
		se.addSelectcolumn("*");
		se.table(tablename);
		se.where(colname, "=", colvalue, 0);
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, se);
		} catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			throw new SQLException(e);
		}
		if (dm.getRowCount() == 0) {
			return false;
		} else {
			boolean isordered = false;
			for (int i = 0; i < dm.getRowCount(); i++) {
				String orders = dm.getItemValue(i, orderscol);
				// Returns true at the first row whose value compares unequal to 0, so negative
				// quantities also count as ordered; if every row is zero the result stays false.
				if (DecimalHelper.comparaDecimal(orders, "0") != 0) {
					isordered = true;
					break;
				}
			}
			return isordered;
		}

	}

	/**
	 * Returns 0 when the record may be changed and -1 otherwise. With isapp true only usestatus
	 * "0" passes. With isapp false usestatus must be "1" and voucherid null or empty, e.g.
	 * usestatus "1" with voucherid "V1" gives -1.
	 */
	public static int getUsestatus(Connection con, String tablename, String pkcol, String pkid, boolean isapp)
	        throws SQLException {
		SqlSelect se = new SqlSelect();
		se.addSelectcolumn("*");
		se.table(tablename);
		se.where(pkcol, pkid);
		DBTableModel dm = null;
		try {
			dm = SqlExecHelper.doSelect(con, se);
		} catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			throw new SQLException(e);
		}
		// Only the first returned row is read.
		String usestatus = dm.getItemValue(0, "usestatus");
		if (isapp&&(!"0".equals(usestatus))) { //如果是过程编辑，只能 未使用状态修改
			return -1;
		} else {
			if (!isapp){
				if (!"1".equals(usestatus))
					return -1;
				String voucherid = dm.getItemValue(0,"voucherid");
				if(voucherid!=null && !voucherid.equals("")){
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * 合并相同商品编码的数量
	 * 
	 * @return 合并后的数量
	 */
	public static String getMergerQty(DBTableModel detaildbmodel, int row, String goodsid, String goodsauxcode,
	        String storeid, String batchid, String lotid, String posid) throws Exception {
		// Sums goodsqty over rows 0 to row-1 only, so the row being added is excluded. A null
		// filter argument leaves that column uncompared. Two matching earlier rows with goodsqty 2
		// and 3 give 5. With no match the empty string is returned.
		String tmpqty = "";
		for (int brow = 0; brow < row; brow++) {
			/* 这里判断是否和要添加的明细商品是一样的，如果为混杂的，那么 商品编码，批号，保质期等需要和添加商品一样，如果不是保持一样即可*/
			String gid = detaildbmodel.getItemValue(brow, "goodsid");
			if (gid.equals(goodsid)) {
				if (goodsauxcode != null) {
					String aux = detaildbmodel.getItemValue(brow, "goodsauxcode");
					if (!aux.equals(goodsauxcode)) {
						continue;
					}
				}
					if (storeid != null) {
						String sid = detaildbmodel.getItemValue(brow, "storeid");
						if (!sid.equals(storeid)) {
							continue;
						}
					}
					if (posid != null) {
						String pid = detaildbmodel.getItemValue(brow, "posid");
						if (!pid.equals(posid)) {
							continue;
						}
					}
					if (lotid != null) {
						String lid = detaildbmodel.getItemValue(brow, "lotid");
						if (!lid.equals(lotid)) {
							continue;
						}
					}
					if (batchid != null) {
						String bid = detaildbmodel.getItemValue(brow, "batchid");
						if (!bid.equals(batchid)) {
							continue;
						}
					}
					String gqty = detaildbmodel.getItemValue(brow, "goodsqty");
					tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
				}
		}
			return tmpqty;
	}

}
