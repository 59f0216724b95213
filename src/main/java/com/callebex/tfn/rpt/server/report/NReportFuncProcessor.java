/*
 * Computes single figures for report formulas from ledger balances, vouchers, cash-flow rows and
 * stored report cells in the database. getResult drives the t_gl_accountbalance path: it turns the
 * year and month range into yyyymm numbers and moves the range to the start period when an opening
 * or closing balance is asked for. It then builds a grouped or plain select, filtered by account
 * code and by analysis dimensions through addAccType and the sub-select builders, and passes the
 * rows to a summing helper chosen by type. The getbegin, getend, getfs and getdfs methods work on
 * nfn_accountbalance and the voucher tables, use getdc for an account's normal side, and can
 * collapse rows per dimension through processgroupv or processgroupv2. Most methods return a
 * decimal string, or "0" when the query finds no rows. The only state kept between calls is the
 * Gson instance that bbqs uses to read report layout files.
 */
package com.callebex.tfn.rpt.server.report;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.crypt.AccbalancecryptIF;
import com.callebex.npserver.crypt.Cryptsystem;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.function.AcctParam;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

/**
 * Request processor whose process step defers to the adapter; the calculation methods take an open
 * Connection and never touch the request or response objects.
 */
public class NReportFuncProcessor extends RequestProcessorAdapter {

	
	/**
	 * Shared by every call on this instance; bbqs uses it to parse a .rpt layout file into a
	 * ReportModel.
	 */
	Gson gson=new Gson();


	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		// The cast throws ClassCastException when the first command is not a StringCommand; all
		// real handling is left to RequestProcessorAdapter.
		StringCommand sc = (StringCommand) req.commandAt(0);
		return super.process(userinfo, req, resp);
	}

	/**
	 * type selects the figure: C, JC and DC are opening balances; Y, JY and DY are closing
	 * balances; SQ and SN are profit for the month and profit for the year; JF and DF are debit
	 * and credit movements. Null or empty type means Y, and any other value returns "0". incunrec
	 * folds the unposted ur* columns in. fmid is read with length(), so it must not be null.
	 */
	public String getResult(Connection con,AcctParam acctParam,String accountsetid,
			String saccyear, String accmontStart,
			String eaccyear, String accmonthend, String fmid, String type,boolean incunrec) throws Exception {

		// Periods are compared as yyyymm numbers: year 2023 and month 5 give 2023*100+5 = 202305,
		// and eusemm is built the same way from the end year and month.
		String susemm=DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), accmontStart, 0);
		String eusemm=DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0), accmonthend, 0);
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		// comfmid is compared with fmid here and in every summing helper to choose between
		// base-currency columns and fm* columns.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		if(type==null||type.equals("")){
			type="Y";
		}
		String stadime=acctParam.getStadime();
		// With a dimension, rows are summed per direction plus that dimension's id column, so each
		// result row carries one direction and one dimension value. nvl turns null amounts into 0
		// before the sum.
		if(stadime!=null&&stadime.length()>0){
			 String[] cols={"sum(nvl(beginbalance,0)) beginbalance",
						"sum(nvl(fmbeginbalance,0)) fmbeginbalance",
						"sum(nvl(debit,0)) debit",
						"sum(nvl(credit,0)) credit",
						"sum(nvl(endbalance,0)) endbalance",
						"sum(nvl(fmendbalance,0)) fmendbalance",
						"sum(nvl(fmdebit,0)) fmdebit",
						"sum(nvl(fmcredit,0)) fmcredit",
						"sum(nvl(urdebit,0)) urdebit",
						"sum(nvl(urcredit,0)) urcredit",
						"sum(nvl(urfmdebit,0)) urfmdebit",
						"sum(nvl(urfmcredit,0)) urfmcredit",
						"sum(nvl(urprofitloss,0)) urprofitloss",
						"sum(nvl(urfmprofitloss,0)) urfmprofitloss",
						"sum(nvl(fmprofitloss,0)) fmprofitloss",
						"sum(nvl(profitloss,0)) profitloss",
						"sum(nvl(ytdprofitloss,0)) ytdprofitloss",
						"sum(nvl(ytdurprofitloss,0)) ytdurprofitloss",
						"sum(nvl(ytdfmprofitloss,0)) ytdfmprofitloss",
						"sum(nvl(ytdurfmprofitloss,0)) ytdurfmprofitloss",
						"direction"};
			select.columns(cols);
			select.group("direction");
			// An unrecognised stadime keeps only the direction grouping, so the result has at most
			// one row per direction.
			if(stadime.equals("部门")){
				select.group("deptid");
			}else if(stadime.equals("往来单位")){
				select.group("companyid");
			}else if(stadime.equals("人员")){
				select.group("employeeid");
			}else if(stadime.equals("货品")){
				select.group("goodsid");
			}else if(stadime.equals("项目")){
				select.group("projectid");
			}else if(stadime.equals("扩展1")){
				select.group("ext1id");
			}else if(stadime.equals("扩展2")){
				select.group("ext2id");
			}else if(stadime.equals("扩展3")){
				select.group("ext3id");
			}else if(stadime.equals("扩展4")){
				select.group("ext4id");
			}else if(stadime.equals("扩展5")){
				select.group("ext5id");
			}else if(stadime.equals("扩展6")){
				select.group("ext6id");
			}
		}else{
			// Without a dimension the stored balance rows come back one by one with every column.
			select.column("*");
		}
		select.where("accountsetid",accountsetid);
		//type=="C"||type=="JC"||type =="DC"时 需处理
		//type==Y"||type=="JY"||type =="DY"时 需处理
		boolean fsflag = false;
		// getStartPeriod gives the first period the balances can be summed from. Its yyyymm value
		// (minusemm) decides whether a stored balance can be read directly or has to be rebuilt
		// from earlier movements.
		if(type!=null){
			//选取期初
			TAccyearmonthInfo yearmonth = TAccountLoanUtil
					.getStartPeriod(con, saccyear, accmontStart,
							accountsetid);
			String minyear=yearmonth.getAccyear();
			String minmonth=yearmonth.getAccmonth();
			String minusemm=DecimalHelper.add(DecimalHelper.multi(minyear, "100", 0), minmonth, 0);
			// Opening balance: if the start period is at or after the requested start, only that
			// one month is read and its stored begin balance is used. Otherwise the range becomes
			// minusemm to susemm-1, and fsflag tells the helpers to add those months' movements
			// onto the begin balance. For example, minusemm 202301 and susemm 202305 give the
			// range 202301..202304.
			if(type.equals("C")||type.equals("JC")||type.equals("DC")){
				if(DecimalHelper.comparaDecimal(minusemm, susemm)>=0){
					eusemm=susemm;
					fsflag = false;
				}else{
					eusemm=DecimalHelper.sub(susemm, "1", 0);
					susemm=minusemm;
					fsflag = true;
				}
			}else if(type.equals("Y")||type.equals("JY")||type.equals("DY")){
				if(DecimalHelper.comparaDecimal(minusemm, eusemm)>0){
					susemm=eusemm;
					fsflag = false;
				}else{
					susemm=minusemm;
					fsflag = true;
				}
				
			}
		}
		// These two bounds are the only period filter. For SQ, SN, JF and DF they are still the
		// requested start and end.
		select.where("accyear*100+accmonth", ">=", susemm,0);
		select.where("accyear*100+accmonth", "<=", eusemm,0);
		// A currency filter is added only for a non-empty fmid that differs from comfmid. An empty
		// fmid or the home currency adds no fmid condition, so rows of every fmid are included.
		if ((fmid.length() > 0) && (!fmid.equals(comfmid))) {
			select.where("fmid",fmid);
		}

		List<String> list = acctParam.getAllAccount();
		// With a code range, the end code is replaced by the highest account code that starts with
		// it. getAccountcode orders by code descending, so row 0 holds that code. The upper bound
		// therefore also covers the end account's sub-accounts; for example, end code 1002 becomes
		// 100299 if such an account exists.
		if (list.size() == 2) {
			// 选择科目
			String eaccountcode = list.get(1);
			DBTableModel dm = getAccountcode(con, eaccountcode, accountsetid);
			String ecode = "";
			if ((dm != null) && (dm.getRowCount() > 0)) {
				ecode =dm.getItemValue(0, "accountcode");
			}
			// Removing and then adding keeps the widened end code at position 1, where
			// buildWhereInSub reads the upper bound.
			list.remove(1);
			list.add(ecode);
		}
		String acdc ="";
		// acdc takes the direction of the last row from the start-code lookup. That is the lowest
		// code with that prefix, because the rows are in descending order. getBegin and getEnd add
		// rows of this direction and subtract the others.
		if (list.size() > 0) {
			String saccountcode = list.get(0);
			DBTableModel dm = getAccountcode(con, saccountcode, accountsetid); 
			if( (dm != null) && (dm.getRowCount() > 0)){
				acdc=dm.getItemValue(dm.getRowCount()-1, "direction");
			}
		}
		// One code matches as a prefix (LIKE code%), and two codes match as an inclusive range.
		// For any other list size buildWhereInSub returns null, and that null is what gets passed
		// to addInsub.
		select.where.addInsub(buildWhereInSub("accountid", "accountid", "t_gl_account", "accountcode", accountsetid, list, false, false));
		// Adds one IN filter for each recognised analysis type present in acctParam.
		addAccType(acctParam,accountsetid, select);
		String  sum="0";
		DBTableModel dm = execSelect(con, select);
		// C, Y, JC, DC, JY and DY receive fsflag so they know whether to roll movements forward.
		// SQ, SN, JF and DF just add up the chosen columns over every row in the range.
		if(type.equals("C")){//起始年月的 期初余额
			sum=getBegin(fmid, dm, sum,con,accountsetid,incunrec,fsflag,acdc); 
		}else if(type.equals("Y")){//期末余额 和 期初余额 方向相同做加法，相反做减法
			sum=getEnd(fmid, incunrec, dm, sum,con,accountsetid,fsflag,acdc);
		}else if(type.equals("JC")){//起始年月的借方期初余额
			sum=getBeginByDc(fmid, dm, sum,"1",con,accountsetid,incunrec,fsflag);
		}else if(type.equals("DC")){//起始年月的贷方期初余额
			sum=getBeginByDc(fmid, dm, sum,"2",con,accountsetid,incunrec,fsflag); 
		}else if(type.equals("JY")){//借方期末余额
			sum=getEndByDc(fmid, incunrec, dm, sum,"1",con,accountsetid,fsflag);
		}else if(type.equals("DY")){//贷方期末余额
			sum=getEndByDc(fmid, incunrec, dm, sum,"2",con,accountsetid,fsflag); 
		}else if(type.equals("SQ")){//当月利润
			sum=getMonProfit(con, fmid,incunrec, dm,accountsetid,false);
		}else if(type.equals("SN")){//本年累计利润
			sum=getMonProfit(con, fmid, incunrec,dm,accountsetid,true);
		}else if(type.equals("JF")){//借方月发生额
			sum=getMonDebit(con, fmid,incunrec, dm,accountsetid);
		}else if(type.equals("DF")){//贷方月发生额 
			sum=getMonCredit(con, fmid, incunrec,dm,accountsetid);
		}

		// An unrecognised type leaves sum at its starting "0".
		return sum;
	}

	//借方月发生额
	public String getMonDebit(Connection con, String fmid,  boolean incunrec, DBTableModel dm,String accountsetid)  throws Exception{
		// comflag is true for a null or empty fmid and for the home currency, which selects the
		// base-currency columns. Any other fmid selects the fm* columns. Every summing helper
		// below repeats this choice.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String urcol="";
		if(comflag){
			col="debit";
			urcol="urdebit";
		}else{
			col="fmdebit";
			urcol="urfmdebit";
		}

		// Adds each row's debit at scale 2, and also urdebit when incunrec is set; with no rows
		// the result is "0". Example: two rows with debit 10.00 and 5.50 and urdebit 1.00 each,
		// with incunrec set, give 17.50.
		int count =dm.getRowCount();
		String add="0";
		for (int i = 0; i < count; i++) {
			String v=dm.getItemValue(i, col);
			add= DecimalHelper.add(add, v, 2);
			if(incunrec){
				add=DecimalHelper.add(add,dm.getItemValue(i, urcol), 2);
			}
		}
		return add ;
	}
	
	//贷方月发生额
	public String getMonCredit(Connection con, String fmid,  boolean incunrec, DBTableModel dm,String accountsetid)  throws Exception{
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String urcol="";
		if(comflag){
			col="credit";
			urcol="urcredit";
		}else{
			col="fmcredit";
			urcol="urfmcredit";
		}
		
		// Same accumulation as getMonDebit, using the credit columns.
		int count =dm.getRowCount();
		String add="0";
		for (int i = 0; i < count; i++) {
			String v=dm.getItemValue(i, col);
			add= DecimalHelper.add(add, v, 2);
			if(incunrec){
				add=DecimalHelper.add(add,dm.getItemValue(i, urcol), 2);
			}
		}
		return add;
	}
	
	//当月利润 / 本年累计利润
	public String getMonProfit(Connection con, String fmid,
			boolean incunrec, DBTableModel dm,String accountsetid,boolean isytd)throws Exception {
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String urcol="";
		if(comflag){
			col="profitloss";
			urcol="urprofitloss";
		}else{
			col="fmprofitloss";
			urcol="urfmprofitloss";
		}
		// The year-to-date variant reads the same names prefixed with ytd, so profitloss becomes
		// ytdprofitloss and urfmprofitloss becomes ytdurfmprofitloss. All of these appear in
		// getResult's grouped column list.
		if (isytd) {
			col="ytd"+col;
			urcol="ytd"+urcol;
		}
		int count =dm.getRowCount();
		String add="0";
		for (int i = 0; i < count; i++) {
			String v=dm.getItemValue(i, col);
			add= DecimalHelper.add(add, v, 2);
			if(incunrec){
				add=DecimalHelper.add(add,dm.getItemValue(i, urcol), 2);
			}
		}
		return add ;
	}

	//按方向 计算借方/贷方期初余额
	public String getBeginByDc(String fmid, DBTableModel dm, String sum,
			String direction,Connection con,String accountsetid,boolean incunrec,boolean fsflag) throws Exception{
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String debitcol="";
		String creditcol="";
		String urdebitcol="";
		String urcreditcol="";
		if(comflag){
			col="beginbalance";
			debitcol="debit";
			creditcol="credit";
			urdebitcol="urdebit";
			urcreditcol="urcredit";
		}else{
			col="fmbeginbalance";
			debitcol="fmdebit";
			creditcol="fmcredit";
			urdebitcol="urfmdebit";
			urcreditcol="urfmcredit";
		}
		
		// v starts as the stored begin balance, seen from the row's own direction. When fsflag is
		// set, the net movement is added from that side: debit minus credit for direction "1", and
		// credit minus debit otherwise. Unposted ur* movements are added the same way when
		// incunrec is set.
		for (int row = 0; row < dm.getRowCount(); row++) {
			String dc =dm.getItemValue(row,"direction");
			String v =dm.getItemValue(row,col);
			if(fsflag){
				if(dc.equals("1")){
					String add= DecimalHelper.sub(dm.getItemValue(row, debitcol), dm.getItemValue(row, creditcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}else{
					String add=DecimalHelper.sub(dm.getItemValue(row, creditcol), dm.getItemValue(row, debitcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}
				if(incunrec){
					if(dc.equals("1")){
						String add= DecimalHelper.sub(dm.getItemValue(row, urdebitcol), dm.getItemValue(row, urcreditcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}else{
						String add=DecimalHelper.sub(dm.getItemValue(row, urcreditcol), dm.getItemValue(row, urdebitcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}
				}
			}
			
			// Only amounts that fall on the requested side count. A row of that direction adds v
			// when v > 0, and a row of the other direction adds -v when that is > 0. Example with
			// direction "1": a debit row of 100 adds 100, a credit row of -30 adds 30, and a
			// credit row of 50 adds nothing.
			if(dc.equals(direction)){
				if (DecimalHelper.comparaDecimal(v, "0")>0) {
					sum=DecimalHelper.add(sum, v, 2);
				}
			}else{
				v=DecimalHelper.sub("0", v, 2);
				if (DecimalHelper.comparaDecimal(v, "0")>0) {
					sum=DecimalHelper.add(sum, v, 2);
				}
			}
		}
		return sum;
	}

	//按方向 计算借方/贷方期末余额
	public String getEndByDc(String fmid, boolean incunrec, DBTableModel dm,
			String sum,String direction,Connection con,String accountsetid,boolean fsflag) throws Exception{
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String urdebitcol="";
		String urcreditcol="";
		String debitcol="";
		String creditcol="";
		if(comflag){
			// With fsflag set, beginbalance is read instead of endbalance, because the end figure
			// is rebuilt below from the movements in the range.
			if(fsflag){
				col="beginbalance";
			}else{
				col="endbalance";
			}
			urdebitcol="urdebit";
			urcreditcol="urcredit";
			debitcol="debit";
			creditcol="credit";
		}else{
			if(fsflag){
				col="fmbeginbalance";
			}else{
				col="fmendbalance";
			}
			urdebitcol="urfmdebit";
			urcreditcol="urfmcredit";
			debitcol="fmdebit";
			creditcol="fmcredit";
		}
		
		// Same per-row roll-forward as getBeginByDc.
		for (int row = 0; row < dm.getRowCount(); row++) {
			String v =dm.getItemValue(row,col);
			String dc=dm.getItemValue(row, "direction");
			if(fsflag){
				if(dc.equals("1")){
					String add= DecimalHelper.sub(dm.getItemValue(row, debitcol), dm.getItemValue(row, creditcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}else{
					String add=DecimalHelper.sub(dm.getItemValue(row, creditcol), dm.getItemValue(row, debitcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}
				if(incunrec){
					if(dc.equals("1")){
						String add= DecimalHelper.sub(dm.getItemValue(row, urdebitcol), dm.getItemValue(row, urcreditcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}else{
						String add=DecimalHelper.sub(dm.getItemValue(row, urcreditcol), dm.getItemValue(row, urdebitcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}
				}
			}
			
			// Same positive-side rule as getBeginByDc: opposite-direction rows count only when
			// their negated value is positive.
			if(dc.equals(direction)){
				if (DecimalHelper.comparaDecimal(v, "0")>0) {
					sum=DecimalHelper.add(sum, v, 2);
				}
			}else{
				v=DecimalHelper.sub("0", v, 2);
				if (DecimalHelper.comparaDecimal(v, "0")>0) {
					sum=DecimalHelper.add(sum, v, 2);
				}
			}
		}
		return sum;
	}
	
	//期末余额	//根据方向算期末余额
	public String getEnd(String fmid, boolean incunrec, DBTableModel dm,
			String sum,Connection con,String accountsetid,boolean fsflag,String acdc) throws Exception{
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String urdebitcol="";
		String urcreditcol="";
		String debitcol="";
		String creditcol="";
		if(comflag){
			// fsflag switches to beginbalance plus movements, as in getEndByDc.
			if(fsflag){
				col="beginbalance";
			}else{
				col="endbalance";
			}
			urdebitcol="urdebit";
			urcreditcol="urcredit";
			debitcol="debit";
			creditcol="credit";
		}else{
			if(fsflag){
				col="fmbeginbalance";
			}else{
				col="fmendbalance";
			}
			urdebitcol="urfmdebit";
			urcreditcol="urfmcredit";
			debitcol="fmdebit";
			creditcol="fmcredit";
		}
		
		// Same per-row roll-forward as getBeginByDc.
		for (int row = 0; row < dm.getRowCount(); row++) {
			String v =dm.getItemValue(row,col);
			String dc=dm.getItemValue(row, "direction");
			if(fsflag){
				if(dc.equals("1")){
					String add= DecimalHelper.sub(dm.getItemValue(row, debitcol), dm.getItemValue(row, creditcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}else{
					String add=DecimalHelper.sub(dm.getItemValue(row, creditcol), dm.getItemValue(row, debitcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}
				if(incunrec){
					if(dc.equals("1")){
						String add= DecimalHelper.sub(dm.getItemValue(row, urdebitcol), dm.getItemValue(row, urcreditcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}else{
						String add=DecimalHelper.sub(dm.getItemValue(row, urcreditcol), dm.getItemValue(row, urdebitcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}
				}
			}
			
			// The result is a net figure signed by acdc: rows in the start account's direction add
			// and all others subtract. Example with acdc "1": a debit row of 200 and a credit row
			// of 50 give 150. With an empty acdc no row matches, so every row is subtracted.
			if (acdc.equals(dc)) {
				sum = DecimalHelper.add(sum, v, 2);
			} else {
				sum = DecimalHelper.sub(sum, v, 2);
			}
		}
		return sum;
	}

	//期初余额//根据方向算期初余额
	public String getBegin(String fmid, DBTableModel dm, String sum,
			Connection con, String accountsetid,boolean incunrec,boolean fsflag,String acdc) throws Exception {
		// Same currency column choice as getMonDebit.
		String comfmid=ForeignMoneyService.getComFmid(con, accountsetid);
		boolean comflag = false;
		if(fmid != null && fmid.length() > 0){
			if(comfmid.equals(fmid)){
				 comflag = true;
			}else{
				 comflag = false;
			}
		}else{
			comflag = true;
		}
		String col ="";
		String debitcol="";
		String creditcol="";
		String urdebitcol="";
		String urcreditcol="";
		if(comflag){
			col="beginbalance";
			debitcol="debit";
			creditcol="credit";
			urdebitcol="urdebit";
			urcreditcol="urcredit";
		}else{
			col="fmbeginbalance";
			debitcol="fmdebit";
			creditcol="fmcredit";
			urdebitcol="urfmdebit";
			urcreditcol="urfmcredit";
		}
		
		// Same per-row roll-forward as getBeginByDc, applied to the begin balance.
		for (int row = 0; row < dm.getRowCount(); row++) {
			String dc =dm.getItemValue(row,"direction");
			String v =dm.getItemValue(row,col);
			if(fsflag){
				if(dc.equals("1")){
					String add= DecimalHelper.sub(dm.getItemValue(row, debitcol), dm.getItemValue(row, creditcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}else{
					String add=DecimalHelper.sub(dm.getItemValue(row, creditcol), dm.getItemValue(row, debitcol), 2);
					v=DecimalHelper.add(v, add, 2);
				}
				if(incunrec){
					if(dc.equals("1")){
						String add= DecimalHelper.sub(dm.getItemValue(row, urdebitcol), dm.getItemValue(row, urcreditcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}else{
						String add=DecimalHelper.sub(dm.getItemValue(row, urcreditcol), dm.getItemValue(row, urdebitcol), 2);
						v=DecimalHelper.add(v, add, 2);
					}
				}
			}
			// Net figure signed by acdc, exactly as in getEnd.
			if (acdc.equals(dc)) {
				sum = DecimalHelper.add(sum, v, 2);
			} else {
				sum = DecimalHelper.sub(sum, v, 2);
			}
		}
		return sum;
	}
	
	/**
	 * The four arrays are parallel: the position of a type name in titlecols selects the id column
	 * to filter, the lookup table and that table's code column. For 扩展 entries only inputids is
	 * used, because the lookup goes through buildWhereInSubExt.
	 */
	public void addAccType(AcctParam acctParam,String accountsetid,SqlSelect select){
		//需要过滤的字段
		String[] codecols= { "companycode", "companycode","employeecode", "goodscode", "projectcode","extcode1",
			"extcode2","extcode3","extcode4","extcode5","extcode6"};
		//核算类型名称
		String[] titlecols= { "部门", "往来单位", "人员", "货品", "项目","扩展1",
			"扩展2","扩展3","扩展4","扩展5","扩展6"};
		//用于where
		String[] inputids= { "deptid", "companyid", "employeeid", "goodsid", "projectid","ext1id",
			"ext2id","ext3id","ext4id","ext5id","ext6id"};
		//代码转id相关表
		String[] tables= { "pub_company", "pub_company", "pub_employee", "pub_goods", "pub_project","ext1id",
			"ext2id","ext3id","ext4id","ext5id","ext6id"};
		// Type names that are not in titlecols are skipped. After the scan, i holds the index of
		// the match.
		Iterator<String>it=acctParam.getAllAccType();
		while(it.hasNext()){
			String code =it.next();
			int i=0;
			boolean find = false;
			for(String title: titlecols){
				if(title.equals(code)){
					find = true;
					break;
				}
				i++;
			}
			//如果找到进行限制
			if(find){
				// The code list for the type holds one code or a range. 部门 adds selfflag=1. 往来单位
				// and the other non-扩展 types pass false for both flags and get the plain lookup.
				// For 扩展N, the text after the prefix is passed on as the index, so 扩展3 gives "3".
				List<String> list =acctParam.getAllCode(code);
				if(code.equals("部门")){
					select.where.addInsub(buildWhereInSub(inputids[i], inputids[i], tables[i], codecols[i], accountsetid, list,true,false));
				}else if(code.equals("往来单位")){
					select.where.addInsub(buildWhereInSub(inputids[i], inputids[i], tables[i], codecols[i], accountsetid, list,false,false));
				}else if(code.indexOf("扩展")<0){
					select.where.addInsub(buildWhereInSub(inputids[i], inputids[i], tables[i], codecols[i], accountsetid, list,false,false));
				}else if(code.indexOf("扩展")>=0){
					String index =code.substring("扩展".length());
					select.where.addInsub(buildWhereInSubExt(inputids[i],accountsetid,list,index));
				}
			}
		}
	}
	//列名只允许标识符字符
	private static String checkColumnName(String name) throws Exception{
		// Accepts only letters, digits, _, $, # and ., which lets getCashFlow put the name into
		// its nvl(...) expression. A null or empty name throws. Character.isLetterOrDigit also
		// accepts non-Latin letters.
		if(name==null||name.length()==0){
			throw new Exception("无效的列名："+name);
		}
		for(int i=0;i<name.length();i++){
			char c=name.charAt(i);
			if(!(Character.isLetterOrDigit(c)||c=='_'||c=='$'||c=='#'||c=='.')){
				throw new Exception("无效的列名："+name);
			}
		}
		return name;
	}
	//转义单引号，防止拼接sql时注入
	private static String escapeSql(String s){
		// Doubles each single quote so that a code placed inside '...' in the formatted
		// sub-selects stays one literal, e.g. a'b becomes a''b. A null argument returns null.
		return s==null?null:s.replace("'", "''");
	}
	/**
	 * Builds an IN filter on idcolname from raw SQL text: setIsSubSelect(false) together with
	 * setInstr supplies the inner select. One code gives an equality test, or a prefix LIKE with %
	 * appended when idcolname is accountid. Two codes give an inclusive string range on the code
	 * column. Any other list size returns null.
	 */
	private SqlWhereInsub buildWhereInSub(String idcolname,String srcidcolname,String srctable,String srccodecolname,String accountsetid,List<String>list,boolean isdept,boolean iscompany){
		SqlWhereInsub sub =new SqlWhereInsub();
		sub.setIsSubSelect(false);
		sub.setColumnname(idcolname);
		if(list.size()==1){
			String format="select %s from %s where accountsetid = %s and %s='%s'";
			if("accountid".equals(idcolname)){
				format="select %s from %s where accountsetid = %s and %s like '%s'";
			}
			if(isdept){
				format+=" and selfflag=1 ";
			}else if(iscompany){
				format+=" and supplyflag=1 or customflag=1 ";
			}
			if("accountid".equals(idcolname)){
				// Example: a list holding 1001 for accountid and set 7 yields "select accountid
				// from t_gl_account where accountsetid = 7 and accountcode like '1001%'".
				String inStr=String.format(format, srcidcolname,srctable,accountsetid,srccodecolname,escapeSql(list.get(0))+"%");
				sub.setInstr(inStr);
			}else{
				String inStr=String.format(format, srcidcolname,srctable,accountsetid,srccodecolname,escapeSql(list.get(0)));
				sub.setInstr(inStr);
			}
			return sub;
		}else if(list.size()==2){
			String format="select %s from %s where accountsetid = %s and %s>='%s' and %s<='%s'";
			if(isdept){
				format+=" and selfflag=1 ";
			}else if(iscompany){
				format+=" and supplyflag=1 or customflag=1 ";
			}
			String inStr=String.format(format, srcidcolname,srctable,accountsetid,srccodecolname,escapeSql(list.get(0)),srccodecolname,escapeSql(list.get(1)));
			sub.setInstr(inStr);
			return sub;
		}
		else {
			return null;
		}
	}
	/**
	 * Resolves 扩展 codes to extid in t_sys_ext. Only the type bound in column typeN of
	 * t_sys_ext_bind for T_GL_ACCOUNT in the same account set is searched. idx is spliced into the
	 * column name, so 扩展2 reads type2. The list size rules match buildWhereInSub.
	 */
	private SqlWhereInsub buildWhereInSubExt(String idcolname,String accountsetid,List<String>list,String idx){
		SqlWhereInsub sub =new SqlWhereInsub();
		sub.setIsSubSelect(false);
		sub.setColumnname(idcolname);
		if(list.size()==1){
			String format="select extid from t_sys_ext where accountsetid = %s and typeid = ( select type%s from t_sys_ext_bind where tablename='T_GL_ACCOUNT' AND ACCOUNTSETID =%s ) and extcode = '%s'";
			String inStr=String.format(format, accountsetid,idx,accountsetid,escapeSql(list.get(0)));
			sub.setInstr(inStr);
			return sub;
		}else if(list.size()==2){
			String inStr=String.format("select extid from t_sys_ext where accountsetid = %s and typeid = ( select type%s from t_sys_ext_bind where tablename='T_GL_ACCOUNT' AND ACCOUNTSETID =%s ) and extcode >= '%s' and extcode<='%s'",
					accountsetid,idx,accountsetid,escapeSql(list.get(0)),escapeSql(list.get(1)));
			sub.setInstr(inStr);
			return sub;
		}
		else {
			return null;
		}
	}
	/**
	 * Gives the monthly or year-to-date movement, or the movement quantity, of an account prefix
	 * from nfn_accountbalance for one year and month. It can be narrowed by dimension ids. column
	 * picks the figure: 发生额, 本年累计发生额, 本年累计发生数量, and any other value means monthly quantity.
	 * incunrec "是" adds the ur* columns.
	 */
	public String getfs(Connection con, String accountid, String accountsetid,
			String column, String accyear, String accmonth, String departmentid,
			String employeeid, String goodsid, String companyid,
			String incunrec, String projectid,String pdc) throws Exception {
		String columnname="";
		String urcolumnname="";
		String dc=null;
		// getdc returns 1 for a debit-normal account. Any other value, including 0 when no account
		// row exists, is treated as 贷.
		if(pdc==null||pdc.length()==0){//如果没有指定借贷 的话，
			int d=getdc(accountsetid,accyear,accountid,con);
			if(d==1){
				dc="借";
			}else{
				dc="贷";
			}
		}
		String[] cols={"sum(nvl(debit,0)) debit",
				"sum(nvl(credit,0)) credit",
				"sum(nvl(urdebit,0)) urdebit",
				"sum(nvl(urcredit,0)) urcredit",
				"sum(nvl(ytddebit,0)) ytddebit",
				"sum(nvl(ytdcredit,0)) ytdcredit",
				"sum(nvl(debitqty,0)) debitqty",
				"sum(nvl(creditqty,0)) creditqty",
				"sum(nvl(urdebitqty,0)) urdebitqty",
				"sum(nvl(urcreditqty,0)) urcreditqty",
				"sum(nvl(ytddebitqty,0)) ytddebitqty",
				"sum(nvl(ytdcreditqty,0)) ytdcreditqty"};
		// Every account whose id starts with accountid is summed, grouped by accountid.
		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").
				where("accountid", "like", accountid + "%",1).where("accyear", accyear).
				where("accountsetid",accountsetid);
		sqlselect.columns(cols);
		
		if(departmentid!=null&&departmentid.length()>0){
			sqlselect.wherechar("departmentid",departmentid);
		}
		if(employeeid!=null&&employeeid.length()>0){
			sqlselect.wherechar("employeeid",employeeid);
		}
		if(goodsid!=null&&goodsid.length()>0){
			sqlselect.wherechar("goodsid",goodsid);
		}
		if(companyid!=null&&companyid.length()>0){
			sqlselect.wherechar("companyid",companyid);
		}
		if(projectid!=null&&projectid.length()>0){
			sqlselect.wherechar("PROJECTID",projectid);
		}
		sqlselect.where("accmonth", accmonth);
		sqlselect.group("accountid");
		DBTableModel dm = SqlExecHelper.doSelect(con, sqlselect);
		// No matching balance rows gives "0".
		if(dm.getRowCount()==0){
			return "0";
		}else{
			String result="";
			if("发生额".equals(column)){
				// pdc 借 returns the debit side alone, and any other non-empty pdc returns the
				// credit side alone.
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "debit"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
						}
					}else{
						result=DecimalHelper.add(result, dm.getItemValue(0, "credit"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
						}
					}
				}else if(dc.equals("借")){
					result=DecimalHelper.add(result, dm.getItemValue(0, "debit"), 6);
					result=DecimalHelper.sub(result, dm.getItemValue(0, "credit"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urcredit"), 6);
					}
				}else{
					result=DecimalHelper.sub(result, dm.getItemValue(0, "debit"), 6);
					result=DecimalHelper.add(result, dm.getItemValue(0, "credit"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urdebit"), 6);
						result=DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
					}
				}
			}else if("本年累计发生额".equals(column)){
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "ytddebit"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
						}
					}else{
						result=DecimalHelper.add(result, dm.getItemValue(0, "ytdcredit"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
						}
					}
				}else if(dc.equals("借")){
					result=DecimalHelper.add(result, dm.getItemValue(0, "ytddebit"), 6);
					result=DecimalHelper.sub(result, dm.getItemValue(0, "ytdcredit"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urcredit"), 6);
					}
				}else{
					result=DecimalHelper.sub(result, dm.getItemValue(0, "ytddebit"), 6);
					result=DecimalHelper.add(result, dm.getItemValue(0, "ytdcredit"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urdebit"), 6);
						result=DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
					}
				}
			}else if("本年累计发生数量".equals(column)){
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "ytddebitqty"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
						}
					}else{
						result=DecimalHelper.add(result, dm.getItemValue(0, "ytdcreditqty"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
						}
					}
				}else if(dc.equals("借")){
					result=DecimalHelper.add(result, dm.getItemValue(0, "ytddebitqty"), 6);
					result=DecimalHelper.sub(result, dm.getItemValue(0, "ytdcreditqty"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urcreditqty"), 6);
					}
				}else{
					result=DecimalHelper.sub(result, dm.getItemValue(0, "ytddebitqty"), 6);
					result=DecimalHelper.add(result, dm.getItemValue(0, "ytdcreditqty"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urdebitqty"), 6);
						result=DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
					}
				}
			}else{
				// Any other column falls back to monthly quantities, with the same side rules.
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "debitqty"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
						}
					}else{
						result=DecimalHelper.add(result, dm.getItemValue(0, "creditqty"), 6);
						if(incunrec.equals("是")){
							result=DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
						}
					}
				}else if(dc.equals("借")){
					result=DecimalHelper.add(result, dm.getItemValue(0, "debitqty"), 6);
					result=DecimalHelper.sub(result, dm.getItemValue(0, "creditqty"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urcreditqty"), 6);
					}
				}else{
					result=DecimalHelper.sub(result, dm.getItemValue(0, "debitqty"), 6);
					result=DecimalHelper.add(result, dm.getItemValue(0, "creditqty"), 6);
					if(incunrec.equals("是")){
						result=DecimalHelper.sub(result, dm.getItemValue(0, "urdebitqty"), 6);
						result=DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
					}
				}
			}
			
			return result;
		}
	}

	/**
	 * 查出末级科目
	 * @param con
	 * @param accountcode
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getAccountcode(Connection con,
			String accountcode, String accountsetid) throws Exception {
		// An empty code returns null. Otherwise the result holds every account whose code starts
		// with it, in descending code order, so row 0 is the highest and the last row the lowest.
		// It throws when nothing matches.
		if ((accountcode == null) || (accountcode.length() == 0)) {
			return null;
		}
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountcode", "like",
				accountcode + "%", 1));
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		select.orderDesc("accountcode");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if ((dm == null) || (dm.getRowCount() == 0)) {
			throw new Exception("没有找到开始/结束科目！");
		}
		return dm;
	}

	/**
	 * Reads the account's direction from nfn_account for the year and set, and returns 0 when the
	 * row is missing. Integer.valueOf throws NumberFormatException when direction is not an
	 * integer string.
	 */
	public int getdc(String accountsetid, String accyear, String accountid,
			Connection con) throws Exception {
		SqlSelect select = new SqlSelect("nfn_account");
		select.column("*").where("accyear", accyear).
				where("accountsetid",accountsetid).where("accountid", "=", accountid,1);
		DBTableModel dm = execSelect(con, select);
		if(dm.getRowCount()>0){
			return Integer.valueOf(dm.getItemValue(0, "direction"));
		}else{
			return 0;
		}
	}

	/**
	 * Prefers the user held in CalcContext and falls back to the current operator when no
	 * ContextBean is set.
	 */
	public TUserinfo getuser() {
		ContextBean bean = (ContextBean) CalcContext.get();
		if (bean != null) {
			return bean.getUserinfo();
		} else {
			return TUserinfo.getCurrentoperator();
		}
	}
	//获取期末
	public String getend(Connection con, String accountid, String accountsetid,
			String column, String accyear,
			String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid, String incunrec,
			String projectid,String pdc,String tjwd) throws Exception {
		// Closing balance of an account prefix for one month from nfn_accountbalance. orgdc keeps
		// the account's own side, and dc may be overridden by pdc below.
		int orgdc=getdc(accountsetid,accyear,accountid,con);
		int dc=orgdc;
		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").column("*").
		where("accountid", "like", accountid + "%",1).where("accyear", accyear).
		where("accountsetid",accountsetid);
		
		if(departmentid!=null&&departmentid.length()>0){
			sqlselect.wherechar("departmentid",departmentid);
		}
		if(employeeid!=null&&employeeid.length()>0){
			sqlselect.wherechar("employeeid",employeeid);
		}
		if(goodsid!=null&&goodsid.length()>0){
			sqlselect.wherechar("goodsid",goodsid);
		}
		if(companyid!=null&&companyid.length()>0){
			sqlselect.wherechar("companyid",companyid);
		}
		if(projectid!=null&&projectid.length()>0){
			sqlselect.wherechar("PROJECTID",projectid);
		}
		sqlselect.where("accmonth", accmonth);
		DBTableModel dm = execSelect(con, sqlselect);
		if(dm.getRowCount()==0){
			return "0";
		}else{
			// The crypt provider is looked up by the calling user's account set, not by the
			// accountsetid argument. When a provider exists, rows are decrypted before any
			// arithmetic.
			AccbalancecryptIF accbcif = Cryptsystem.getInstance().getAccbalancecryptProvider(getuser().getAccountsetid());
			if(accbcif!=null){
				accbcif.decrypt(dm);
			}
			boolean isdefault=true;
			boolean haspdc=false;
			// A pdc other than empty or 默认 forces a side: 借 gives 1 and anything else gives 2.
			// isdefault records whether the forced side matches the account's own side.
			if(!(pdc==null||pdc.length()==0||pdc.equals("默认"))){
				dc=pdc.equals("借")?1:2;
				isdefault=(dc==orgdc);
				haspdc=true;
			}
			String result="0";
			if(tjwd==null){
				tjwd="";
			}
			// With a grouping column (tjwd not blank and not 默认), processgroupv2 first collapses
			// rows per group value and writes the computed end figure into column. The loop then
			// reads that column instead of calling calcend.
			boolean grouped=tjwd.trim().length()>0&&!tjwd.equals("默认");
			if(grouped){
				processgroupv2(dm,tjwd,column,incunrec);
			}
			for (int row = 0; row < dm.getRowCount(); row++) {
				int dctmp =Integer.valueOf(dm.getItemValue(row, "dc"));
				String v="0";
				v=grouped?dm.getItemValue(row, column):calcend(column, incunrec, dm, row, dctmp, v);
				// Without a forced side the result is net: rows on the account's side add and the
				// others subtract.
				if (!haspdc) {//如果借貸設置爲默認
					if(dc==dctmp){
						result=DecimalHelper.add(result, v, 2);
					}else{
						result=DecimalHelper.sub(result, v, 2);
					}
				}else{//如果指定了借貸，取正區間
					// Example with a debit account and pdc 借: a debit row of 80 adds 80, a credit
					// row of 30 becomes -30 and is dropped, and a credit row of -20 becomes 20 and
					// is added.
					if(isdefault){//与默认方向相同的，指定以后取正区间，方向不同的补负
						if(dctmp!=dc){
							v=DecimalHelper.sub("0", v, 2);
						}
						if(DecimalHelper.comparaDecimal(v, "0")>0){
							result=DecimalHelper.add(result, v, 2);
						}
					}else{//与默认方向不同的，取负区间正值
						if(dctmp==dc){
							v=DecimalHelper.sub("0", v, 2);
						}
						if(DecimalHelper.comparaDecimal(v, "0")<0){
							v=DecimalHelper.sub("0", v, 2);
							result=DecimalHelper.add(result, v, 2);
						}
					}
				}
			}
			return result;
		}
	}
	/**
	 * Collapses rows per group value using calcend's end figure rather than a stored column. dm is
	 * changed in place and keeps only the grouped rows.
	 */
	private void processgroupv2(DBTableModel dm,String groupcolname,String sumcol,String incunrec){
		DBTableModel dm1=dm.copyStruct();
		DBTableModel dm2=dm.copyStruct();
		try {
			// A failed sort is printed and then ignored, and grouping goes on over the unsorted
			// rows.
			dm.sort(groupcolname+":asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int row = 0; row < dm.getRowCount(); row++) {
			String gv=dm.getItemValue(row, groupcolname);
			int dctmp =Integer.valueOf(dm.getItemValue(row, "dc"));
			String v="0";
			// Rows are split by the sign of each source row, not by the group total. So after
			// rebinding, a group value can appear once among the positive rows and once among the
			// others. Example: group A with rows 100 and -30 yields A=100 and A=-30.
			v=calcend(sumcol, incunrec, dm, row, dctmp, v);
			if(DecimalHelper.comparaDecimal(v, "0")>0){
				int r=dm1.searchColumnvalue(groupcolname,gv);
				if(r<0){
					r=dm1.getRowCount();
					// The first row of a new group copies its columns and direction from the
					// source row through bindDbmodel. sumcol is then cleared so it can be
					// accumulated.
					dm1.appendRow();
					dm1.bindDbmodel(dm, row, r);
					dm1.setItemValue(r, sumcol, "");
				}
				dm1.setItemValue(r, sumcol, DecimalHelper.add(v, dm1.getItemValue(r, sumcol), 6));
			}else{
				int r=dm2.searchColumnvalue(groupcolname, gv);
				if(r<0){
					r=dm2.getRowCount();
					dm2.appendRow();
					dm2.bindDbmodel(dm, row, r);
					dm2.setItemValue(r, sumcol, "");
				}
				dm2.setItemValue(r, sumcol, DecimalHelper.add(v, dm2.getItemValue(r, sumcol), 6));
			}
		}
		// dm ends up holding dm1's positive groups followed by dm2's zero or negative groups.
		dm.clearAll();
		dm.bindMemds(dm1);
		dm.bindMemds(dm2);
	}
	
	/**
	 * Rebuilds one row's end figure from its begin value and movements, seen from the row's
	 * direction. For dctmp 1 it is begin + debit − credit, and otherwise begin − debit + credit.
	 * Unposted ur* movements join when incunrec is "是". Example: a credit row with begin 1000,
	 * debit 200 and credit 50 gives 850.
	 */
	private String calcend(String column, String incunrec, DBTableModel dm,
			int row, int dctmp, String v) {
		if(incunrec.equals("是")){
			if(dctmp==1){//借
				// ENDBALANCE uses amounts and ENDQTY uses quantities, case ignored. Any other
				// column returns v unchanged, which the callers pass in as "0".
				if(column.equalsIgnoreCase("ENDBALANCE")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "debit"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "credit"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "urdebit"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "urcredit"), 6);
				}else if(column.equalsIgnoreCase("ENDQTY")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "debitqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "creditqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "urdebitqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "urcreditqty"), 6);
				}
			}else{//貸
				if(column.equalsIgnoreCase("ENDBALANCE")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "debit"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "credit"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "urdebit"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "urcredit"), 6);
				}else if(column.equalsIgnoreCase("ENDQTY")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "debitqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "creditqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "urdebitqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "urcreditqty"), 6);
				}
			}
		}else{
			if(dctmp==1){//借
				if(column.equalsIgnoreCase("ENDBALANCE")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "debit"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "credit"), 6);
				}else if(column.equalsIgnoreCase("ENDQTY")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "debitqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "creditqty"), 6);
				}
			}else{//貸
				if(column.equalsIgnoreCase("ENDBALANCE")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "debit"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "credit"), 6);
				}else if(column.equalsIgnoreCase("ENDQTY")){
					v=DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
					v=DecimalHelper.sub(v, dm.getItemValue(row, "debitqty"), 6);
					v=DecimalHelper.add(v, dm.getItemValue(row, "creditqty"), 6);
				}
			}
		}
		return v;
	}
	public String getCashFlow(Connection con,String cashflowid,String accountsetid,String isyeartotal,String column,String accyear,String accmonth)throws Exception{
		
		// Sums cashflowamount for one cash-flow item and year, counting only rows where column is
		// non-zero. column passes through checkColumnName because it is placed into the nvl(...)
		// text.
		String columnname="sum(cashflowamount) as counts";
		SqlSelect sqlselect = new SqlSelect("nfn_cashflow").column(columnname)
				.where("cashflowid","=",cashflowid,1)
				.where("accyear","=",accyear,1)
				.where("accountsetid",accountsetid);
		sqlselect.where("nvl("+checkColumnName(column)+",0)", "!=", "0",0);
		// isyeartotal "是" takes every month up to accmonth; any other value takes that month
		// alone.
		if(!"是".equals(isyeartotal)){
			sqlselect.where("accmonth", "=", accmonth,0);
		}else{
			sqlselect.where("accmonth", "<=", accmonth,0);
		}
		DBTableModel cashflowdm = execSelect(con, sqlselect);
		// An aggregate without grouping returns one row; any other row count returns "0".
		if(cashflowdm.getRowCount()==1){
			String counts=cashflowdm.getItemValue(0, "counts");
			if(counts.length()==0){//如果 该现金流量项目 在这个月份下没发生，那么 取出的值可能是空
				counts="0";
			}
			return counts;
		}
		return "0";
	}
	//获取期初
	public String getbegin(Connection con, String accountid,
			String accountsetid, String column, String accyear,
			String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid,String projectid,String pdc,String tjwd) throws Exception {
		// Opening balance of an account prefix for one month. Unlike getend, it reads the stored
		// value of column directly and does not recompute it.
		int orgdc=getdc(accountsetid,accyear,accountid,con);
		int dc=orgdc;
		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").column("*").
		where("accountid", "like", accountid + "%",1).where("accyear", accyear).
		where("accountsetid",accountsetid);
		
		if(departmentid!=null&&departmentid.length()>0){
			sqlselect.wherechar("departmentid",departmentid);
		}
		if(employeeid!=null&&employeeid.length()>0){
			sqlselect.wherechar("employeeid",employeeid);
		}
		if(goodsid!=null&&goodsid.length()>0){
			sqlselect.wherechar("goodsid",goodsid);
		}
		if(companyid!=null&&companyid.length()>0){
			sqlselect.wherechar("companyid",companyid);
		}
		if(projectid!=null&&projectid.length()>0){
			sqlselect.wherechar("PROJECTID",projectid);
		}
		sqlselect.where("accmonth", accmonth);
		DBTableModel dm = execSelect(con, sqlselect);
		if(dm.getRowCount()==0){
			return "0";
		}else{
			// Decryption uses the calling user's account set, as in getend.
			AccbalancecryptIF accbcif = Cryptsystem.getInstance().getAccbalancecryptProvider(getuser().getAccountsetid());
			if(accbcif!=null){
				accbcif.decrypt(dm);
			}
			if(tjwd==null){
				tjwd="";
			}
			// processgroupv groups by tjwd and sums the stored column values.
			if(tjwd.trim().length()>0&&!tjwd.equals("默认")){
				processgroupv(dm,tjwd,column);
			}
			boolean isdefault=true;//是否是与默认方向一致
			boolean haspdc=false;
			if(!(pdc==null||pdc.length()==0||pdc.equals("默认"))){
				dc=pdc.equals("借")?1:2;
				isdefault=(dc==orgdc);
				haspdc=true;
			}
			String result="0";
			// Same net or forced-side rules as getend; see the examples there.
			for (int row = 0; row < dm.getRowCount(); row++) {
				int dctmp =Integer.valueOf(dm.getItemValue(row, "dc"));
				String v=dm.getItemValue(row, column);
				if(!haspdc){
					if(dc==dctmp){
						result=DecimalHelper.add(result, v, 2);
					}else{
						result=DecimalHelper.sub(result, v, 2);
					}
				}else{
					if(isdefault){//与默认方向相同的，指定以后取正区间，方向不同的补负
						if(dctmp!=dc){
							v=DecimalHelper.sub("0", v, 2);
						}
						if(DecimalHelper.comparaDecimal(v, "0")>0){
							result=DecimalHelper.add(result, v, 2);
						}
					}else{//与默认方向不同的，取负区间正值
						if(dctmp==dc){
							v=DecimalHelper.sub("0", v, 2);
						}
						if(DecimalHelper.comparaDecimal(v, "0")<0){
							v=DecimalHelper.sub("0", v, 2);
							result=DecimalHelper.add(result, v, 2);
						}
					}
				}
			}
			return result;
		}
	}
	/**
	 * 按分组列排序后，按分组分别汇总计算列的正值行和非正值行
	 * @param dm
	 * @param groupcolname
	 * @param sumcol
	 */
	private void processgroupv(DBTableModel dm,String groupcolname,String sumcol){
		DBTableModel dm1=dm.copyStruct();
		DBTableModel dm2=dm.copyStruct();
		try {
			dm.sort(groupcolname+":asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rows are split by the sign of each source row, as in processgroupv2. Example: group A
		// with rows 100 and -30 yields A=100 and A=-30.
		for (int row = 0; row < dm.getRowCount(); row++) {
			String gv=dm.getItemValue(row, groupcolname);
			String v=dm.getItemValue(row, sumcol);
			if(DecimalHelper.comparaDecimal(v, "0")>0){
				int r=dm1.searchColumnvalue(groupcolname,gv);
				if(r<0){
					r=dm1.getRowCount();
					dm1.appendRow();
					dm1.bindDbmodel(dm, row, r);
					dm1.setItemValue(r, sumcol, "");
				}
				dm1.setItemValue(r, sumcol, DecimalHelper.add(v, dm1.getItemValue(r, sumcol), 6));
			}else{
				int r=dm2.searchColumnvalue(groupcolname, gv);
				if(r<0){
					r=dm2.getRowCount();
					dm2.appendRow();
					dm2.bindDbmodel(dm, row, r);
					dm2.setItemValue(r, sumcol, "");
				}
				dm2.setItemValue(r, sumcol, DecimalHelper.add(v, dm2.getItemValue(r, sumcol), 6));
			}
		}
		// dm is rebuilt in place: the positive groups first, then the zero or negative groups.
		dm.clearAll();
		dm.bindMemds(dm1);
		dm.bindMemds(dm2);
	}
	public String getNcmonth(String accyear, String accountsetid,
			Connection con) throws Exception {
		// Returns "1" whatever the year, account set or connection.
		String accmonth="1";
		return accmonth;
	}
	public String getdfs(Connection con,String accountid,String daccountid, String accountsetid,
			String column, String accyear, String accmonth, String departmentid,
			String employeeid, String goodsid, String companyid,
			String incunrec, String projectid,String pdc)  throws Exception{
		String columnname="";
		// Counter-account movement: entries of accountid's prefix are counted only when their
		// voucher also holds an entry for daccountid. Sides are swapped compared with getfs, so
		// pdc 借 returns credits and any other pdc returns debits.
		String dc=null;
		if(pdc==null||pdc.length()==0){//如果没有指定借贷 的话，
			int d=getdc(accountsetid,accyear,accountid,con);
			if(d==1){
				dc="借";
			}else{
				dc="贷";
			}
		}
		
		SqlJoinSelect jselect=new SqlJoinSelect();
		jselect.addTable(new SqlTable("nfn_voucher"));
		jselect.addTable(new SqlTable("nfn_voucherentry"));
		jselect.where.addJoincond(new SqlWhereJoincond("nfn_voucher.seqid","nfn_voucherentry.seqid"));
		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accountsetid", "=",accountsetid,0));
		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accyear", "=",accyear,0));
		
		// A column containing 本年累计 takes months up to accmonth; otherwise only that month.
		if(column.indexOf("本年累计")>-1){
			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth", "<=",accmonth,0));
		}else{
			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth", "=",accmonth,0));
		}
		// Unless incunrec is "是", only posted vouchers count.
		if(!incunrec.equals("是")){
			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.posted", "=","1",0));
		}
		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucherentry.accountid", "like",accountid+"%",1));
		
		if(departmentid!=null&&departmentid.length()>0){
			jselect.wherechar("departmentid",departmentid);
		}
		if(employeeid!=null&&employeeid.length()>0){
			jselect.wherechar("employeeid",employeeid);
		}
		if(goodsid!=null&&goodsid.length()>0){
			jselect.wherechar("goodsid",goodsid);
		}
		if(companyid!=null&&companyid.length()>0){
			jselect.wherechar("companyid",companyid);
		}
		if(projectid!=null&&projectid.length()>0){
			jselect.wherechar("PROJECTID",projectid);
		}
		
		if("发生额".equals(column)||"本年累计发生额".equals(column)){
			if(pdc!=null&&pdc.length()>0){
				if(pdc.equals("借")){
					columnname="sum(credit)";
				}else{
					columnname="sum(debit)";
				}
			}else if(dc.equals("借")){
				columnname="nvl("+"sum(credit)"+",0)-nvl("+"sum(debit)"+",0)";
			}else{
				columnname="nvl("+"sum(debit)"+",0)-nvl("+"sum(credit)"+",0)";
			}
		}else{
			if(pdc!=null&&pdc.length()>0){
				if(pdc.equals("借")){
					columnname="sum(creditqty)";
				}else{
					columnname="sum(debitqty)";
				}
			
			}else if(dc.equals("借")){
				columnname="nvl("+"sum(creditqty)"+",0)-nvl("+"sum(debitqty)"+",0)";
			}else{
				columnname="nvl("+"sum(debitqty)"+",0)-nvl("+"sum(creditqty)"+",0)";
			}
		}
		
		jselect.addSelectcolumn(" ("+columnname+") as counts");
		jselect.addSelectcolumn("nvl(sum(credit),0) as credit");
		jselect.addSelectcolumn("nvl(sum(debit),0) as debit");
		jselect.addSelectcolumn("nvl(sum(creditqty),0) as creditqty");
		jselect.addSelectcolumn("nvl(sum(debitqty),0) as debitqty");
		// The EXISTS sub-select ties e to the outer nfn_voucherentry row through seqid, so the
		// voucher must contain a daccountid entry.
		SqlWhereExistsub sub=new SqlWhereExistsub();
		SqlSelect select=new SqlSelect("nfn_voucherentry e");
		select.column("1");
		select.where("e.seqid","=","nfn_voucherentry.seqid",9);
		select.wherechar("e.accountid", daccountid);
		sub.setSubSelect(select);
		jselect.where.addExistsub(sub);
		
		// The grouped rows are added together through DBTableModel.sum, so every matching
		// sub-account contributes to the result.
		jselect.group("accountid");
		DBTableModel voucherdm=SqlExecHelper.doSelect(con, jselect);
		if(voucherdm.getRowCount()==0){
			return "0";
		}else{
			String result="";
			// Example for a debit-normal account without pdc: credits of 300 and debits of 120
			// give 180.
			if("发生额".equals(column)||"本年累计发生额".equals(column)){
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=voucherdm.sum("credit").toString();
					}else{
						result=voucherdm.sum("debit").toString();
					}
				}else if(dc.equals("借")){
					result=voucherdm.sum("credit").toString();
					result=DecimalHelper.sub(result, voucherdm.sum("debit").toString(), 6);
				}else{
					result=voucherdm.sum("debit").toString();
					result=DecimalHelper.sub(result, voucherdm.sum("credit").toString(), 6);
				}
			}else{
				if(pdc!=null&&pdc.length()>0){
					if(pdc.equals("借")){
						result=voucherdm.sum("creditqty").toString();
					}else{
						result=voucherdm.sum("debitqty").toString();
					}
				}else if(dc.equals("借")){
					result=voucherdm.sum("creditqty").toString();
					result=DecimalHelper.sub(result, voucherdm.sum("debitqty").toString(), 6);
				}else{
					result=voucherdm.sum("debitqty").toString();
					result=DecimalHelper.sub(result, voucherdm.sum("creditqty").toString(), 6);
				}
			}
			return result;
		}
	}
	public String getFromReport(Connection con,String reportname,
			String row,String col,String type, 
			String accountsetid, String accyear, String accmonth, String quarter)  throws Exception{
		// Finds a saved report header by account set, year and reportname.
		SqlSelect  select=new SqlSelect("nfn_report");
		select.column("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.wherechar("reportname", reportname);
		
		// An empty type means 月报, which filters by month. 季报 filters by quarter, and any other
		// type filters by year alone.
		if(type==null || type.length()==0){
			type="月报";
		}
		if(("月报").equals(type)){
			select.where("accmonth", accmonth);
		}
		if(("季报").equals(type)){
			select.where("quarter", quarter);
		}
		
		DBTableModel dm=execSelect(con, select);
		// A missing header gives "0". With several headers, the first row's seqid is used.
		if(dm.getRowCount()==0){
			return "0";
		}
		String seqid =dm.getItemValue(0, "seqid") ;
		
		select=new SqlSelect("nfn_report_dtl");
		select.column("*");
		select.where("seqid", seqid);
		// row and col arrive 1-based and are stored 0-based, so row 3 and col 2 look up rnum 2 and
		// colnum 1.
		select.where("rnum", DecimalHelper.sub(row, "1", 0));
		select.where("colnum", DecimalHelper.sub(col, "1", 0));
		
		dm=execSelect(con, select);
		if(dm.getRowCount()>0){
			return dm.getItemValue(0, "showstring");
		}
		return "0";
		
	}
	public static void main(String[] args) {
		System.out.println(String.format("test like '%s%' ", "a"));
	}
	/**
	 * 报表取数 
	 * <pre>
	 * 传入：
	 * 报表id
	 * 表名称
	 * 单元格名称
	 * 年度
	 * 返回： 报表对应数据，如果不存在返回空字符串
	 * 如果报表或表页不存在，抛异常
	 * </pre>
	 * @param con
	 * @return
	 */
	public String bbqs(Connection con,String reportid ,
			String tabname,String cellname,String accyear)throws Exception{
		/**
		 *1. 检查 报表id 是否存在于 t_report，不存在 抛出异常
		 *2.如果存在，获取 accountsetid=?, reportname=？
		 *3.然后在 classes 目录的 report/accountsetid 下 找到 reportname.rpt 如果文件不存在，抛出异常。
		 *4.如果存在 获取根据 传进来的 表名字，获取index，在t_report_data中查找，如果不存在返回空字符串 。
		 *5.返回 t_report_data.v
		 */
		cellname=cellname.toUpperCase();
		// The leading letters of the cell name give the column index through ReportUtils, and the
		// trailing number minus one gives the zero-based row, so B12 reads row 11.
		int col=ReportUtils.getColIndexByString(ReportUtils.getStrAtStart(cellname));
		int row=ReportUtils.getNumberAtStringEnd(cellname)-1;
		SqlSelect  select=new SqlSelect("t_report");
		select.column("*");
		select.where("report_id", reportid);
		DBTableModel dm=execSelect(con, select);
		if(dm.getRowCount()==0){
			throw new Exception("不存在报表，报表id:"+reportid);
		}else{
			String reportname=dm.getItemValue(0, "reportname");
			String accountsetid=dm.getItemValue(0, "accountsetid");
			// The layout file is needed only to turn tabname into a tab index.
			File classdir=CurrentappHelper.getClassesdir();
			File dir=new File(classdir, "report/"+accountsetid);
			ReportModel model=null;
			FileReader reader=null;
			try{
				reader=new FileReader(new File(dir,reportname+".rpt"));
				model=gson.fromJson(reader, ReportModel.class);
			}catch (Exception e) {
				throw e;
			}finally {
				// The reader is closed quietly in finally, so a parse or read failure still
				// propagates after the file is released.
				FileUtils.closeQuietly(reader);
			}
			// An unknown tab name throws. Otherwise the index together with row, column, year and
			// reportid locates the stored value in t_report_data.
			int index=model.getTabIndex(tabname);
			if(index==-1){
				throw new Exception("不存在的表页："+tabname+",报表id:"+reportid);
			}else{
				select=new SqlSelect("t_report_data");
				select.column("*");
				select.where("reportid",reportid);
				select.where("tabindex",index+"");
				select.where("cellrow",row+"");
				select.where("cellcol",col+"");
				select.where("accyear",accyear);
				dm=execSelect(con, select);
				if(dm.getRowCount()>0){
					return dm.getItemValue(0, "v");
				}else{
					return "";
				}
			}
				
		}
	}

	/**
	 * Maps dimension codes "1" to "5" to the names that getResult and addAccType compare against.
	 * Any other code gives "".
	 */
	private String getcn(String stadime){
		if(stadime.equals("1")){
			return "部门";
		}else if(stadime.equals("2")){
			return "往来单位";
		}else if(stadime.equals("3")){
			return "人员";
		}else if(stadime.equals("4")){
			return "货品";
		}else if(stadime.equals("5")){
			return "项目";
		}else{
			return "";
		}
	}
}
