/*
 * Static query helpers that read balances, period boundaries, detail rows and voucher serial
 * numbers for the bank reconciliation statement, all on the caller's connection. A busitype of "1"
 * selects the t_cm_journal table and "2" selects t_cm_stats. Initial-setup mode pairs
 * getBeginBalance with getBeginSummodel. Date mode calls getBeginYMD, then getBegindate, then
 * getEndBalance and getEndsummodel, because each step needs the period or date found by the one
 * before it.
 */
package com.callebex.tfn.cmserver.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class AdjustService {
	//获取期末日志余额
	public static String getBeginBalance(Connection con,String cashaccid,
			String busitype,String accountsetid) throws Exception {
		// Stays "0.00" when no initial-flag balance row exists, so callers always receive a number
		// string.
		String beginbalance = "0.00";
		SqlSelect select = new SqlSelect("t_cm_balance");
		select.addSelectcolumn("endbalance");
		select.addSelectcolumn("fmendbalance");
		select.where("accountsetid", accountsetid);
		// nvl maps a null initflag to 0, so only rows explicitly marked 1 (the initial-setup
		// balance) match.
		select.where("nvl(initflag,0)","1");
		select.where("cashaccid", cashaccid);
		select.where("acctype", busitype);
		select.setForupdate(true);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		if(dm != null && dm.getRowCount()>0){
			// Only the fm-prefixed end balance is returned; the plain endbalance column is
			// selected but not read here.
			beginbalance = dm.getItemValue(0, "fmendbalance");
		}
		
		return beginbalance;
	}
	
	//获取期初明细数据
	public static DBTableModel getBeginSummodel(Connection con,
			String cashaccid,String busitype,String accountsetid)throws Exception{
		
		DBTableModel sumdm =null;
		SqlSelect select = null;
		// Only "1" and "2" are handled, and these are the only values the callers in this package
		// pass. The journal branch also fetches voucherid so serial numbers can be looked up
		// later, and it keeps only journaltype "2".
		if(busitype.equals("1")){
			select = new SqlSelect("t_cm_journal");
			select.addSelectcolumn("voucherid");
			select.where("journaltype", "2");
		}else if(busitype.equals("2")){
			select = new SqlSelect("t_cm_stats");
		}
		
		// The aliases debit and credit are the names AdjustableProc reads, so both tables yield
		// rows of the same shape.
		select.addSelectcolumn("fmdebit\tdebit");
		select.addSelectcolumn("fmcredit credit");
		select.addSelectcolumn("busidate");
		select.addSelectcolumn("settleno");
		select.addSelectcolumn("summary");
		
		select.where("accountsetid", accountsetid);
		select.where("cashaccid", cashaccid);
		//期初合计
		select.where("nvl(initflag,0)","1");
		
		// Ascending busidate gives the row order shown on the statement.
		select.orderAsc("busidate");
		
		sumdm = SqlExecHelper.doSelect(con, select);
		
		return sumdm;
	}
	
	//获取初始结账时间的自然期间
	public static String[] getBeginYMD(Connection con,String enddate,String accountsetid)throws Exception{
		
		SqlSelect select = new SqlSelect("t_cm_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// Takes the earliest period not yet checked out (checkout null or 0); doSelectOne keeps a
		// single row.
		select.where("nvl(checkout,0)","0");
		select.orderAsc("logicmm");
		select.setForupdate(true);
		
		DBTableModel dm = SqlExecHelper.doSelectOne(con, select);
		if(dm == null || dm.getRowCount() == 0){
			throw new Exception("没有找到出纳结账期间,检查期初结账是否被回退！");
		}
		
		String maccyear = dm.getItemValue(0, "accyear");
		String maccmonth = dm.getItemValue(0, "accmonth");
		
		select = new SqlSelect("t_sys_period");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// Finds the accounting period whose begindate-to-enddate range contains enddate.
		select.where("begindate", "<=", enddate,2);
		select.where("enddate", ">=", enddate,2);
		
		dm = SqlExecHelper.doSelect(con, select);
		
		
		if(dm != null && dm.getRowCount()>0){
			
			String eaccyear = dm.getItemValue(0, "accyear");
			String eaccmonth = dm.getItemValue(0, "accmonth");
			
			// Both periods become comparable numbers as year*100+month; for example, accyear 7
			// with accmonth 3 gives 703, and accyear 7 with accmonth 11 gives 711.
			String logicmm1 = DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), eaccmonth, 0);
			String logicmm2 = DecimalHelper.add(DecimalHelper.multi(maccyear, "100", 0), maccmonth, 0);
			
			// If enddate falls in a period earlier than the first open one (703 < 711), that
			// earlier period is used. Otherwise the open period is kept, including when no period
			// covers enddate.
			if(DecimalHelper.comparaDecimal(logicmm1, logicmm2)<0){
				maccyear = eaccyear;
				maccmonth = eaccmonth;
			}
		}
		
		return new String[]{maccyear,maccmonth};
	}
	
	/**
	 * Returns the begindate of the given year and month, and throws when the period is missing,
	 * because getEndBalance needs it as its lower date bound.
	 */
	public static String getBegindate(Connection con,String accountsetid,String accyeaer,String accmonth)throws Exception{
		SqlSelect select = new SqlSelect("t_sys_period");
		select.addSelectcolumn("begindate");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyeaer);
		select.where("accmonth", accmonth);
		
		select.setForupdate(true);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm == null || dm.getRowCount() ==0){
			throw new Exception("没有找到期间开始日期");
		}
		
		return dm.getItemValue(0, "begindate");
	}
	
	//获取期末余额
	public static String getEndBalance(Connection con,String cashaccid,
			String busitype,String accyear,String accmonth,
			String begindate,String enddate,String accstandard,
			String accountsetid) throws Exception {
		
		// Starts from the fm begin balance of the regular (non-initial) balance row for the
		// period, or "0.00" when there is none.
		String beginbalance = "0.00";
		SqlSelect select = new SqlSelect("t_cm_balance");
		select.addSelectcolumn("beginbalance");
		select.addSelectcolumn("fmbeginbalance");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("nvl(initflag,0)","0");
		select.where("cashaccid", cashaccid);
		select.where("acctype", busitype);
		select.setForupdate(true);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		if(dm != null && dm.getRowCount()>0){
			beginbalance = dm.getItemValue(0, "fmbeginbalance");
		}
		
		// Chooses which detail table to sum; as elsewhere, busitype must be "1" or "2".
		if(busitype.equals("1")){
			select = new SqlSelect("t_cm_journal");
		}else if(busitype.equals("2")){
			select = new SqlSelect("t_cm_stats");
		}
		
		// Net movement is debit minus credit, with nulls counted as 0, over busidate from the
		// period start through enddate.
		select.addSelectcolumn("sum(nvl(fmdebit,0)-nvl(fmcredit,0)) "+"sumvalue");
		select.where("cashaccid", cashaccid);
		select.where("busidate",">=", begindate,2);
     	select.where("busidate","<=", enddate,2);
		
		dm = SqlExecHelper.doSelect(con, select);
		String sum = "";
		
		if(dm != null && dm.getRowCount()>0){
			sum = dm.getItemValue(0, "sumvalue");
			
			// For the bank statement under accstandard "2" the sign is flipped, matching the
			// debit/credit swap AdjustableProc applies for that standard.
			if(busitype.equals("2") && accstandard.equals("2")){
				sum = DecimalHelper.sub("0", sum, 2);
			}
		}
		
		// Example: a begin balance of 100.00 plus debits of 50 minus credits of 20 gives 130.00;
		// in the flipped case the result is 70.00.
		beginbalance = DecimalHelper.add(beginbalance, sum, 2);
		
		return beginbalance;
	}
	
	//获取未审核期末明细
	public static DBTableModel getEndsummodel(Connection con,
			String cashaccid,String enddate,String busitype,
			String accountsetid,String accyear,String accmonth)throws Exception{
		
		DBTableModel sumdm =null;
		SqlSelect select = null;
		if(busitype.equals("1")){
			select = new SqlSelect("t_cm_journal");
			select.addSelectcolumn("voucherid");
			select.where("journaltype", "2");
		}else if(busitype.equals("2")){
			select = new SqlSelect("t_cm_stats");
		}
		
		select.addSelectcolumn("fmdebit\tdebit");
		select.addSelectcolumn("fmcredit credit");
		select.addSelectcolumn("busidate");
		select.addSelectcolumn("settleno");
		select.addSelectcolumn("summary");
		
		select.where("accountsetid", accountsetid);
		select.where("cashaccid", cashaccid);
		// Lists only rows not yet verified (verififlag null or 0) up to enddate. There is no lower
		// date bound, so older unmatched items still appear.
		select.where("nvl(verififlag,0)","0");
		select.where("busidate", "<=", enddate,2);
		select.orderAsc("busidate");
		
		sumdm = SqlExecHelper.doSelect(con, select);
		
		return sumdm;
	}
	
	//获取凭证流水号
	public static String getSerialnum(Connection con,String voucherid)throws Exception{
		String serialnum = "";
		// A null or empty voucherid returns "" without running a query.
		if(voucherid ==  null || voucherid.length() == 0){
			return serialnum;
		}
		
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("serialnum");
		select.where("voucherid", voucherid);
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		
		if(dm != null && dm.getRowCount()>0){
			// The result stays "" when no voucher row matches.
			serialnum = dm.getItemValue(0, "serialnum");
		}
		
		return serialnum;
	}
}
