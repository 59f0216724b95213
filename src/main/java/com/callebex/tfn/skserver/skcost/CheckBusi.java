/*
 * Before a month's cost calculation or period close, these checks look for bills in each business
 * area that are still unapproved or unposted for one account set, year and month, optionally
 * limited to one store. Each check method builds a header/detail join or a single-table query,
 * runs it through SqlExecHelper.doSelect, and folds the billno values it finds into one message
 * string. An empty string means nothing was found. CalcCheckBusi and CheckOutCheckBusi run the
 * checks in a fixed order, report progress to the caller's process object, and throw on the first
 * blocking result, while a few checks only record a notice and let the run continue.
 * checkGenVoucher is a separate scan for bills in the period that have no voucher yet, and the
 * only state kept outside a call is the logger.
 */
package com.callebex.tfn.skserver.skcost;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.skserver.checkout.BusiCheckoutProc;

import java.sql.Connection;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Holds only static helpers, so every call gets its connection and period values as arguments and
 * keeps no state between calls.
 */
public class CheckBusi {
	static Category logger = Category.getInstance(CheckBusi.class);	
	
	/**
	 * Runs the checks used before cost calculation. Queries go through con and log rows go through
	 * logcon. Each stage first writes a start message with log type "1", then writes any non-empty
	 * check result with type "2". The purchase, purchase-other, other-in, transfer-in, overflow,
	 * cost-adjustment, assembly and pick results abort the run with an exception. The sales,
	 * other-out, transfer-out and loss results are only logged. Because of this order, a blocking
	 * failure stops every later check from running.
	 */
	public static void CalcCheckBusi(Connection con,TUserinfo userinfo,Connection logcon,String accountsetid,String accyear,String accmonth,String storeid,SkCalcCostDbprocess skdpro) throws Exception{
		// Reused for two jobs: it first holds the stage's start message and is then overwritten by
		// that stage's check result.
		String logs="";
		
		// The start message goes both to the log table and to the in-memory transaction message,
		// so the record shows how far the run got even when a later stage throws.
		logs="开始检查采购单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkSu(con, userinfo, accountsetid, accyear, accmonth,storeid);
		// A non-null, non-empty result is the blocking case. The detail text is logged as type "2"
		// before the throw, so the bill numbers survive even though the exception carries only a
		// generic message.
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("采购存在未审核或未入库记账的单据,存货核算失败");
		}
		
		// Checks purchase bills of a different bill-type pair. It has no start message of its own
		// and is reported under the purchase stage above.
		logs=checkSuoth(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("采购存在未审核的采购调价或费用单据,存货核算失败");
		}
		
		logs="开始检查销售单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkSa(con, userinfo, accountsetid, accyear, accmonth,storeid);
		// The sales result is logged as type "2" but nothing is thrown. Open sales bills are a
		// notice here, and the run goes on to the other-in check.
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查其他入库单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkStin(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("其他入库存在未审核或未入库记账的单据,存货核算失败");
		}
		
		logs="开始检查其他出库单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		// Other-out, like sales, is report-only. Its result is logged and the run continues.
		logs=checkStout(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查调拨入单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkTracin(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("调拨入库存在未审核或未入库记账的单据,存货核算失败");
		}
		
		logs="开始检查调拨出单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		// Transfer-out is report-only, while transfer-in just above is blocking. The receiving
		// side of a transfer must be complete before costing, but the sending side need not be.
		logs=checkTracout(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查报损单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		// Loss bills are report-only. The overflow check below is blocking.
		logs=checkLs(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查报溢单据";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkOf(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("报溢单存在未审核或未入库记账的单据,存货核算失败");
		}
		
		logs="开始检查成本调整单";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		// Cost-adjustment bills are looked up with a stricter status test than the other checks
		// (see checkSkAdjust). Any hit aborts the run.
		logs=checkSkAdjust(con, userinfo, accountsetid, accyear, accmonth, storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("成本调整单存在未审核的单据,存货核算失败");
		}
		
		logs="开始检查组装拆卸单";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		logs=checkAssembly(con, userinfo, accountsetid, accyear, accmonth, storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("组装拆卸单存在未审核的单据,存货核算失败");
		}
		
		logs="开始检查领料单";skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"1");
		skdpro.appendTranscationmsg(logs);
		// The pick check is the last stage. If it passes, the method returns normally with no
		// return value, and that normal return is the only success signal.
		logs=checkPick(con, userinfo, accountsetid, accyear, accmonth,storeid);
		if(logs!=null&&logs.length()>0){skdpro.insertCalcLog(logcon, userinfo, storeid, logs,accyear,accmonth,"2");
		skdpro.appendTranscationmsg(logs);
		throw new Exception("领料单存在未审核或未出入库记账的单据,存货核算失败");
		}
	}
	/**
	 * Joins purchase headers (a) to their details (b) and selects only header columns. A header
	 * with several matching detail rows therefore comes back several times, and the loop below
	 * collapses the repeats. Rows qualify when they are non-initial, have Billtypes 1 or 2, and
	 * either the header's usestatus or any detail's recflag is not 1. nvl turns a null flag into
	 * 0, so a null flag counts as not 1 and the bill is reported.
	 */
	public static String checkSu(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		// Declared before the query, unlike the other checks, but used the same way: it keeps the
		// distinct bill numbers in first-seen order.
		ArrayList<String> nolist = new ArrayList<String>();
		DBTableModel dm=null;
		String logs="";
		String billnos = "";
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		SqlwhereCondgroup cond1 = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_su_purchase a"));
		sjc.addTable(new SqlTable("t_su_purchase_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.purchaseid", "b.purchaseid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		// A null or empty storeid means no store filter, so bills from every store are checked.
		// CheckOutCheckBusi relies on this by passing null. The store is matched on the detail
		// row, so a bill is picked up if any of its lines belongs to the store.
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("b.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		// Skips initial bills (initflag set to a value other than 0). A null initflag is treated
		// as 0, so such bills are still checked.
		sjc.where.addSubcond(new SqlWheresubcond("nvl(a.initflag,0)", "=", "0",0));
		// The Billtypes alternatives are put into one group, so 1 and 2 are tried as alternatives
		// and the group is added as a single condition next to the other filters.
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.Billtypes,0)", "=", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(a.Billtypes,0)", "=", "2",0);
		cond.addCond(sor);
		// Second alternative group: the bill is reported if the header's usestatus is not 1 or if
		// this detail's recflag is not 1. A bill approved in the header but with even one line
		// whose recflag is not 1 still matches.
		SqlWhereORsubcond sor1 = new SqlWhereORsubcond("nvl(a.usestatus,0)","<>", "1",0);
		cond1.addCond(sor1);
		sor1 = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond1.addCond(sor1);
		sjc.where.addSubcond(cond);
		sjc.where.addSubcond(cond1);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		// Removes duplicate bill numbers from the join result with a list lookup, which keeps the
		// order in which they were found. Example: rows with billno P01, P01, P02 give nolist
		// [P01, P02].
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				// The first bill number is taken as it is and each later one is added after a
				// comma, so the list has no leading comma. With [P01, P02] the result is
				// "P01,P02".
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			// The message is built only when rows were found. Otherwise logs keeps its initial
			// empty string, which callers read as a pass.
			logs = "错误：采购存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	
	
	/**
	 * Same purchase join, but for Billtypes 3 or 4 and checking only the header's usestatus. Line
	 * recflag is ignored, so only the approval status of these bills blocks the run.
	 */
	public static String checkSuoth(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos = "";
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_su_purchase a"));
		sjc.addTable(new SqlTable("t_su_purchase_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.purchaseid", "b.purchaseid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("b.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		sjc.where.addSubcond(new SqlWheresubcond("nvl(a.initflag,0)", "=", "0",0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.Billtypes,0)", "=", "3",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(a.Billtypes,0)", "=", "4",0);
		cond.addCond(sor);
		// Added as a plain condition rather than inside an alternative group, because there is no
		// second flag to combine it with.
		sjc.where.addSubcond(new SqlWheresubcond("nvl(a.usestatus,0)","<>", "1",0));
		sjc.where.addSubcond(cond);
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：采购存在未审核或未记账的调价单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Sales header/detail join. It uses the same status-or-recflag rule as purchases and also
	 * filters out non-initial bills. Its message starts with a notice prefix rather than an error
	 * prefix, which matches both callers treating it as non-blocking.
	 */
	public static String checkSa(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_sa_sell a"));
		sjc.addTable(new SqlTable("t_sa_sell_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.sellid", "b.sellid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("b.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		sjc.where.addSubcond(new SqlWheresubcond("nvl(a.initflag,0)", "=", "0",0));
		// Only detail rows whose neginvsellflag is 0 or null are considered, so lines with that
		// flag set never cause a sales bill to be reported.
		sjc.where.addSubcond(new SqlWheresubcond("nvl(b.neginvsellflag,0)", "=", "0",0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "提示：销售存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Other-in header/detail join. It flags a bill when its header usestatus or any detail recflag
	 * is not 1. Unlike purchases and sales, there is no initflag filter.
	 */
	public static String checkStin(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_in a"));
		sjc.addTable(new SqlTable("t_st_in_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.inid", "b.inid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		// For this bill type the store filter is applied to the header's storeid, not the
		// detail's.
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：其他入库存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Other-out check with the same shape as checkStin, using the out tables joined on outid. Its
	 * message is a notice, and both callers only log it.
	 */
	public static String checkStout(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_out a"));
		sjc.addTable(new SqlTable("t_st_out_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.outid", "b.outid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "提示：其他出库存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Transfer check seen from the receiving store. The optional store is matched against the
	 * header's tostoreid, and lines are judged by recinflag rather than recflag.
	 */
	public static String checkTracin(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_trac a"));
		sjc.addTable(new SqlTable("t_st_trac_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.tracid", "b.tracid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.tostoreid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recinflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：调拨入库存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Transfer check seen from the sending store. It reads the same tables as checkTracin, but
	 * filters on fromstoreid and judges lines by recoutflag. The same transfer bill can therefore
	 * show up in one check and not the other.
	 */
	public static String checkTracout(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_trac a"));
		sjc.addTable(new SqlTable("t_st_trac_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.tracid", "b.tracid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.fromstoreid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recoutflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "提示：调拨出库存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Loss bills, joined on lsid and filtered on the header's storeid. Uses the usual rule:
	 * usestatus or recflag not 1.
	 */
	public static String checkLs(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_ls a"));
		sjc.addTable(new SqlTable("t_st_ls_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.lsid", "b.lsid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "提示：报损单存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Overflow bills, joined on ofid. Same rule as loss bills, but the result is an error that
	 * both callers treat as blocking.
	 */
	public static String checkOf(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_of a"));
		sjc.addTable(new SqlTable("t_st_of_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.ofid", "b.ofid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：报溢单存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	
	/**
	 * Single-table query on cost-adjustment bills, with no detail join, so repeated billno values
	 * can only come from the table itself. Unlike the other checks it matches usestatus equal to 0
	 * (null counts as 0), so a status other than 0 or 1 is not reported here.
	 */
	public  static String checkSkAdjust(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		SqlSelect sc = new SqlSelect();
		sc.table("t_sk_adjust");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,0));//仓店
		}
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,0));
		sc.where.addSubcond(new SqlWheresubcond("nvl(usestatus,0)", "=", "0",0));
		dm = SqlExecHelper.doSelect(con, sc);
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：成本调账单存在未审核的单据,单据号为："+billnos;
		}
		return logs;
	}
	
	/**
	 * Assembly/disassembly header/detail join. A bill is flagged if the header usestatus, any
	 * detail's dtlrecflag, or the header's docrecflag is not 1.
	 */
	public static  String checkAssembly(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos="";
		
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_st_assembly a"));
		sjc.addTable(new SqlTable("t_st_assembly_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.assemblyid", "b.assemblyid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		// The store filter is put in its own alternative group. A bill matches when either the
		// header storeid or a detail's Matstoreid equals the store, so the store check covers both
		// the assembled item's store and a component's store.
		if(storeid!=null&&storeid.length()>0){
		    SqlwhereCondgroup cond1 = new SqlwhereCondgroup();
			SqlWhereORsubcond sor = new SqlWhereORsubcond("a.storeid", "=", storeid,0);
			cond1.addCond(sor);
			sor = new SqlWhereORsubcond("b.Matstoreid", "=", storeid,0);
			cond1.addCond(sor);
			sjc.where.addSubcond(cond1);
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		// This group is independent of the store group above. Both are added as separate
		// conditions, so the store alternative and the flag alternative must each hold.
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.dtlrecflag,0)","<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(a.docrecflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		
		dm=SqlExecHelper.doSelect(con, sjc);
		
		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：组装拆卸单存在未审核或未记账的单据,单据号为："+billnos;
		}
		
		return logs;
	}
	/**
	 * Pick bills, joined on pickid. The store is matched on the detail's storeid, and the line
	 * flag column is Recflag.
	 */
	public static  String checkPick(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos = "";
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_pd_pick a"));
		sjc.addTable(new SqlTable("t_pd_pick_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.pickid", "b.pickid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("b.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.Recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		dm=SqlExecHelper.doSelect(con, sjc);

		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：领料单存在未审核或未记账的单据,单据号为："+billnos;
		}

		return logs;
	}

	/**
	 * Accepted finished-goods bills, using the same usestatus-or-recflag rule. In the code shown
	 * it is called only from CheckOutCheckBusi, not from CalcCheckBusi.
	 */
	public static  String checkPdin(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos = "";
		SqlJoinSelect sjc = new SqlJoinSelect();
		SqlwhereCondgroup cond = new SqlwhereCondgroup();
		sjc.addTable(new SqlTable("t_pd_accept a"));
		sjc.addTable(new SqlTable("t_pd_accept_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.acceptid", "b.acceptid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		if(storeid!=null&&storeid.length()>0){
			sjc.where.addSubcond(new SqlWheresubcond("a.storeid", "=", storeid,0));
		}
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		SqlWhereORsubcond sor = new SqlWhereORsubcond("nvl(a.usestatus,0)", "<>", "1",0);
		cond.addCond(sor);
		sor = new SqlWhereORsubcond("nvl(b.recflag,0)","<>", "1",0);
		cond.addCond(sor);
		sjc.where.addSubcond(cond);
		dm=SqlExecHelper.doSelect(con, sjc);

		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：产成品入库单存在未审核或未记账的单据,单据号为："+billnos;
		}

		return logs;
	}

	/**
	 * Fee-share bills, checked by the header's usestatus alone. No store filter is applied, so the
	 * result covers the whole account set for the period. Each header is repeated once per detail
	 * row, and the repeats are collapsed below.
	 */
	public static  String checkFeeShare(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,String storeid) throws Exception{
		DBTableModel dm=null;
		String logs="";
		String billnos = "";
		SqlJoinSelect sjc = new SqlJoinSelect();
		sjc.addTable(new SqlTable("t_pd_feeshar a"));
		sjc.addTable(new SqlTable("t_pd_feeshar_dtl b"));
		sjc.addSelectcolumn("a.*");
		sjc.whereJoin("a.feesharid", "b.feesharid");
		sjc.where.addSubcond(new SqlWheresubcond("a.accountsetid", "=", accountsetid,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accyear", "=", accyear,0));
		sjc.where.addSubcond(new SqlWheresubcond("a.accmonth", "=", accmonth,0));
		sjc.where.addSubcond(new SqlWheresubcond("nvl(a.usestatus,0)", "<>", "1",0));
		dm=SqlExecHelper.doSelect(con, sjc);

		if(dm!=null&&dm.getRowCount()>0){
			billnos = "";
			ArrayList<String> nolist = new ArrayList<String>();
			for (int i = 0; i < dm.getRowCount(); i++) {
				String billno = dm.getItemValue(i,"billno");
				if(!nolist.contains(billno)){
					nolist.add(billno);
				}
			}
			for (int i = 0; i < nolist.size(); i++) {
				String billno = nolist.get(i);
				if(billnos==null||billnos.length()==0){
					billnos = billno;
				}else{
					billnos = billnos + "," + billno;
				}
			}
			logs = "错误：费用分摊单存在未审核的单据,单据号为："+billnos;
		}

		return logs;
	}
	
	/**
	 * Runs the checks used before a period close. Every check is given a null storeid, so all
	 * stores are covered. Messages go only to bcheckdpro, and nothing is written to a log table.
	 * The list adds stock-count, finished-goods-in and fee-share checks to the cost-calculation
	 * list, with the same split between report-only and blocking stages. The first blocking hit
	 * throws and stops the remaining checks.
	 */
	public static void CheckOutCheckBusi(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,BusiCheckoutProc bcheckdpro) throws Exception{
		String logs="";
		
		logs="开始检查采购单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkSu(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("采购存在未审核或未入库记账的单据,结账失败");
		}
		
		logs=checkSuoth(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("采购存在未审核的采购调价或费用单据,结账失败");
		}
		
		logs="开始检查销售单据";
		bcheckdpro.appendTranscationmsg(logs);
		// As in the cost run, open sales bills are only reported here and do not stop the close.
		logs=checkSa(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查其他入库单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkStin(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("其他入库存在未审核或未入库记账的单据,结账失败");
		}
		
		logs="开始检查其他出库单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkStout(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查调拨入单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkTracin(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("调拨入库存在未审核或未入库记账的单据,结账失败");
		}
		
		logs="开始检查调拨出单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkTracout(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查报损单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkLs(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		}
		
		logs="开始检查报溢单据";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkOf(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("报溢单存在未审核或未入库记账的单据,结账失败");
		}
		
		logs="开始检查成本调整单";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkSkAdjust(con, userinfo, accountsetid, accyear, accmonth, null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("成本调整单存在未审核的单据,结账失败");
		}
		
		logs="开始检查组装拆卸";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkAssembly(con, userinfo, accountsetid, accyear, accmonth, null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("组装拆卸单存在未审核的单据,结账失败");
		}
		
		logs="开始检查盘点表";
		bcheckdpro.appendTranscationmsg(logs);
		// checkInventory returns null rather than an empty string when every count bill is
		// settled, so the null guard in this condition is what makes that case pass.
		logs=checkInventory(con, userinfo, accountsetid, accyear, accmonth, null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("盘点表存在未处理损溢的单据,结账失败");
		}
		
		logs="开始检查领料单";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkPick(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("领料单存在未审核的单据,结账失败");
		}

		logs="开始检查产成品入";
		bcheckdpro.appendTranscationmsg(logs);
		logs=checkPdin(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("产成品入存在未审核的单据,结账失败");
		}

		logs="开始检查费用分摊";
		bcheckdpro.appendTranscationmsg(logs);
		// The fee-share check is the last stage. If it passes, the method returns normally.
		logs=checkFeeShare(con, userinfo, accountsetid, accyear, accmonth,null);
		if(logs!=null&&logs.length()>0){
		bcheckdpro.appendTranscationmsg(logs);
		throw new Exception("费用分摊存在未审核的单据,结账失败");
		}
	}

	/**
	 * Lists the stock-count bills for the period and returns a message naming the first row whose
	 * oflsflag is not exactly "1", which includes a null flag. It returns an empty string when
	 * there are no rows and null when every row has oflsflag "1"; callers must treat both as a
	 * pass.
	 */
	private static String checkInventory(Connection con,TUserinfo userinfo,String accountsetid,String accyear,String accmonth,Object extra) throws Exception {
		SqlSelect sql = new SqlSelect("t_st_inventory");
		sql.column("*");
		// The account set filter comes from userinfo, not from the accountsetid argument.
		sql.where("accountsetid",userinfo.getAccountsetid());
		sql.where("accyear",accyear);
		sql.where("accmonth",accmonth);
		DBTableModel dbtable = SqlExecHelper.doSelect(con, sql);
		if(dbtable == null || dbtable.getRowCount() == 0) {
			return "";
		}
		// Stops at the first unsettled count bill, so only one bill number is ever reported, even
		// when several are unsettled.
		for (int i=0;i<dbtable.getRowCount();i++) {
			String oflsflag = dbtable.getItemValue(i,"oflsflag");
			String billno = dbtable.getItemValue(i,"billno");
			if (!"1".equals(oflsflag)) {
				return "盘点方案"+billno+"没有处理损溢";
			}
		}
		return null;
	}

	/**
	 * Scans each listed table for bills in the period whose voucherflag is 0 or null, and collects
	 * their billno values into one message. An empty return means every bill in these tables for
	 * the period has a voucher.
	 */
	public static String checkGenVoucher(Connection con,String accountsetid,String accyear,String accmonth)throws Exception{
		String logs = "";
		String[] tables = new String[]{
				"t_su_purchase",
				"t_su_invoice",
				"t_sa_sell",
				"t_sa_invoice",
				"t_acc_sarec",
				"t_acc_supay",
				"t_st_in",
				"t_st_out",
				"t_st_trac",
				"t_st_of",
				"t_st_ls",
				"t_sk_adjust",
				"t_pd_pick",
				"t_pd_accept",
				"t_pd_feeshar"
		};
		String billnos = "";
		// Each table gets its own single-table query with no join. Bill numbers from all tables
		// are added to one string in table order, so a result such as "P01,S07" can mix purchase
		// and sales bills.
		for(int i = 0; i<tables.length;i++){
			String table = tables[i];
			SqlSelect sc = new SqlSelect(table);
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid,0));
			sc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear,0));
			sc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,0));
			sc.where.addSubcond(new SqlWheresubcond("nvl(voucherflag,0)", "=", "0",0));
			// Only the six purchase, sales, receipt and payment tables get the initflag filter, so
			// initial bills in those tables are not reported. The other tables are checked without
			// it.
			if(table.equals("t_su_purchase")||table.equals("t_su_invoice")
					||table.equals("t_sa_sell")||table.equals("t_sa_invoice")
					||table.equals("t_acc_sarec")||table.equals("t_acc_supay")){
				sc.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)", "=", "0",0));
			}
			// For sales only, rows with nosellflag set are also left out.
			if(table.equals("t_sa_sell")){
				sc.where.addSubcond(new SqlWheresubcond("nvl(nosellflag,0)", "=", "0",0));
			}
			DBTableModel dm = SqlExecHelper.doSelect(con, sc);
			// A table with no matching rows is skipped without affecting the message.
			if(dm==null||dm.getRowCount()==0){
				continue;
			}else{
				// Unlike the check methods, this loop does not remove duplicates. Each returned
				// row adds its billno, so a bill repeated in a table's rows appears once per row.
				for (int j = 0; j < dm.getRowCount(); j++) {
					String billno = dm.getItemValue(j,"billno");
					if(billnos==null||billnos.length()==0){
						billnos = billno;
					}else{
						billnos = billnos +","+billno;
					}
				}
			}
		}
		// The message includes the period as year-month. For example, accyear "2" and accmonth "3"
		// give "2-3", taken as they are with no padding.
		if(billnos!=null&&billnos.length()>0){
			logs = "错误：期间"+accyear+"-"+accmonth+" 存在未转凭证的单据,单据号为："+billnos;
		}
		return logs;
	}
}
