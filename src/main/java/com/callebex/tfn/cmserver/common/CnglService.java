/*
 * Reads checkout flags, journal or statement rows, period bounds and a cash account's standard for
 * the cashier import classes. Each one builds a single SqlSelect, flags it for update and runs it
 * through SqlExecHelper on the caller's connection, so the caller owns the transaction. The three
 * checkout readers return an empty string when no row matches, and callers that compare with "1"
 * then treat the period as open. The two period finders throw instead.
 */
package com.callebex.tfn.cmserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;

public class CnglService {

	/**
	 * Takes the general-ledger checkout flag for one account set and period from the first
	 * matching row, or "" when none matches.
	 */
	public static String getGLCheckout(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		String checkout = "";
		if (dm !=null && dm.getRowCount()>0){
			checkout = dm.getItemValue(0, "checkout");
		}
		return checkout;
	}

	/**
	 * This is the account-set-wide flag in column cmcheckout, not a per-period one. An account set
	 * with no row gives "".
	 */
	public static String getCnglCheckout(Connection con ,String accountsetid) throws Exception{
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm ==null || dm.getRowCount()==0){
			return "";
		} else {
			return dm.getItemValue(0, "cmcheckout");
		}
	}

	/**
	 * Per-period cashier checkout flag. The importers reject a row when the period of its business
	 * date yields "1".
	 */
	public static String getCnglCheckout(Connection con ,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_cm_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm ==null || dm.getRowCount()==0){
			return "";
		} else {
			return dm.getItemValue(0, "checkout");
		}
	}

	/**
	 * Returns the model as it comes back, possibly empty. What no rows means is left to the
	 * caller.
	 */
	public static DBTableModel getJournalDbmodel(Connection con ,String journalid) throws Exception{
		SqlSelect select = new SqlSelect("t_cm_journal");
		select.addSelectcolumn("*");
		select.where("journalid",journalid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con,select);
	}

	/**
	 * The argument is matched against statsid.
	 */
	public static DBTableModel getStatsDbmodel(Connection con ,String journalid) throws Exception{
		SqlSelect select = new SqlSelect("t_cm_stats");
		select.addSelectcolumn("*");
		select.where("statsid",journalid);
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con,select);
	}

	/**
	 * Returns the earlier of the requested period and the first cashier period still open. For
	 * example, a request for 2024-03 with 2024-05 open gives 2024-03, and a request for 2024-07
	 * gives 2024-05.
	 */
	public static TAccyearmonthInfo getMinCnglPeriod(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_cm_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		// nvl makes a null checkout count as open, so rows whose checkout is null or 0 both match.
		select.where("nvl(checkout,0)","0");
		select.orderAsc("logicmm");
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelectOne(con, select);
		if (dm == null || dm.getRowCount()==0){
			throw new Exception("没有找到出纳结账期间,检查期初结账是否被回退！");
		}
		String maccyear = dm.getItemValue(0,"accyear");
		String maccmonth = dm.getItemValue(0,"accmonth");
		// Periods are compared as year*100+month at scale 0. For example, 2024 and 3 give 202403,
		// so 202312 sorts before 202401 across the year boundary.
		String logicmm1 = DecimalHelper.add( DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
		String logicmm2 = DecimalHelper.add( DecimalHelper.multi(maccyear, "100", 0), maccmonth, 0);
		if (DecimalHelper.comparaDecimal(logicmm1, logicmm2) <0){
			maccyear = accyear;
			maccmonth = accmonth;
		}
		return new TAccyearmonthInfo(maccyear,maccmonth);
	}
	

	/**
	 * Same rule as getMinCnglPeriod but over the general-ledger checkout table, so it throws when
	 * no ledger period is open.
	 */
	public static TAccyearmonthInfo getMinGLPeriod(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select = new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("nvl(checkout,0)","0");
		select.orderAsc("logicmm");
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelectOne(con, select);
		if (dm == null || dm.getRowCount()==0){
			throw new Exception("没有找到总账结账期间,检查总账期初是否结账！");
		}
		String maccyear = dm.getItemValue(0,"accyear");
		String maccmonth = dm.getItemValue(0,"accmonth");
		String logicmm1 = DecimalHelper.add( DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
		String logicmm2 = DecimalHelper.add( DecimalHelper.multi(maccyear, "100", 0), maccmonth, 0);
		if (DecimalHelper.comparaDecimal(logicmm1, logicmm2) <0){
			maccyear = accyear;
			maccmonth = accmonth;
		}
		return new TAccyearmonthInfo(maccyear,maccmonth);
	}

	public static String getAccstandard(Connection con,String cashaccid) throws Exception{
		SqlSelect select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("standard");
		select.where("cashaccid",cashaccid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// With no matching cash account the standard falls back to "2" instead of failing.
		if (dm == null || dm.getRowCount()==0){
			return "2";
		} else {
			return dm.getItemValue(0, "standard");
		}
	}
}
