/*
 * Provides the finance functions that report cells can call, such as opening, closing and period
 * amounts for an account, cash-flow amounts, values taken from other reports, and
 * accounting-period and company details. initFunc takes a reflected method and, by its name,
 * registers it through addFunc with a formula name, label and usage text. Most value functions
 * follow the same path. Blank or "默认" account-set, year and month arguments fall back to the
 * current user's values, and "上年" becomes the user's year minus one. The call then goes to
 * ReportFuncProcessor on the Connection held by the CalcContext bean, and the returned string is
 * converted with DecimalHelper.toDec. Any exception inside that step is logged and the function
 * returns 0. zsqs instead sends a command request to the server through SendHelper.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.ReportHoder;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.server.report.ReportFuncProcessor;
import com.callebex.tfn.rpt.server.report.ReportHelperProcessor;

import java.lang.reflect.Method;
import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * <p>
 * Title: 财务函数
 * </p>
 * <p>
 * Description: 根据ID计算出科目期初值/期末值。
 * </p>
 */
public class Finance extends BaseFunction {
	/**
	 * Shared by every function here: errors inside the try blocks are logged with it and then
	 * swallowed, so a formula sees 0 instead of an exception.
	 */
	Category logger = Category.getInstance(Finance.class);

	@Override
	protected void initFunc(Method m) {
		// zsqs is excluded on purpose, so it never gets a formula entry, and any method name that
		// matches no branch below is also left unregistered.
		if (!m.getName().equals("zsqs")) {
			if (m.getName().equals("nc")) {
				addFunc(m, "NC", "年初",
						"年初  NC(科目ID,账套ID,会计年,类型,部门,人员,商品,公司)", 3);
			} else if (m.getName().equals("nm")) {
				addFunc(m, "NM", "年末",
						"年末  NM(科目ID,账套ID,会计年,类型,是否包含未记账,部门,人员,商品,公司)", 4);
			} else if (m.getName().equals("yc")) {
				addFunc(m, "YC", "月初",
						"月初  YC(科目ID,账套ID,会计年,会计期,类型,部门,人员,商品,公司)", 1);
			} else if (m.getName().equals("ym")) {
				addFunc(m, "YM", "月末",
						"月末 YM(科目ID,账套ID,会计年,会计期,类型,是否包含未记账,部门,人员,商品,公司)", 2);
			} else if (m.getName().equals("fs")) {
				addFunc(m, "FS", "发生",
						"发生 fs(科目ID,方向,类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)", 5);
			} else if (m.getName().equals("dfs")) {
				addFunc(m, "DFS", "对方发生",
						"对方发生 dfs(科目ID,对方科目ID,方向,类型,账套ID,会计年,会计期,部门,人员,商品,公司,项目)",
						6);
			} else if (m.getName().equals("xjll")) {
				addFunc(m, "XJLL", "现金流量",
						"现金流量 XJLL(现金流量号,方向,是否本年累计,账套ID,会计年,会计期)", 7);
			} else if (m.getName().equals("year")) {
				addFunc(m, "YEAR", "年", "YEAR()", 8);
			} else if (m.getName().equals("month")) {
				addFunc(m, "MONTH", "月", "MONTH()", 9);
			} else if (m.getName().equals("day")) {
				addFunc(m, "DAY", "日", "DAY()", 10);
			} else if (m.getName().equals("lastday")) {
				addFunc(m, "LASTDAY", "天", "LASTDAY() 当前会计期的最后一天", 11);
			} else if (m.getName().equals("companyname")) {
				addFunc(m, "COMPANYNAME", "单位名称", "COMPANYNAME() 当前帐套的单位名称",
						12);
			} else if (m.getName().equals("managername")) {
				addFunc(m, "MANAGERNAME", "主管", "MANAGERNAME() 当前帐套主管姓名", 13);
			} else if (m.getName().equals("bbqs")) {
				addFunc(
						m,
						"BBQS",
						"报表取数",
						"BBQS(报表名,行,列,报表类型,帐套号,年,月) 从财务报表中取数",
						7);
			}
		}
	}

	// 报表取数
	public Number bbqs(String reportname, String row, String col, String type,
			String accountsetid, String accyear, String accmonth, String quarter) {
		// Year handling runs in two steps: "上年" is first replaced by the previous year, then null,
		// "" or "默认" falls back to the user's accounting year.
		Report report = ReportHoder.getReport();
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth, report);

		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		// The quarter comes from the month, for example month 5 gives (5-1)/3+1 = 2 and month 12
		// gives 4. This parse runs outside the try block, so a non-numeric month throws to the
		// caller instead of returning 0.
		if (quarter == null || quarter.length() == 0 || quarter.equals("默认")) {
			// 由会计期推算季度
			int i = (Integer.parseInt(accmonth) - 1) / 3 + 1;
			quarter = i + "";
		}
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();

			String counts = process.getFromReport(con, reportname, row, col,
					type, accountsetid, accyear, accmonth, quarter);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	/**
	 * 账上取数
	 * 
	 * @param startAccountid
	 *            String
	 * @param endAccountid
	 *            String
	 * @param type
	 *            String
	 * @param currencytype
	 *            String
	 * @return Number
	 */
	public Number zsqs(String startAccountid, String endAccountid, String type,
			String currencytype) {
		// The request carries a command string followed by a parameter command. The reply's first
		// command must start with "+OK", and its second command then holds the number as text.
		StringCommand sc = new StringCommand("账上取数");
		ParamCommand pc = new ParamCommand();
		pc.addParam("startAccountid", startAccountid);
		pc.addParam("endAccountid", endAccountid);
		pc.addParam("type", type);
		pc.addParam("currencytype", currencytype);
		ReportHoder.getReport();
		String year = "";
		String month = "";
		// year and month start empty, so both always take the current user's accounting year and
		// month.
		if (year.length() == 0)
			year = getuser().getAccyear();
		if (month.length() == 0)
			month = getuser().getAccmonth();
		pc.addParam("accyear", year);
		pc.addParam("accmonth", month);
		ClientRequest req = new ClientRequest();
		req.addCommand(sc);
		req.addCommand(pc);
		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(req);
			StringCommand resc = (StringCommand) resp.commandAt(0);
			if (resc.getString().startsWith("+OK")) {
				resc = (StringCommand) resp.commandAt(1);
				return DecimalHelper.toDec(resc.getString());
			} else {
				logger.error("error->" + resc.getString());
				return 0;
			}
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	/**
	 * Reads from getuser, so the value comes from the calculation context's user when a
	 * ContextBean is set, and from the current operator otherwise.
	 */
	public String year() {
		return getuser().getAccyear();
	}

	public String month() {
		return getuser().getAccmonth();
	}

	/**
	 * 获取本会计期最后一天的日（两位）
	 */
	public String day() {
		// 获取会计期
		String accmonth = month();
		String accyear = year();
		// 获取帐套
		String accountsetid = getuser().getAccountsetid();
		// getlastday returns a date string or an empty string. Characters 8 and 9 are the day in a
		// yyyy-MM-dd prefix, so the day comes back as two digits.
		ReportHelperProcessor helper = new ReportHelperProcessor();
		String day = helper.getlastday(accountsetid, accyear, accmonth,
				getCon());
		if (day.length() > 0) {
			// A non-empty result shorter than 10 characters would throw
			// StringIndexOutOfBoundsException here.
			return day.substring(8, 10);
		} else
			return day;
	}

	// 得到当前会计期最后一天的日期
	public String lastday() {
		// 获取会计期
		String accmonth = month();
		String accyear = year();
		// 获取帐套
		String accountsetid = getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		String day = helper.getlastday(accountsetid, accyear, accmonth,
				getCon());
		if (day.length() > 0) {
			// Keeps only the first 10 characters, the yyyy-MM-dd part, dropping any time portion
			// that follows.
			return day.substring(0, 10);
		} else
			return day;
	}
	
	
	//获取单位名称
	public String companyname() {
		// 获取帐套
		String accountsetid = getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		// The lookup uses the user's account set only; the function takes no arguments.
		return helper.getCompanyName(accountsetid,getCon());
	}
	//财务主管

	public String managername() {
		// 获取帐套
		String accountsetid = getuser().getAccountsetid();
		ReportHelperProcessor helper = new ReportHelperProcessor();
		return helper.getMangetName(accountsetid,getCon());
	}
	
	private String getlastyear() {
		// A year value N gives N-1 as a string. A non-numeric accounting year throws
		// NumberFormatException, and every caller does this outside its try block.
		int year = Integer.valueOf(getuser().getAccyear()).intValue() - 1;
		return year + "";
	}

	/**
	 * 根据ID计算出年初。
	 * 
	 * @param account
	 *            String
	 * @return Number
	 */
	public Number nc(String account, String accountsetid, String accyear,
			String ncType, String departmentid, String employeeid,
			String goodsid, String companyid, String projectid, String pdc,
			String tjwd) {
		Report report = ReportHoder.getReport();
		// An empty account returns 0 before any lookup; a null account throws NullPointerException
		// here.
		if (account.length() == 0) {
			return 0;
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		// null or "余额" selects the balance column BEGINBALANCE; any other text, including a
		// misspelling, selects the quantity column BEGINQTY.
		if (ncType == null || ncType.equals("余额")) {
			ncType = "BEGINBALANCE";
		} else {
			ncType = "BEGINQTY";
		}
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();

			// The opening month is not taken from the user. It is asked from the database for that
			// year and account set, so the opening value is read at that month.
			String accmonth = process.getNcmonth(accyear, accountsetid, con);

			String counts = process.getbegin(con, account, accountsetid, ncType,
					accyear, accmonth, departmentid, employeeid, goodsid,
					companyid, projectid, pdc, tjwd);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	/**
	 * 根据ID查询出当前会计期的期初值。
	 * 
	 * @param account
	 *            String
	 * @return Number
	 */
	public Number yc(String account, String accountsetid, String accyear,
			String accmonth, String ycType, String departmentid,
			String employeeid, String goodsid, String companyid,
			String projectid, String pdc, String tjwd) {
		Report report = ReportHoder.getReport();
		if (account.length() == 0) {
			return 0;
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		// Unlike nc, the month comes from the argument and falls back to the user's month when
		// blank or "默认".
		accmonth = getMonth(accmonth, report);

		if (ycType == null || ycType.equals("余额")) {
			ycType = "BEGINBALANCE";
		} else {
			ycType = "BEGINQTY";
		}
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getbegin(con, account, accountsetid, ycType,
					accyear, accmonth, departmentid, employeeid, goodsid,
					companyid, projectid, pdc, tjwd);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	private String getyear(String accyear, Report report) {
		// Returns the argument unchanged unless it is null, "" or "默认"; the report parameter is
		// not read.
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getuser().getAccyear();
		}
		return accyear;
	}

	
	/**
	 * 现金流量取数
	 * @param cashflowid 现金流量号
	 * @param dc 方向，"借"取借方，否则取贷方
	 * @param isyeartotal 是否本年累计
	 * @return Number
	 */
	public Number xjll(String cashflowid, String dc, String isyeartotal,
			String accountsetid, String accyear, String accmonth) {
		Report report = ReportHoder.getReport();
		// Both the cash-flow id and the direction must be non-empty, otherwise 0 is returned; null
		// for either throws NullPointerException.
		if (cashflowid.length() == 0) {
			return 0;
		}
		if (dc.length() == 0) {
			return 0;
		}
		// Only null defaults to "否"; an empty string is passed on as it is.
		if (isyeartotal == null) {
			isyeartotal = "否";
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth, report);
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			// Only the exact text "借" reads the debit column; anything else, including an empty or
			// misspelt value, reads the credit column.
			String col = "借".equals(dc) ? "DEBIT" : "CREDIT";
			String counts = process.getCashFlow(con, cashflowid, accountsetid,
					isyeartotal, col, accyear, accmonth);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	/**
	 * 根据ID查询出当前会计期的期末值。
	 * 
	 * @param account
	 *            String
	 * @return Number
	 */
	public Number ym(String account, String accountsetid, String accyear,
			String accmonth, String type, String departmentid,
			String employeeid, String goodsid, String companyid,
			String projectid, String pdc, String tjwd) {
		Report report = ReportHoder.getReport();
		String incunrec = "否";
		if (account.length() == 0) {
			return 0;
		}
		// Whether unposted entries count comes from the report-level flag and is passed on as "是"
		// or "否". A null report from ReportHoder throws NullPointerException.
		if (report.isIncunrec()) {
			incunrec = "是";
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth, report);

		// Same rule as the opening functions: null or "余额" gives ENDBALANCE, anything else gives
		// ENDQTY.
		if (type == null || type.equals("余额")) {
			type = "ENDBALANCE";
		} else {
			type = "ENDQTY";
		}
		try {
			Connection con = getCon();
			getAccountsetDbmodel();
			// 检查帐套是否已经启用。
			String startyear = "";
			String startmonth = "";
			if (DecimalHelper.comparaDecimal(startyear, accyear) == 0) {
				if (DecimalHelper.comparaDecimal(startmonth, accmonth) > 0) {// 帐套还没有启用。
					return 0;
				}
			}
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getend(con, account, accountsetid, type,
					accyear, accmonth, departmentid, employeeid, goodsid,
					companyid, incunrec, projectid, pdc, tjwd);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	private DBTableModel getAccountsetDbmodel() {

		return null;
	}

	private String getMonth(String accmonth, Report report) {
		// Mirrors getyear for the month: null, "" or "默认" falls back to the user's accounting
		// month.
		if (accmonth == null || accmonth.equals("") || accmonth.equals("默认")) {
			accmonth = getuser().getAccmonth();
		}
		return accmonth;
	}

	/**
	 * 根据ID计算出年末值。
	 * 
	 * @param account
	 *            String
	 * @return Number
	 */
	public Number nm(String account, String accountsetid, String accyear,
			String nmType, String departmentid, String employeeid,
			String goodsid, String companyid, String projectid, String pdc,
			String tjwd) {
		Report report = ReportHoder.getReport();
		String incunrec = "否";
		if (account.length() == 0) {
			return 0;
		}
		if (report.isIncunrec()) {
			incunrec = "是";
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}

		if (nmType == null || nmType.equals("余额")) {
			nmType = "ENDBALANCE";
		} else {
			nmType = "ENDQTY";
		}
		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			// The year-end value is the closing value of period "12", whatever month the user is
			// in.
			String counts = process.getend(con, account, accountsetid, nmType,
					accyear, "12", departmentid, employeeid, goodsid, companyid,
					incunrec, projectid, pdc, tjwd);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	/**
	 * 本期发生函数 根据借贷方向.
	 * 
	 * @param account
	 *            String
	 * @param dc
	 *            String
	 * @param fstype
	 *            String
	 * @return Number
	 */
	public Number fs(String account, String dc, String fstype,
			String accountsetid, String accyear, String accmonth,
			String departmentid, String employeeid, String goodsid,
			String companyid, String projectid) {
		Report report = ReportHoder.getReport();
		String incunrec = "否";

		if (account.length() == 0) {
			return 0;
		}
		if (report.isIncunrec()) {
			incunrec = "是";
		}

		// Only null defaults to "发生额"; the direction dc is passed through to getfs as given.
		if (fstype == null) {
			fstype = "发生额";
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth, report);

		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getfs(con, account, accountsetid, fstype,
					accyear, accmonth, departmentid, employeeid, goodsid,
					companyid, incunrec, projectid, dc);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	public Number dfs(String account, String daccount, String dc,
			String fstype, String accountsetid, String accyear,
			String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid, String projectid) {
		Report report = ReportHoder.getReport();
		String incunrec = "否";

		if (account.length() == 0) {
			return 0;
		}
		// Both this account and the counter-account must be non-empty, or the result is 0 without
		// any lookup.
		if (daccount.length() == 0) {
			return 0;
		}
		if (report.isIncunrec()) {
			incunrec = "是";
		}

		if (fstype == null) {
			fstype = "发生额";
		}
		if (accountsetid == null || accountsetid.equals("")
				|| accountsetid.equals("默认")) {
			accountsetid = getuser().getAccountsetid();
		}
		if ("上年".equals(accyear)) {
			accyear = getlastyear();
		}
		if (accyear == null || accyear.equals("") || accyear.equals("默认")) {
			accyear = getyear(accyear, report);
		}
		accmonth = getMonth(accmonth, report);

		try {
			Connection con = getCon();
			ReportFuncProcessor process = new ReportFuncProcessor();
			String counts = process.getdfs(con, account, daccount,
					accountsetid, fstype, accyear, accmonth, departmentid,
					employeeid, goodsid, companyid, incunrec, projectid, dc);
			return DecimalHelper.toDec(counts);
		} catch (Exception e) {
			logger.error("error", e);
			return 0;
		}
	}

	public Connection getCon() {
		// There is no null check here, unlike getuser, so every database-backed function needs a
		// ContextBean set in CalcContext, or it throws NullPointerException. For most functions
		// that happens inside the try, so they return 0.
		ContextBean bean = (ContextBean) CalcContext.get();
		return bean.getCon();
	}

	public TUserinfo getuser() {
		ContextBean bean = (ContextBean) CalcContext.get();
		// Falls back to the current operator when no calculation context is set, so period
		// functions still work outside a calculation.
		if (bean != null) {
			return bean.getUserinfo();
		}
		return TUserinfo.getCurrentoperator();
	}

	@Override
	public String getType() {
		// This label names the category, meaning the page of the advanced function template that
		// lists these functions.
		return "财务函数";
	}
}
