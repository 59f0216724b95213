/*
 * Evaluates financial-analysis formulas against the stored cell data of two report definitions for
 * one account set and accounting period: the ones flagged 1 and 2 in t_als_report_col, which the
 * error texts call the balance sheet and the profit statement. The constructor loads and indexes
 * both column-definition sets and the current period's cell data. getAnslysisvalue then replaces
 * each bracketed item of a formula with a cell value and lets the database do the arithmetic. An
 * item may address the current period, an offset earlier period or, in the account set's start
 * period, an opening column next to the current one. Earlier-period sheets are cached in the last*
 * fields, so one instance serves one period across many formulas.
 */
package com.callebex.tfn.alsserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalFormatHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.AccountsetCheckService;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.log4j.Category;

public class AnalysisProc {
	Category logger = Category.getInstance(AnalysisProc.class);

	/**
	 * Column definitions of the flag-1 sheet, indexed by rptcolname; each row's coordinate holds
	 * "letters,row" for that item.
	 */
	DBTableModel assliscolmodel = null;

	DBTableModel profitcolmodel = null;

	// 当前期的数据
	DBTableModel asslisrptmodel = null;

	DBTableModel profitrptmodel = null;

	// 上期的数据
	DBTableModel lastasslisrptmodel = null;

	DBTableModel lastprofitrptmodel = null;

	// 上期数据对应的帐年帐月
	String lastrptyear = null;

	String lastrptmonth = null;

	Connection con = null;

	String accountsetid = "";

	String accyear = null;

	String accmonth = null;

	String asslisrptid = null;

	String profitrptid = null;

	String startyear = null;

	String startmonth = null;

	// 累计项标识
	String ytdflag = null;

	public AnalysisProc(Connection con, String accountsetid, String accyear,
			String accmonth) throws Exception {
		this.con = con;
		this.accountsetid = accountsetid;
		this.accyear = accyear;
		this.accmonth = accmonth;
		// The column models are later searched without null checks, so construction throws rather
		// than leaving them unset.
		this.initAnalysismodel();
	}

	private void initAnalysismodel() throws Exception {
		// 资产负债表相关
		assliscolmodel = this.getRptcolDbmodel(this.con, "1", accountsetid);
		if (assliscolmodel == null || assliscolmodel.getRowCount() == 0) {
			throw new Exception("没有设置资产负债表的报表信息项");
		}
		// 利润表相关
		profitcolmodel = this.getRptcolDbmodel(this.con, "2", accountsetid);
		if (profitcolmodel == null || profitcolmodel.getRowCount() == 0) {
			throw new Exception("没有设置利润表的报表信息项");
		}
		// Only row 0's reportid is read, so the data queries cover whichever report that row
		// names.
		this.asslisrptid = assliscolmodel.getItemValue(0, "reportid");
		this.profitrptid = profitcolmodel.getItemValue(0, "reportid");
		this.asslisrptmodel = this.getRptdataDbmodel(this.con, this.asslisrptid,
				accyear, accmonth);
		this.profitrptmodel = this.getRptdataDbmodel(this.con, this.profitrptid,
				accyear, accmonth);

		String[] indexcolname = { "rptcolname" };
		assliscolmodel.createIndex(indexcolname);
		profitcolmodel.createIndex(indexcolname);

		// Data rows are found by the key year, tab, 0-based row, 0-based column in this order;
		// every lookup array in the get*value methods must keep the same order.
		indexcolname = new String[] { "accyear", "tabindex", "cellrow",
				"cellcol" };
		asslisrptmodel.createIndex(indexcolname);
		profitrptmodel.createIndex(indexcolname);

		// splitLogic compares this start period with the current one to choose between
		// opening-column and earlier-period lookups.
		DBTableModel dm = AccountsetCheckService.getStartDbmodel(con,
				accountsetid);
		startyear = dm.getItemValue(0, "startyear");
		startmonth = dm.getItemValue(0, "startmonth");
	}

	/**
	 * 数据分析计算
	 * 
	 * @param logicstr
	 * @return
	 * @throws Exception
	 */
	public String getAnslysisvalue(String logicstr) throws Exception {
		// An empty formula yields "0" without a database call.
		if (logicstr == null || logicstr.length() == 0) {
			return "0";
		}
		String calcstr = "";
		String itemstr = "";
		// Text outside brackets is copied as is and each [..] item is replaced by its value, so
		// "[1|x]*2" becomes for example 150.0000000000*2.
		for (int i = 0; i < logicstr.length(); i++) {
			char c = logicstr.charAt(i);
			if (c == '[') {
				calcstr += itemstr;
				itemstr = "";
				continue;
			}
			if (c == ']') {
				itemstr = this.splitLogic(itemstr);
				// An error or info result from any item aborts the whole formula and is returned
				// instead of a number, so a missing cell makes the whole result the no-data info
				// text.
				if (itemstr.startsWith("error") || itemstr.startsWith("info")) {
					calcstr = itemstr;
					itemstr = "";
					break;
				}
				// The calcbefore pattern puts a negative value in parentheses, such as
				// (-5.0000000000), so it can follow an operator, as in a-(-5.0000000000), inside
				// the SQL expression.
				itemstr = doFormat(itemstr, "calcbefore");
				calcstr += itemstr;
				itemstr = "";
				continue;
			}
			itemstr += c;
		}
		// Text after the last ']' is kept too.
		if (itemstr.length() > 0) {
			calcstr += itemstr;
		}
		if (calcstr.startsWith("error") || calcstr.startsWith("info")) {
			return calcstr;
		}
		// 分子分母单独计算，如果分母为0就改分母值为一个足够大的数
		calcstr = filterDenominator(calcstr);
		// The expression becomes the single selected column v of t_sys_virtual and the database
		// computes it; no row yields "0".
		SqlSelect select = new SqlSelect("t_sys_virtual");
		select.addSelectcolumn(calcstr + " v");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm == null || dm.getRowCount() == 0) {
			return "0";
		}
		String value = dm.getItemValue(0, "v");
		value = doFormat(value, "calcafter");
		return value;
	}

	/**
	 * 解析表达式项，取出对应的报表数据
	 * 
	 * @param itemstr
	 * @return
	 * @throws Exception
	 */
	private String splitLogic(String itemstr) throws Exception {
		// Item text is "type|name", where type is either a sheet flag alone (current period) or
		// "flag,yearoffset,monthoffset".
		String[] ss = itemstr.split("\\|");
		// 0=rpttype
		// 1=rptcolname
		if (ss.length != 2) {
			return "error:表达式错误";
		}
		String prefix = ss[0];
		String itemname = ss[1];
		String[] ts = prefix.split(",");
		String zb = null;
		String alsvalue = null;
		if (ts.length == 1) {
			// 当期
			zb = getCoordinateZB(ts[0], itemname);
			if (zb.startsWith("error")) {
				return zb;
			}
			alsvalue = getRptdatavalue(zb, accyear, accmonth, ts[0]);
		} else if (ts.length == 3) {
			// The branch depends only on fields set at construction, so every three-part item of
			// one instance takes the same path; in the start period the offsets are ignored and
			// the opening column is read instead.
			if (accyear.equals(startyear) && accmonth.equals(startmonth)) {
				// 年初
				if (ytdflag == null) {
					// Loaded once per instance on first need, always by the flag-1 report id, even
					// for flag-2 items.
					ytdflag = getYtdflag(con, asslisrptid);
				}
				zb = getCoordinateZB(ts[0], itemname);
				if (zb.startsWith("error")) {
					return zb;
				}
				alsvalue = getYtdRptdatavalue(zb, accyear, accmonth, ts[0],
						ytdflag);
			} else {
				// 上期
				String lastaccyear = DecimalHelper.add(accyear, ts[1], 0);
				String lastaccmonth = DecimalHelper.add(accmonth, ts[2], 0);
				zb = getCoordinateZB(ts[0], itemname);
				if (zb.startsWith("error")) {
					return zb;
				}
				alsvalue = getLastRptdatavalue(zb, lastaccyear, lastaccmonth,
						ts[0]);
			}
		} else {
			return "error:表达式错误";
		}
		// An empty cell counts as zero so the SQL expression stays well formed.
		if (alsvalue == null || alsvalue.length() == 0) {
			alsvalue = "0";
		}
		return alsvalue;
	}

	/**
	 * 取坐标值
	 * 
	 * @param rpttype
	 * @param itemname
	 * @return
	 */
	private String getCoordinateZB(String rpttype, String itemname) {
		String zb = null;
		// Types other than 1 and 2 are rejected here, so the value lookups only ever see 1 or 2.
		if (rpttype.equals("1")) {
			// When several definitions share a name, only the first match is used.
			int[] frs = assliscolmodel.searchByindex(new String[] { itemname });
			if (frs == null || frs.length == 0) {
				return "error:资产负债表信息项错误";
			}
			zb = assliscolmodel.getItemValue(frs[0], "coordinate");
		} else if (rpttype.equals("2")) {
			int[] frs = profitcolmodel
					.searchByindex(new String[] { itemname });
			if (frs == null || frs.length == 0) {
				return "error:利润表信息项错误";
			}
			zb = profitcolmodel.getItemValue(frs[0], "coordinate");
		} else {
			return "error:表达式错误";
		}
		// Turns "letters,row" into "row:columnNumber", so "C,12" becomes "12:3".
		String[] zbs = zb.split(",");
		String zb_c = zbs[0];
		zb_c = getZB(zb_c);
		return zbs[1] + ":" + zb_c;
	}

	/**
	 * 取当前值
	 * 
	 * @param zb
	 * @param accyear
	 * @param accmonth
	 * @param rpttype
	 * @return
	 */
	private String getRptdatavalue(String zb, String accyear, String accmonth,
			String rpttype) throws Exception {
		// The coordinate is 1-based but the data is 0-based, so "12:3" in month 5 searches (year,
		// 4, 11, 2).
		String[] zbs = zb.split(":");
		String zb_r = DecimalHelper.sub(zbs[0], "1", 0);
		String zb_c = DecimalHelper.sub(zbs[1], "1", 0);
		String tabindex = DecimalHelper.sub(accmonth, "1", 0);
		String[] indexvalue = { accyear, tabindex, zb_r, zb_c };
		String v = "";
		// Missing sheet data or a missing cell returns an info text, which aborts the formula
		// instead of counting as zero.
		if (rpttype.equals("1")) {
			if (asslisrptmodel == null || asslisrptmodel.getRowCount() == 0) {
				return "info:无数据";
			}
			int[] frs = asslisrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = asslisrptmodel.getItemValue(frs[0], "itemname");
		} else if (rpttype.equals("2")) {
			if (profitrptmodel == null || profitrptmodel.getRowCount() == 0) {
				return "info:无数据";
			}
			int[] frs = profitrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = profitrptmodel.getItemValue(frs[0], "itemname");
		}
		return v;
	}

	/**
	 * 取上期的值
	 * 
	 * @param zb
	 * @param accyear
	 * @param accmonth
	 * @param rpttype
	 * @return
	 */
	private String getLastRptdatavalue(String zb, String accyear,
			String accmonth, String rpttype) throws Exception {
		String[] zbs = zb.split(":");
		String zb_r = DecimalHelper.sub(zbs[0], "1", 0);
		String zb_c = DecimalHelper.sub(zbs[1], "1", 0);
		String tabindex = DecimalHelper.sub(accmonth, "1", 0);
		// Month 0, reached through a negative month offset in month 1, has no sheet, so the item
		// counts as zero without a query.
		if (tabindex.equals("-1")) {
			return "0";
		}
		// Caches one earlier period. A different year or month reloads the flag-1 data and clears
		// the flag-2 cache, so both sheets belong to lastrptyear and lastrptmonth.
		if (lastasslisrptmodel == null || !accyear.equals(lastrptyear)
				|| !accmonth.equals(lastrptmonth)) {
			lastprofitrptmodel = null;
			lastrptyear = accyear;
			lastrptmonth = accmonth;
			// 取得所需要的上一报表
			lastasslisrptmodel = this.getRptdataDbmodel(con, this.asslisrptid,
					accyear, accmonth);
			// 设置索引
			lastasslisrptmodel.createIndex(new String[] { "accyear", "tabindex",
					"cellrow", "cellcol" });
		}
		// Filled after each reset, so the flag-2 sheet is queried once per cached period.
		if (lastprofitrptmodel == null) {
			// 取得所需要的上一报表
			lastprofitrptmodel = this.getRptdataDbmodel(con, this.profitrptid,
					accyear, accmonth);
			// 设置索引
			lastprofitrptmodel.createIndex(new String[] { "accyear",
					"tabindex", "cellrow", "cellcol" });
		}
		String[] indexvalue = { accyear, tabindex, zb_r, zb_c };
		String v = "";
		if (rpttype.equals("1")) {
			int[] frs = lastasslisrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = lastasslisrptmodel.getItemValue(frs[0], "itemname");
		} else if (rpttype.equals("2")) {
			int[] frs = lastprofitrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = lastprofitrptmodel.getItemValue(frs[0], "itemname");
		}
		return v;
	}

	/**
	 * 取累计的值
	 * 
	 * @param zb
	 * @param accyear
	 * @param accmonth
	 * @param rpttype
	 * @param ytdflag
	 * @return
	 * @throws Exception
	 */
	private String getYtdRptdatavalue(String zb, String accyear,
			String accmonth, String rpttype, String ytdflag) throws Exception {
		String[] zbs = zb.split(":");
		String zb_r = DecimalHelper.sub(zbs[0], "1", 0);
		String zb_c = DecimalHelper.sub(zbs[1], "1", 0);
		// The opening value sits in a neighbouring column: ytdflag 1 reads the column to the left,
		// 2 the one to the right, so "12:3" gives row 11 and column 1 or 3 (0-based). Any other
		// flag, including the "0" that getYtdflag returns when no case row exists, is an error.
		if (ytdflag.equals("1")) {
			zb_c = DecimalHelper.sub(zb_c, "1", 0);
		} else if (ytdflag.equals("2")) {
			zb_c = DecimalHelper.add(zb_c, "1", 0);
		} else {
			return "error:年初取值错误";
		}
		String tabindex = DecimalHelper.sub(accmonth, "1", 0);
		// Stores the current period's data in the last* caches. splitLogic sends one instance
		// either only here or only to getLastRptdatavalue, so the two never share these caches.
		if (lastasslisrptmodel == null) {
			// 取得所需要的上一报表
			lastasslisrptmodel = this.getRptdataDbmodel(con, this.asslisrptid,
					accyear, accmonth);
			// 设置索引
			lastasslisrptmodel.createIndex(new String[] { "accyear", "tabindex",
					"cellrow", "cellcol" });
		}
		if (lastprofitrptmodel == null) {
			// 取得所需要的上一报表
			lastprofitrptmodel = this.getRptdataDbmodel(con, this.profitrptid,
					accyear, accmonth);
			// 设置索引
			lastprofitrptmodel.createIndex(new String[] { "accyear",
					"tabindex", "cellrow", "cellcol" });
		}
		String[] indexvalue = { accyear, tabindex, zb_r, zb_c };
		String v = "";
		if (rpttype.equals("1")) {
			int[] frs = lastasslisrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = lastasslisrptmodel.getItemValue(frs[0], "itemname");
		} else if (rpttype.equals("2")) {
			int[] frs = lastprofitrptmodel.searchByindex(indexvalue);
			if (frs == null || frs.length == 0) {
				return "info:无数据";
			}
			v = lastprofitrptmodel.getItemValue(frs[0], "itemname");
		}
		return v;
	}

	/**
	 * 取报表信息项
	 * 
	 * @param con
	 * @param anaflag
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getRptcolDbmodel(Connection con, String anaflag,
			String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("t_als_report_col");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		// nvl maps a null anaflag to 0, so such rows match neither sheet flag.
		select.where("nvl(anaflag,0)", anaflag);
		return SqlExecHelper.doSelect(con, select);
	}

	/**
	 * 根据报表ID，帐年，帐月取报表数据
	 * 
	 * @param con
	 * @param reportid
	 * @param accyear
	 * @param accmonth
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getRptdataDbmodel(Connection con, String reportid,
			String accyear, String accmonth) throws Exception {
		// Tabs are numbered from 0 by month, so month "3" selects tabindex 2.
		String tabindex = DecimalHelper.sub(accmonth, "1", 0);
		SqlSelect select = new SqlSelect("t_report_data");
		select.addSelectcolumn("*");
		select.where("reportid", reportid);
		select.where("accyear", accyear);
		select.where("tabindex", tabindex);
		return SqlExecHelper.doSelect(con, select);
	}

	/**
	 * 取得累计标志
	 * 
	 * @param con
	 * @param asslisrptid
	 * @return
	 * @throws Exception
	 */
	private String getYtdflag(Connection con, String asslisrptid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_als_case_def");
		select.addSelectcolumn("*");
		select.where("reportid", asslisrptid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// Only the first case row counts.
		if (dm != null && dm.getRowCount() != 0) {
			return dm.getItemValue(0, "ytdflag");
		} else {
			return "0";
		}
	}

	/**
	 * Maps each letter to a 1-based column number; getZB uses these as base-26 digits.
	 */
	protected static HashMap<String, String> zbxmap = new HashMap<String, String>();
	static {
		zbxmap.put("A", "1");
		zbxmap.put("B", "2");
		zbxmap.put("C", "3");
		zbxmap.put("D", "4");
		zbxmap.put("E", "5");
		zbxmap.put("F", "6");
		zbxmap.put("G", "7");
		zbxmap.put("H", "8");
		zbxmap.put("I", "9");
		zbxmap.put("J", "10");
		zbxmap.put("K", "11");
		zbxmap.put("L", "12");
		zbxmap.put("M", "13");
		zbxmap.put("N", "14");
		zbxmap.put("O", "15");
		zbxmap.put("P", "16");
		zbxmap.put("Q", "17");
		zbxmap.put("R", "18");
		zbxmap.put("S", "19");
		zbxmap.put("T", "20");
		zbxmap.put("U", "21");
		zbxmap.put("V", "22");
		zbxmap.put("W", "23");
		zbxmap.put("X", "24");
		zbxmap.put("Y", "25");
		zbxmap.put("Z", "26");
	}

	/**
	 * 把列字母（如A、AB）转换为列号
	 * 
	 * @param c
	 * @return
	 */
	protected String getZB(String c) {
		// Bijective base 26: the leading letters build n, and the result is n*26 plus the last
		// letter. "C" gives 0+3=3, "AB" gives n=1 and 26+2=28, and "ABC" gives n=1*26+2=28 and
		// 728+3=731.
		int len = c.length();
		int n = 0;
		for (int i = 0; i < len - 1; i++) {
			n = n * 26 + DecimalHelper.toDec(zbxmap.get(c.substring(i, i + 1))).intValue();
		}
		String tmp = 26 * n + "";
		c = c.substring(len - 1);
		String v = zbxmap.get(c);
		v = DecimalHelper.add(tmp, v, 0);
		return v;
	}

	/**
	 * 处理分子分母
	 * 
	 * @param calcstr
	 * @return
	 * @throws Exception
	 */
	private String filterDenominator(String calcstr) throws Exception {
		// Replaces each divisor with a number the database computed on its own, swapping zero for
		// a very large constant so the division gives nearly zero instead of failing. isdiv marks
		// that a divisor is being collected, batcnt is its parenthesis depth and dinstr its text
		// so far. For example, "10/(2-2)+1" collects "2-2", evaluates it to 0 and returns 10/
		// followed by the constant, then +1.
		String sqlstr = "";
		boolean isdiv = false;
		int batcnt = 0;
		String dinstr = "";
		for (int i = 0; i < calcstr.length(); i++) {
			char c;
			c = calcstr.charAt(i);
			// A '/' outside a divisor starts one; inside divisor parentheses it stays part of the
			// divisor for the recursive pass.
			if (c == '/' && (!isdiv || batcnt != 0)) {
				if (isdiv) {
					dinstr += c;
				} else {
					sqlstr += c;
				}
				isdiv = true;
				continue;
			}
			if (c == '/' || c == '+' || c == '-' || c == '*') {
				if (isdiv) {
					if (batcnt == 0) {
						// An operator right after '/', such as the sign in a/-5, goes to the
						// output and collection continues.
						if (dinstr.equals("") || dinstr.length() == 0) {
							sqlstr += c;
							continue;
						}
						// A divisor that itself divides is filtered first, so its inner divisors
						// get the same zero guard.
						if (dinstr.contains("/")) {
							dinstr = filterDenominator(dinstr);
						}
						SqlSelect select = new SqlSelect("t_sys_virtual");
						select.addSelectcolumn(dinstr + " v");
						DBTableModel dm = SqlExecHelper.doSelect(con, select);
						if (dm == null || dm.getRowCount() == 0) {
							dinstr = "0";
						} else {
							dinstr = dm.getItemValue(0, "v");
						}
						if (DecimalHelper.comparaDecimal(dinstr, "0") == 0) {
							dinstr = "999999999999999999999999999999999999";
						}
						sqlstr += dinstr;
						sqlstr += c;
						dinstr = "";
						// For a/b/c, the second '/' closes b and starts collecting c.
						isdiv = (c == '/');
					} else {
						dinstr += c;
					}
				} else {
					sqlstr += c;
				}
				continue;
			}
			if (isdiv) {
				c = calcstr.charAt(i);
				// Divisor parentheses are counted but not copied, because the evaluated number
				// replaces the whole group; (-5.0000000000) is collected as -5.0000000000.
				if (c == '(') {
					batcnt++;
					continue;
				} else if (c == ')') {
					batcnt--;
					continue;
				}
				dinstr += c;
			} else {
				sqlstr += c;
			}
		}
		// A divisor that runs to the end of the string is evaluated the same way.
		if (isdiv) {
			if (dinstr.length() > 0) {
				if (dinstr.contains("/")) {
					dinstr = filterDenominator(dinstr);
				}
				SqlSelect select = new SqlSelect("t_sys_virtual");
				select.addSelectcolumn(dinstr + " v");
				DBTableModel dm = SqlExecHelper.doSelect(con, select);
				if (dm == null || dm.getRowCount() == 0) {
					dinstr = "0";
				} else {
					dinstr = dm.getItemValue(0, "v");
				}
				if (DecimalHelper.comparaDecimal(dinstr, "0") == 0) {
					dinstr = "999999999999999999999999999999999999";
				}
				sqlstr += dinstr;
			}
		}
		return sqlstr;
	}

	/**
	 * 数字格式化显示
	 * 
	 * @param value
	 * @param flag
	 * @return
	 */
	private String doFormat(String value, String flag) {
		// Empty input passes through unchanged. Input that fails to parse prints a stack trace and
		// is returned as is.
		double v = 0;
		try {
			if (value == null || value.length() == 0) {
				return value;
			}
			v = Double.parseDouble(value);
			// calcbefore gives ten decimals for embedding in SQL. Any other flag gives two
			// decimals with an optional integer digit, so 3.14159 becomes 3.14 and 0.5 becomes
			// .50.
			if (flag.equals("calcbefore")) {
				DecimalFormat dfmt = DecimalFormatHelper
						.create("0.0000000000;(-0)");
				return dfmt.format(v);
			}
			DecimalFormat dfmt = DecimalFormatHelper.create("#.00");
			return dfmt.format(v);
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}
	}
}
