package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stock, stock costing and production screens run as a user runs them, behind the login: the pages read from their
 * files, their first-commit controllers driven by the commands of their buttons.
 */
public class StockPagesTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		login(folder.getRoot());
	}

	/** A new database in dir, set up as below, and the admin logged in. */
	static void login(File dir) throws Exception {
		System.setProperty("tfn.datadir", dir.getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "stockpages";
		// an account set whose business system is enabled from 2026-12, one goods (moving average) and one store
		ModulePagesTest.sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout, accgrpid) values (1, '测试账套', 1, 0)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate, logicmm) values"
						+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31', 202612)",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (1, 1, 'BUSI.01', '2026')",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (2, 1, 'BUSI.02', '12')",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 11, 202611, 1)",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 12, 202612, 0)",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 1, '人民币', 0, 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (1, 1, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode)"
						+ " values (7, 1, 'G1', '螺钉', 1, 1, 1, 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (5, 1, '01', '主仓', 1, 1)");
		for (int billtype = 1; billtype <= 60; billtype++)
			ModulePagesTest.sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (" + billtype + ", 1, "
					+ billtype + ", 'B" + billtype + "-', '4')");
		PagefactoryTest.loginAdmin();
	}

	static Pagedefine open(String pagename) throws Exception {
		return DocumentPlatformTest.step(() -> {
			Pagedefine page = ModulePagesTest.load(pagename);
			assertEquals(pagename, 0, page.getSplitpane().afterInit());
			return page;
		});
	}

	/** A request of the handlers that take the operation name first (Smart 命令处理), answered as the client reads it. */
	static String handle(String command, String operation, String... namevalues) throws Exception {
		ClientRequest req = new ClientRequest(command);
		req.addCommand(new StringCommand(operation));
		ParamCommand pc = new ParamCommand();
		for (int i = 0; i < namevalues.length; i += 2)
			pc.addParam(namevalues[i], namevalues[i + 1]);
		req.addCommand(pc);
		return SendHelper.sendRequest(req).getCommand();
	}

	/**
	 * 仓库管理.其他入库单 (kind "入库") or 其他出库单 ("出库"): qty of goods 7 in store 5, entered on the page, saved
	 * and approved; answers its key.
	 */
	static String bill(String kind, String qty, String price) throws Exception {
		Pagedefine page = open("仓库管理.其他" + kind + "单");
		ISppaneComponent head = page.getComp("仓库管理.其他" + kind + "单总单_card");
		ISppaneComponent body = page.getComp("仓库管理.其他" + kind + "单细单_table");
		String[][] values = { { "intypes", "1" }, { "storeid", "5" }, { "storename", "主仓" } };
		for (String[] v : values)
			if (head.getDbmodel().getColumninfo(v[0]) != null)
				head.setItemvalue(0, v[0], v[1]);
		head.dataChanged(0);
		String[][] line = { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" },
				{ "goodsuseunit", "个" } };
		for (String[] v : line)
			body.setItemvalue(0, v[0], v[1]);
		body.dataChanged();
		// the quantity and price typed, as the controller then works out the base quantity and the amount
		DocumentPlatformTest.type(body, 0, "goodsuseqty", qty);
		DocumentPlatformTest.type(body, 0, "useprice", price);
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		String key = kind.equals("入库") ? "inid" : "outid";
		String id = head.getItemvalue(0, key);
		assertEquals("+OK", handle("ST:其他" + kind + "单修改审核标记", "审核", key, id, "storeid", "5", "accyear", "2026",
				"accmonth", "12"));
		return id;
	}

	/**
	 * 仓库管理.出入库管理: an approved receipt is listed by IomanagerController's query with its goods, store and source by name,
	 * and 记账 posts it.
	 */
	@Test
	public void receiptIsListedAndPostedOnTheStockLedger() throws Exception {
		String inid = bill("入库", "10", "2");
		Pagedefine page = open("仓库管理.出入库管理");
		SmartBaseController controller = page.getCompmanager().getSmartcontroller();
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		controller.execQuery("sourceid = " + inid, docs);
		assertEquals(1, docs.getRowcount());
		assertEquals("螺钉", docs.getItemvalue(0, "goodsname"));
		assertEquals("主仓", docs.getItemvalue(0, "storename"));
		assertEquals("其他入库", docs.getDbmodel().getDBColumnDisplayInfo("comefrom").getFormatvalue(docs.getItemvalue(0, "comefrom")));
		docs.setRow(0);
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));
		assertEquals("1", ModulePagesTest.select("t_st_io_doc", "sourceid", inid).getItemValue(0, "usestatus"));
	}

	/** 仓库管理.保质期预警查询: a lot that expires within the goods' alert days is listed with its number (Oracle's date arithmetic). */
	@Test
	public void expiringLotIsWarned() throws Exception {
		ModulePagesTest.sql("update pub_goods set alertdays = 30 where goodsid = 7",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno, invaliddate) values (21, 1, 7, 'L21', sysdate + 10)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno, invaliddate) values (22, 1, 7, 'L22', sysdate + 90)",
				"insert into t_st_qty_lst (seqid, accountsetid, goodsid, storeid, lotid, goodsqty) values (23, 1, 7, 5, 21, 3)",
				"insert into t_st_qty_lst (seqid, accountsetid, goodsid, storeid, lotid, goodsqty) values (24, 1, 7, 5, 22, 4)");
		Pagedefine page = open("仓库管理.保质期预警查询");
		ISppaneComponent lots = page.getComp("仓库管理.保质期预警查询_table");
		((STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
		assertEquals(1, lots.getRowcount());
		assertEquals("21", lots.getItemvalue(0, "lotid"));
		assertEquals("L21", lots.getItemvalue(0, "lotno"));
	}

	/**
	 * 基础数据.采购价格 and 销售价格: a price agreed with a supplier and one with a customer are typed into their
	 * cards and saved, and the purchase and sales orders offer them for the quantity typed on a line.
	 */
	@Test
	public void agreedPricesAreOfferedByOrders() throws Exception {
		ModulePagesTest.sql("insert into pub_supplyer (supplyid, accountsetid, supplycode, supplyname, usestatus) values (41, 1, 'V1', '五金厂', 1)",
				"insert into pub_customer (customid, accountsetid, customcode, customname, usestatus) values (42, 1, 'C1', '东方商行', 1)");
		for (String[] p : new String[][] { { "采购价格", "supplyid", "41", "3.5" }, { "销售价格", "customid", "42", "6.25" } }) {
			Pagedefine page = open("基础数据." + p[0]);
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			BasePagesTest.type(page.getCompmanager(), page.getComp("基础数据." + p[0] + "_card"), 0, p[1], p[2], "companycode", "X",
					"goodsid", "7", "goodscode", "G1", "goodsunitid", "1", "goodsunit", "个", "goodsuseunitid", "1", "beginuseqty", "1",
					"enduseqty", "100", "useprice", p[3], "begindate", "2026-12-01", "endate", "2026-12-31");
			assertEquals(p[0], 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		}
		assertEquals("100", ModulePagesTest.select("t_su_price_v", "supplyid", "41").getItemValue(0, "endqty"));
		assertEquals("东方商行", ModulePagesTest.select("t_sa_price_v", "customid", "42").getItemValue(0, "companyname"));
		for (String[] p : new String[][] { { "采购管理.采购订单", "supplyid", "41", "3.5" }, { "销售管理.销售订单", "customid", "42", "6.25" } }) {
			Pagedefine page = open(p[0]);
			DocumentPlatformTest.idle();
			ISppaneComponent head = page.getComp(p[0] + "_head");
			ISppaneComponent body = page.getComp(p[0] + "_table");
			head.setItemvalue(0, p[1], p[2]);
			head.dataChanged(0);
			DocumentPlatformTest.idle();
			String[] line = { "goodsid", "7", "goodscode", "G1", "goodsunitid", "1", "goodsuseunitid", "1", "goodsuseunit", "个" };
			for (int i = 0; i < line.length; i += 2)
				body.setItemvalue(0, line[i], line[i + 1]);
			BasePagesTest.type(page.getCompmanager(), body, 0, "goodsuseqty", "10");
			assertEquals(p[0], Double.parseDouble(p[3]), Double.parseDouble(body.getItemvalue(0, "useprice")), 0);
		}
	}
	/** 存货核算.货品成本查询 lists a goods' balance of a period and store (opening + in − out = closing) with each shown column filled. */
	@Test
	public void goodsBalanceIsListedWithNoBlankColumn() throws Exception {
		ModulePagesTest.sql("insert into t_sk_rem (remid, accountsetid, accyear, accmonth, storeid, goodsid, goodsunitid, beginqty, beginmoney, debitqty,"
				+ " debitmoney, creditqty, creditmoney, endqty, endmoney, price) values (61, 1, 2026, 12, 5, 7, 1, 1, 2, 10, 20, 4, 8, 7, 14, 2)");
		Pagedefine page = open("存货核算.货品成本查询");
		((STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("remid = 61");
		com.callebex.np.gui.control.DBTableModel rem = page.getComp("存货核算.货品成本查询_table").getDbmodel();
		assertEquals("螺钉", rem.getItemValue(0, "goodsname"));
		assertEquals("主仓", rem.getItemValue(0, "storename"));
		for (com.callebex.np.gui.control.DBColumnDisplayInfo col : rem.getDisplaycolumninfos())
			assertTrue(col.getColname(), col.isHide() || col.getColname().startsWith("goodsaux") || rem.getItemValue(0, col.getColname()).length() > 0);
	}

	/** 存货核算.业务期末结账 lists the business periods, each shown column filled (year, month, closed, logical period). */
	@Test
	public void closingListsThePeriodsWithNoBlankColumn() throws Exception {
		com.callebex.np.gui.control.DBTableModel periods = open("存货核算.业务期末结账").getComp("存货核算.业务期末结账_table").getDbmodel();
		assertTrue(periods.getRowCount() > 0);
		for (com.callebex.np.gui.control.DBColumnDisplayInfo col : periods.getDisplaycolumninfos())
			assertTrue(col.getColname(), col.isHide() || periods.getItemValue(0, col.getColname()).length() > 0);
	}

	/** 存货核算.预置科目 refuses to save a preset account whose code was emptied, on whichever row it stands. */
	@Test
	public void anEmptiedPresetAccountIsNotSaved() throws Exception {
		ModulePagesTest.sql("insert into t_busi_preaccount (seqid, accountsetid, pretype, accountcode, accountname) values (71, 1, 1, '1403', '原材料')",
				"insert into t_busi_preaccount (seqid, accountsetid, pretype, accountcode, accountname) values (72, 1, 2, '1405', '库存商品')");
		Pagedefine page = open("存货核算.预置科目");
		ISppaneComponent table = page.getComp("存货核算.预置科目_table");
		assertEquals("1405", table.getDbmodel().getItemValue(1, "accountcode"));
		DocumentPlatformTest.type(table, 1, "accountcode", "");
		assertTrue(page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), "") != 0);
		assertEquals("1405", ModulePagesTest.select("t_busi_preaccount", "seqid", "72").getItemValue(0, "accountcode"));
	}
}
