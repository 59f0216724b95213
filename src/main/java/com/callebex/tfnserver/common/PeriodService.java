package com.callebex.tfnserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/**
 * The accounting periods (t_sys_period) and their closing (t_sys_period_checkout: one row a period from the
 * closing of the opening data on, checkout 1 when the period is closed, logicmm = accyear*100+accmonth).
 */
public class PeriodService {
	static DBTableModel checkoutRow(Connection con, String accountsetid, String where, String order, String accyear,
			String accmonth) throws Exception {
		String logicmm = String.valueOf(Integer.parseInt(accyear) * 100 + Integer.parseInt(accmonth));
		return TfnDbprocess.select(con, "select accyear, accmonth, checkout from t_sys_period_checkout where accountsetid = ?"
				+ " and logicmm " + where + " ? order by logicmm " + order, accountsetid, logicmm);
	}

	/** Whether the period is closed. */
	public static boolean onCheckOut(Connection con, String accyear, String accmonth, String accountsetid)
			throws Exception {
		DBTableModel dm = checkoutRow(con, accountsetid, "=", "", accyear, accmonth);
		return dm.getRowCount() > 0 && dm.getItemValue(0, "checkout").equals("1");
	}

	/** Whether the period before is closed; true for the first period. */
	public static boolean onLastCheckOut(Connection con, String accyear, String accmonth, String accountsetid)
			throws Exception {
		DBTableModel dm = checkoutRow(con, accountsetid, "<", "desc", accyear, accmonth);
		return dm.getRowCount() == 0 || dm.getItemValue(0, "checkout").equals("1");
	}

	/** Whether the period after is closed; false when there is none. */
	public static boolean onNextCheckout(Connection con, String accyear, String accmonth, String accountsetid)
			throws Exception {
		DBTableModel dm = checkoutRow(con, accountsetid, ">", "", accyear, accmonth);
		return dm.getRowCount() > 0 && dm.getItemValue(0, "checkout").equals("1");
	}

	/** Whether the account set has the period (t_sys_period). */
	public static boolean isNextExists(Connection con, String accountsetid, String accyear, String accmonth)
			throws Exception {
		return TfnDbprocess.select(con, "select accyear from t_sys_period where accountsetid = ? and accyear = ? and accmonth = ?",
				accountsetid, accyear, accmonth).getRowCount() > 0;
	}

	/** The last day of the period, yyyy-MM-dd, "" when the account set has no such period. */
	public static String getEndDate(Connection con, String accountsetid, String accyear, String accmonth) {
		try {
			DBTableModel dm = TfnDbprocess.select(con, "select to_char(enddate,'yyyy-mm-dd') enddate from t_sys_period"
					+ " where accountsetid = ? and accyear = ? and accmonth = ?", accountsetid, accyear, accmonth);
			return dm.getRowCount() == 0 ? "" : dm.getItemValue(0, "enddate");
		} catch (Exception e) {
			// The report functions call it without a throws clause: a failed select is a failed calculation.
			throw new RuntimeException(e);
		}
	}

	/** The first period not closed (accyear, accmonth, checkout), no row before the opening data is closed. */
	public static DBTableModel getMixuncheckout(Connection con, String accountsetid) throws Exception {
		return TfnDbprocess.select(con, "select accyear, accmonth, checkout from t_sys_period_checkout"
				+ " where accountsetid = ? and nvl(checkout,0) = 0 order by logicmm", accountsetid);
	}
}
