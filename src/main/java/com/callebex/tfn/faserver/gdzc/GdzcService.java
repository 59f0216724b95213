/*
 * Static helpers for the fixed-asset server, scoped to one account set. They read checkout flags
 * and the earliest unclosed period, and check that a card's entry date or a voucher date falls in
 * the required period. They also decide whether cards and their change records may be deleted, and
 * issue the next asset code for a class. Every method uses the caller's Connection and never
 * commits or closes it, so for-update selects and the counter update last until the caller ends
 * the transaction. Periods are compared by folding year and month into year*100+month with
 * DecimalHelper.
 */
package com.callebex.tfn.faserver.gdzc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class GdzcService {
	static Category logger = Category.getInstance(GdzcService.class);
	//取账套的固定资产结账标志
	public static String getFAInitCheckout(Connection con,String accountsetid) throws Exception{
		// Reads the account-set row for update, so the row stays requested-locked until the caller
		// commits or rolls back; an unknown account set returns an empty string.
		SqlSelect select=new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("facheckout");
		select.where("accountsetid", accountsetid);
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String facheckout="";
		if(dm != null && dm.getRowCount() > 0){
			facheckout=dm.getItemValue(0, "facheckout");
		}
		return facheckout;	
	}
//	取总帐当前期间
	public static String getGLMinCheckoutUsemm(Connection con,String accountsetid) throws Exception{
		// Earliest open period: rows whose checkout is null or 0, sorted by logicmm ascending,
		// first row taken. If no period is open, the result is an empty string, not an error.
		SqlSelect select=new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("nvl(checkout,0)", "0");
		select.orderAsc("logicmm");	
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String logicmm="";
		if(dm != null && dm.getRowCount() > 0){
			logicmm=dm.getItemValue(0, "logicmm");
		}
		return logicmm;
	}
	public static String[] getGLMinCheckoutYM(Connection con,String accountsetid) throws Exception{
		SqlSelect select=new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("nvl(checkout,0)", "0");
		select.orderAsc("logicmm");
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		// Same earliest-open-period query as getGLMinCheckoutUsemm, but callers get either a
		// non-empty year/month pair or an exception when no open period exists.
		if(dm == null || dm.getRowCount() == 0 )
			throw new Exception("没有找到总账期间，请启用总账后，再进行操作！");
		String accyear=dm.getItemValue(0, "accyear");
		String accmonth=dm.getItemValue(0, "accmonth");
		return new String[]{accyear,accmonth};
	}
	/**
	 * 初始卡片录入，录入卡片入账日期期间必须在固定资产启用期间之前
	 */
	public static void onCheckInitStartdate(Connection con,String accountsetid,String faaccyear,String faaccmonth) throws Exception{
		// Start period as one comparable number, e.g. year 2013 and month 5 give 2013*100+5 =
		// 201305.
		String fa1=DecimalHelper.add(DecimalHelper.multi(faaccyear, "100", 0), faaccmonth, 0);
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		// Initial cards are those with no posting period (accyear and accmonth null or 0) and
		// initflag 1; they are selected for update while checked.
		select.where("nvl(accyear,0)","0");
		select.where("nvl(accmonth,0)","0");
		select.where("nvl(initflag,0)","1");
		select.setForupdate(true);
		DBTableModel carddm=SqlExecHelper.doSelect(con, select);
		String startdate="";
		for (int row = 0; row < carddm.getRowCount(); row++) {
		startdate=carddm.getItemValue(row, "startdate");
		select=new SqlSelect("t_sys_period");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// Maps the card's start date to the accounting period whose begindate..enddate range
		// contains it; if none does, saccyear and saccmonth stay empty.
		select.where("begindate", "<=", startdate,2);
		select.where("enddate", ">=", startdate,2);	
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String saccyear="";
		String saccmonth="";
		if(dm != null && dm.getRowCount() > 0){
			saccyear=dm.getItemValue(0, "accyear");
			saccmonth=dm.getItemValue(0, "accmonth");
		}
		String gdzccode=carddm.getItemValue(row, "gdzccode");
		String fa2=DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
		// Each card must fall strictly before the start period: with start 201305, a card period
		// of 201304 passes, while 201305 or later throws and names the card's gdzccode. The loop
		// stops at the first offending card.
		if(DecimalHelper.comparaDecimal(fa1, fa2)<=0) 	
			throw new Exception("固定资产编码为"+gdzccode+"的卡片的入账日期期间("+saccyear+"-"+saccmonth+")大于等于固定资产启用期间(" +faaccyear+"-"
					+faaccmonth+ ")，不能操作，请在初始卡片清单功能中编辑卡片修改入账日期！");
		}
	}
	/**
	 * 校验 正常卡片录入，录入卡片入账日期期间必须与当前卡片期间相同，且当前期间须为最小未结账期间
	 */
	public static void onCheckStartdate(Connection con,String startdate,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select=new SqlSelect("t_sys_period");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// Maps the entry date to its accounting period; when no period contains it, saccyear and
		// saccmonth stay empty.
		select.where("begindate", "<=", startdate,2);
		select.where("enddate", ">=", startdate,2);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String saccyear="";
		String saccmonth="";
		if(dm != null && dm.getRowCount() > 0){
			saccyear=dm.getItemValue(0, "accyear");
			saccmonth=dm.getItemValue(0, "accmonth");
		}
		String fa1=DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
		String fa2=DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);		
		// The entry period must equal the card period exactly, e.g. accyear 2013 and accmonth 5
		// need a start date inside the 2013-05 period.
		if(DecimalHelper.comparaDecimal(fa1, fa2)!=0) 
			throw new Exception("入账日期期间("+saccyear+"-"+saccmonth+")和当期卡片期间(" +accyear+"-"
		+accmonth+")不符，不能操作" );
		
		// Second rule: the card period must also be the earliest unclosed period, found with the
		// same query as getGLMinCheckoutUsemm.
		select=new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("nvl(checkout,0)", "0");
		select.orderAsc("logicmm");
		
		dm=SqlExecHelper.doSelect(con, select);
		String logicmm="";
		if(dm != null && dm.getRowCount() > 0){
			logicmm=dm.getItemValue(0, "logicmm");
		}
		
		// fa1 is compared with logicmm directly, so this passes only when logicmm holds the same
		// year*100+month value, e.g. 201305.
		if(DecimalHelper.comparaDecimal(fa1, logicmm)!=0){
			throw new Exception("当期期间("+accyear+"-"+accmonth+")不是最小未结账期间，不能操作固定资产！");
		}
	}
	public static String getGLCheckout(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select=new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		// Returns the checkout flag of the exact year/month row, selected for update, or an empty
		// string when that period row does not exist.
		select.setForupdate(true);	
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		String checkout="";
		if(dm != null && dm.getRowCount() > 0){
			checkout=dm.getItemValue(0, "checkout");
		}
		return checkout;	
	}
	//取当期之后所有期间的卡片
	public static DBTableModel getNotYMCardDbmodel(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// The filter runs in SQL on the combined expression: accyear 2013 and accmonth 5 select
		// cards above 201305, i.e. from 2013-06 on; the given period itself is excluded.
		select.where("accyear*100+accmonth", ">", DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0),0);
	    return SqlExecHelper.doSelect(con, select);
	}
	public static boolean isCardDelete(Connection con,String cardid) throws Exception{
		// Card flags are checked before the card's change records; the first blocking flag ends
		// the check with false.
		boolean check=onCheckCardDelete(con,cardid);
		if(!check) return check;
		check=onCheckChangedDelete(con,cardid);
		return check;
		
	}
	//取卡片和变动中该期间的记录，判断账务标志是否允许删除
	public static boolean isCardDelete(Connection con,String accountsetid,String accyear,String accmonth) throws Exception{
		   // Period-wide variant: every card and every change record posted in accyear/accmonth
		   // must be free of blocking flags, otherwise the whole period is reported as not
		   // deletable.
		   SqlSelect select=new SqlSelect("t_fa_card");
			select.addSelectcolumn("*");
			select.where("accountsetid",accountsetid);
			select.where("accyear",accyear);
			select.where("accmonth",accmonth);
			select.setForupdate(true);
			DBTableModel dm=SqlExecHelper.doSelect(con, select);
			String depreflag="";
			String deprevoucherflag="";
			String addvoucherflag="";
			boolean check=true;
			// On each card, depreflag, deprevoucherflag and addvoucherflag are tested in turn; any
			// equal to "1" returns false at once.
			for (int row = 0; row < dm.getRowCount(); row++) {	
				depreflag=dm.getItemValue(row, "depreflag");
				deprevoucherflag=dm.getItemValue(row, "deprevoucherflag");
				addvoucherflag=dm.getItemValue(row, "addvoucherflag");
				check=judgeCardDelete(depreflag);
				if(!check) return check;
				check=judgeCardDelete(deprevoucherflag);
				if(!check) return check;
				check=judgeCardDelete(addvoucherflag);
				if(!check) return check;
			}
		select=new SqlSelect("t_fa_changed");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.setForupdate(true);
		dm=SqlExecHelper.doSelect(con, select);	
		String voucherflag="";
		String clearflag="";
		check=true;
		// Change records are tested on voucherflag and clearflag the same way; with no rows in
		// either table the result is true.
		for (int row = 0; row < dm.getRowCount(); row++) {	
			voucherflag=dm.getItemValue(row, "voucherflag");
			check=judgeCardDelete(voucherflag);
	    	if(!check) return check;
			clearflag=dm.getItemValue(row, "clearflag");
			check=judgeCardDelete(clearflag);
			if(!check) return check;
	    }
		return true;	
	}
	private static boolean onCheckCardDelete(Connection con,String cardid) throws Exception{
		SqlSelect select=new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid",cardid);
		select.setForupdate(true);
		
		DBTableModel  dm=SqlExecHelper.doSelect(con, select);
    
		// A card id with no row counts as deletable rather than as an error.
		if(dm==null || dm.getRowCount()==0) return true;	
		String addvoucherflag=dm.getItemValue(0, "addvoucherflag");
		String depreflag=dm.getItemValue(0, "depreflag");
		String deprevoucherflag=dm.getItemValue(0, "deprevoucherflag");
		
		boolean check=judgeCardDelete(addvoucherflag);
		if(!check) return check;
		check=judgeCardDelete(depreflag);
		if(!check) return check;
		check=judgeCardDelete(deprevoucherflag);
		if(!check) return check;
		return true;
		
	}
	private static boolean onCheckChangedDelete(Connection con,String cardid) throws Exception{
		SqlSelect select=new SqlSelect("t_fa_changed");
		select.addSelectcolumn("*");
		select.where("cardid",cardid);
		select.setForupdate(true);
		DBTableModel  dm=SqlExecHelper.doSelect(con, select);
	
		// Every change record of the card is scanned; one blocking flag on any row refuses
		// deletion.
		if(dm==null || dm.getRowCount()==0) return true;
		for (int row = 0; row < dm.getRowCount(); row++) {
			String voucherflag=dm.getItemValue(row, "voucherflag");
			boolean check=judgeCardDelete(voucherflag);
			if(!check) return check;
			String clearflag=dm.getItemValue(row, "clearflag");
			check=judgeCardDelete(clearflag);
			if(!check) return check;
		}
		return true;
	}
	
	public static boolean judgeCardDelete(String voucherflag) throws Exception{
		// Only the exact string "1" blocks; empty, "0" or any other value allows deletion. The
		// flag must be non-null, since equals is called on it.
		if(voucherflag.equals("1")) return false;
		return true;
	}
	public static String onResetCode(Connection con,String classid) throws Exception{
		SqlSelect select=new SqlSelect("t_fa_class");
		select.addSelectcolumn("*");
		select.where("classid", classid);
		// The class row is read for update, so its currcode stays requested-locked until the
		// caller commits; the class row must exist, since row 0 is read directly.
		select.setForupdate(true);
		DBTableModel classdm=SqlExecHelper.doSelect(con, select);
		String coderule=classdm.getItemValue(0, "coderule");
		String currcode=classdm.getItemValue(0, "currcode");
		if(currcode==null || currcode.length()==0) currcode="0";
		// Next counter is the stored currcode plus 1, with null or empty treated as 0, so a fresh
		// class issues 1 first.
		currcode=DecimalHelper.add(currcode, "1", 0);
		// Pads to the width of the "*" run and keeps the text around it. Rule "AB***2013" with
		// counter 7 gives "AB0082013". A number wider than that is kept whole, and a rule without "*"
		// returns the bare number.
		int idx=coderule.indexOf("*");
		if(idx>=0){
			String prefix=coderule.substring(0, idx);
			int end=idx;
			while(end<coderule.length() && coderule.charAt(end)=='*') end++;
			int len=end-idx;
			int currlen=currcode.length();
			for (int i = 0; i < len-currlen; i++) {
				currcode="0"+currcode;
			}
		    currcode=prefix+currcode+coderule.substring(end);	
		}		
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_fa_class");
		// Persists the counter advance through columnaddvalue on currcode with 1; only the counter
		// is stored, not the formatted code returned to the caller.
		update.columnaddvalue("currcode", "1", 0);
		update.where("classid", classid);
		SqlapiFactory.getDefault().execUpdate(con, update);	
		return currcode;
	}
	/**
	 * 凭证日期与期间是否相符
	 */
	public static void onCheckVoucherdate(Connection con,String voucherdate,String accountsetid,String accyear,String accmonth) throws Exception {
		// Needs a period row that both matches accyear/accmonth and has begindate <= voucherdate
		// <= enddate; a date in a neighbouring period, or a missing period row, throws.
		SqlSelect select=new SqlSelect("t_sys_period");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("begindate","<=",voucherdate, 2);
		select.where("enddate",">=",voucherdate, 2);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm==null || dm.getRowCount()==0)
			throw new Exception("凭证日期："+voucherdate+"不在期间："+accyear+"-"+accmonth+"范围内");
		
	}
	
}
