/*
 * Resolves a business date to its accounting period in t_sys_period and checks whether a period is
 * closed in t_busi_period_checkout. A period matches when begindate <= busidate <= enddate within
 * the account set. getAccYearMonth returns that period's year and month, and getLogiCmm returns
 * its logicmm, which checkLogicmm then takes to reject business in a checked-out period.
 * getInitAccYearMonth performs the same match but keeps only periods that begin before the
 * business start period configured in system parameters.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class LogicmmHelper {
	Category logger = Category.getInstance(LogicmmHelper.class);

	/**
	 * Returns null rather than throwing when no period covers busidate; if periods overlap, only
	 * the first row is used.
	 */
	public static TAccyearmonthInfo getAccYearMonth(Connection con,String busidate,String accountsetid)throws Exception {
		
		SqlSelect sc = new SqlSelect("t_sys_period");
		TAccyearmonthInfo info = new TAccyearmonthInfo();
		
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("begindate", "<=", busidate, 2));
		sc.where.addSubcond(new SqlWheresubcond("enddate", ">=", busidate, 2));
		
		DBTableModel perdm = null;
		perdm = SqlExecHelper.doSelect(con, sc);	
		
		String accyear = "";
		String accmonth = "";
		
		if(perdm != null && perdm.getRowCount() > 0){
			accyear = perdm.getItemValue(0,"accyear");
			accmonth =  perdm.getItemValue(0,"accmonth");
			info.setAccyear(accyear);
			info.setAccmonth(accmonth);
			return info;
		}else{
			return null;
		}		
	}
	
	/**
	 * Uses the same date-to-period match as getAccYearMonth, but throws when no period covers
	 * busidate instead of returning null.
	 */
	public static String  getLogiCmm(Connection con,String busidate,String accountsetid) throws Exception{
		
		SqlSelect sc = new SqlSelect("t_sys_period");
		sc.addSelectcolumn("*");
		
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("begindate", "<=", busidate, 2));
		sc.where.addSubcond(new SqlWheresubcond("enddate", ">=", busidate, 2));
		
		DBTableModel perdm = null;
		perdm = SqlExecHelper.doSelect(con, sc);
		
		String logicmm = "";
		
		if(perdm != null && perdm.getRowCount() > 0){
			logicmm = perdm.getItemValue(0,"logicmm");
			return logicmm;
		}else{
			throw new Exception("没有找到业务日期" + busidate + "对应的会计期间" );
		}
	}
	
	/**
	 * Returns normally when the period has no checkout row or its checkout flag is anything but
	 * "1", and throws with the year and month when the flag is "1". On a found row, checkout must
	 * be non-null.
	 */
	public static void  checkLogicmm(Connection con,String logicmm,String accountsetid)throws Exception{
		
		SqlSelect sc = new SqlSelect("t_busi_period_checkout");
		sc.addSelectcolumn("*");
		
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("logicmm", "=", logicmm, 0));
		
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con, sc);
		
		if(dm == null || dm.getRowCount() ==0){
			return;
		} else {
			String checkout = dm.getItemValue(0, "checkout");
			String accyear = dm.getItemValue(0, "accyear");
			String accmonth = dm.getItemValue(0, "accmonth");
			if(checkout.equals("1")){
				throw new Exception(accyear + "年" + accmonth +"月已结账，不能发生业务");
			} else {
				return;
			}
		}
	}
	
	/**
	 * Finds the period covering busidate only if that period begins before the start period named
	 * by parameters BUSI.01 (year) and BUSI.02 (month). A busidate in the period just before the
	 * start period matches; a busidate inside the start period or later returns null.
	 */
	public static TAccyearmonthInfo getInitAccYearMonth(Connection con,String busidate,String accountsetid)throws Exception {
		
		String accyear = SysparamHelper.getParamValue(con,"BUSI.01",accountsetid);
		String accmonth = SysparamHelper.getParamValue(con,"BUSI.02",accountsetid);
		// Empty values mean the start period is not configured. The values must be non-null, since
		// length() is called on them.
		if (accyear.length() == 0 || accmonth.length() == 0){
			throw new Exception("业务启用期间没有设置");
		}

		SqlSelect se = new SqlSelect();
		se.addSelectcolumn("*");
		se.table("t_sys_period");
		se.where("accountsetid", accountsetid);
		se.where("accyear", accyear);
		se.where("accmonth", accmonth);
		
		DBTableModel daydm = SqlExecHelper.doSelect(con, se);
		if (daydm == null || daydm.getRowCount() == 0){
			throw new Exception("参数 业务启用期间 设置不正确，无法找到其对应的会计期间");
		}
		// The start period's begindate becomes the upper bound for the period search below.
		String firstday = daydm.getItemValue(0, "begindate");
		
		SqlSelect sc = new SqlSelect("t_sys_period");
		TAccyearmonthInfo info = new TAccyearmonthInfo();
		
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("begindate", "<=", busidate, 2));
		sc.where.addSubcond(new SqlWheresubcond("enddate", ">=", busidate, 2));
		// The strict < leaves out the start period itself, so only periods earlier than it can
		// match.
		sc.where.addSubcond(new SqlWheresubcond("begindate", "<", firstday, 2));
		
		DBTableModel perdm = null;
		perdm = SqlExecHelper.doSelect(con, sc);	
		
		if(perdm != null && perdm.getRowCount() > 0){
			accyear = perdm.getItemValue(0,"accyear");
			accmonth =  perdm.getItemValue(0,"accmonth");
			info.setAccyear(accyear);
			info.setAccmonth(accmonth);
			return info;
		}else{
			return null;
		}		
	}
}
