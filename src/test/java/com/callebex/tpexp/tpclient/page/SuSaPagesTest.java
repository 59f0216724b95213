/*
 * Tests that drive the purchasing and sales pages end to end against a local Oracle database,
 * logged in as the admin. The database is seeded once before any test; each test may add more rows
 * through JDBC or ModulePagesTest.sql, then build a page with Pagefactory and run afterInit. It
 * then fills its components, fires their command events and reads the outcome back from the
 * components or from views through RemoteSelectHelper. The database is shared by every test, and
 * most added rows are never removed. Tests that clear the account set's busicheckout flag set it
 * back and log in again in a finally block. Tests that write system parameters drop
 * SysparamManager's cache so that later pages read them again.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pages of 采购管理 and 销售管理 load from their files and their controllers start, behind the login. */
public class SuSaPagesTest {
	/**
	 * Created once for the whole class; its root becomes tfn.datadir in login, so every test
	 * shares one data directory.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Applied around each test method, with the behaviour DocumentPlatformTest gives
	 * ON_EVENT_THREAD.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	/**
	 * Runs once before any test. The rows it commits are shared by every test, and some tests also
	 * expect rows that earlier tests leave behind, such as the currency and goods.
	 */
	@BeforeClass
	public static void login() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// These client settings name the same host and SID as the JDBC URL used here and in the
		// tests, so the pages and the direct inserts work on one database.
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "susatest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		// busicheckout 1 marks the business system as enabled, which is why the two
		// opening-balance pages refuse to open in everyPageLoadsAndStartsItsController.
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout) values (1, '测试账套', 1)");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		// BUSI.01 and BUSI.02 hold the year and month, the same ones as the single period row
		// above.
		st.executeUpdate("insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.01', '2026')");
		st.executeUpdate("insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.02', '12')");
		// Bill-number rules for bill types 1 and 2. The purchase plan test checks that its number
		// starts with this rule's JH prefix followed by the period.
		st.executeUpdate("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (1, 1, 1, 'JH', 4)");
		st.executeUpdate("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (2, 1, 2, 'XS', 4)");
		// Goods 11 is the goods entered on every document line in these tests.
		st.executeUpdate("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (11, 1, 'G01', '螺钉')");
		// The only currency at login, with rate 1; the sales order test expects it as the default
		// fmid.
		st.executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 1, '人民币', 0, 1)");
		st.executeUpdate("insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 21, 'C01', '东方商行')");
		// Committing makes the rows visible to the server's own sessions, which read them through
		// the pages and their controllers.
		con.commit();
		con.close();
		// Login comes after the commit, once the account set, its period and its parameters exist.
		PagefactoryTest.loginAdmin();
	}

	/** Every page file of the two modules loads, and its 页面初始化后 starts the controller it names. */
	@Test
	public void everyPageLoadsAndStartsItsController() throws Exception {
		// Failures are collected instead of asserted at once, so a single run reports every broken
		// page with its code or exception.
		Vector<String> failed = new Vector<String>();
		int loaded = 0;
		for (String module : new String[] { "采购管理", "销售管理" }) {
			// Each file in the module's directory is one page. For example, 采购管理/采购计划.freepage
			// gives the page name 采购管理.采购计划.
			for (File f : new File("freepage/" + module).listFiles()) {
				String name = module + "." + f.getName().replace(".freepage", "");
				try {
					Pagedefine page = Pagefactory.createPage(name);
					// afterInit answers 0 when the page and its controller started.
					int r = page.getSplitpane().afterInit();
					// The opening-balance pages refuse once the business system is enabled, as it is here.
					if (name.endsWith("暂估入库初始化") || name.endsWith("未核销出库单"))
						r = r == -100 ? 0 : -1;
					// After the remap, a -100 from one of the two opening-balance pages counts as
					// 0, while a 0 from them becomes -1 and fails. For every other page the code
					// is kept as afterInit gave it.
					if (r != 0)
						failed.add(name + ": " + r);
					else if (page.getCompmanager().getSmartcontroller() == null)
						failed.add(name + ": no controller");
					else
						loaded++;
				} catch (Throwable e) {
					// Throwable is caught so that errors raised while building a page, not only
					// exceptions, are recorded and the loop goes on to the next file.
					e.printStackTrace();
					failed.add(name + ": " + e);
				}
			}
		}
		// The message lists each failure as name: code, or name: exception.
		assertTrue(failed.toString(), failed.isEmpty());
		// Guards against a run that tried no page at all, which would also leave failed empty.
		assertTrue(loaded > 0);
	}

	/**
	 * 采购管理.采购计划: the page opens a new plan with its bill number, a line is entered and
	 * 命令:保存 saves head and line through SuplanController and SU:采购计划保存处理.
	 */
	@Test
	public void aPurchasePlanIsSavedThroughItsController() throws Exception {
		Pagedefine page = Pagefactory.createPage("采购管理.采购计划");
		assertEquals(0, page.getSplitpane().afterInit());
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("采购管理.采购计划_head");
		ISppaneComponent body = page.getComp("采购管理.采购计划_table");
		// The bill number is filled in when the page opens, from rule 1 seeded at login.
		String billno = head.getItemvalue(0, "billno");
		assertTrue(billno, billno.startsWith("JH202612"));
		// Only the first ten characters, the date part, are compared, so any time of day carried
		// by the value is ignored.
		assertEquals("2026-12-17", head.getItemvalue(0, "busidate").substring(0, 10));
		// The line's values are set directly, and both the use quantity and the base quantity are
		// given, each 5.
		body.setItemvalue(0, "goodsid", "11");
		body.setItemvalue(0, "goodscode", "G01");
		body.setItemvalue(0, "goodsuseqty", "5");
		body.setItemvalue(0, "goodsqty", "5");
		body.setItemvalue(0, "goodsuseunit", "个");
		// 0 means the save went through. The lines below then check what reached the database.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// The detail view is read by bill number. It carries the goods name and the head's planid,
		// so one row confirms that both head and line were stored and linked.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_su_plan_dtl_v");
		rsh.addparam("billno", billno);
		DBTableModel saved = rsh.select();
		assertEquals(1, saved.getRowCount());
		assertEquals("螺钉", saved.getItemValue(0, "goodsname"));
		assertEquals(head.getItemvalue(0, "planid"), saved.getItemValue(0, "planid"));
		// After the save the head row's status is back to 0.
		assertEquals(0, head.getDbmodel().getdbStatus(0));
		// Opened again from the list: head and lines come back through the page's views.
		((com.callebex.smart.controller.BREditmodeController) compmgr.getSmartcontroller()).qryBusiByPkid(saved.getItemValue(0, "planid"));
		assertEquals(billno, head.getItemvalue(0, "billno"));
		// The input man's name comes from the logged-in admin.
		assertEquals("系统管理员", head.getItemvalue(0, "inputmanname"));
		assertEquals("螺钉", body.getItemvalue(0, "goodsname"));
	}

	/**
	 * 销售管理.销售订单: an order for a customer is saved through SaConController and
	 * SA:销售订单保存处理, and comes back with the customer's name from the page's view.
	 */
	@Test
	public void aSalesOrderIsSavedThroughItsController() throws Exception {
		Pagedefine page = Pagefactory.createPage("销售管理.销售订单");
		assertEquals(0, page.getSplitpane().afterInit());
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("销售管理.销售订单_head");
		ISppaneComponent body = page.getComp("销售管理.销售订单_table");
		// The currency defaults to fmid 1, the only currency seeded at login.
		assertEquals("1", head.getItemvalue(0, "fmid"));
		head.setItemvalue(0, "customid", "21");
		head.setItemvalue(0, "customname", "东方商行");
		head.setItemvalue(0, "arrivaldate", "2026-12-30");
		head.setItemvalue(0, "settlemode", "现金");
		// dataChanged(0) passes the head edits on to the page before the lines are entered.
		head.dataChanged(0);
		body.setItemvalue(0, "goodsid", "11");
		body.setItemvalue(0, "goodscode", "G01");
		body.setItemvalue(0, "goodsqty", "2");
		body.setItemvalue(0, "goodsuseqty", "2");
		body.setItemvalue(0, "goodsuseunit", "个");
		body.setItemvalue(0, "useprice", "10");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// The head is checked through t_sa_con_v by bill number. Its conid is then used to read
		// the line back through t_sa_con_dtl_v.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sa_con_v");
		rsh.addparam("billno", head.getItemvalue(0, "billno"));
		DBTableModel saved = rsh.select();
		assertEquals(1, saved.getRowCount());
		assertEquals("东方商行", saved.getItemValue(0, "customname"));
		assertEquals("2026-12-30", saved.getItemValue(0, "arrivaldate").substring(0, 10));
		rsh = new RemoteSelectHelper("t_sa_con_dtl_v");
		rsh.addparam("conid", saved.getItemValue(0, "conid"));
		assertEquals("螺钉", rsh.select().getItemValue(0, "goodsname"));
	}

	/**
	 * 销售管理.销售订单: on a line brought in from another bill (sourceid), the table refuses to edit
	 * the goods code, as SaConController's rule answers 检查表格列能否编辑 through
	 * Smart:表格数据项编辑, while the quantity stays open.
	 */
	@Test
	public void aLineBroughtInFromAnotherBillKeepsItsGoods() throws Exception {
		Pagedefine page = Pagefactory.createPage("销售管理.销售订单");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent body = page.getComp("销售管理.销售订单_table");
		// The Swing table behind the component is needed to ask whether a cell can be edited.
		CEditTableRowindicate table = ((TablecompBase) body).getTable();
		body.setItemvalue(0, "goodsid", "11");
		// A non-empty sourceid marks the line as brought in from another bill.
		body.setItemvalue(0, "sourceid", "5");
		// The model column index is converted to a view index because editCellAt takes view
		// coordinates; it answers false when the cell refuses to edit.
		assertFalse(table.editCellAt(0, table.convertColumnIndexToView(body.getDbmodel().getColumnindex("goodscode"))));
		assertTrue(table.editCellAt(0, table.convertColumnIndexToView(body.getDbmodel().getColumnindex("goodsqty"))));
		// Ends the edit opened on the quantity cell.
		table.stopEdit();
	}

	/**
	 * The documents of both modules offer the account set's currencies in their 币种 (the field their controllers
	 * take the rate from when it changes and lock once lines have money), and a currency chosen brings its rate, when it
	 * was kept on 基础数据.币别 after a document had been opened.
	 */
	@Test
	public void theDocumentsOfferTheirCurrency() throws Exception {
		// A purchase document is opened before the currency exists, so the currency added next
		// must still reach pages opened after it.
		BasePagesTest.open("采购管理.采购进货");
		Pagedefine currencies = BasePagesTest.open("基础数据.币别");
		ISppaneComponent table = currencies.getComp("基础数据.币别_table");
		assertEquals(0, BasePagesTest.button(currencies.getCompmanager(), "新增"));
		// The new row gets rate 7, so each document below should show exactly 7 once the currency
		// is picked.
		BasePagesTest.type(currencies.getCompmanager(), table, table.getRow(), "fmname", "美元", "exchange", "7", "fmflag", "1");
		assertEquals(0, BasePagesTest.button(currencies.getCompmanager(), "保存"));
		// The id the save assigned is read back by name; the comboboxes and the typed value below
		// use that id.
		String id = FinancePagesTest.select("pub_formoney", "fmname", "美元").getItemValue(0, "fmid");
		String[] pages = { "采购管理.采购订单", "采购管理.采购进货", "采购管理.采购发票", "采购管理.采购费用", "采购管理.采购调价", "销售管理.销售报价单",
				"销售管理.销售订单", "销售管理.销售发货", "销售管理.销售发票", "销售管理.委托销售" };
		for (String name : pages) {
			Pagedefine page = Pagefactory.createPage(name);
			assertEquals(name, 0, page.getSplitpane().afterInit());
			DocumentPlatformTest.idle(); // the new document's defaults are set before a user picks
			ISppaneComponent head = page.getComp(name + "_head");
			DBColumnDisplayInfo fmid = head.getDbmodel().getColumninfo("fmid");
			assertFalse(name, fmid.isHide());
			// The head's combobox must map the new id to its name.
			assertEquals(name, "美元", fmid.getComboboxValue(id));
			DocumentPlatformTest.type(head, "fmid", id);
			DocumentPlatformTest.idle();
			// The rate must come in as exactly 7, with a delta of 0, once the controller has
			// reacted to the pick.
			assertEquals(name, 7, Double.parseDouble(head.getItemvalue(0, "exchange")), 0);
		}
	}

	/** 系统管理.系统选项: SU.01 (采购员权限) saved there reaches the 采购进货 opened after it, whose buyer is then the operator's employee. */
	@Test
	public void anOptionSavedOnSystemOptionsReachesTheDocuments() throws Exception {
		// As with currencies, the purchase page is opened before the option changes, and only the
		// page opened afterwards is checked.
		BasePagesTest.open("采购管理.采购进货");
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		// The employee carries operatorid -1. The final assertion expects this employee as the
		// buyer once SU.01 is on.
		con.createStatement().executeUpdate("insert into pub_employee (employeeid, accountsetid, employeecode, employeename, operatorid) values (86, 1, 'E86', '孙七', -1)");
		con.commit();
		Pagedefine options = BasePagesTest.open("系统管理.系统选项");
		// Clicking the product node loads that module's parameters into the table; idle waits
		// until they are in.
		BasePagesTest.clickNode(options.getComp("系统管理.产品清单_tree"), "采购");
		DocumentPlatformTest.idle();
		ISppaneComponent params = options.getComp("系统管理.系统参数_table");
		// searchColumnvalue finds the row of SU.01, so the test does not depend on where that row
		// sits.
		int row = params.getDbmodel().searchColumnvalue("paramcode", "SU.01");
		BasePagesTest.type(options.getCompmanager(), params, row, "paramvalue", "1");
		BasePagesTest.focus(options.getCompmanager(), params);
		assertEquals(0, BasePagesTest.button(options.getCompmanager(), "保存"));
		Pagedefine page = BasePagesTest.open("采购管理.采购进货");
		assertEquals("孙七", page.getComp("采购管理.采购进货_tail").getItemvalue(0, "buyername"));
		con.createStatement().executeUpdate("delete from t_sys_param where modulename = '采购'"); // the other tests' options
		con.commit();
		con.close();
		// Drops the cached parameters of account set 1, so later pages read them again without the
		// options removed above.
		SysparamManager.getInstance("1").freeMemery();
	}

	/** 采购管理.采购订单到期预警: its controller lists the approved orders due within SU.02 days, not the later ones. */
	@Test
	public void theDueWarningListsTheOrdersDueWithinItsDays() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		// SU.02 gives a warning window of 5 days.
		st.executeUpdate("insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'SU.02', '5')");
		// Two approved orders, where usestatus is 1, due 3 and 30 days ahead. Each id and bill
		// number is built from its days, so DQ3 falls inside the 5-day window and DQ30 falls
		// outside it.
		for (int days : new int[] { 3, 30 }) {
			st.executeUpdate("insert into t_su_con (conid, accountsetid, billno, usestatus, arrivaldate) values (" + days
					+ ", 1, 'DQ" + days + "', 1, sysdate + " + days + ")");
			st.executeUpdate("insert into t_su_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty) values (" + days
					+ ", " + days + ", 1, 11, 5)");
		}
		con.commit();
		con.close();
		// read again, as MainTitlebar has them read on a change of account set
		SysparamManager.getInstance("1").freeMemery();
		Pagedefine page = Pagefactory.createPage("采购管理.采购订单到期预警");
		assertEquals(0, page.getSplitpane().afterInit());
		((STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
		// The list component's name differs from the page's name.
		ISppaneComponent list = page.getComp("采购管理.采购合同到期预警查询_table");
		assertEquals(1, list.getRowcount());
		assertEquals("DQ3", list.getItemvalue(0, "billno"));
	}

	/**
	 * 采购管理.采购订单汇总 and 销售管理.销售订单汇总 show only what their controllers' summaries return (an order's
	 * received quantity shows on 采购订单明细), as do 采购价格分析 and 销售价格分析 (no opening or closing quantity, and
	 * sales invoices only); 单据编号, 业务日期 and 状态 stay as the query's conditions.
	 */
	@Test
	public void theOrderSummariesShowWhatTheirQueriesSum() throws Exception {
		// Each row gives the page, its table component and the server command whose summary feeds
		// that table.
		String[][] pages = { { "采购管理.采购订单汇总", "采购管理.采购合同执行汇总_table", "SU:采购合同执行汇总查询" },
				{ "销售管理.销售订单汇总", "销售管理.销售订单执行汇总_table", "SA:销售订单执行汇总查询" },
				{ "采购管理.采购价格分析", "采购管理.采购价格分析_table", "SU:采购价格分析" },
				{ "销售管理.销售价格分析", "销售管理.销售价格分析_table", "SA:销售价格分析" } };
		for (String[] p : pages) {
			Pagedefine page = Pagefactory.createPage(p[0]);
			assertEquals(0, page.getSplitpane().afterInit());
			com.callebex.np.communicate.ClientRequest req = new com.callebex.np.communicate.ClientRequest(p[2]);
			com.callebex.np.communicate.ParamCommand pc = new com.callebex.np.communicate.ParamCommand();
			// The param 1=1 serves as a condition that matches every row.
			pc.addParam("1=1", "1=1");
			req.addCommand(pc);
			// The table comes from the reply's second command, cast to a DataCommand.
			DBTableModel sum = ((com.callebex.np.communicate.DataCommand) com.callebex.np.utils.SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
			// Only column names are compared, so the check holds even when the summary has no
			// rows. Hidden columns and the three query-condition columns are skipped.
			for (com.callebex.np.gui.control.DBColumnDisplayInfo col : page.getComp(p[1]).getDbmodel().getDisplaycolumninfos())
				if (!col.isHide() && !col.getColname().matches("billno|busidate|usestatus"))
					assertTrue(p[0] + ": " + col.getColname(), sum.getColumnindex(col.getColname()) >= 0);
		}
	}

	/**
	 * 销售管理.销售发票明细: each invoice line shows what is left of it to receive (未核销金额); 采购管理.采购进货明细: the
	 * quantities received and returned show in the line's own unit too (a box of 10 here), and a line invoiced in part is
	 * 已开票. Both show the document's 单据类型 and 结算方式 (the settlement type's id) by name.
	 */
	@Test
	public void theListsShowWhatIsLeftAndTheLinesUnit() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Settlement type 85, used by both documents below, must show by its name.
		st.executeUpdate("insert into t_sys_ext_settle (extid, accountsetid, extcode, extname, isleaf) values (85, 1, '85', '电汇', 1)");
		// Invoice line money 100 with ordersmoney 30 leaves 100 − 30 = 70 to receive, which is the
		// remmoney and curremmoney expected.
		st.executeUpdate("insert into t_sa_invoice (invoiceid, accountsetid, billno, billtypes, settlemode, customid, fmid, usestatus) values (81, 1, 'FP81', 1, 85, 21, 1, 1)");
		st.executeUpdate("insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney, ordersmoney, curordersmoney)"
				+ " values (82, 81, 1, 11, 100, 100, 30, 30)");
		st.executeUpdate("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, settlemode, usestatus) values (83, 1, 'JH83', 1, 85, 1)");
		// The line has 50 in the base unit against 5 in its own unit, so 10 base units make one.
		// realqty 40 shows as 4, backqty 10 as 1, and invoiceqty 20 of 50 makes the line invoiced
		// in part.
		st.executeUpdate("insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, realqty, backqty, invoiceqty)"
				+ " values (84, 83, 1, 11, 50, 5, 40, 10, 20)");
		con.commit();
		con.close();
		// Each check gives the page, its table, a retrieve condition, then pairs of column and
		// expected value starting at index 3.
		String[][] checks = { { "销售管理.销售发票明细", "销售管理.销售发票序时查询_table", "invoiceid=81", "remmoney", "70", "curremmoney", "70" },
				{ "采购管理.采购进货明细", "采购管理.采购进货序时查询_table", "purchasedtlid=84", "userealqty", "4", "usebackqty", "1", "isinv", "1" } };
		for (String[] c : checks) {
			Pagedefine page = Pagefactory.createPage(c[0]);
			assertEquals(0, page.getSplitpane().afterInit());
			((STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve(c[2]);
			ISppaneComponent list = page.getComp(c[1]);
			for (int i = 3; i < c.length; i += 2)
				assertEquals(c[i], c[i + 1], com.callebex.np.utils.DecimalHelper.trimZero(list.getItemvalue(0, c[i])));
			assertEquals("电汇", list.getDbmodel().getDBColumnDisplayInfo("settlemode").getFormatvalue(list.getItemvalue(0, "settlemode")));
			// billtypes 1 is formatted by each list's own display info, as the sales invoice or
			// the purchase receipt type.
			assertEquals(c[0].endsWith("发票明细") ? "销售发票" : "采购进货",
					list.getDbmodel().getDBColumnDisplayInfo("billtypes").getFormatvalue(list.getItemvalue(0, "billtypes")));
		}
	}

	/**
	 * 应收应付.收款单: an approved sales invoice of the customer is listed by 收款单勾兑销售发票's
	 * controller with what is left to receive; the ticked amount becomes the receipt's line, as
	 * SaaccController binds the dialog's rows, and 命令:保存 saves it against the invoice line.
	 */
	@Test
	public void aReceiptIsTickedAgainstASalesInvoice() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Bill type 7 gets its own number rule, so the receipt can be numbered when it is saved.
		st.executeUpdate("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (7, 1, 7, 'SK', 4)");
		// Invoice line money 100 with ordersmoney 30 gives the 70 left to receive that the pick
		// must list.
		st.executeUpdate("insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, accyear, accmonth, customid,"
				+ " customname, fmid, exchange, usestatus, salername, total) values (91, 1, 'FP91', date '2026-12-10', 2026, 12, 21,"
				+ " '东方商行', 1, 1, 1, '王五', 100)");
		st.executeUpdate("insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, goodsuseqty,"
				+ " money, curmoney, ordersmoney) values (92, 91, 1, 11, 10, 10, 100, 100, 30)");
		con.commit();
		con.close();
		Pagedefine pick = Pagefactory.createPage("应收应付.收款单勾兑销售发票");
		assertEquals(0, pick.getSplitpane().afterInit());
		((STEditmodeController) pick.getCompmanager().getSmartcontroller()).autoRetrieve(" customid=21 and fmid= 1");
		ISppaneComponent invoices = pick.getComp("应收应付.收款单勾兑销售发票_table");
		assertEquals(1, invoices.getRowcount());
		assertEquals("FP91", invoices.getItemvalue(0, "billno"));
		assertEquals(70, Double.parseDouble(invoices.getItemvalue(0, "remmoney")), 0);
		// Ticking the row with 50 of its 70 stands for the user's choice in the dialog; only the
		// model is changed.
		invoices.getDbmodel().setItemValue(0, "checkflag", "1");
		invoices.getDbmodel().setItemValue(0, "tickmoney", "50");

		Pagedefine page = Pagefactory.createPage("应收应付.收款单");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		head.setItemvalue(0, "customid", "21");
		head.setItemvalue(0, "customname", "东方商行");
		head.setItemvalue(0, "fmid", "1");
		head.setItemvalue(0, "exchange", "1");
		head.setItemvalue(0, "settlemode", "1");
		head.dataChanged(0);
		// bindInvSrc is not public, so it is reached by reflection. It is called with the pick's
		// model, as the dialog would pass its rows.
		java.lang.reflect.Method bind = com.callebex.tfn.ss.saacc.SaaccController.class.getDeclaredMethod("bindInvSrc",
				DBTableModel.class);
		bind.setAccessible(true);
		bind.invoke(page.getCompmanager().getSmartcontroller(), invoices.getDbmodel());
		ISppaneComponent body = page.getComp("应收应付.收款单细单_table");
		// The line's goods code comes from the invoice line, and the salesman's name from the
		// invoice head.
		assertEquals("G01", body.getItemvalue(0, "goodscode"));
		assertEquals("王五", head.getItemvalue(0, "salername"));
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_acc_sarec_dtl");
		rsh.addparam("sourceid", "92");
		DBTableModel saved = rsh.select();
		assertEquals(1, saved.getRowCount());
		assertEquals(50, Double.parseDouble(saved.getItemValue(0, "thismoney")), 0);
		assertEquals("25", saved.getItemValue(0, "sourcetable"));
	}

	/**
	 * 销售管理.销售发货勾兑销售订单: a delivery bound from a ticked order line by SaSellController takes the
	 * order's department and salesman, which the delivery saves, from the pick's view.
	 */
	@Test
	public void aDeliveryTakesTheDepartmentOfTheTickedOrder() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		st.executeUpdate("insert into pub_company (companyid, accountsetid, companycode, companyname) values (81, 1, 'D81', '销售部')");
		st.executeUpdate("insert into pub_employee (employeeid, accountsetid, employeecode, employeename) values (82, 1, 'E82', '赵六')");
		st.executeUpdate("insert into t_sa_con (conid, accountsetid, billno, customid, fmid, usestatus, salerid, deptid)"
				+ " values (84, 1, 'DD84', 21, 1, 1, 82, 81)");
		st.executeUpdate("insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty) values (85, 84, 1, 11, 5, 5)");
		con.commit();
		con.close();
		Pagedefine pick = Pagefactory.createPage("销售管理.销售发货勾兑销售订单");
		assertEquals(0, pick.getSplitpane().afterInit());
		((STEditmodeController) pick.getCompmanager().getSmartcontroller()).autoRetrieve(" conid=84");
		DBTableModel lines = pick.getComp("销售管理.销售发货勾兑销售订单_table").getDbmodel();
		// Two of the line's 5 are ticked before the delivery is bound.
		lines.setItemValue(0, "checkflag", "1");
		lines.setItemValue(0, "tickuseqty", "2");
		Pagedefine page = Pagefactory.createPage("销售管理.销售发货");
		assertEquals(0, page.getSplitpane().afterInit());
		// bindConSrc is not public and is invoked by reflection with the pick's lines, as the
		// dialog would pass them.
		java.lang.reflect.Method bind = com.callebex.tfn.sa.sasell.SaSellController.class.getDeclaredMethod("bindConSrc",
				DBTableModel.class);
		bind.setAccessible(true);
		bind.invoke(page.getCompmanager().getSmartcontroller(), lines);
		ISppaneComponent head = page.getComp("销售管理.销售发货_head");
		assertEquals("销售部", head.getItemvalue(0, "deptname"));
		assertEquals("赵六", head.getItemvalue(0, "salername"));
	}

	/** 销售管理.销售发货 and 委托销售: with a saved line deleted by 删行, the bill is saved and approved at once. */
	@Test
	public void aDeliveryIsSavedAndApprovedAfterALineIsDeleted() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		// Store 91, which both bills' lines draw from.
		con.createStatement().executeUpdate("insert into pub_store (storeid, accountsetid, storecode, storename, usestatus, storetype) values (91, 1, '91', '主仓', 1, 1)");
		// 10 in stock, the stock the bills take
		con.createStatement().executeUpdate("insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (92, 1, 91, 11, 1, 1, 1)");
		// The stock record holds 10, more than the 2 + 2 entered on each bill's lines.
		con.createStatement().executeUpdate("insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (92, 92, 1, 10)");
		con.commit();
		con.close();
		for (String name : new String[] { "销售发货", "委托销售" }) {
			// The bills differ only in billtypes: 1 for 销售发货 and 3 for 委托销售.
			Pagedefine page = SuSaPickOnDisplayTest.open("销售管理." + name, "销售管理." + name + "_head", "customid", "21", "customname", "东方商行",
					"fmid", "1", "exchange", "1", "billtypes", name.equals("销售发货") ? "1" : "3", "settlemode", "1");
			ISppaneComponent lines = page.getComp("销售管理." + name + "_table");
			// Two identical lines, each 2 at price 3 with money 6, so that one can be deleted
			// after the first save.
			for (int row = 0; row < 2; row++)
				for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" }, { "goodsunitid", "1" }, { "goodsuseqty", "2" }, { "goodsqty", "2" }, { "goodsuseunit", "个" },
						{ "storeid", "91" }, { "storename", "主仓" }, { "useprice", "3" }, { "price", "3" }, { "money", "6" } })
					lines.setItemvalue(row, v[0], v[1]);
			// dataChanged makes the page take in the lines set directly.
			lines.dataChanged();
			SpcompManager compmgr = page.getCompmanager();
			assertEquals(name, 0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			// idle lets the page settle after the save before the second row is selected.
			DocumentPlatformTest.idle();
			lines.setRow(1);
			// The toolbar command deletes the current row, which is the second, already saved
			// line.
			assertEquals(name, 0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
			assertEquals(name, 0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			// The approval's return code is not checked; the usestatus of 1 read back below shows
			// whether it went through.
			compmgr.fireCommandEvent(ModulePagesTest.send("审核"), "");
			String sellid = page.getComp("销售管理." + name + "_head").getItemvalue(0, "sellid");
			RemoteSelectHelper saved = new RemoteSelectHelper("t_sa_sell");
			saved.addparam("sellid", sellid);
			assertEquals(name, "1", saved.select().getItemValue(0, "usestatus"));
		}
	}

	/**
	 * 应收应付.收款单, 付款单 and 核销单: the head's customer, supplier or company is picked through its look-up, which
	 * brings the id its invoice pick (选择销售发票, 选择采购发票, 选应收, 选应付) needs.
	 */
	@Test
	public void receiptsAndPaymentsPickTheirCustomerOrSupplier() throws Exception {
		// Each row gives the page, its head component's suffix, the name column with the look-up,
		// and the id column that look-up must fill. 核销单 is checked for both of its companies.
		for (String[] head : new String[][] { { "收款单", "总单_card", "customname", "customid" }, { "付款单", "总单_card", "supplyname", "supplyid" },
				{ "核销单", "表头_card", "scompanyname", "scompanyid" }, { "核销单", "表头_card", "tcompanyname", "tcompanyid" } }) {
			ISppaneComponent card = Pagefactory.createPage("应收应付." + head[0]).getComp("应收应付." + head[0] + head[1]);
			com.callebex.np.gui.ste.Hovdefine hov = card.getDbmodel().getColumninfo(head[2]).getHovdefine();
			// The look-up's column pairs must have the id column among their values, so picking a
			// name also fills the id.
			assertTrue(head[2], hov != null && hov.getColpairs().containsValue(head[3]));
		}
	}

	/**
	 * 销售管理.未核销出库单 and 采购管理.暂估入库初始化, before the business system is enabled: the opening bills are listed,
	 * ordered by their customer's or supplier's code as the controllers ask.
	 */
	@Test
	public void theOpeningBillsAreListedByCustomerOrSupplierCode() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:susatest", "tfn", "tfn");
		Statement st = con.createStatement();
		// With busicheckout 0 the opening-balance pages no longer refuse to open. The finally
		// block sets it back to 1.
		st.executeUpdate("update t_sys_accountset set busicheckout = 0");
		st.executeUpdate("insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 22, 'S01', '南方工厂')");
		// initflag 1 marks both bills as opening bills.
		st.executeUpdate("insert into t_sa_sell (sellid, accountsetid, billno, customid, customname, fmid, initflag) values (71, 1, 'CK71', 21, '东方商行', 1, 1)");
		st.executeUpdate("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, supplyid, supplyname, fmid, initflag) values (72, 1, 'JH72', 1, 22, '南方工厂', 1, 1)");
		con.commit();
		try {
			// Logging in again here and in the finally block makes the session start from the flag
			// as it then stands.
			PagefactoryTest.loginAdmin();
			for (String[] p : new String[][] { { "销售管理.未核销出库单", "销售管理.未核销出库单总单_table", "customcode", "C01" },
					{ "采购管理.暂估入库初始化", "采购管理.暂估入库初始化总单_table", "supplycode", "S01" } }) {
				Pagedefine page = Pagefactory.createPage(p[0]);
				assertEquals(0, page.getSplitpane().afterInit());
				((com.callebex.smart.controller.MDEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
				ISppaneComponent head = page.getComp(p[1]);
				assertEquals(p[0], 1, head.getRowcount());
				// The first row's code comes through the view from the customer or supplier seeded
				// at login.
				assertEquals(p[3], head.getItemvalue(0, p[2]));
			}
		} finally {
			st.executeUpdate("update t_sys_accountset set busicheckout = 1");
			con.commit();
			con.close();
			PagefactoryTest.loginAdmin();
		}
	}

	/**
	 * 采购管理.暂估入库初始化: a head clicked, then sorted by its 原币合计 header so that it moves, stays current with its
	 * lines shown; a line's 数量 typed and 保存 store it.
	 */
	@Test
	public void aSortedOpeningBillKeepsItsLinesAndSavesThem() throws Exception {
		// Opens the opening page as in the test above, with supplier 95 and a unit 96 the lines
		// use.
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 95, 'S95', '西方工厂')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (96, 96, 1, '个', 1, 1)");
		for (String[] b : new String[][] { { "91", "30", "93" }, { "92", "20", "94" } })
			ModulePagesTest.sql("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, busidate, supplyid, fmid, exchange, total,"
					+ " initflag) values (" + b[0] + ", 1, 'JH" + b[0] + "', 1, date '2026-11-30', 95, 1, 1, " + b[1] + ", 1)",
					"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsunitid, goodsuseunitid, goodsuseqty,"
							+ " goodsqty, useprice) values (" + b[2] + ", " + b[0] + ", 1, 11, 96, 96, 1, 1, 2)");
		try {
			PagefactoryTest.loginAdmin();
			Pagedefine page = StockPagesTest.open("采购管理.暂估入库初始化");
			ISppaneComponent head = page.getComp("采购管理.暂估入库初始化总单_table"), lines = page.getComp("采购管理.暂估入库初始化细单_table");
			((com.callebex.smart.controller.MDEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
			DocumentPlatformTest.idle();
			// Bill 91 is made current by its key, not by its row number.
			DocumentPlatformTest.step(() -> head.setRow(head.getDbmodel().searchColumnvalue("purchaseid", "91")));
			javax.swing.JTable grid = ((TablecompBase) head).getTable();
			// A click on the total column's header sorts the table.
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid.getTableHeader(),
					grid.getTableHeader().getHeaderRect(grid.convertColumnIndexToView(head.getDbmodel().getColumnindex("total"))), 0));
			assertEquals("91", head.getItemvalue(head.getRow(), "purchaseid"));
			assertEquals("93", lines.getItemvalue(0, "purchasedtlid"));
			DocumentPlatformTest.step(() -> lines.setRow(0));
			DocumentPlatformTest.type(lines, 0, "goodsuseqty", "5");
			// The save is run through DocumentPlatformTest.step; its Integer result is unboxed for
			// the comparison.
			assertEquals(0, (int) DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), "")));
			assertEquals("5", ModulePagesTest.select("t_su_purchase_dtl", "purchasedtlid", "93").getItemValue(0, "goodsuseqty"));
		} finally {
			// Sets the flag back and deletes both bills, so other tests see neither.
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1", "delete from t_su_purchase_dtl where purchaseid in (91, 92)",
					"delete from t_su_purchase where purchaseid in (91, 92)");
			PagefactoryTest.loginAdmin();
		}
	}

	/** 销售管理.销售发票: goods typed on a line of an invoice that is not a plain one bring the goods' sales tax rate. */
	@Test
	public void aSalesInvoiceLineTakesTheGoodsSalesTaxRate() throws Exception {
		// Goods 13 has sales rate 13 and purchase rate 17, so the expected 13 shows that the sales
		// rate was taken.
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, sarate, surate) values (13, 1, 'G13', '垫圈', 13, 17)");
		Pagedefine page = StockPagesTest.open("销售管理.销售发票");
		ISppaneComponent head = page.getComp("销售管理.销售发票_head"), lines = page.getComp("销售管理.销售发票_table");
		// invoicetype 2 is typed so the invoice is not a plain one; the rate is only expected for
		// such an invoice.
		BasePagesTest.type(page.getCompmanager(), head, 0, "invoicetype", "2");
		BasePagesTest.type(page.getCompmanager(), lines, 0, "goodsid", "13");
		assertEquals("13", lines.getItemvalue(0, "taxrate"));
	}
}
