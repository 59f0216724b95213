package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Documents on the modules' pages as a user works them: fields typed into the head's card and the lines'
 * table, the toolbar's commands fired, and the database read afterwards.
 */
public class DocumentPlatformTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public final TestRule onEventThread = ON_EVENT_THREAD;

	static final String URL = "jdbc:oracle:thin:@127.0.0.1:1521:documents";

	@BeforeClass
	public static void login() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "documents";
		ModulePagesTest.sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout, accgrpid) values (1, '测试账套', 1, 0)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
						+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (1, 1, 'BUSI.01', '2026')",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (2, 1, 'BUSI.02', '12')",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 11, 202611, 1)",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 12, 202612, 0)",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 1, '人民币', 0, 1, 1)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (1, 1, 3, 'QR', '4')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (2, 1, 8, 'SK', '4')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (3, 1, 1, 'JH', '4')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (4, 1, 7, 'SK', '4')",
				"insert into pub_store (storeid, accountsetid, storecode, storename, usestatus, storetype) values (5, 1, '01', '主仓', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid) values (7, 1, 'G1', '螺钉', 1)",
				"insert into t_busi_units_dtl (unitid, accountsetid, unit, converrate, isbasic) values (1, 1, '个', 1, 1)",
				"insert into pub_supplyer (supplyid, supplycode, supplyname, usestatus, accountsetid) values (9, 'V01', '供应商一', 1, 1)");
		PagefactoryTest.loginAdmin();
	}

	/** The first column of the first row select answers, numbers plain, or null. */
	static String value(String select) throws Exception {
		try (Connection con = DriverManager.getConnection(URL, "tfn", "tfn")) {
			ResultSet rs = con.createStatement().executeQuery(select);
			if (!rs.next())
				return null;
			Object v = rs.getObject(1);
			return v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString()
					: rs.getString(1);
		}
	}

	/** Types value into the card's field of col and leaves the field, as a user does. */
	static void type(ISppaneComponent card, String col, String value) {
		if (!SwingUtilities.isEventDispatchThread()) {
			step(() -> type(card, col, value));
			return;
		}
		DesignablePanel pane = ((CardcompBase) card).getPane();
		pane.getDbmodel().getColumninfo(col).setValue(value);
		pane.stopEdit();
	}

	/** Types value into the table's cell of col in row, as the cell editor hands it on. */
	static void type(ISppaneComponent table, int row, String col, String value) {
		if (!SwingUtilities.isEventDispatchThread()) {
			step(() -> type(table, row, col, value));
			return;
		}
		CEditTableRowindicate t = ((TablecompBase) table).getTable();
		t.setValueAt(value, row, t.convertColumnIndexToView(table.getDbmodel().getColumnindex(col)));
	}

	/**
	 * Each test of the headless page classes runs on the event thread, as a user's steps do: what a page
	 * leaves to the event queue runs between two steps (idle), never beside one.
	 */
	static final TestRule ON_EVENT_THREAD = (base, description) -> new Statement() {
		public void evaluate() throws Throwable {
			Throwable[] thrown = new Throwable[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					base.evaluate();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			});
			if (thrown[0] != null)
				throw thrown[0];
		}
	};

	/** Runs step on the event thread, where a test of the headless page classes already is. */
	static void onEventThread(Runnable step) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			step.run();
		else
			SwingUtilities.invokeAndWait(step);
	}

	/** A step that answers nothing, as step below. */
	static void step(Runnable step) {
		step(() -> {
			step.run();
			return null;
		});
	}

	/**
	 * A user's step on a page a window test drives: run on the event thread once the screen has caught up (idle), and
	 * followed by its catching up again; answers what step answers.
	 */
	static <T> T step(java.util.concurrent.Callable<T> step) {
		if (SwingUtilities.isEventDispatchThread())
			try {
				idle();
				T answer = step.call();
				idle();
				return answer;
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		Object[] answer = new Object[1];
		Throwable[] thrown = new Throwable[1];
		try {
			idle();
			SwingUtilities.invokeAndWait(() -> {
				try {
					answer[0] = step.call();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			});
			idle();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (thrown[0] instanceof Error)
			throw (Error) thrown[0];
		if (thrown[0] != null)
			throw thrown[0] instanceof RuntimeException ? (RuntimeException) thrown[0] : new RuntimeException(thrown[0]);
		@SuppressWarnings("unchecked")
		T t = (T) answer[0];
		return t;
	}

	static final int PASSES = 500;

	/** Waits until what the page left to the event queue (a current row set later) has run. */
	static void idle() throws Exception {
		java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		if (SwingUtilities.isEventDispatchThread()) { // the queue runs as it does under a modal dialog, until it is empty
			java.awt.SecondaryLoop loop = queue.createSecondaryLoop();
			Runnable[] last = new Runnable[1];
			int[] passes = new int[1];
			last[0] = () -> { // a window that keeps posting (a repaint that asks for another) is left after PASSES
				if (queue.peekEvent() != null && ++passes[0] < PASSES)
					SwingUtilities.invokeLater(last[0]);
				else
					loop.exit();
			};
			SwingUtilities.invokeLater(last[0]);
			loop.enter();
			return;
		}
		// until the screen has caught up: what a queued step queues runs too, as it does before a user's next click
		int passes = 0;
		do
			SwingUtilities.invokeAndWait(() -> {
			});
		while (queue.peekEvent() != null && ++passes < PASSES);
	}

	static int command(SpcompManager compmgr, String command) throws Exception {
		return BasePagesTest.command(compmgr, command);
	}

	/**
	 * 仓库管理.其他入库单 opened (a new receipt with its blank lines), its store chosen and goods 7 entered on
	 * the lines with a quantity given.
	 */
	static Pagedefine receipt(String... qtys) throws Exception {
		Pagedefine page = ModulePagesTest.load("仓库管理.其他入库单");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		head.setItemvalue(0, "storeid", "5");
		head.setItemvalue(0, "storename", "主仓");
		head.dataChanged(0);
		for (int row = 0; row < qtys.length; row++) {
			if (qtys[row].length() == 0)
				continue; // a line left blank
			String[][] line = { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" },
					{ "goodsuseunit", "个" }, { "goodsuseqty", qtys[row] }, { "goodsqty", qtys[row] }, { "useprice", "2" } };
			for (String[] v : line)
				body.setItemvalue(row, v[0], v[1]);
		}
		body.dataChanged();
		return page;
	}

	static String lines(Pagedefine page) throws Exception {
		return value("select count(*) from t_st_in_dtl where inid = "
				+ page.getComp("仓库管理.其他入库单总单_card").getItemvalue(0, "inid"));
	}

	/** A receipt saved with 保存 is approved by 审核 at once: the saved dates shown in the card leave it unchanged. */
	@Test
	public void aSavedReceiptIsApprovedAtOnce() throws Exception {
		Pagedefine page = receipt("10");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals(0, compmgr.fireCommandEvent(ModulePagesTest.send("审核"), ""));
		String inid = page.getComp("仓库管理.其他入库单总单_card").getItemvalue(0, "inid");
		assertEquals("1", value("select usestatus from t_st_in where inid = " + inid));
	}

	/** 收款单: choosing 预收 (type 2) in the head reaches SaaccController, which opens the total for entry. */
	@Test
	public void aHeadEditReachesItsController() throws Exception {
		Pagedefine page = ModulePagesTest.load("应收应付.收款单");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		assertEquals(true, head.getDbmodel().getColumninfo("total").isReadonly());
		type(head, "billtypes", "2");
		assertFalse(head.getDbmodel().getColumninfo("total").isReadonly());
	}

	/** Lines below a blank line are saved once: after an edit, a second 保存 adds none. */
	@Test
	public void aBlankLineAddsNoLinesOnTheNextSave() throws Exception {
		Pagedefine page = receipt("1", "", "3");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("2", lines(page));
		type(page.getComp("仓库管理.其他入库单细单_table"), 0, "goodsuseqty", "2");
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("2", lines(page));
	}

	/** After one line of a saved receipt is edited, 保存 sets the head's total to the sum of all its lines. */
	@Test
	public void aLineEditKeepsTheTotalOfAllLines() throws Exception {
		Pagedefine page = receipt("1", "2");
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		type(body, 0, "goodsuseqty", "175");
		type(body, 1, "goodsuseqty", "70");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, command(compmgr, "命令:保存"));
		String inid = page.getComp("仓库管理.其他入库单总单_card").getItemvalue(0, "inid");
		assertEquals("490", value("select total from t_st_in where inid = " + inid));
		type(body, 1, "goodsuseqty", "71");
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("492", value("select total from t_st_in where inid = " + inid));
	}

	/** 删行 on a saved line deletes it; on a line never saved it drops it. */
	@Test
	public void aDeletedLineIsGone() throws Exception {
		Pagedefine page = receipt("1", "2");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		assertEquals(0, command(compmgr, "命令:保存"));
		idle();
		int rows = body.getRowcount();
		body.setRow(1);
		assertEquals(0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		assertEquals("1", lines(page));
		assertEquals(rows - 1, body.getRowcount());
		idle();
		body.setRow(5);
		assertEquals(0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		assertEquals(rows - 2, body.getRowcount());
		assertEquals("1", lines(page));
	}

	/** 其他入库单: after 删行 and 保存 the head shows the new total of the lines left, as the database holds it. */
	@Test
	public void theHeadShowsTheTotalLeftAfterALineIsDeleted() throws Exception {
		Pagedefine page = receipt("1", "2");
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		type(body, 0, "goodsuseqty", "175");
		type(body, 1, "goodsuseqty", "70");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, command(compmgr, "命令:保存"));
		idle();
		body.setRow(0);
		assertEquals(0, compmgr.onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		assertEquals(0, command(compmgr, "命令:保存"));
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		assertEquals("140", value("select total from t_st_in where inid = " + head.getItemvalue(0, "inid")));
		assertEquals(140, Double.parseDouble(head.getItemvalue(0, "total")), 0);
	}

	/**
	 * 基础数据.库存初始化: before the start, an opening quantity saved makes its stock receipt in
	 * StInitdbProcess's save-after step, which reads the new row's key.
	 */
	@Test
	public void anOpeningQuantityMakesItsReceipt() throws Exception {
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
		try {
			Pagedefine page = ModulePagesTest.load("基础数据.库存初始化");
			SpcompManager compmgr = page.getCompmanager();
			assertEquals(0, page.getSplitpane().afterInit());
			ISppaneComponent table = page.getComp("基础数据.库存初始化_table");
			assertEquals(0, command(compmgr, "命令:新增记录"));
			int row = table.getRow();
			String[] values = { "storeid", "5", "storename", "主仓", "goodsid", "7", "goodscode", "G1", "goodsunitid", "1" };
			for (int i = 0; i < values.length; i += 2)
				table.setItemvalue(row, values[i], values[i + 1]);
			type(table, row, "goodsqty", "5");
			type(table, row, "price", "2");
			assertEquals(0, command(compmgr, "命令:保存"));
			String initid = table.getItemvalue(row, "initid");
			assertEquals("5", value("select goodsqty from t_st_io_init where initid = " + initid));
			assertEquals("5", value("select inqty from t_st_io_doc where comefrom = 0 and sourceid = " + initid));
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/**
	 * 采购进货: an approval that fails making its invoice (no bill-number rule) leaves its stock document
	 * unchecked, no invoice and the bill open.
	 */
	@Test
	public void aRefusedApprovalLeavesNothingBehind() throws Exception {
		ModulePagesTest.sql("insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (3, 1, 'SU.07', '1')");
		Pagedefine page = ModulePagesTest.load("采购管理.采购进货");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp("采购管理.采购进货_head");
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		String[] h = { "supplyid", "9", "supplyname", "供应商一", "fmid", "1", "exchange", "1", "billtypes", "1",
				"invoicetype", "1", "settlemode", "1" };
		for (int i = 0; i < h.length; i += 2)
			head.setItemvalue(0, h[i], h[i + 1]);
		head.dataChanged(0);
		String[] l = { "goodsid", "7", "goodscode", "G1", "goodsunitid", "1", "goodsuseunitid", "1", "goodsuseunit", "个",
				"goodsuseqty", "4", "goodsqty", "4", "storeid", "5", "storename", "主仓", "useprice", "3" };
		for (int i = 0; i < l.length; i += 2)
			body.setItemvalue(0, l[i], l[i + 1]);
		body.dataChanged();
		assertEquals(0, command(compmgr, "命令:保存"));
		String purchaseid = head.getItemvalue(0, "purchaseid");
		assertEquals("0", value("select usestatus from t_su_purchase where purchaseid = " + purchaseid));
		compmgr.fireCommandEvent(ModulePagesTest.send("审核"), "");
		assertEquals("0", value("select usestatus from t_su_purchase where purchaseid = " + purchaseid));
		assertEquals("0", value("select checkflag from t_st_io_doc"));
		assertNull(value("select invoiceid from t_su_invoice"));
	}

	/**
	 * 基础数据.仓库: locations added to a saved store with the page's 增行 are saved enabled with 保存 though the store
	 * row is unchanged.
	 */
	@Test
	public void aStoreLocationAloneIsSaved() throws Exception {
		Pagedefine page = ModulePagesTest.load("基础数据.仓库");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent stores = page.getComp("基础数据.仓库_table");
		ISppaneComponent locations = page.getComp("基础数据.货位_table");
		stores.setRow(stores.search("storeid", "5"));
		String add = null;
		for (String[] item : compmgr.getToolbaritems())
			if (item[0].equals("增行"))
				add = item[1];
		for (String posno : new String[] { "A01", "A02" }) {
			assertEquals(0, compmgr.onToolbarcommand("增行", add));
			int row = locations.getRow();
			type(locations, row, "posno", posno);
			type(locations, row, "posmemo", posno + "号位");
			locations.setRow(0);
		}
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("A01号位", value("select posmemo from t_busi_pos where storeid = 5 and posno = 'A01'"));
		assertEquals("2", value("select count(*) from t_busi_pos where storeid = 5 and usestatus = 1 and postypes = 1"));
	}

	/**
	 * 基础数据.库存初始化: an opening without its store is refused and not stored; one of a store and goods that
	 * already have their opening is refused as a duplicate.
	 */
	@Test
	public void anOpeningWithoutStoreOrTwiceIsRefused() throws Exception {
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0 where accountsetid = 1",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid) values (8, 1, 'G2', '垫圈', 1)",
				"insert into t_st_io_init (initid, accountsetid, storeid, goodsid, goodsqty, usestatus) values (90, 1, 5, 8, 3, 0)");
		try {
			Pagedefine page = ModulePagesTest.load("基础数据.库存初始化");
			SpcompManager compmgr = page.getCompmanager();
			assertEquals(0, page.getSplitpane().afterInit());
			ISppaneComponent table = page.getComp("基础数据.库存初始化_table");
			assertEquals(0, command(compmgr, "命令:新增记录"));
			int row = table.getRow();
			String[] values = { "goodsid", "8", "goodscode", "G2", "goodsunitid", "1" };
			for (int i = 0; i < values.length; i += 2)
				table.setItemvalue(row, values[i], values[i + 1]);
			type(table, row, "goodsqty", "4");
			command(compmgr, "命令:保存"); // StInitController.doSave answers 0 whatever the save did
			assertEquals("1", value("select count(*) from t_st_io_init where goodsid = 8"));
			table.setItemvalue(row, "storeid", "5");
			table.setItemvalue(row, "storename", "主仓");
			command(compmgr, "命令:保存");
			assertEquals("1", value("select count(*) from t_st_io_init where goodsid = 8"));
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/** The line picked in the lines' table, as a click picks it. */
	static void pick(ISppaneComponent table, int row) throws Exception {
		idle();
		((TablecompBase) table).getTable().changeSelection(row, 1, false, false);
		idle();
	}

	/** A document's line picked by a click shows its goods and their stock in the label under the lines. */
	@Test
	public void aPickedLineShowsItsGoodsStock() throws Exception {
		String[] pages = { "仓库管理.其他入库单", "仓库管理.其他出库单", "仓库管理.调拨单", "仓库管理.组装拆卸", "生产管理.产品入库单",
				"生产管理.生产任务单", "生产管理.生产领料单" };
		for (String name : pages) {
			Pagedefine page = ModulePagesTest.load(name);
			assertEquals(name, 0, page.getSplitpane().afterInit());
			ISppaneComponent body = page.getComp(name + "细单_table");
			for (String[] v : new String[][] { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsname", "螺钉" }, { "materialid", "7" },
					{ "materialcode", "G1" }, { "materialname", "螺钉" } })
				if (body.getDbmodel().getColumninfo(v[0]) != null)
					body.setItemvalue(1, v[0], v[1]);
			pick(body, 1);
			String label = ((com.callebex.smart.controller.BREditmodeController) page.getCompmanager().getSmartcontroller()).getJlb().getText();
			assertTrue(name + ": " + label, label.startsWith("货品:") && label.contains(",螺钉,"));
		}
	}

	/** 收款单 and 付款单: once a line's money is taken back, picking another line opens the currency again. */
	@Test
	public void theCurrencyOpensAgainOnceTheLinesHoldNoMoney() throws Exception {
		for (String name : new String[] { "应收应付.收款单", "应收应付.付款单" }) {
			Pagedefine page = ModulePagesTest.load(name);
			assertEquals(name, 0, page.getSplitpane().afterInit());
			ISppaneComponent head = page.getComp(name + "总单_card");
			ISppaneComponent body = page.getComp(name + "细单_table");
			pick(body, 0);
			type(body, 0, "thismoney", "50");
			assertTrue(name, head.getDbmodel().getColumninfo("fmid").isReadonly());
			type(body, 0, "thismoney", "0");
			pick(body, 1);
			assertFalse(name, head.getDbmodel().getColumninfo("fmid").isReadonly());
		}
	}
}
