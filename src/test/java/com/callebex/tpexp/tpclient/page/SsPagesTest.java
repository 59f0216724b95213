/*
 * Tests the 应收应付 pages against a local Oracle schema. The class-level login points the client at
 * the schema and seeds one account set for period 2026-12 with its numbering rules, a goods, a
 * currency, and a customer and a supplier with credit limits. It then logs in as admin. Each test
 * adds its own rows through sql, opens pages with open (which demands afterInit return 0), and
 * drives them by commands, typed values or reflective calls into controllers. It then checks the
 * components, or rows read back through select. Rows stay for later tests, so tests needing
 * busicheckout 0 restore 1 in finally blocks.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The receivables and payables pages of 应收应付 run their jobs through their first-commit controllers. */
public class SsPagesTest {
	/**
	 * The temporary folder becomes tfn.datadir in login, shared by every test of the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The DocumentPlatformTest.ON_EVENT_THREAD rule is applied around each test of this class.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	/**
	 * The one JDBC connection, opened in login and used by sql for every seed and cleanup
	 * statement.
	 */
	static Connection con;

	@BeforeClass
	public static void login() throws Exception {
		// The data directory and DefaultNPParam values are set before the connection and the admin
		// login, which come after them.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "sstest";
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:sstest", "tfn", "tfn");
		// Seeds the account set for the period the tests date their documents in (2026-12, also
		// held by BUSI.01 and BUSI.02). Rule 7 numbers with SK and rule 8 with FK. Customer 21 has
		// a limit of 100 and supplier 22 a limit of 50, used by the credit warnings.
		sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout) values (1, '测试账套', 1)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values (1, 2026, 12, date '2026-12-01', date '2026-12-31')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.02', '12')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (7, 1, 7, 'SK', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (8, 1, 8, 'FK', 4)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (11, 1, 'G01', '螺钉')",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 1, '人民币', 0, 1)",
				"insert into pub_customer (accountsetid, customid, customcode, customname, controlmoney) values (1, 21, 'C01', '东方商行', 100)",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname, controlmoney) values (1, 22, 'S01', '南方工厂', 50)");
		// Logs in only after the seed rows exist, so the session sees the account set and period.
		PagefactoryTest.loginAdmin();
	}

	/**
	 * Runs the statements in the given order and commits once at the end; the first one that fails
	 * throws, and those after it are not run.
	 */
	static void sql(String... statements) throws Exception {
		for (String s : statements)
			con.createStatement().executeUpdate(s);
		con.commit();
	}

	/**
	 * Reads rows through RemoteSelectHelper with one parameter on column, the client's own path to
	 * the data, not the JDBC connection.
	 */
	static DBTableModel select(String view, String column, String value) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper(view);
		rsh.addparam(column, value);
		return rsh.select();
	}

	/** Types a value into a cell as the user does: the component then tells its page of the change. */
	static void type(ISppaneComponent comp, int row, String column, String value) throws Exception {
		// setItemvalue stores the value. The private fireItemchanged is then invoked with the same
		// row, column and value, so the page's item-changed handling runs; a comp that is not a
		// Compbase makes invoke throw IllegalArgumentException.
		comp.setItemvalue(row, column, value);
		java.lang.reflect.Method fire = com.callebex.tpexp.tpclient.component.Compbase.class.getDeclaredMethod("fireItemchanged",
				int.class, String.class, String.class);
		fire.setAccessible(true);
		fire.invoke(comp, row, column, value);
	}

	/**
	 * Any afterInit result but 0 fails the test before the page is used.
	 */
	static Pagedefine open(String pagename) throws Exception {
		Pagedefine page = Pagefactory.createPage(pagename);
		assertEquals(0, page.getSplitpane().afterInit());
		return page;
	}

	/**
	 * 应收应付.客户信用额度预警: a customer owing 150 against a limit of 100 is listed with its limit, arrears and
	 * the 50 over, marked over its limit.
	 */
	@Test
	public void theCreditWarningShowsACustomerOverItsLimit() throws Exception {
		// Invoice FP201 of 150 for customer 21, whose limit is 100, gives the arrears and the 50
		// over that the asserts expect.
		sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, customname, fmid, usestatus)"
				+ " values (201, 1, 'FP201', date '2026-12-10', 21, '东方商行', 1, 1)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (202, 201, 1, 11, 150, 150)");
		Pagedefine page = open("应收应付.客户信用额度预警");
		STEditmodeController controller = (STEditmodeController) page.getCompmanager().getSmartcontroller();
		// the query dialog's answer: no conditions
		Field map = controller.getClass().getDeclaredField("map");
		map.setAccessible(true);
		map.set(controller, new HashMap<String, String>());
		controller.onRefresh();
		ISppaneComponent list = page.getComp("应收应付.客户信用额度预警_table");
		assertEquals(1, list.getRowcount());
		assertEquals("C01", list.getItemvalue(0, "customcode"));
		assertEquals(100, Double.parseDouble(list.getItemvalue(0, "controlmoney")), 0);
		assertEquals(150, Double.parseDouble(list.getItemvalue(0, "arrears")), 0);
		// 50 = arrears 150 − limit 100, and crestatus 1 marks the customer over its limit.
		assertEquals(50, Double.parseDouble(list.getItemvalue(0, "debitmoney")), 0);
		assertEquals("1", list.getItemvalue(0, "crestatus"));
	}

	/**
	 * 应收应付.业务往来对账单: an invoice of 109 with a receipt of 40 set against it, and one of 30 paid in full. With
	 * 包含完全核销 unticked, its default, the one paid in full goes with its receipt and the balance stays 69.
	 */
	@Test
	public void theStatementsBalanceStaysWhenFullySettledDocumentsGo() throws Exception {
		sql("insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 26, 'C26', '中山商行')");
		// Pass i = 0 uses ids 261 to 264 for an invoice of 109 with a receipt of 40. Pass i = 1
		// uses ids 265 to 268 for an invoice of 30 with a receipt of 30. Each receipt line is tied
		// to its invoice line through t_sa_rec_to_inv.
		for (int i = 0; i < 2; i++) {
			int id = 261 + 4 * i, money = i == 0 ? 109 : 30, paid = i == 0 ? 40 : 30;
			sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, fmid, usestatus, curtotal) values ("
					+ id + ", 1, 'FP" + id + "', date '2026-12-10', 26, 1, 1, " + money + ")",
					"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, curmoney, curordersmoney) values (" + (id + 1)
							+ ", " + id + ", 1, " + money + ", " + paid + ")",
					"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, busidate, customid, fmid, usestatus, curtotal, curdtlmoney)"
							+ " values (" + (id + 2) + ", 1, 'SK" + id + "', 1, date '2026-12-11', 26, 1, 1, " + paid + ", " + paid + ")",
					"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, sourcetable, sourceid, curthismoney, curnodismoney)"
							+ " values (" + (id + 3) + ", " + (id + 2) + ", 1, 25, " + (id + 1) + ", " + paid + ", " + paid + ")",
					"insert into t_sa_rec_to_inv (seqid, accountsetid, sarecdtlid, invoicedtlid, curmoney) values (" + id + ", 1, "
							+ (id + 3) + ", " + (id + 1) + ", " + paid + ")");
		}
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) open(
				"应收应付.业务往来对账单").getComp("应收应付.业务往来对账单单元件");
		// Queries twice, with 包含完全核销 unticked (flag3 0) and then ticked (1).
		for (String flag3 : new String[] { "0", "1" }) {
			// The condition is written into the condition pane's model and pushed to its form with
			// dbmodel2form before doQuery, which reads the form.
			DBTableModel cond = comp.getCondpane().getDbmodel();
			cond.setItemValue(0, "itemcode", "C26");
			cond.setItemValue(0, "itemcode1", "C26");
			cond.setItemValue(0, "flag3", flag3);
			comp.getCondpane().dbmodel2form();
			assertEquals(0, comp.doQuery());
			DBTableModel dm = comp.getDbmodel();
			// FP265, the invoice paid in full, must be absent with flag3 0 and present with 1.
			assertEquals(flag3, dm.searchColumnvalue("billno", "FP265") < 0 ? "0" : "1");
			assertTrue(dm.searchColumnvalue("billno", "SK261") >= 0);
			// The subtotal row is found by its billtypes text; 69 = 109 − 40 in both passes, since
			// the fully paid pair adds 30 − 30 = 0.
			assertEquals(69, Double.parseDouble(dm.getItemValue(dm.searchColumnvalue("billtypes", "中山商行(小计)"), "endysmoney")), 0);
		}
	}

	/** 应收应付.供应商信用额度预警: a supplier owed 80 against a limit of 50 is listed 30, 60%, over its limit. */
	@Test
	public void theCreditWarningShowsASupplierOverItsLimit() throws Exception {
		// Invoice CF231 of 80 for supplier 22, whose limit is 50.
		sql("insert into t_su_invoice (invoiceid, accountsetid, billno, busidate, supplyid, supplyname, fmid, usestatus)"
				+ " values (231, 1, 'CF231', date '2026-12-10', 22, '南方工厂', 1, 1)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (232, 231, 1, 11, 80, 80)");
		Pagedefine page = open("应收应付.供应商信用额度预警");
		STEditmodeController controller = (STEditmodeController) page.getCompmanager().getSmartcontroller();
		// As for customers, an empty map stands for confirming the query dialog with no
		// conditions.
		Field map = controller.getClass().getDeclaredField("map");
		map.setAccessible(true);
		map.set(controller, new HashMap<String, String>());
		controller.onRefresh();
		ISppaneComponent list = page.getComp("应收应付.供应商信用额度预警_table");
		assertEquals("S01", list.getItemvalue(0, "supplycode"));
		assertEquals(80, Double.parseDouble(list.getItemvalue(0, "arrears")), 0);
		assertEquals(30, Double.parseDouble(list.getItemvalue(0, "debitmoney")), 0);
		// 30 = 80 − 50 over, and 60 = 30 / 50 × 100.
		assertEquals(60, Double.parseDouble(list.getItemvalue(0, "debitrate")), 0); // 超额比例(%), as the customers'
		assertEquals("1", list.getItemvalue(0, "crestatus"));
	}

	/**
	 * 应收应付.预收初始化 → 应收应付初始化 → 收款单: an opening advance is entered with its 结算方式 before the business
	 * system starts, the openings page's query lists it, and once started the advance, reopened on 收款单, is
	 * applied to an invoice's line.
	 */
	@Test
	public void anOpeningAdvanceIsEnteredListedAndApplied() throws Exception {
		// busicheckout 0 opens the initialisation pages; the finally block sets it back to 1
		// whatever the asserts do.
		sql("update t_sys_accountset set busicheckout = 0");
		try {
			Pagedefine page = open("应收应付.预收初始化");
			ISppaneComponent advances = page.getComp("应收应付.预收初始化_table");
			// A new advance row for customer 21 of 60, dated 2026-11-30 before the period, with
			// settlement mode 1.
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			int row = advances.getRow();
			advances.setItemvalue(row, "customid", "21");
			advances.setItemvalue(row, "customcode", "C01");
			advances.setItemvalue(row, "customname", "东方商行");
			advances.setItemvalue(row, "busidate", "2026-11-30");
			advances.setItemvalue(row, "total", "60");
			advances.setItemvalue(row, "settlemode", "1");
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			// The saved row must carry settlemode 1 as typed.
			DBTableModel saved = select("t_acc_sarec", "customid", "21");
			assertEquals(1, saved.getRowCount());
			assertEquals("1", saved.getItemValue(0, "settlemode"));

			Pagedefine openings = open("应收应付.应收应付初始化");
			((STEditmodeController) openings.getCompmanager().getSmartcontroller()).autoRetrieve("");
			ISppaneComponent list = openings.getComp("应收应付.应收应付初始化_table");
			assertEquals(1, list.getRowcount());
			assertEquals("东方商行", list.getItemvalue(0, "companyname"));
			assertEquals(60, Double.parseDouble(list.getItemvalue(0, "ramoney")), 0);
		} finally {
			// the business system starts: its openings are approved
			sql("update t_sys_accountset set busicheckout = 1", "update t_acc_sarec set usestatus = 1");
		}
		sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, customid, customname, fmid, exchange, usestatus, total)"
				+ " values (211, 1, 'FP211', 21, '东方商行', 1, 1, 1, 90)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (212, 211, 1, 11, 90, 90)");
		Pagedefine page = open("应收应付.收款单");
		// The advance's id is read back, and qryBusiByPkid loads it onto the 收款单.
		String sarecid = select("t_acc_sarec", "customid", "21").getItemValue(0, "sarecid");
		((com.callebex.smart.controller.BREditmodeController) page.getCompmanager().getSmartcontroller()).qryBusiByPkid(sarecid);
		Pagedefine pick = open("应收应付.收款单勾兑销售发票");
		((STEditmodeController) pick.getCompmanager().getSmartcontroller()).autoRetrieve(" customid=21 and fmid= 1");
		DBTableModel invoices = pick.getComp("应收应付.收款单勾兑销售发票_table").getDbmodel();
		invoices.setItemValue(0, "checkflag", "1");
		invoices.setItemValue(0, "tickmoney", "60");
		// The private bindInvSrc of the 收款单's controller is invoked with the ticked invoices,
		// binding them to the receipt as the pick page's confirmation does.
		java.lang.reflect.Method bind = com.callebex.tfn.ss.saacc.SaaccController.class.getDeclaredMethod("bindInvSrc", DBTableModel.class);
		bind.setAccessible(true);
		bind.invoke(page.getCompmanager().getSmartcontroller(), invoices);
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(60, Double.parseDouble(select("t_acc_sarec_dtl", "sourceid", "212").getItemValue(0, "thismoney")), 0);
	}

	/** 应收应付.预收初始化: the openings listed show their customer's code, as 预付初始化 shows its supplier's. */
	@Test
	public void anOpeningAdvanceShowsItsCustomersCode() throws Exception {
		// An opening advance (initflag 1) for customer 21 is added with the system set unstarted;
		// the finally block deletes it and restores busicheckout 1.
		sql("insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, customid, customname, initflag) values (341, 1, 'SK341', 2, 21, '东方商行', 1)",
				"update t_sys_accountset set busicheckout = 0");
		try {
			ISppaneComponent advances = open("应收应付.预收初始化").getComp("应收应付.预收初始化_table");
			// The row is found by id, as other openings may be listed with it.
			assertEquals("C01", advances.getItemvalue(advances.getDbmodel().searchColumnvalue("sarecid", "341"), "customcode"));
		} finally {
			sql("delete from t_acc_sarec where sarecid = 341", "update t_sys_accountset set busicheckout = 1");
		}
	}

	/**
	 * 应收应付.应付初始化: an opening is given its supplier and a goods line as their look-ups set them, 3 typed in the
	 * use unit 箱 (12 个) at 2, and saved with its goods, both units and 36 个; queried again, it shows the codes and
	 * unit names its views give.
	 */
	@Test
	public void anOpeningPayableIsEnteredWithAGoodsLine() throws Exception {
		// Unit set 44 has 个 as its basic unit (rate 1) and 箱 at 12, and goods 41 takes 个 as its
		// unit. Supplier 45 is new, and the system is set unstarted.
		sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (42, 44, 1, '箱', 12, 0)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (43, 44, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid) values (41, 1, 'G41', '垫块', 43, 44)",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 45, 'S45', '北方工厂')",
				"update t_sys_accountset set busicheckout = 0");
		try {
			Pagedefine page = open("应收应付.应付初始化");
			ISppaneComponent head = page.getComp("应收应付.应付初始化总单_table"), lines = page.getComp("应收应付.应付初始化细单_table");
			// 新增记录 adds the head and 插入记录 a line. The supplier's values are set without firing,
			// and the line's values are typed so each fires its change.
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			String[] supplier = { "supplyid", "45", "supplycode", "S45", "supplyname", "北方工厂" };
			for (int i = 0; i < supplier.length; i += 2)
				head.setItemvalue(head.getRow(), supplier[i], supplier[i + 1]);
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:插入记录"));
			String[] goods = { "goodsid", "41", "goodscode", "G41", "goodsname", "垫块", "goodsunitid", "43", "goodsunit", "个", "goodsuseunit", "箱" };
			for (int i = 0; i < goods.length; i += 2)
				type(lines, 0, goods[i], goods[i + 1]);
			// 3 in use unit 42 (箱) at 2 a 箱.
			type(lines, 0, "goodsuseunitid", "42");
			type(lines, 0, "goodsuseqty", "3");
			type(lines, 0, "useprice", "2");
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DBTableModel saved = select("t_su_invoice_dtl", "goodsid", "41");
			// 36 = 3 × 12 个 in the basic unit, and money 6 = 3 × 2 on the use quantity.
			assertEquals("43 42 36 6", saved.getItemValue(0, "goodsunitid") + " " + saved.getItemValue(0, "goodsuseunitid") + " "
					+ (int) Double.parseDouble(saved.getItemValue(0, "goodsqty")) + " " + (int) Double.parseDouble(saved.getItemValue(0, "money")));
			assertEquals("45 1", select("t_su_invoice", "invoiceid", saved.getItemValue(0, "invoiceid")).getItemValue(0, "supplyid") + " "
					+ select("t_su_invoice", "invoiceid", saved.getItemValue(0, "invoiceid")).getItemValue(0, "initflag"));
			((com.callebex.tfn.ss.init.sp.SpInitController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
			assertEquals("S45", head.getItemvalue(0, "supplycode"));
			assertEquals("G41 个 箱", lines.getItemvalue(0, "goodscode") + " " + lines.getItemvalue(0, "goodsunit") + " " + lines.getItemvalue(0, "goodsuseunit"));
		} finally {
			sql("update t_sys_accountset set busicheckout = 1");
		}
	}

	/**
	 * 应收应付.应收初始化: an opening invoice for a customer with a goods line of 10 at 11.3 and 13% tax is saved with
	 * its money 113 and its cost, the pre-tax 100 and 10 a unit.
	 */
	@Test
	public void anOpeningReceivableIsSavedWithItsCost() throws Exception {
		// Unit 56 (只, rate 1) for goods 57, with the system set unstarted.
		sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (56, 56, 1, '只', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid) values (57, 1, 'G57', '垫圈', 56, 56)",
				"update t_sys_accountset set busicheckout = 0");
		try {
			Pagedefine page = open("应收应付.应收初始化");
			ISppaneComponent head = page.getComp("应收应付.应收初始化总单_table"), lines = page.getComp("应收应付.应收初始化细单_table");
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			String[] customer = { "customid", "21", "customcode", "C01", "customname", "东方商行" };
			for (int i = 0; i < customer.length; i += 2)
				head.setItemvalue(head.getRow(), customer[i], customer[i + 1]);
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:插入记录"));
			// 10 at 11.3 with 13% tax: money 113 = 10 × 11.3, cost 100 = 113 / 1.13, and a unit
			// cost of 10 = 100 / 10.
			String[] goods = { "goodsid", "57", "goodscode", "G57", "goodsname", "垫圈", "goodsunitid", "56", "goodsunit", "只", "taxrate", "13",
					"goodsuseqty", "10", "useprice", "11.3" };
			for (int i = 0; i < goods.length; i += 2)
				type(lines, 0, goods[i], goods[i + 1]);
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DBTableModel saved = select("t_sa_invoice_dtl", "goodsid", "57");
			// trimZero strips trailing zeros so the stored decimals compare as plain numbers.
			assertEquals("113 100 10", DecimalHelper.trimZero(saved.getItemValue(0, "money")) + " " + DecimalHelper.trimZero(saved.getItemValue(0, "costmoney"))
					+ " " + DecimalHelper.trimZero(saved.getItemValue(0, "costprice")));
		} finally {
			sql("update t_sys_accountset set busicheckout = 1");
		}
	}

	/**
	 * 应收应付.预收账款汇总 and 预收账款明细 list a customer's advances (type 2), not its ordinary receipts; 明细 names
	 * the kind 预收款单.
	 */
	@Test
	public void theAdvanceReportsHoldOnlyAdvances() throws Exception {
		// SK321 is an advance (type 2) of 40 and SK322 an ordinary receipt (type 1) of 160, both
		// for customer 31, so only the 40 may be listed.
		sql("insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 31, 'C31', '西方商行')",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, customid, customname, fmid, exchange, usestatus, total, curtotal)"
						+ " values (321, 1, 'SK321', 2, 31, '西方商行', 1, 1, 1, 40, 40)",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, customid, customname, fmid, exchange, usestatus, total, curtotal)"
						+ " values (322, 1, 'SK322', 1, 31, '西方商行', 1, 1, 1, 160, 160)");
		for (String name : new String[] { "预收账款汇总", "预收账款明细" }) {
			Pagedefine page = open("应收应付." + name);
			Object controller = page.getCompmanager().getSmartcontroller();
			Field map = controller.getClass().getDeclaredField("map");
			map.setAccessible(true);
			// The map is keyed by column and holds the where fragment the query dialog would give.
			HashMap<String, String> wheres = new HashMap<String, String>();
			wheres.put("customid", "customid = 31"); // the query dialog's answer
			map.set(controller, wheres);
			// onRefresh is reached through getMethod, since the two pages' controllers are used
			// only as Object here.
			controller.getClass().getMethod("onRefresh").invoke(controller);
			ISppaneComponent list = page.getComp("应收应付." + name + "_table");
			assertEquals(name, 1, list.getRowcount());
			assertEquals(name, 40, Double.parseDouble(list.getItemvalue(0, "total")), 0);
			if (name.endsWith("明细"))
				assertEquals("预收款单", list.getDbmodel().getDBColumnDisplayInfo("billtypes").getFormatvalue(list.getItemvalue(0, "billtypes")));
		}
	}

	/** 应收应付.收款单: a new date numbers the receipt by the receipt rule (SK), not the payment rule. */
	@Test
	public void aReceiptKeepsItsNumberingWhenItsDateChanges() throws Exception {
		Pagedefine page = open("应收应付.收款单");
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		// billno is cleared first, so the number checked afterwards is the one produced for the
		// new date.
		head.setItemvalue(0, "billno", "");
		DocumentPlatformTest.type(head, "busidate", "2026-12-05");
		// Receipts number by rule 7 (SK), payments by rule 8 (FK).
		assertTrue(head.getItemvalue(0, "billno"), head.getItemvalue(0, "billno").startsWith("SK"));
	}

	/** 应收应付.收款单: 预收 (type 2) chosen on the card opens the total, which is typed and saved as the advance. */
	@Test
	public void anAdvanceIsEnteredOnTheCard() throws Exception {
		Pagedefine page = open("应收应付.收款单");
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		// Customer, currency with rate 1 and settlement mode are set without firing;
		// dataChanged(0) then shows them.
		String[] values = { "customid", "21", "customcode", "C01", "customname", "东方商行", "fmid", "1", "exchange", "1", "settlemode", "1" };
		for (int i = 0; i < values.length; i += 2)
			head.setItemvalue(0, values[i], values[i + 1]);
		head.dataChanged(0); // as the customer's look-up shows what it set
		DocumentPlatformTest.type(head, "billtypes", "2");
		DocumentPlatformTest.type(head, "total", "70");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = select("t_acc_sarec", "sarecid", head.getItemvalue(0, "sarecid"));
		assertEquals("2", saved.getItemValue(0, "billtypes"));
		// With exchange 1, total and curtotal both hold the 70 typed.
		assertEquals(70, Double.parseDouble(saved.getItemValue(0, "total")), 0);
		assertEquals(70, Double.parseDouble(saved.getItemValue(0, "curtotal")), 0);
	}

	/** 应收应付.付款单: after 删行 and 保存, the line 增行 adds is current, and 删行 drops it. */
	@Test
	public void aLineAddedAfterADeletedOneIsCurrent() throws Exception {
		Pagedefine page = open("应收应付.付款单");
		// Idles so the page's queued start-up events finish before values are set.
		DocumentPlatformTest.idle();
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("应收应付.付款单总单_card");
		ISppaneComponent body = page.getComp("应收应付.付款单细单_table");
		String[] values = { "supplyid", "22", "supplycode", "S01", "supplyname", "南方工厂", "fmid", "1", "exchange", "1", "settlemode", "1" };
		for (int i = 0; i < values.length; i += 2)
			head.setItemvalue(0, values[i], values[i + 1]);
		head.dataChanged(0);
		DocumentPlatformTest.type(head, "billtypes", "1");
		// Two lines of 10 each for goods 11 are typed before the first save.
		for (int row = 0; row < 2; row++) {
			for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" } })
				body.setItemvalue(row, v[0], v[1]);
			DocumentPlatformTest.type(body, row, "thismoney", "10");
		}
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DocumentPlatformTest.idle();
		// Row 1 is made current so 删行 removes the second line.
		body.setRow(1);
		assertEquals(0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DocumentPlatformTest.idle();
		// The count after the delete is saved; a line 增行 adds at the end has that index.
		int rows = body.getRowcount();
		assertEquals(0, compmgr.onToolbarcommand("增行", "命令:新增记录"));
		DocumentPlatformTest.idle();
		// The new line is current: its index equals the former count.
		assertEquals(rows, body.getRow());
		assertEquals(0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		// Deleting the current line brings the count back, so 删行 removed the added line.
		assertEquals(rows, body.getRowcount());
	}

	/** 应收应付.收款单: a 摘要 typed in the tail is saved; approved and reopened, the tail shows its state and date. */
	@Test
	public void theTailIsSavedAndShowsTheApproval() throws Exception {
		// Customer 23 is new so this receipt is the only one for it.
		sql("insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 23, 'C03', '西城商店')");
		Pagedefine page = open("应收应付.收款单");
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		ISppaneComponent tail = page.getComp("应收应付.收款单表尾_card");
		String[] values = { "customid", "23", "customcode", "C03", "customname", "西城商店", "fmid", "1", "exchange", "1", "settlemode", "1" };
		for (int i = 0; i < values.length; i += 2)
			head.setItemvalue(0, values[i], values[i + 1]);
		head.dataChanged(0);
		DocumentPlatformTest.type(head, "billtypes", "2");
		DocumentPlatformTest.type(head, "total", "30");
		DocumentPlatformTest.type(tail, "summary", "预收货款");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		String sarecid = head.getItemvalue(0, "sarecid");
		assertEquals("预收货款", select("t_acc_sarec", "sarecid", sarecid).getItemValue(0, "summary"));
		// After 审核, qryBusiByPkid reloads the receipt, so the tail shows the stored state and
		// date.
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		((com.callebex.smart.controller.BREditmodeController) page.getCompmanager().getSmartcontroller()).qryBusiByPkid(sarecid);
		assertEquals("1", tail.getItemvalue(0, "usestatus"));
		// The approval date is compared to the operator's working date on the first 10 characters
		// (the date without time).
		assertEquals(com.callebex.np.auth.TUserinfo.getCurrentoperator().getOperatedate().substring(0, 10), tail.getItemvalue(0, "appdate").substring(0, 10));
		assertEquals("预收货款", tail.getItemvalue(0, "summary"));
	}

	/**
	 * 应收应付.核销单: 查询 shows the write-off found with the documents of both its sides, each column they show filled
	 * (but 源单日期, as these invoices have no date).
	 */
	@Test
	public void aQueriedWriteOffShowsItsLines() throws Exception {
		// All write-offs are deleted first, so 查询 can only find HX235, unapproved, with one line
		// linking FP231 to CF233.
		sql("delete from t_acc_verificate",
				"insert into t_sa_invoice (invoiceid, accountsetid, billno, customid, fmid, exchange, usestatus, total) values (231, 1, 'FP231', 21, 1, 1, 1, 40)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (232, 231, 1, 11, 40, 40)",
				"insert into t_su_invoice (invoiceid, accountsetid, billno, supplyid, fmid, exchange, usestatus, total) values (233, 1, 'CF233', 22, 1, 1, 1, 40)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (234, 233, 1, 11, 40, 40)",
				"insert into t_acc_verificate (verificateid, accountsetid, billno, billtypes, usestatus, accyear, accmonth, busidate, scompanyid, tcompanyid)"
						+ " values (235, 1, 'HX235', 1, 0, 2026, 12, date '2026-12-10', 21, 22)",
				"insert into t_acc_verificate_dtl (verificatedtlid, verificateid, accountsetid, sourceid, sourcedtlid, sourcetable, sourcedocnum,"
						+ " todocid, todtlid, todocnum, thismoney, curthismoney, fmid, exchange) values (236, 235, 1, 231, 232, 25, 'FP231', 233, 234, 'CF233', 40, 40, 1, 1)");
		Pagedefine page = open("应收应付.核销单");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		assertEquals("HX235", page.getComp("应收应付.核销单表头_card").getItemvalue(0, "billno"));
		ISppaneComponent left = page.getComp("应收应付.核销单表体元件1");
		assertEquals(1, left.getRowcount());
		assertEquals("FP231", left.getItemvalue(0, "sourcedocnum"));
		assertEquals(1, page.getComp("应收应付.核销单表体元件2").getRowcount());
		// Row 0 of both sides must fill every column shown, sourcedate alone excepted.
		for (String side : new String[] { "1", "2" }) {
			DBTableModel lines = page.getComp("应收应付.核销单表体元件" + side).getDbmodel();
			for (com.callebex.np.gui.control.DBColumnDisplayInfo col : lines.getDisplaycolumninfos())
				assertTrue(side + " " + col.getColname(), col.isHide() || col.getColname().equals("sourcedate")
						|| lines.getItemValue(0, col.getColname()).length() > 0);
		}
	}

	/**
	 * 应收应付.收款单 and 付款单: 查询 opens the document found whole, its lines with their source invoice's number
	 * (源单编号) and its tail with the approval and 摘要.
	 */
	@Test
	public void aQueriedReceiptOrPaymentShowsItsLinesAndTail() throws Exception {
		// All receipts and payments are deleted first, so 查询 on each page finds only SK255 or
		// FK257. Each has one line whose source is an invoice line.
		sql("delete from t_acc_sarec", "delete from t_acc_supay",
				"insert into t_sa_invoice (invoiceid, accountsetid, billno, customid, fmid, exchange, usestatus, total) values (251, 1, 'FP251', 29, 1, 1, 1, 40)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (252, 251, 1, 11, 40, 40)",
				"insert into t_su_invoice (invoiceid, accountsetid, billno, supplyid, fmid, exchange, usestatus, total) values (253, 1, 'CF253', 28, 1, 1, 1, 40)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (254, 253, 1, 11, 40, 40)",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, customid, fmid, exchange, usestatus, appdate, summary, total)"
						+ " values (255, 1, 'SK255', 1, 29, 1, 1, 1, date '2026-12-11', '货款', 40)",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, goodsid, sourceid, sourcetable, thismoney) values (256, 255, 1, 11, 252, 25, 40)",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, supplyid, fmid, exchange, usestatus, appdate, summary, total)"
						+ " values (257, 1, 'FK257', 1, 28, 1, 1, 1, date '2026-12-11', '货款', 40)",
				"insert into t_acc_supay_dtl (supaydtlid, supayid, accountsetid, goodsid, sourceid, sourcetable, thismoney) values (258, 257, 1, 11, 254, 14, 40)");
		// Each entry is the page, the bill number expected on its card, and its line's source
		// invoice number.
		String[][] pages = { { "收款单", "SK255", "FP251" }, { "付款单", "FK257", "CF253" } };
		for (String[] p : pages) {
			Pagedefine page = open("应收应付." + p[0]);
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
			assertEquals(p[1], page.getComp("应收应付." + p[0] + "总单_card").getItemvalue(0, "billno"));
			ISppaneComponent lines = page.getComp("应收应付." + p[0] + "细单_table");
			assertEquals(p[0], 1, lines.getRowcount());
			assertEquals(p[2], lines.getItemvalue(0, "sourceno"));
			ISppaneComponent tail = page.getComp("应收应付." + p[0] + "表尾_card");
			assertEquals("1", tail.getItemvalue(0, "usestatus"));
			assertEquals("2026-12-11", tail.getItemvalue(0, "appdate").substring(0, 10));
			assertEquals("货款", tail.getItemvalue(0, "summary"));
		}
	}

	/**
	 * 应收应付.核销单 and its picks, 收款单明细, 付款单明细, the lines of 应收初始化 and 应付初始化, and the invoices and fees
	 * those lists pick: the head panel and every column shown have a title, not their names.
	 */
	@Test
	public void thePagesTitleTheirColumns() throws Exception {
		// Each pair names a page and a component. Names without a dot get the 应收应付 prefix in the
		// loop below.
		String[][] pages = { { "核销单", "核销单表体元件1" }, { "核销单", "核销单表体元件2" }, { "核销单选应收", "核销单选应收_table" },
				{ "核销单选应付", "核销单选应付_table" }, { "收款单明细", "收款单明细_table" }, { "付款单明细", "付款单明细_table" },
				{ "应收初始化", "应收初始化细单_table" }, { "应付初始化", "应付初始化细单_table" }, { "销售管理.销售发票", "销售管理.销售发票_table" },
				{ "采购管理.采购发票", "采购管理.采购发票_table" }, { "采购管理.采购费用", "采购管理.采购费用_table" } };
		// Pages are built with createPage only, no afterInit, as only their column definitions are
		// read.
		for (String[] p : pages)
			for (com.callebex.np.gui.control.DBColumnDisplayInfo col : Pagefactory.createPage(p[0].contains(".") ? p[0] : "应收应付." + p[0])
					.getComp(p[1].contains(".") ? p[1] : "应收应付." + p[1]).getDbmodel()
					.getDisplaycolumninfos())
				assertTrue(p[1] + " " + col.getColname(), col.isHide() || !col.getColname().equalsIgnoreCase(col.getTitle()));
		assertEquals("核销单表头", open("应收应付.核销单").getComp("应收应付.核销单表头_card").getTitle());
	}

	/**
	 * 应收应付.核销单: a new write-off's head picks its currency, whose rate it takes and keeps when 保存 ends the editing,
	 * and its 本方单位/对方单位 through the company look-up.
	 */
	@Test
	public void aNewWriteOffTakesItsCurrencysRate() throws Exception {
		ISppaneComponent head = open("应收应付.核销单").getComp("应收应付.核销单表头_card");
		// Currency 1 is typed, and stopEdit ends the editing as 保存 would; the rate 1 seeded in
		// pub_formoney must be kept.
		DocumentPlatformTest.type(head, "fmid", "1");
		head.stopEdit();
		assertEquals("1", head.getItemvalue(0, "exchange"));
		// The other company's name uses ComHov as its look-up.
		assertEquals("com.callebex.tfn.base.hov.ComHov", head.getDbmodel().getColumninfo("tcompanyname").getHovdefine().getHovclassname());
	}

	/**
	 * 应收应付.收款单明细 and 付款单明细: a line of a receipt or payment whose voucher is made shows it (the voucher of an
	 * ordinary receipt or payment stands on its head, that of a 预收冲应收/预付冲应付 line on the line).
	 */
	@Test
	public void theReceiptAndPaymentLinesShowTheirDocumentsVoucher() throws Exception {
		// Voucher 361 is set on receipt 362 and payment 364 as heads. Their lines carry no voucher
		// columns, so the asserted values on the lines come from their heads.
		sql("insert into t_gl_voucher (voucherid, accountsetid, accyear, accmonth, serialnum) values (361, 1, 2026, 12, '0361')",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, customid, fmid, usestatus, voucherflag, voucherid, voucherno) values (362, 1, 'SK362', 1, 21, 1, 1, 1, 361, '记-0361')",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, goodsid, thismoney) values (363, 362, 1, 11, 5)",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, supplyid, fmid, usestatus, voucherflag, voucherid, voucherno) values (364, 1, 'FK364', 1, 22, 1, 1, 1, 361, '记-0361')",
				"insert into t_acc_supay_dtl (supaydtlid, supayid, accountsetid, goodsid, thismoney) values (365, 364, 1, 11, 5)");
		for (String[] p : new String[][] { { "收款单明细", "sarecid", "362" }, { "付款单明细", "supayid", "364" } }) {
			Pagedefine page = open("应收应付." + p[0]);
			Object controller = page.getCompmanager().getSmartcontroller();
			Field map = controller.getClass().getDeclaredField("map");
			map.setAccessible(true);
			map.set(controller, new HashMap<String, String>());
			controller.getClass().getMethod("onRefresh").invoke(controller);
			DBTableModel lines = page.getComp("应收应付." + p[0] + "_table").getDbmodel();
			// Each page's line is found by its head's id.
			int row = lines.searchColumnvalue(p[1], p[2]);
			assertEquals(p[0], "1 361 记-0361", lines.getItemValue(row, "voucherflag") + " " + lines.getItemValue(row, "voucherid") + " "
					+ lines.getItemValue(row, "voucherno"));
		}
	}

	/** 应收应付.核销单: 删除 removes an unapproved write-off through SS.核销单删除. */
	@Test
	public void aWriteOffIsDeleted() throws Exception {
		// Write-off 221 is unapproved (usestatus 0).
		sql("insert into t_acc_verificate (verificateid, accountsetid, billno, billtypes, usestatus, accyear, accmonth, busidate)"
				+ " values (221, 1, 'HX221', 3, 0, 2026, 12, date '2026-12-10')");
		Pagedefine page = open("应收应付.核销单");
		((com.callebex.tfn.ss.verificate.VerificateController) page.getCompmanager().getSmartcontroller()).setpage("HX221");
		assertEquals("221", page.getComp("应收应付.核销单表头_card").getItemvalue(0, "verificateid"));
		// The command's result is not asserted; the check is that the row is gone from
		// t_acc_verificate.
		page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:删除记录"), "");
		assertEquals(0, select("t_acc_verificate", "verificateid", "221").getRowCount());
	}

	/**
	 * 应收应付.账龄方案: typing the periods of a scheme fills each bucket's 说明, which 业务账龄分析 shows as the bucket's
	 * column title; there each invoice, 30, 60 or 61 days old, falls in one bucket, and the buckets add up to the balance;
	 * an unapproved invoice is left out while 包含未审核单据 stays unticked as the screen opens.
	 */
	@Test
	public void anAgingSchemeTitlesItsBuckets() throws Exception {
		Pagedefine page = open("应收应付.账龄方案");
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "新增"));
		ISppaneComponent cases = page.getComp("应收应付.账龄方案总单_table");
		// Period type 3 and periods 30 and 60 on two lines yield three bucket descriptions, the
		// last open-ended.
		cases.setItemvalue(cases.getRow(), "casename", "三段");
		ISppaneComponent scheme = page.getComp("应收应付.账龄方案细单_table");
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "增行"));
		type(scheme, 0, "periodtype", "3");
		type(scheme, 0, "periodnum", "30");
		type(scheme, 1, "periodnum", "60");
		assertEquals("1天至30天", scheme.getItemvalue(0, "memo"));
		assertEquals("31天至60天", scheme.getItemvalue(1, "memo"));
		assertEquals("61天以上", scheme.getItemvalue(2, "memo"));
		Field active = com.callebex.tpexp.tpclient.freepage.SpcompManager.class.getDeclaredField("activecomp");
		active.setAccessible(true);
		active.set(page.getCompmanager(), cases); // the head holds the focus: the lines' checks run all the same
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// Ordered by commodityid, saved row 1 is the second bucket, whose description becomes the
		// title of column aging plus its commodityid.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_ss_aging_scheme");
		rsh.orderAsc("commodityid");
		DBTableModel saved = rsh.select();
		assertEquals("31天至60天", com.callebex.tfn.ss.rpt.analysis.BusiAnalysisTable.createDynRightDbmodel(saved)
				.getDBColumnDisplayInfo("aging" + saved.getItemValue(1, "commodityid")).getTitle());
		// Customer 35 gets approved invoices 371 to 373 of 1, 2 and 3 dated 30, 60 and 61 days
		// back, and unapproved invoice 374 of 100.
		sql(agedInvoices(35, "C35", 371));
		sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, fmid, usestatus) values (374, 1, 'FP374', date '2026-11-17', 35, 1, 0)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money) values (384, 374, 1, 11, 100)"); // unapproved
		// Row 0's caseid is used for the analysis. Balance 6 = 1 + 2 + 3 leaves out the unapproved
		// 100, and each invoice falls in its own bucket: 1, 2, 3.
		assertEquals("C35 6 1 2 3", aged(saved.getItemValue(0, "caseid"), "C35"));
	}

	/**
	 * The periods back to October that 业务账龄分析 reads, and a customer's approved invoices of 1, 2 and 3, 30, 60 and 61
	 * days before 2026-12-17 (keyed from id).
	 */
	static String[] agedInvoices(int customid, String code, int id) {
		// Sets logicmm as accyear × 100 + accmonth (2026, 12 gives 202612) on the existing
		// periods, adds 2026-11 and 2026-10, and inserts the customer.
		java.util.List<String> sql = new java.util.ArrayList<String>(java.util.Arrays.asList("update t_sys_period set logicmm = accyear * 100 + accmonth",
				"update t_sys_accountset set startyear = 2026, startmonth = 1",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate, logicmm) values (1, 2026, 11, date '2026-11-01', date '2026-11-30', 202611)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate, logicmm) values (1, 2026, 10, date '2026-10-01', date '2026-10-31', 202610)",
				"insert into pub_customer (accountsetid, customid, customcode, customname) values (1, " + customid + ", '" + code + "', '北方商行')"));
		String[] dates = { "2026-11-17", "2026-10-18", "2026-10-17" }; // 30, 60 and 61 days before 2026-12-17
		for (int i = 0; i < dates.length; i++) {
			sql.add("insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, fmid, usestatus) values (" + (id + i) + ", 1, 'FP" + (id + i) + "', date '" + dates[i] + "', " + customid + ", 1, 1)");
			sql.add("insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money) values (" + (id + 10 + i) + ", " + (id + i) + ", 1, 11, " + (i + 1) + ")");
		}
		return sql.toArray(new String[0]);
	}

	/**
	 * 业务账龄分析 of the customer to 2026-12-17 on the case, as its condition pane takes them (choosing the case sets its
	 * columns): the customer's code, balance and first three buckets.
	 */
	static String aged(String caseid, String code) throws Exception {
		// Fills the private condition pane of BookBaseComp with the end date, a code range of one
		// customer and the case, then pushes it to the form.
		Pagedefine analysis = open("应收应付.业务账龄分析");
		Object comp = analysis.getComp("应收应付.业务账龄分析元件");
		Class<?> book = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class;
		Field field = book.getDeclaredField("inputcondpane");
		field.setAccessible(true);
		DBTableModel cond = ((com.callebex.ide.designpanel.DesignablePanel) field.get(comp)).getDbmodel();
		String[] values = { "enddate", "2026-12-17", "itemcode", code, "itemcode1", code, "caseid", caseid };
		for (int i = 0; i < values.length; i += 2)
			cond.setItemValue(0, values[i], values[i + 1]);
		((com.callebex.ide.designpanel.DesignablePanel) field.get(comp)).dbmodel2form();
		java.lang.reflect.Method switchColumn = comp.getClass().getDeclaredMethod("switchColumn"); // as choosing the scheme does
		switchColumn.setAccessible(true);
		switchColumn.invoke(comp);
		// doquery must return 0 before the private accountdbmodel is read.
		assertEquals(0, ((com.callebex.tfn.ss.rpt.analysis.BusiAnalysisComp) comp).doquery());
		field = book.getDeclaredField("accountdbmodel");
		field.setAccessible(true);
		DBTableModel aged = (DBTableModel) field.get(comp);
		// Returns code, balance and the first three buckets of row 0 as one space-separated
		// string.
		return aged.getItemValue(0, "code") + " " + aged.getItemValue(0, "balance") + " " + aged.getItemValue(0, "aging1") + " "
				+ aged.getItemValue(0, "aging2") + " " + aged.getItemValue(0, "aging3");
	}
}
