/*
 * Computes general-ledger figures for one account set from SQL built with the sqlapi query
 * builders: a profit-and-loss total from voucher entries, profit-and-loss amounts for a month
 * range or year to date, and opening and closing balances of one account. The balance path starts
 * at GetBegin or GetEnd, which find a reference period through Getuaccmonth. They then either read
 * the balance stored for the requested month, or take the stored opening balance of the reference
 * period and add the debit and credit movements up to that month. Signs follow the account's
 * normal direction from GetAccountdir. Every query runs on the caller's Connection, and only
 * Getprofit rolls it back, on a failed select.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.PeriodService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class AccountBalanceHelper {
	
	/**
	 * Used only in Getprofit's error path, to log the exception before null is returned.
	 */
	static Category logger = Category.getInstance(AccountBalanceHelper.class);
	
	public static String Getendbalance(Connection con,String saccyear,String saccmonth,String eaccyear,String eaccmonth,String accountcode,String sdate,String edate,String fmid,String unrec,String companyid,String deptid,String goodsid,String employeeid,String projectid,String accountsetid) {
		
		return "";
	}

	public static String Getprofit(Connection con,String saccyear,String saccmonth,String eaccyear,String eaccmonth, String sdate,String edate,String fmid,String unrec,String accountsetid) throws Exception {
		// Joins voucher entries to account types and returns net credit minus debit, in base
		// currency as sumcost and in foreign currency as sumfmcost. nvl turns missing amounts into
		// 0 before summing.
		SqlJoinSelect sc = new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_voucherentry_v a"));
		sc.addTable(new SqlTable("t_gl_accounttype b"));
		sc.addSelectcolumn("(sum(nvl(a.credit,0))-sum(nvl(a.debit,0))) sumcost");
		sc.addSelectcolumn("(sum(nvl(a.fmcredit,0))-sum(nvl(a.fmdebit,0))) sumfmcost");
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accounttypeid"),new SqlWherecolumn("b.accounttypeid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		// Entries whose account type has typeflag 606 are left out of the total, and only entries
		// with profitflag 1 count, with a null flag treated as 0.
		sc.where.addSubcond(new SqlWheresubcond("b.typeflag", "<>", "606", 0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(a.profitflag,0)", "=", "1", 0));
		// The period filter is applied only when all four of start year, start month, end year and
		// end month are non-empty. Each bound is built as year*100+month, so 2024 and 3 give
		// 202403 and the range compares as one number.
		if (saccyear != null && !saccyear.equals("") && eaccyear != null && !eaccyear.equals("") && saccmonth != null && !saccmonth.equals("") && eaccmonth != null && !eaccmonth.equals("")) {
			sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0), 0));
			sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), eaccmonth, 0), 0));
		}
		// The date filter also needs both ends. The placeholder "00-00-00" counts as no date, just
		// like null or an empty string.
		if (sdate != null && !sdate.equals("") && !sdate.equals("00-00-00") && edate != null && !edate.equals("") && !edate.equals("00-00-00")) {
			sc.where.addSubcond(new SqlWheresubcond("a.credate", ">=", sdate, 2));
			sc.where.addSubcond(new SqlWheresubcond("a.credate", "<=", edate, 2));
		}
		// comid is the account set's own currency as given by ForeignMoneyService. Filtering by
		// fmid happens only for a different currency, so asking for the home currency sums entries
		// in every currency.
		String comid = ForeignMoneyService.getComFmid(con, accountsetid); 
		if (fmid != null && !fmid.equals("") && !comid.equals(fmid)) {
			sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
		}
		// Unless unrec is "1", only entries with ispost 1 are summed, with a null ispost treated
		// as 0.
		if (!unrec.equals("1")) {
			sc.where.addSubcond(new SqlWheresubcond("nvl(a.ispost,0)", "=", "1", 0));
		}
		// The NOT EXISTS subquery looks in the same view for rows with the outer entry's voucherid
		// and a yprofitflag of 1. Vouchers that have such a row drop out of the sum.
		SqlWhereExistsub sub = new SqlWhereExistsub();
		SqlSelect subselect = new SqlSelect("t_gl_voucherentry_v c");
		subselect.column("1");
		subselect.where.addSubcond(new SqlWheresubcond("a.voucherid", "=","c.voucherid", 9));
		subselect.where.addSubcond(new SqlWheresubcond("nvl(c.yprofitflag,0)", "=", "1", 0));
		sub.setNot(true);
		sub.setSubSelect(subselect);
		sc.where.addExistsub(sub);
		
		DBTableModel sumdm = null;
		try {
			sumdm = SqlExecHelper.doSelect(con, sc);
		} catch (Exception e) {
			// On a failed select the caller's connection is rolled back and null is returned
			// instead of an exception, so callers must check for null.
			con.rollback();
			logger.error(e);
			return null;
		}
		
		String sumcost = sumdm.getItemValue(0, "sumcost");
		String fmsumcost = sumdm.getItemValue(0, "sumfmcost");
		// The home currency takes the base-currency total, and any other currency takes the
		// foreign-currency total from the same row.
		if(fmid.equals(comid)){
			return sumcost;
		}else{
			return fmsumcost;			
		}
		
	}
	/**
	 * 查询某个科目在某年指定月份区间内的损益发生额
	 * @param accyear ：年
	 * @param accmontStart：开始的月
	 * @param accmonthend：结束的月
	 * @param fmid：外币
	 * @param incunrec：是否包含未入账
	 * @param accountsetid：账套ID
	 */
	public static String GetAccMonthAmount(Connection con,String accyear,String accmontStart,String accmonthend,String fmid,
			boolean incunrec,String accountsetid,ParamCommand acctParam,String accountcode) throws Exception{
		// zhfmid is the account set's own currency. It decides whether the foreign-currency
		// columns with an fmid filter are used, or the base-currency columns across all
		// currencies.
		String zhfmid = ForeignMoneyService.getComFmid(con, accountsetid);
		DBTableModel sumdm = null;
		SqlJoinSelect sc = new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		// Without unrecorded amounts, only the posted profitloss column is summed. Its
		// foreign-currency form also gets the fmid filter so that amounts in different currencies
		// are not mixed.
		if (!incunrec && fmid != null) {
			if (!("".equals(fmid))&&!(fmid.equals(zhfmid))) {
				sc.addSelectcolumn("sum(a.FMPROFITLOSS) accmonthaccount");
				sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
			} else {
				sc.addSelectcolumn("sum(a.profitloss) accmonthaccount");
			}
		}
		// With unrecorded amounts, the ur column is added to the posted one row by row, and nvl
		// keeps a null on either side from voiding the row.
		if (incunrec && fmid != null) {
			if (!("".equals(fmid))&&!(fmid.equals(zhfmid))) {
				sc.addSelectcolumn("sum(nvl(a.FMPROFITLOSS,0)+nvl(a.URFMPROFITLOSS,0)) accmonthaccount");
				sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
			} else {
				sc.addSelectcolumn("sum(nvl(a.PROFITLOSS,0)+nvl(a.urprofitloss,0)) accmonthaccount");
			}
		}
		// The join on both accountsetid and accountid ties each balance row to its account, so the
		// code filter on b applies to the balance rows.
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", ">=", accmontStart, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", "<=", accmonthend, 0));		
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));		
		// Because this is a like condition, the caller can pass a pattern, for example a code
		// prefix followed by %, to sum a parent account together with its children.
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode, 0));
		sumdm = SqlExecHelper.doSelect(con, sc);
		// An empty aggregate comes back empty or null and is reported as "0".
		String result = sumdm.getItemValue(0,"accmonthaccount");
		if (result == null || "".equals(result)) {
			result = "0";
		}
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so "12.345" becomes "12.35" and "0" becomes
		// "0.00".
		return new BigDecimal(result).setScale(2, 4)+"";		
	}
	/**
	 * 截止到某月的本年累计损益发生额
	 * @param accyear ：年
	 * @param accmontStart：开始的月
	 * @param accmonthend：结束的月
	 * @param fmid：外币
	 * @param incunrec：是否包含未入账
	 * @param accountsetid：账套ID
	 */
	public static String GetAccYearAmount(Connection con,String accyear,String accmontStart,String accmonthend,String fmid,
			boolean incunrec,String accountsetid,ParamCommand acctParam,String accountcode) throws Exception{
		// Built like GetAccMonthAmount, but it reads the ytd columns of each balance row, where
		// that method reads the month columns.
		String zhfmid=ForeignMoneyService.getComFmid(con,accountsetid);
		DBTableModel sumdm=null;
		SqlJoinSelect sc=new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		// The choice between the foreign-currency and base-currency columns and the fmid filter
		// follow the same rules as in GetAccMonthAmount.
		if(!incunrec&&fmid!=null){
			if(!("".equals(fmid))&&!(fmid.equals(zhfmid))){
				sc.addSelectcolumn("sum(a. ytdFMPROFITLOSS) accyearaccount");
				sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
			}else{
				sc.addSelectcolumn("sum(a. ytdprofitloss) accyearaccount");
			}
		}
		if(incunrec&&fmid!=null){
			if(!("".equals(fmid))&&!(fmid.equals(zhfmid))){
				sc.addSelectcolumn("sum(nvl(a. ytdFMPROFITLOSS,0)+nvl(a. ytdURFMPROFITLOSS,0)) accyearaccount");
				sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
			}else{
				sc.addSelectcolumn("sum(nvl(a. ytdPROFITLOSS,0)+nvl(a. ytdurprofitloss,0)) accyearaccount");
			}
		}
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", ">=", accmontStart, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", "<=", accmonthend, 0));		
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));		
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode, 0));
		sumdm=SqlExecHelper.doSelect(con, sc);
		// A missing sum falls back to "0" and is then rounded half-up to two decimals.
		String result=sumdm.getItemValue(0,"accyearaccount");
		if(result==null||"".equals(result)){
			result="0";
		}
		return new BigDecimal(result).setScale(2, 4)+"";		
	}
	public static String GetBegin(Connection con,String accyear,String accmonth,String fmid,boolean incunrec,String accountsetid,ParamCommand acctParam,String accountcode) 
	throws Exception{
		// uaccyear and uaccmonth come from Getuaccmonth and form the reference period. The balance
		// stored for that period is the latest one this method relies on without adding movements.
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		// Both periods become year*100+month keys, for example 2024 and 5 become 202405.
		uaccmonth=DecimalHelper.add(DecimalHelper.multi(uaccyear, "100", 0),uaccmonth, 0);
		String accmonthforquery=DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth, 0);
		String zhfmid=ForeignMoneyService.getComFmid(con,accountsetid);
		String result="0";
		// compareTo is a string comparison, so it orders correctly while both keys have the same
		// number of digits, for example 202403 before 202405. A requested month at or before the
		// reference period reads its stored opening balance directly.
		if(accmonthforquery.compareTo(uaccmonth)<=0){
			result=GetIncunrecnull(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid);
		}else{
			// After the reference period, the opening balance is rebuilt from that period's stored
			// balance plus movements. The two branches differ only in whether unrecorded debits
			// and credits are included.
			if(incunrec){
				result=GetIncunrectrue(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
			}
			if(!incunrec){
				result=GetIncunrecfalse(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
			}
		}
		return result;		
	}
	public static DBTableModel Getbalance(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode,String zhfmid) throws Exception {
		// Returns raw rows for one month, grouped by the balance row's direction, so there is one
		// summed opening balance for each direction value. Callers pick out directions "1" and
		// "2".
		DBTableModel sumdm=null;
		SqlJoinSelect sc=new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		sc.addSelectcolumn("a.direction direction");
		// For a currency other than the account set's own, the foreign-currency opening balance of
		// that currency is summed. Otherwise the base-currency opening balance is summed over
		// every currency.
		if(fmid!=null && !fmid.equals("") && !fmid.equals(zhfmid)){
			sc.addSelectcolumn("sum(a.fmbeginbalance) sumbeginbalance");
			sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
		}else{
			sc.addSelectcolumn("sum(a.beginbalance) sumbeginbalance");
		}
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
//加会计科目条件
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		// Unlike the movement queries, the account code is matched with = here, so only the exact
		// account's balance rows count.
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "=", accountcode, 1));
		sc.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		sumdm=SqlExecHelper.doSelect(con, sc);	
		return sumdm;
	}
	public static String GetIncunrecnull(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid) throws Exception {
		// Reads the opening balance stored for the requested month itself, with no movements
		// added.
		DBTableModel sumdm= Getbalance(con,accyear,accmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				// Each row gives the summed opening balance for one direction. An empty sum
				// becomes "0", and directions other than "1" and "2" are ignored.
				resultDir=sumdm.getItemValue(i,"direction");
				result=sumdm.getItemValue(i,"sumbeginbalance");;
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// The account's normal direction sets the sign. For a debit account the result is debit
		// minus credit, so a debit side of 500 and a credit side of 200 give 300, and a credit
		// account would show -300.
		String direction=GetAccountdir(con,accountsetid,accountcode);
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
		}
		return result;
	}
	public static String GetIncunrectrue(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		// Starts from the opening balance stored for the reference period, not for the requested
		// month.
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		DBTableModel sumdm= Getbalance(con,uaccyear,uaccmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				resultDir=sumdm.getItemValue(i,"direction");
				result=sumdm.getItemValue(i,"sumbeginbalance");;
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// GetTotal adds the movements from the reference period through the month before the
		// requested one, including unrecorded amounts here because incunrec is true.
		Map maptotal=GetTotal(con,uaccyear,uaccmonth,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
		String sumdebit=(String)maptotal.get("sumdebit");
		String sumcredit=(String)maptotal.get("sumcredit");
		
		String sumbalance="";
		String direction=GetAccountdir(con,accountsetid,accountcode);
//		1代表借
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
			sumbalance=DecimalHelper.sub(sumdebit, sumcredit, 2);
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
			sumbalance=DecimalHelper.sub(sumcredit, sumdebit, 2);
		}
		// Opening balance of the reference period plus net movement gives the opening balance of
		// the requested month. For example, an opening balance of 1000 with 300 debit and 100
		// credit gives 1200 on a debit account.
		result=DecimalHelper.add(result,sumbalance,2);
		return result;
	}
	/**
	 * Same steps as GetIncunrectrue. The only difference is the incunrec flag passed on to
	 * GetTotal, which here leaves out unrecorded debits and credits.
	 */
	public static String GetIncunrecfalse(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		DBTableModel sumdm= Getbalance(con,uaccyear,uaccmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				resultDir=sumdm.getItemValue(i,"direction");
				result=sumdm.getItemValue(i,"sumbeginbalance");;
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// With incunrec false, only the posted debit and credit columns are summed for the months
		// in between.
		Map maptotal=GetTotal(con,uaccyear,uaccmonth,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
		String sumdebit=(String)maptotal.get("sumdebit");
		String sumcredit=(String)maptotal.get("sumcredit");
		
		String sumbalance="";
		String direction=GetAccountdir(con,accountsetid,accountcode);
		// The account direction sets the sign of both the opening part and the movement part, in
		// the same way as in GetIncunrectrue.
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
			sumbalance=DecimalHelper.sub(sumdebit, sumcredit, 2);
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
			sumbalance=DecimalHelper.sub(sumcredit, sumdebit, 2);
		}
		result=DecimalHelper.add(result,sumbalance,2);
		return result;
	}
	public static String GetAccountdir(Connection con, String accountsetid,
			String accountcode) throws Exception {
		// Reads the account's direction column, where "1" marks a debit account and "2" a credit
		// account, from the first matching row of the account table.
		SqlSelect sc=new SqlSelect("t_gl_account");
		sc.addSelectcolumn("direction");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
		sc.where.addSubcond(new SqlWheresubcond("accountcode", "=", accountcode,1));
		DBTableModel dm=SqlExecHelper.doSelect(con, sc);
		return dm.getItemValue(0, "direction");
	}
	/**
	 * Takes the year and month in the first row from PeriodService.getMixuncheckout. If that
	 * returns nothing, it falls back to the account set's start year and month.
	 */
	public static Map Getuaccmonth(Connection con, String accountsetid) throws Exception{
		DBTableModel dm=PeriodService.getMixuncheckout(con,accountsetid);
		String uaccyear="";
		String uaccmonth="";
		if(dm!=null&&dm.getRowCount()!=0){
			uaccyear=dm.getItemValue(0,"accyear");
			uaccmonth=dm.getItemValue(0,"accmonth");
		}
		else{
			dm=AccountsetCheckService.getStartDbmodel(con,accountsetid);
			// Without either a period row or a start row the account set is treated as missing,
			// and the exception stops any balance calculation.
			if(dm==null||dm.getRowCount()==0){
				throw new Exception("账套不存在");
			}
			uaccyear=dm.getItemValue(0,"startyear");
			uaccmonth=dm.getItemValue(0,"startmonth");
		}
		// The map always holds the two keys uaccyear and uaccmonth. Their values come straight
		// from the chosen row.
		Map map=new HashMap();
		map.put("uaccyear",uaccyear);
		map.put("uaccmonth",uaccmonth);
		return map;		
	}
	public static Map GetTotal(Connection con, String uaccyear,
			String uaccmonth, String accyear, String accmonth, String fmid,
			String accountsetid, ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		DBTableModel sumdm=null;
		SqlJoinSelect sc=new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		// The incunrec flag decides whether the unrecorded columns urdebit and urcredit are added
		// on top of the posted debit and credit totals.
		if(incunrec){
			sc.addSelectcolumn("sum(a.debit)+sum(a.urdebit) sumdebit");
			sc.addSelectcolumn("sum(a.credit)+sum(a.urcredit) sumcredit");
		}
		if(!incunrec){
			sc.addSelectcolumn("sum(a.debit) sumdebit");
			sc.addSelectcolumn("sum(a.credit) sumcredit");
		}
		// The currency filter applies only to a currency other than the account set's own, so
		// home-currency totals cover every currency.
		if(fmid!=null  && !"".equals(fmid) && !fmid.equals(zhfmid)){
			sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
		}
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		// The range runs from the reference period up to one month before the requested period.
		// For a reference period 2024/03 and a request for 2024/05, keys 202403 to 202404 are
		// summed, which is the movement before the requested month opens.
		sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(uaccyear, "100", 0),uaccmonth, 0), 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<=", DecimalHelper.sub(DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth, 0),"1", 0), 0));		
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));		
		// Uses like on the account code, matching GetAccMonthAmount, so a pattern passed by the
		// caller widens the accounts summed.
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode, 0));
		sc.groupcolumns.add(new SqlGroupcolumn("a.direction"));//按照方向分组
		sumdm=SqlExecHelper.doSelect(con, sc);
		Map map=new HashMap();
		// The rows are grouped by direction, and the loop adds them back together at two decimals,
		// so the map holds the total debit and credit over all directions. With no rows both
		// values are "0".
		if(sumdm.getRowCount()>0){
			String sumdebit="0";
			String sumcredit="0";
			for(int i=0;i<sumdm.getRowCount();i++){
				sumdebit=DecimalHelper.add(sumdebit,sumdm.getItemValue(i,"sumdebit"),2);
				sumcredit=DecimalHelper.add(sumcredit,sumdm.getItemValue(i,"sumcredit"),2);
			}
			map.put("sumdebit",sumdebit);
			map.put("sumcredit",sumcredit);
		}
		else{
			map.put("sumdebit","0");
			map.put("sumcredit","0");
		}
		return map;
	}
	/**
	 * Mirrors GetBegin but for closing balances, using the same reference period and the same
	 * string comparison of year*100+month keys.
	 */
	public static String GetEnd(Connection con, String accyear,
			String accmonth, String fmid, boolean incunrec,
			String accountsetid, ParamCommand acctParam, String accountcode) throws Exception {
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		uaccmonth=DecimalHelper.add(DecimalHelper.multi(uaccyear, "100", 0),uaccmonth,0);
		String accmonthforquery=DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth,0);
		String zhfmid=ForeignMoneyService.getComFmid(con,accountsetid);
		String result="0";
		// Up to the reference period, the closing balance stored for that month is read directly.
		if(accmonthforquery.compareTo(uaccmonth)<=0){
			result=GetEndunrecnull(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid);
		}else{
			// After the reference period, the closing balance is rebuilt from the reference
			// period's opening balance plus movements through the requested month.
			if(incunrec){
				result=GetEndunrectrue(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
			}
			if(!incunrec){
				result=GetEndunrecfalse(con,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
			}
		}
		return result;		
	}
	public static String GetEndunrecnull(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid) throws Exception {
		// Reads the closing balance stored for the requested month itself, with no movements
		// added.
		DBTableModel sumdm= GetEndbalance(con,accyear,accmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				resultDir=sumdm.getItemValue(i,"direction");
				// Each row holds the summed closing balance for one direction, with an empty value
				// read as "0".
				result=sumdm.getItemValue(i,"sumendbalance");;
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// Signed by the account's normal direction, as in GetIncunrecnull.
		String direction=GetAccountdir(con,accountsetid,accountcode);
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
		}
		return result;
	}
	/**
	 * Closing balance for a later period. It adds the opening balance stored for the unclosed
	 * period to the movements from that period through the requested month.
	 */
	public static String GetEndunrectrue(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		// Begins from the opening balance of the reference period, which is read by Getbalance and
		// not by GetEndbalance.
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		DBTableModel sumdm= Getbalance(con,uaccyear,uaccmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				resultDir=sumdm.getItemValue(i,"direction");
				result=sumdm.getItemValue(i,"sumbeginbalance");;
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// GetEndTotal includes the requested month, which is why this gives a closing rather than
		// an opening balance.
		Map maptotal=GetEndTotal(con,uaccyear,uaccmonth,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
		String sumdebit=(String)maptotal.get("sumdebit");
		String sumcredit=(String)maptotal.get("sumcredit");
		
		String sumbalance="";
		String direction=GetAccountdir(con,accountsetid,accountcode);
//		1代表借
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
			sumbalance=DecimalHelper.sub(sumdebit, sumcredit, 2);
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
			sumbalance=DecimalHelper.sub(sumcredit, sumdebit, 2);
		}
		result=DecimalHelper.add(result,sumbalance,2);
		return result;
	}
	/**
	 * Same steps as GetEndunrectrue. Only the incunrec flag passed to GetEndTotal differs, and
	 * here it leaves out unrecorded amounts.
	 */
	public static String GetEndunrecfalse(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		Map map=Getuaccmonth(con,accountsetid);
		String uaccyear=(String)map.get("uaccyear");
		String uaccmonth=(String)map.get("uaccmonth");
		DBTableModel sumdm= Getbalance(con,uaccyear,uaccmonth,fmid, accountsetid,acctParam,accountcode,zhfmid);
		String result="";
		String resultDebit="";
		String resultCredit="";
		String resultDir="";
		if(sumdm.getRowCount()>0){
			for(int i=0;i<sumdm.getRowCount();i++){
				resultDir=sumdm.getItemValue(i,"direction");
				result=sumdm.getItemValue(i,"sumbeginbalance");
				if(result==null||"".equals(result)){
					result="0";
				}
				if(resultDir.equals("1")){
					resultDebit=result;
				}else if(resultDir.equals("2")){
					resultCredit=result;	
				} 
			}
		}
		// Movements from the reference period through the requested month, posted amounts only.
		Map maptotal=GetEndTotal(con,uaccyear,uaccmonth,accyear,accmonth,fmid,accountsetid,acctParam,accountcode,zhfmid,incunrec);
		String sumdebit=(String)maptotal.get("sumdebit");
		String sumcredit=(String)maptotal.get("sumcredit");
		
		String sumbalance="";
		String direction=GetAccountdir(con,accountsetid,accountcode);
		if(direction.equals("1")){
			result=DecimalHelper.sub(resultDebit, resultCredit, 2); 
			sumbalance=DecimalHelper.sub(sumdebit, sumcredit, 2);
		}else if(direction.equals("2")){
			result=DecimalHelper.sub(resultCredit, resultDebit, 2);
			sumbalance=DecimalHelper.sub(sumcredit, sumdebit, 2);
		}
		// For example, an opening balance of 1000 with 400 debit and 150 credit gives a closing
		// balance of 1250 on a debit account.
		result=DecimalHelper.add(result,sumbalance,2);
		return result;
	}
	/**
	 * Closing-balance counterpart of Getbalance. It returns one summed endbalance, or fmendbalance
	 * for another currency, for each direction value in the requested month.
	 */
	public static DBTableModel GetEndbalance(Connection con, String accyear,
			String accmonth, String fmid, String accountsetid,
			ParamCommand acctParam, String accountcode, String zhfmid) throws Exception {
		DBTableModel sumdm=null;
		SqlJoinSelect sc=new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		sc.addSelectcolumn("a.direction direction");

		if(fmid!=null && !fmid.equals("") && !fmid.equals(zhfmid)){
			sc.addSelectcolumn("sum(a.fmendbalance) sumendbalance");
			sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
		}else{
			sc.addSelectcolumn("sum(a.endbalance) sumendbalance");
		}
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear, 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth, 0));
//加会计科目条件
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "=", accountcode, 0));
		sc.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		sumdm=SqlExecHelper.doSelect(con, sc);	
		return sumdm;
	}
	/**
	 * Same as GetTotal except that the upper bound is the requested month itself. For a reference
	 * period of 2024/03 and a request for 2024/05, the keys run from 202403 to 202405.
	 */
	public static Map GetEndTotal(Connection con, String uaccyear,
			String uaccmonth, String accyear, String accmonth, String fmid,
			String accountsetid, ParamCommand acctParam, String accountcode, String zhfmid, boolean incunrec) throws Exception {
		DBTableModel sumdm=null;
		SqlJoinSelect sc=new SqlJoinSelect();
		sc.addTable(new SqlTable("t_gl_accountbalance a"));
		sc.addTable(new SqlTable("t_gl_account b"));
		if(incunrec){
			sc.addSelectcolumn("sum(a.debit)+sum(a.urdebit) sumdebit");
			sc.addSelectcolumn("sum(a.credit)+sum(a.urcredit) sumcredit");
		}
		if(!incunrec){
			sc.addSelectcolumn("sum(a.debit) sumdebit");
			sc.addSelectcolumn("sum(a.credit) sumcredit");
		}
		if(fmid!=null  && !"".equals(fmid) && !fmid.equals(zhfmid)){
			sc.where.addSubcond(new SqlWheresubcond("a.fmid", "=", fmid, 0));
		}
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountsetid"),new SqlWherecolumn("b.accountsetid"), true));
		sc.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(uaccyear, "100", 0),uaccmonth, 0), 0));
		sc.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth, 0), 0));		
		sc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid, 0));		
		sc.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode, 0));
		sc.groupcolumns.add(new SqlGroupcolumn("a.direction"));//按照方向分组
		sumdm=SqlExecHelper.doSelect(con, sc);
		Map map=new HashMap();
		// Direction groups are added back into single debit and credit totals at two decimals, and
		// both totals are "0" when no rows match.
		if(sumdm.getRowCount()>0){
			String sumdebit="0";
			String sumcredit="0";
			for(int i=0;i<sumdm.getRowCount();i++){
				sumdebit=DecimalHelper.add(sumdebit,sumdm.getItemValue(i,"sumdebit"),2);
				sumcredit=DecimalHelper.add(sumcredit,sumdm.getItemValue(i,"sumcredit"),2);
			}
			map.put("sumdebit",sumdebit);
			map.put("sumcredit",sumcredit);
		}
		else{
			map.put("sumdebit","0");
			map.put("sumcredit","0");
		}
		return map;
	}
}
