/*
 * Makes sure voucher creation dates never go backward as voucher numbers rise, within one voucher
 * type, account set, year and month. onCheckVoucherDate scans a whole month ordered by type and
 * then number, and throws at the first voucher dated earlier than the one before it.
 * onSingVoucherDate checks one proposed number and date against its nearest lower- and
 * higher-numbered neighbours. Both methods compare dates as integers from
 * VoucherAdjustUtil.convertDate2IntValue.
 */
package com.callebex.tfn.gl.server.voucherhelper.service;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherAdjustUtil;

import java.sql.Connection;

public class TVoucherDateSerivce {

	/**
	 * 同一凭证类别内按凭证号排序后，相邻凭证的制单日期不得倒序。
	 * */
	public static void onCheckVoucherDate(Connection con, String accountsetid,
			String accyear, String accmonth, String vouchertypeid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		select.where
				.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		select.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,
				0));
		// With no type given, every type in the month is scanned. Ordering by type first keeps
		// each type's vouchers together.
		if (vouchertypeid != null && vouchertypeid.length() > 0)
			select.where("vouchertypeid", vouchertypeid);
		select.orderAsc(new String[] { "vouchertypeid", "voucherno" });
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String curvouchertypeid = "";
		String lastdate = "0000-00-00";
		String nowdate = "";
		for (int row = 0; row < dm.getRowCount(); row++) {
			if (curvouchertypeid.length() == 0)
				curvouchertypeid = dm.getItemValue(row, "vouchertypeid");
			// Clearing lastdate on a type change means the first voucher of each type is not
			// compared with the last voucher of the previous type.
			if (!curvouchertypeid.equals(dm.getItemValue(row, "vouchertypeid"))) {
				lastdate = "";
				curvouchertypeid = dm.getItemValue(row, "vouchertypeid");
			}
			nowdate = dm.getItemValue(row, "credate");

			int credatei = VoucherAdjustUtil.convertDate2IntValue(nowdate);
			// Only a strictly later previous date fails, so vouchers sharing a date pass.
			if (lastdate != null && !lastdate.equals("")) {
				int lastcredatei = VoucherAdjustUtil
						.convertDate2IntValue(lastdate);
				if (lastcredatei > credatei) {
					// The message names the serialnum of the earlier-dated voucher, and the scan
					// stops at the first break.
					throw new Exception("凭证"
							+ "(" + dm.getItemValue(row, "serialnum")
							+ ")不序时！！！");
				}
			}
			lastdate = nowdate;
		}
	}

	public static void onSingVoucherDate(Connection con, String credate,
			String accyear, String accmonth, String vouchertypeid,
			String newVoucherno, String accountsetid) throws Exception {
		//取凭证号前后相邻凭证的制单日期
		SqlSelect sqldesc = new SqlSelect("t_gl_voucher");
		sqldesc.addSelectcolumn("*");
		// The descending order plus doSelectOne picks the closest lower number. The ascending
		// query below picks the closest higher number.
		sqldesc.where.addSubcond(new SqlWheresubcond("voucherno", "<",
				newVoucherno, 1));
		sqldesc.where.addSubcond(new SqlWheresubcond("vouchertypeid", "=",
				vouchertypeid, 0));
		sqldesc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sqldesc.where
				.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sqldesc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sqldesc.orderDesc("voucherno");
		
		SqlSelect sqlasc = new SqlSelect("t_gl_voucher");
		sqlasc.addSelectcolumn("*");
		sqlasc.where.addSubcond(new SqlWheresubcond("voucherno", ">",
				newVoucherno, 1));
		sqlasc.where.addSubcond(new SqlWheresubcond("vouchertypeid", "=",
				vouchertypeid, 0));
		sqlasc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		sqlasc.where
				.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		sqlasc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		sqlasc.orderAsc("voucherno");
		
		String lastcredate=null;
		String nextcredate=null;
		
		DBTableModel descdm = SqlExecHelper.doSelectOne(con, sqldesc);
		if (descdm != null && descdm.getRowCount() > 0) {
			// 制单日期
			lastcredate = descdm.getItemValue(0, "credate");
			// Only the first ten characters of the stored date are kept, the same length as a
			// yyyy-MM-dd date.
			if(lastcredate!=null)
			lastcredate = lastcredate.substring(0, 10);
		}
		
		DBTableModel ascdm = SqlExecHelper.doSelectOne(con, sqlasc);
		if (ascdm != null && ascdm.getRowCount() > 0) {
			// 制单日期
		   nextcredate	= ascdm.getItemValue(0, "credate");
		   if(nextcredate!=null)
		     nextcredate = nextcredate.substring(0, 10);
		}
		
		// The caller's credate is converted as given and is not truncated.
		int credatei = VoucherAdjustUtil.convertDate2IntValue(credate);
		if (lastcredate != null) {
			int lastcredatei = VoucherAdjustUtil
					.convertDate2IntValue(lastcredate);
			// Equal dates pass at both ends. A missing neighbour skips its side, so the first or
			// last voucher of a month is checked on one side only.
			if (lastcredatei > credatei) {
				throw new Exception("凭证制单日期不能倒序,存在凭证号小于"
						+ newVoucherno
						+ "但是日期大于"
						+ credate + "的凭证");
			}
		}
		if (nextcredate != null) {
			int nextcredatei = VoucherAdjustUtil
					.convertDate2IntValue(nextcredate);
			if (credatei > nextcredatei) {
				throw new Exception("凭证日期错误,存在凭证号大于"
						+ newVoucherno
						+ "但是日期小于"
						+ credate + "的凭证");
			}
		}

	}

}
