/*
 * Supplies the financial functions that report formulas call: year-start and year-end values,
 * period-opening and period-closing values, amounts incurred, counterpart amounts, cash flow,
 * cells from other reports, and period or account-set details. initFunc links each matched Java
 * method to a formula name, a Chinese label, usage text and a number. Most value functions fill
 * blank or '默认' arguments from the report's year and month parameters or from the current user.
 * They then call ReportFuncProcessor or ReportHelperProcessor with the connection from the
 * CalcContext bean and parse the returned string with DecimalHelper. Failures are logged and give
 * 0.
 */
package com.callebex.tfn.gl.client.report.calc.function;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.client.report.ContextBean;
import com.callebex.tfn.gl.client.report.ReportHoder;
import com.callebex.tfn.gl.client.report.model.Param;
import com.callebex.tfn.gl.client.report.model.Report;
import com.callebex.tfn.gl.server.report.ReportFuncProcessor;
import com.callebex.tfn.gl.server.report.ReportHelperProcessor;

import java.lang.reflect.Method;
import java.sql.Connection;

import org.apache.log4j.Category;

public class Finance extends BaseFunction {

	/**
	 * Shared by every function below: a caught exception or a non-OK server reply is logged here,
	 * and the function then returns 0.
	 */
	Category logger = Category.getInstance(Finance.class);

	/**
	 * Only methods whose names match a branch get an addFunc call, with the formula name, Chinese
	 * label, usage text and a number; zsqs and any other unmatched name get none.
	 */
	protected void initFunc(Method m) {
		if (m.getName().equals("zsqs")) {
			// zsqs is not registered as a report function
		} else if (m.getName().equals("nc")) {
			addFunc(m, "NC","年初",
					"年初  NC(科目ID,账套ID,会计年,类型,部门,人员,商品,公司)",3);
		} else if (m.getName().equals("nm")) {
			addFunc(m, "NM", "年末","年末  NM(科目ID,账套ID,会计年,类型,是否包含未记账,部门,人员,商品,公司)",4);
		} else if (m.getName().equals("yc")) {
			addFunc(m, "YC", "月初", "月初  YC(科目ID,账套ID,会计年,会计期,类型,部门,人员,商品,公司)",1);
		} else if (m.getName().equals("ym")) {
			addFunc(m, "YM", "月末","月末 YM(科目ID,账套ID,会计年,会计期,类型,是否包含未记账,部门,人员,商品,公司)",2);
		} else if (m.getName().equals("fs")) {
			addFunc(m, "FS","发生","发生 fs(科目ID,方向,类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)",5);
		} else if (m.getName().equals("dfs")) {
			addFunc(m, "DFS","对方发生","对方发生 dfs(科目ID,对方科目ID,方向,类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)",6);
		} else if (m.getName().equals("xjll")) {
			addFunc(m, "XJLL", "现金流量", "现金流量 XJLL(现金流量号,方向,是否本年累计,账套ID,会计年,会计期)",7);
		} else if (m.getName().equals("year")) {
			addFunc(m, "YEAR","年","YEAR()",8);
		} else if (m.getName().equals("month")){
			addFunc(m, "MONTH","月","MONTH()",9);
		} else if (m.getName().equals("day")){
			addFunc(m, "DAY","日","DAY()",10);
		} else if (m.getName().equals("lastday")){
			addFunc(m, "LASTDAY","天","LASTDAY() 当前会计期的最后一天",11);
		}else if (m.getName().equals("companyname")){
			addFunc(m, "COMPANYNAME","单位名称","COMPANYNAME() 当前帐套的单位名称",12);
		}else if (m.getName().equals("managername")){
			addFunc(m, "MANAGERNAME","主管","MANAGERNAME() 当前帐套主管姓名",13);
		}else if (m.getName().equals("bbqs")){
			addFunc(m, "BBQS","报表取数","BBQS(报表名,行,列,报表类型,帐套号,年,月) 从财务报表中取数",7);
		}
	}

	/**
	 * Resolves the year, month, account set and quarter, then asks getFromReport for the row/col
	 * cell of the named report; reportname, row, col and type pass through unchanged.
	 */
	public Number bbqs(String reportname, String row, String col,
			String type, String accountsetid, String accyear,
			String accmonth,String quarter) {
		Report report = ReportHoder.getReport();	
		// '上年' (previous year) is replaced first with the user's year minus one, so it never
		// reaches the blank or '默认' fallback below.
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear=getyear(accyear,report);
		}
		
		// getMonth substitutes a value only when accmonth is null, empty or '默认'; any other text
		// is kept as given.
		accmonth=getMonth(accmonth,report);
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
			accountsetid=getuser().getAccountsetid();
		// A missing quarter is derived from the month: month 5 gives (5-1)/3+1 = 2 and month 12
		// gives 4. accmonth must be numeric here, because parseInt runs before the try block.
		if(quarter==null||quarter.length()==0||quarter.equals("默认")){
			int i = (Integer.parseInt(accmonth)-1)/3+1;
			quarter=i+"";
		}
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getFromReport(con, reportname, row, col,
					type, accountsetid, accyear, accmonth, quarter);
			return DecimalHelper.toDec(counts);
		} catch (Exception ex) {
			logger.error("error", ex);
			return 0;
		}
	}

	/**
	 * Unlike the other lookups, this one is sent through SendHelper as a client request: a '账上取数'
	 * command, then a parameter command with the account range, type, currency type, year and
	 * month.
	 */
	public Number zsqs(String startAccountid, String endAccountid, String type,
			String currencytype) {
		StringCommand sc = new StringCommand("账上取数");
		ParamCommand pc = new ParamCommand();
		pc.addParam("startAccountid", startAccountid);
		pc.addParam("endAccountid", endAccountid);
		pc.addParam("type", type);
		pc.addParam("currencytype", currencytype);

		Report report = ReportHoder.getReport();
		String year = "";
		String month = "";
		// Scans every report parameter and reads values from the current tab; if several equal the
		// year or month keyword, the last one visited wins.
		for (Param p : report.getParamMap().values()) {
			if (p.equals(Param.KEYWORD_YEAR)) {
				year = p.getValue(report.getCurrentTabIndex(),getuser());
			} else if (p.equals(Param.KEYWORD_MONTH)) {
				month = p.getValue(report.getCurrentTabIndex(),getuser());
			}
		}
		// Blank results fall back to the user's accounting year and month.
		if (year.length() == 0)
			year = getuser().getAccyear();
		if (month.length() == 0)
			month = getuser().getAccmonth();
		pc.addParam("accyear", year);
		pc.addParam("accmonth", month);

		ClientRequest req = new ClientRequest();
		req.addCommand(sc);
		req.addCommand(pc);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// The first reply command holds the status. Only a string starting with '+OK' lets the
			// second command be parsed as the result; anything else is logged and gives 0.
			StringCommand resc = (StringCommand) resp.commandAt(0);
			if (resc.getString().startsWith("+OK")) {
				resc = (StringCommand) resp.commandAt(1);
				return DecimalHelper.toDec(resc.getString());
			} else {
				logger.error("error->" + resc.getString());
			}
		} catch (Exception ex) {
			logger.error("error", ex);
			return 0;
		}
		return 0;
	}
	public String year(){
		// Always the user's accounting year; report parameters are not consulted here.
		return getuser().getAccyear();
	}
	public String month(){
		Report report = ReportHoder.getReport();
		// A '月报' (monthly) report takes the month keyword's value on the current tab; every other
		// report type uses the user's accounting month.
		if (report.getReportType().equals("月报"))
			return Param.KEYWORD_MONTH.getValue(report.getCurrentTabIndex(),getuser());
		else
			return getuser().getAccmonth();		
	}
	public String day(){
		String accmonth = month();
		String accyear = year();
		String accountsetid=getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		// Looks up the last day of the resolved period for the user's account set.
		String day = helper.getlastday(accountsetid, accyear, accmonth, getCon());
		// Keeps characters 8 and 9, which is the day of month for a value shaped like yyyy-MM-dd;
		// an empty result is returned unchanged.
		if(day.length()>0)
			return day.substring(8, 10);
		return day;
	}
	
	public String lastday(){
		String accmonth = month();
		String accyear = year();
		String accountsetid=getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		String day = helper.getlastday(accountsetid, accyear, accmonth, getCon());
		// Same lookup as day(), but keeps the first ten characters, which is the whole date of a
		// yyyy-MM-dd value.
		if(day.length()>0)
			return day.substring(0, 10);
		return day;
	}
	
	public String companyname(){
		String accountsetid=getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		// Both this and managername look up only the user's account set and return the helper's
		// string as given.
		return helper.getCompanyName(accountsetid, getCon());
	}
	public String managername(){
		String accountsetid=getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		return helper.getMangetName(accountsetid, getCon());
	}
	/**
	 * Parses the user's accounting year and subtracts one, so year N gives the string N-1. A
	 * non-numeric year throws NumberFormatException, which callers do not catch.
	 */
	private String getlastyear() {
		int year = Integer.valueOf(getuser().getAccyear())-1;
		return year+"";
	}
	
	/**
	 * The month is not resolved from the report here. getNcmonth supplies the opening period for
	 * the resolved year and account set, and getbegin reads that period; departmentid through tjwd
	 * pass through unchanged.
	 */
	public Number nc(String accountid, String accountsetid, String accyear,
			String type,String departmentid, String employeeid, String goodsid,String companyid,String projectid,String pdc,String tjwd) {
		Report report = ReportHoder.getReport();
		// An empty account ID returns 0 before any defaulting or lookup.
		if(accountid.length()==0) return 0;		
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		String accmonth="";
		if("上年".equals(accyear)){
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		// Null or '余额' (balance) selects BEGINBALANCE; every other value, such as '数量', selects
		// BEGINQTY.
		if(type==null||type.equals("余额"))
			type = "BEGINBALANCE";
		else
			type = "BEGINQTY";
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			accmonth=process.getNcmonth(accyear,accountsetid,con);
			String counts = process.getbegin(con,accountid,accountsetid,type,accyear,accmonth,departmentid,
					employeeid,goodsid,companyid,projectid,pdc,tjwd);
			return DecimalHelper.toDec(counts);
		}catch(Exception ex){
			logger.error("error",ex);			
			return 0;
		}
	}
	/**
	 * 月初取数 yc(科目ID,账套ID,会计年份,会计期间,取数类型)
	 * @param accountid 科目ID
	 * @param accyear 会计年份
	 * @param accmonth 会计期间
	 * @param type 取数类型: 余额/数量
	 */
	public Number yc(String accountid, String accountsetid, String accyear,
			String accmonth,String type,String departmentid, String employeeid, String goodsid,String companyid,String projectid,String pdc,String tjwd) {
		Report report = ReportHoder.getReport();
		if(accountid.length()==0) return 0;
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		if("上年".equals(accyear)){
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		// Unlike nc, the month comes from the argument or getMonth and is handed straight to
		// getbegin.
		accmonth=getMonth(accmonth,report);
		if(type==null||type.equals("余额"))
			type = "BEGINBALANCE";
		else
			type = "BEGINQTY";
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getbegin(con,accountid,accountsetid,type,accyear,accmonth,departmentid,
					employeeid,goodsid,companyid,projectid,pdc,tjwd);
			return DecimalHelper.toDec(counts);
		}catch(Exception ex){
			logger.error("error",ex);
			return 0;
		}
	}
	/**
	 * If there is a report, the last parameter equal to the year keyword supplies the current
	 * tab's value, replacing the incoming accyear. If the result is still null, empty or '默认', the
	 * user's accounting year is used.
	 */
	private String getyear(String accyear, Report report) {
		if (report != null) {
			for (Param p : report.getParamMap().values()) {
				if (p.equals(Param.KEYWORD_YEAR)) {
					accyear = p.getValue(report.getCurrentTabIndex(),getuser());
				}
			}
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认"))
			accyear = getuser().getAccyear();
		return accyear;
	}
	/**
	 * 计算现金流量
	 * @param cashflowid 现金流量项目名
	 * @param dc 方向
	 * @param isyeartotal 是否需要年累计金额
	 * @param accountsetid 账套号
	 * @param accyear 会计年
	 * @param accmonth 会计月
	 */
	public Number xjll(String cashflowid,String dc,
			String isyeartotal,String accountsetid,String accyear,String accmonth){
		Report report = ReportHoder.getReport();
		// An empty cash-flow ID or direction returns 0 at once; a null isyeartotal becomes '否' and
		// then passes to getCashFlow as is.
		if(cashflowid.length()==0) return 0;
		if(dc.length()==0) return 0;
		if(isyeartotal==null) isyeartotal="否";
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		accmonth=getMonth(accmonth,report);
		try{
			Connection con=getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			// '借' (debit) reads the DEBIT column; any other direction reads CREDIT.
			String col = "借".equals(dc)?"DEBIT":"CREDIT";
			String counts = process.getCashFlow(con, cashflowid,accountsetid, isyeartotal, col, accyear, accmonth);
			return DecimalHelper.toDec(counts);
		}catch(Exception ex){
			logger.error("error",ex);
			return 0;
		}
	
	}
	/**
	 * 月末取数  ym(科目ID,账套ID,会计年份,会计期间,取数类型)
	 * @param accountid 科目ID
	 * @param accyear 会计年份
	 * @param accmonth 会计期间
	 * @param type 取数类型: 余额/数量
	 */
	public Number ym(String accountid, String accountsetid, String accyear,
			String accmonth,String type,String departmentid, String employeeid, String goodsid,String companyid,String projectid,String pdc,String tjwd) {
		Report report = ReportHoder.getReport();	
		String incunrec = "否";
		if(accountid.length()==0)
			return 0;
		// incunrec becomes '是' only when the report's isIncunrec flag is set, and getend receives
		// it as text.
		if(report.isIncunrec()){
			incunrec = "是";
		}
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth,report);		 
		// Null or '余额' selects ENDBALANCE; anything else selects ENDQTY.
		if(type==null||type.equals("余额"))
			type = "ENDBALANCE";
		else
			type = "ENDQTY";
		try{
			Connection con = getCon();
			DBTableModel accountsetDbmodel = getAccountsetDbmodel();
			String startyear="";
			String startmonth="";	
			if(DecimalHelper.comparaDecimal(startyear, accyear)==0){
				if(DecimalHelper.comparaDecimal(startmonth, accmonth)>0)
					return 0;
			}
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getend(con, accountid,accountsetid, type, accyear, accmonth,
					departmentid, employeeid, goodsid,companyid, incunrec,projectid,pdc,tjwd);			
			return DecimalHelper.toDec(counts);
		}catch(Exception ex){
			logger.error("error",ex);
			return 0;
		}
	}
	private DBTableModel getAccountsetDbmodel() {
		return null;
	}
	/**
	 * A given month is left untouched. For null, empty or '默认', it tries the report's month
	 * parameter first (last match wins). Next it uses the month keyword on the current tab for a
	 * '月报' report, otherwise the user's accounting month. A null report skips straight to the
	 * user's month.
	 */
	private String getMonth(String accmonth,Report report) {
		if (accmonth == null || accmonth.equals("") || accmonth.equals("默认")) {
			if (report != null) {
				for (Param p : report.getParamMap().values()) {
					if (p.equals(Param.KEYWORD_MONTH)) {
						accmonth = p.getValue(report.getCurrentTabIndex(), getuser());
					}
				}
			}
			if (accmonth == null || accmonth.equals("") || accmonth.equals("默认")) {
				if (report != null && report.getReportType().equals("月报")) 
					accmonth = Param.KEYWORD_MONTH.getValue(
							report.getCurrentTabIndex(),getuser());
				else  
					accmonth = getuser().getAccmonth();
			}
		}
		return accmonth;
	}
	/**
	 * 年末数 nm(科目ID,账套ID,会计年份,取数类型)
	 */
	public Number nm(String accountid, String accountsetid, String accyear,
			String type,String departmentid, String employeeid, String goodsid,String companyid,String projectid,String pdc,String tjwd) {
		Report report = ReportHoder.getReport();	
		String incunrec = "否";
		if(accountid.length()==0)
			return 0;
		if(report.isIncunrec()){
			incunrec = "是";
		}
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		if("上年".equals(accyear)){
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		
		if(type==null||type.equals("余额"))
			type = "ENDBALANCE";
		else
			type = "ENDQTY";
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			// Period "12" is always passed, so the result is the closing balance or quantity at
			// period 12 of the resolved year, whatever the report's month.
			String counts = process.getend(con, accountid,accountsetid, type, accyear, "12",
					departmentid, employeeid, goodsid,companyid, incunrec,projectid,pdc,tjwd);			
			return DecimalHelper.toDec(counts);
		}catch(Exception ex){
			logger.error("error",ex);
			return 0;
		}
	}
	
	/**
	 * 取发生数  fs(科目ID,方向,类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)
	 */
	public Number fs(String accountid, String dc, String type,
			String accountsetid, String accyear, String accmonth,
			String departmentid, String employeeid, String goodsid,
			String companyid,String projectid) {
		Report report = ReportHoder.getReport();
		String incunrec = "否";
		if(accountid.length()==0) return 0;
		if(report.isIncunrec()){
			incunrec = "是";
		}
		// A null type becomes '发生額' and is passed on as text, together with dc and incunrec, to
		// getfs.
		if(type==null) type="发生额";
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		if("上年".equals(accyear)){
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		accmonth=getMonth(accmonth,report);
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getfs(con, accountid, accountsetid,
					type, accyear, accmonth, departmentid, employeeid,
					goodsid, companyid, incunrec,projectid,dc);
			return DecimalHelper.toDec(counts);
		} catch (Exception ex) {
			logger.error("error", ex);
			return 0;
		}
	}
	
	/**
	 * 对方取发生: dfs(科目,对方科目,取数方向,取数类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)
	 */
	public Number dfs(String accountid, String daccountid, String dc,
			String type, String accountsetid, String accyear,
			String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid,String projectid) {
		Report report = ReportHoder.getReport();	
		String incunrec="否";
		// Both the account and the counterpart account must be non-empty, or the result is 0.
		if(accountid.length()==0) return 0;
		if(daccountid.length()==0) return 0;
		if(report.isIncunrec()){
			incunrec="是";
		}
		// The type and year defaulting, getMonth and the incunrec flag work as in fs; getdfs also
		// receives the counterpart account.
		if(type==null) type="发生额";
		if(accountsetid==null||accountsetid.equals("")||accountsetid.equals("默认"))
		{
			accountsetid=getuser().getAccountsetid();
		}
		if("上年".equals(accyear)){
			accyear = getlastyear();
		}
		if(accyear==null||accyear.equals("")||accyear.equals("默认")){
			accyear=getyear(accyear,report);
		}
		accmonth=getMonth(accmonth,report);
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getdfs(con, accountid,daccountid,accountsetid,type, accyear, accmonth, departmentid, employeeid, goodsid, companyid,incunrec,projectid,dc);
			return DecimalHelper.toDec(counts);
		} catch (Exception ex) {
			logger.error("error", ex);
			return 0;
		}
	}
	
	public Connection getCon() {
		// Reads the connection of the running calculation from the ContextBean held by
		// CalcContext; every processor call above uses it.
		ContextBean bean = (ContextBean) CalcContext.get();
		return bean.getCon();
	}

	public TUserinfo getuser() {
		ContextBean bean = (ContextBean) CalcContext.get();
		// With no ContextBean set, falls back to the current operator, so every default above
		// follows whichever user runs the calculation.
		if (bean != null)
			return bean.getUserinfo();
		else
			return TUserinfo.getCurrentoperator();
	}

	public String getType() {
		return "财务函数";
	}

}
