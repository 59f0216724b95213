/*
 * Runs the analysis server's request handlers against one account set, opened once for the class
 * under a temporary folder with the 2007 chart imported. Most tests send ClientRequests through
 * SendHelper and read DBTableModels out of the response by command index. Several tests first call
 * acctrade, which rewrites the account set row directly and then restores the default analysis
 * definitions, so the definitions start from the chart's defaults. Other tests build the models by
 * hand and call CompareMode, StructMode or AnalysisProc directly. accountid and assertAmount are
 * shared helpers: one finds a GL account by code, the other compares decimal strings by value.
 */
package com.callebex.tfn.alsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.als.common.editor.CompareEditor;
import com.callebex.tfn.als.common.editor.StructEditor;
import com.callebex.tfn.als.common.mode.CompareMode;
import com.callebex.tfn.als.common.mode.StructMode;
import com.callebex.tfn.alsserver.common.AnalysisProc;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.rpt.client.report.nreport.store.DefaultReportStore;
import com.callebex.tfn.rpt.server.RptJobsTest;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report-analysis jobs on a new database, sent as their client code sends them. */
public class AlsJobsTest {
	/**
	 * As a ClassRule, the folder is created once, shared by every test here, and deleted after the
	 * last one.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "alstest");
		// AccountController: the 2007 chart imported, with its reports and analysis settings
		ClientRequest req = new ClientRequest("GL:导入缺省科目");
		req.addCommand(new StringCommand("2007年新会计准则"));
		req.addCommand(new StringCommand("1"));
		assertEquals("+OK", GlJobsTest.sendNotClose(req).getCommand());
	}

	@AfterClass
	public static void removeFiles() throws Exception {
		// Cleanup is delegated to the report tests' helper.
		RptJobsTest.removeFiles();
	}

	/**
	 * Writes the chart name and isthirteenperiod = 12 into account set 1 and returns the command
	 * of the restore-defaults response, +OK on success. The name is spliced into the statement as
	 * a quoted literal.
	 */
	static String acctrade(String acctrade) throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate("update t_sys_accountset set isthirteenperiod = 12, acctrade = '" + acctrade + "' where accountsetid = 1");
		// The update is committed before the request so that the server's own connection sees the
		// new chart name.
		con.commit();
		con.close();
		return SendHelper.sendRequest(new ClientRequest("ALS:报表定义恢复缺省")).getCommand();
	}

	/**
	 * AlsdefController: the default analysis definitions restored for the account set's chart and listed; an item
	 * added to the balance-sheet analysis (AnalysisConfigController); the analysis of a month answers with it; the
	 * item's budget made for two months and one amount saved (BudgetController).
	 */
	@Test
	public void definitionsRestoredItemAddedAndAnalysed() throws Exception {
		// With an empty chart name the answer is a message, not +OK. The text is checked with > 0,
		// so it must appear after the message's first character.
		assertTrue(acctrade("").indexOf("没有缺省模版") > 0);
		assertEquals("+OK", acctrade("2007年新会计准则"));
		ServerResponse resp = SendHelper.sendRequest(new ClientRequest("ALS:查询报表分析定义"));
		assertEquals("+OK", resp.getCommand());
		// The definitions come back as the model in command 1 of the response.
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		int row = dm.searchColumnvalue("alsname", "资产负债表分析");
		String reportid = new DefaultReportStore().getReportId("资产负债表");
		// The balance-sheet analysis must point at the id that DefaultReportStore gives the
		// balance sheet.
		assertEquals(reportid, dm.getItemValue(row, "reportid"));

		// AnalysisConfigController: an item added to the balance-sheet analysis
		DBTableModel item = new DBTableModel(CompModel.create("报表分析.报表分析项目_table").getInfos());
		item.appendRow();
		// Column names alternate with their values. The loop reads them two at a time into row 0,
		// so the array must have an even length.
		String[] values = { "alsid", dm.getItemValue(row, "alsid"), "itemstage", "1", "genmode", "1", "accountsetid", "1",
				"ordernum", "99", "itemname", "速动资产", "genlogic", "货币资金" };
		for (int i = 0; i < values.length; i += 2) {
			item.setItemValue(0, values[i], values[i + 1]);
		}
		ClientRequest req = new ClientRequest("ALS:保存报表分析设置");
		req.addCommand(new StringCommand("als"));
		DataCommand dc = new DataCommand();
		dc.setDbmodel(item);
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// The save answers with a ResultCommand at index 1 whose result is expected to be 0.
		assertEquals(0, ((ResultCommand) resp.commandAt(1)).getResult());

		// AnalysisBaseComp: the balance sheet of 2026-01 analysed
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// The condition row the analysis component sends is rebuilt here as three varchar columns.
		for (String name : new String[] { "alssel", "alsyear", "alsmonth" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		DBTableModel cond = new DBTableModel(cols);
		cond.appendRow();
		cond.setItemValue(0, "alssel", "1");
		cond.setItemValue(0, "alsyear", "2026");
		cond.setItemValue(0, "alsmonth", "1");
		req = new ClientRequest("ALS:查询报表分析数据");
		dc = new DataCommand();
		dc.setDbmodel(cond);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("alsmode", "1");
		pc.addParam("alsid", dm.getItemValue(row, "alsid"));
		pc.addParam("reportid", reportid);
		pc.addParam("anaflag", "1");
		req.addCommand(pc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// the chart's items, then the one added
		DBTableModel items = ((DataCommand) resp.commandAt(3)).getDbmodel();
		assertEquals("货币资金", items.getItemValue(items.searchColumnvalue("genlogic", "货币资金"), "itemname"));
		// The added item has ordernum 99, so it is expected to be the last row.
		assertEquals("速动资产", items.getItemValue(items.getRowCount() - 1, "itemname"));
		// valued counts the items whose genmode is not "0". Each of these must get one budget row
		// per month, so, for example, 30 such items give 60 rows for January to February.
		int valued = 0;
		for (int i = 0; i < items.getRowCount(); i++) {
			valued += items.getItemValue(i, "genmode").equals("0") ? 0 : 1;
		}

		// BudgetController: the item's budget rows of two months made and listed
		req = new ClientRequest("ALS:查询预算");
		dc = new DataCommand();
		// conditions is used as a one-row model of name/value pairs: the budget range runs from
		// 2026-01 to 2026-02.
		dc.setDbmodel(GlJobsTest.conditions("anaflag", "1", "accyear", "2026", "accmonth", "1", "accyear2", "2026", "accmonth2", "2"));
		req.addCommand(dc);
		pc = new ParamCommand();
		pc.addParam("tablename", "t_als_case_budget");
		pc.addParam("viewname", "t_als_case_budget_v");
		req.addCommand(pc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel budget = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(2 * valued, budget.getRowCount());
		// and a month's amount saved (the page's table has budgetid as its key)
		budget.getColumninfo("budgetid").setIspk(true);
		int brow = budget.searchColumnvalue("itemname", "速动资产");
		String budgetid = budget.getItemValue(brow, "budgetid");
		budget.setItemValue(brow, "amount", "1000");
		ClientRequest save = new ClientRequest("ALS:保存预算");
		dc = new DataCommand();
		dc.setDbmodel(budget);
		save.addCommand(dc);
		assertEquals("+OK", SendHelper.sendRequest(save).getCommand());
		// The same query request is sent again to read back the saved amount.
		budget = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertEquals("1000", budget.getItemValue(budget.searchColumnvalue("budgetid", budgetid), "amount"));
	}

	/**
	 * BudgetController: a budget query from November to February of the next year makes the budget rows of all
	 * four months, the next year's from its first month.
	 */
	@Test
	public void budgetOverYearEndMadeForEveryMonth() throws Exception {
		assertEquals("+OK", acctrade("2007年新会计准则"));
		ClientRequest req = new ClientRequest("ALS:查询预算");
		DataCommand dc = new DataCommand();
		// The range runs from 2026-11 to 2027-02 and crosses the year end.
		dc.setDbmodel(GlJobsTest.conditions("anaflag", "2", "accyear", "2026", "accmonth", "11", "accyear2", "2027", "accmonth2", "2"));
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", "t_als_case_budget");
		pc.addParam("viewname", "t_als_case_budget_v");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel budget = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// counts[p] tallies the rows of periods[p]. The keys join year and month unpadded, for
		// example "2027:1". All four months must have the same non-zero count.
		int[] counts = new int[4];
		String[] periods = { "2026:11", "2026:12", "2027:1", "2027:2" };
		for (int i = 0; i < budget.getRowCount(); i++) {
			String period = budget.getItemValue(i, "accyear") + ":" + budget.getItemValue(i, "accmonth");
			for (int p = 0; p < periods.length; p++) {
				counts[p] += periods[p].equals(period) ? 1 : 0;
			}
		}
		assertTrue(counts[0] > 0);
		assertEquals(counts[0], counts[1]);
		assertEquals(counts[0], counts[2]);
		assertEquals(counts[0], counts[3]);
	}

	/**
	 * BudgetDlg's 复制预算: a month's budget copied to a month without one takes its ids from the budget sequence, so
	 * the months the budget query makes after it do not take them again.
	 */
	@Test
	public void budgetCopiedToAnEmptyMonthHasIdsOfItsOwn() throws Exception {
		assertEquals("+OK", acctrade("2007年新会计准则"));
		ClientRequest req = new ClientRequest("ALS:查询预算");
		DataCommand dc = new DataCommand();
		// This first query makes June's budget rows, which are then copied to July.
		dc.setDbmodel(GlJobsTest.conditions("anaflag", "1", "accyear", "2026", "accmonth", "6", "accyear2", "2026", "accmonth2", "6"));
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", "t_als_case_budget");
		pc.addParam("viewname", "t_als_case_budget_v");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		ClientRequest copy = new ClientRequest("ALS:复制预算");
		DataCommand cc = new DataCommand();
		cc.setDbmodel(GlJobsTest.conditions("accyear", "2026", "accmonth", "6", "copyaccyear", "2026", "copyaccmonth", "7", "anaflag", "1"));
		copy.addCommand(cc);
		assertEquals("+OK", SendHelper.sendRequest(copy).getCommand());
		// dc is already part of req, so swapping its model changes the request sent next: June to
		// September, which makes August and September after the copied July.
		dc.setDbmodel(GlJobsTest.conditions("anaflag", "1", "accyear", "2026", "accmonth", "6", "accyear2", "2026", "accmonth2", "9"));
		DBTableModel budget = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		java.util.HashSet<String> ids = new java.util.HashSet<String>();
		for (int i = 0; i < budget.getRowCount(); i++) {
			// HashSet.add returns false for an id already seen, and the failure message is that
			// id.
			assertTrue(budget.getItemValue(i, "budgetid"), ids.add(budget.getItemValue(i, "budgetid")));
		}
	}

	/** NormController's expressions (AnalysisProc): a chained division is worked out from left to right. */
	@Test
	public void chainedDivisionFromLeft() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			// Worked from the left, 12/2/3 is (12/2)/3 = 2; from the right it would be 12/(2/3) =
			// 18.
			assertAmount("2", new AnalysisProc(con, "1", "2026", "1").getAnslysisvalue("12/2/3"));
		} finally {
			con.close();
		}
	}

	/**
	 * CompareMode: compared with the budget (type 2), an item without a budget row compares with 0, not with the
	 * item before it; an item whose coordinate lacks its comma has the amount 0.
	 */
	@Test
	public void itemWithoutBudgetComparedWithZero() throws Exception {
		// Coordinates are given as column,row. The third item's "B7" has no comma.
		DBTableModel rptitems = GlJobsTest.conditions("rptcolname", "货币资金", "coordinate", "B,5");
		rptitems.appendRow();
		rptitems.setItemValue(1, "rptcolname", "存货");
		rptitems.setItemValue(1, "coordinate", "B,6");
		rptitems.appendRow();
		rptitems.setItemValue(2, "rptcolname", "应收账款");
		rptitems.setItemValue(2, "coordinate", "B7");
		// The cell values sit in the itemname column. The assertions below show how cells are
		// addressed: B,6 is read from cellrow 5, cellcol 1, which holds 300.
		DBTableModel rptdata = GlJobsTest.conditions("cellrow", "4", "cellcol", "1", "itemname", "500");
		rptdata.appendRow();
		rptdata.setItemValue(1, "cellrow", "5");
		rptdata.setItemValue(1, "cellcol", "1");
		rptdata.setItemValue(1, "itemname", "300");
		DBTableModel alsitems = GlJobsTest.conditions("itemid", "11", "itemstage", "1", "itemname", "货币资金", "genmode", "1",
				"genlogic", "货币资金");
		// Two rows are appended first. One loop then fills row 1 from values and row 2 from bad,
		// so both arrays must have the same length.
		alsitems.appendRow();
		String[] values = { "itemid", "12", "itemstage", "1", "itemname", "存货", "genmode", "1", "genlogic", "存货" };
		alsitems.appendRow();
		String[] bad = { "itemid", "13", "itemstage", "1", "itemname", "应收账款", "genmode", "1", "genlogic", "应收账款" };
		for (int i = 0; i < values.length; i += 2) {
			alsitems.setItemValue(1, values[i], values[i + 1]);
			alsitems.setItemValue(2, bad[i], bad[i + 1]);
		}
		// als gets its columns from CompareEditor, and getAnalysismodel fills it in place.
		DBTableModel als = new CompareEditor().getAlsDBModel();
		// comparetype 2 compares with the budget, and the budget model has a row only for item 11
		// (400).
		new CompareMode().getAnalysismodel(rptitems, rptdata, alsitems, GlJobsTest.conditions("ytdflag", "1"),
				GlJobsTest.conditions("comparetype", "2"), GlJobsTest.conditions("itemid", "11", "amount", "400"), als);
		assertAmount("400", als.getItemValue(0, "compareamount"));
		assertAmount("300", als.getItemValue(1, "amount"));
		// Item 12 has no budget row, so its compare amount is 0 instead of item 11's 400.
		assertAmount("0", als.getItemValue(1, "compareamount"));
		// Item 13's coordinate B7 has no comma, so its amount is 0.
		assertAmount("0", als.getItemValue(2, "amount"));
	}

	/**
	 * Returns the accountid of the first t_gl_account row whose accountcode equals the code; the
	 * test fails with an exception if none is found.
	 */
	static String accountid(String accountcode) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
		rsh.addparam("accountcode", "=", accountcode, 1);
		return rsh.select().getItemValue(0, "accountid");
	}

	static void assertAmount(String expected, String actual) {
		// Values are compared with BigDecimal.compareTo, so "500" matches "500.00"; the message
		// shows the actual value. A null or non-numeric string throws instead of failing the
		// assertion.
		assertEquals(actual, 0, new BigDecimal(expected).compareTo(new BigDecimal(actual)));
	}

	/**
	 * The chart's reports after a posted voucher: the January balance sheet and income statement calculated from
	 * their templates (ClientContext); the balance sheet analysed by structure (StructEditor), the indicators
	 * (NormIndexComp) and the DuPont figures (DupontComp) of the month read from them.
	 */
	@Test
	public void chartReportsCalculatedAndAnalysed() throws Exception {
		// The GL opening checkout is done before a voucher is saved, approved and posted.
		assertEquals("+OK", GlJobsTest.beginClose("GL:总账期初结账", "1"));
		// The only voucher of the period is 500, between accounts 1001 and 6001, so every figure
		// below comes from it.
		String voucherid = GlJobsTest.saveVoucher(accountid("1001"), accountid("6001"), "500");
		RptJobsTest.approveAndPost(voucherid);
		DefaultReportStore store = new DefaultReportStore();
		String balanceid = store.getReportId("资产负债表");
		// valueAt(values, row, column) reads a calculated cell: column 0 is the label, column 1
		// the period end, column 2 the year start.
		DBTableModel values = RptJobsTest.calculate(balanceid, "资产负债表");
		// 货币资金 and 资产总计 at the period's end, 货币资金 at the year's start
		assertEquals("货币资金", RptJobsTest.valueAt(values, 4, 0));
		assertAmount("500", RptJobsTest.valueAt(values, 4, 1));
		assertAmount("0", RptJobsTest.valueAt(values, 4, 2));
		assertEquals("资产总计", RptJobsTest.valueAt(values, 32, 0));
		assertAmount("500", RptJobsTest.valueAt(values, 32, 1));
		// 营业收入 of the month and of the year, and the net profit
		values = RptJobsTest.calculate(store.getReportId("利润表"), "利润表");
		// Rows 3 and 17 of the income statement are checked: the month and year amounts of revenue
		// and the net profit are all 500 from the single voucher.
		assertAmount("500", RptJobsTest.valueAt(values, 3, 1));
		assertAmount("500", RptJobsTest.valueAt(values, 3, 2));
		assertAmount("500", RptJobsTest.valueAt(values, 17, 1));

		DBTableModel defs = ((DataCommand) SendHelper.sendRequest(new ClientRequest("ALS:查询报表分析定义")).commandAt(1)).getDbmodel();
		ClientRequest req = new ClientRequest("ALS:查询报表分析数据");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("alssel", "1", "alsyear", "2026", "alsmonth", "1"));
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("alsmode", "1");
		pc.addParam("alsid", defs.getItemValue(defs.searchColumnvalue("alsname", "资产负债表分析"), "alsid"));
		pc.addParam("reportid", balanceid);
		pc.addParam("anaflag", "1");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel als = new StructEditor().getAlsDBModel();
		// Commands 1 to 3 of the analysis response feed StructMode, which fills als.
		new StructMode().getAnalysismodel(((DataCommand) resp.commandAt(1)).getDbmodel(), ((DataCommand) resp.commandAt(2)).getDbmodel(),
				((DataCommand) resp.commandAt(3)).getDbmodel(), als);
		// Item names in the structure model are indented by two spaces.
		int row = als.searchColumnvalue("item", "  货币资金");
		assertAmount("500", als.getItemValue(row, "amount"));
		// 货币资金 is 500 of total assets of 500, which gives a structure rate of 100.
		assertAmount("100", als.getItemValue(row, "strucrate"));

		req = new ClientRequest("ALS:查询指标分析数据");
		req.addCommand(new StringCommand("2026"));
		req.addCommand(new StringCommand("1"));
		DBTableModel norms = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		// Revenue, net profit and total assets are all 500, so both indicators come out as 1.
		assertAmount("1", norms.getItemValue(norms.searchColumnvalue("normname", "总资产周转率"), "alsvalue"));
		assertAmount("1", norms.getItemValue(norms.searchColumnvalue("normname", "销售净利率"), "alsvalue"));

		req = new ClientRequest("ALS:查询杜邦分析");
		req.addCommand(new StringCommand("2026"));
		req.addCommand(new StringCommand("1"));
		// The third string is the chart name.
		req.addCommand(new StringCommand("2007年新会计准则"));
		DBTableModel dupont = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertAmount("500", dupont.getItemValue(0, "amount_d_zcze"));
		assertAmount("500", dupont.getItemValue(0, "amount_f2_hbzj"));
	}
}
