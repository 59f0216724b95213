package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pick dialogs of 采购管理, 销售管理 and 应收应付 as a user runs them from a document: its button opens the
 * first-commit dialog over the pick page, the user ticks rows and types quantities or amounts, presses OK, and the
 * controller binds the ticked rows into the document, which then saves.
 */
public class SuSaPickOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The messages shown, closed as they appear. */
	static Vector<String> messages = new Vector<String>();

	static Connection con;

	/** Whether a question is answered yes (else it is closed, as a cancel). */
	static volatile boolean confirm = false;

	@BeforeClass
	public static void login() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "picktest";
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:picktest", "tfn", "tfn");
		sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout) values (1, '测试账套', 1)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values (1, 2026, 12, date '2026-12-01', date '2026-12-31')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.02', '12')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (1, 1, 1, 'JH', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (2, 1, 2, 'XS', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (7, 1, 7, 'SK', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (8, 1, 8, 'FK', 4)",
				"insert into pub_store (storeid, accountsetid, storename, storetype) values (31, 1, '总库', 1)",
				"insert into t_busi_units_dtl (unitid, accountsetid, unit, converrate, isbasic) values (41, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid) values (11, 1, 'G01', '螺钉', 31)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid) values (12, 1, 'G02', '螺母', 31)",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 1, '人民币', 0, 1)",
				"insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 21, 'C01', '东方商行')",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 22, 'S01', '南方工厂')");
		PagefactoryTest.loginAdmin();
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible() && !(w instanceof VisiablepageDlg)
								&& !(w instanceof com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg)) {
							settle(w);
							Object pane = ((JDialog) w).getContentPane().getComponentCount() == 0 ? null
									: ((JDialog) w).getContentPane().getComponent(0);
							messages.add(pane instanceof JOptionPane ? String.valueOf(((JOptionPane) pane).getMessage())
									: ((JDialog) w).getTitle());
							if (confirm && pane instanceof JOptionPane)
								try { // on the event thread, after the dialog's shown event that resets its value
									SwingUtilities.invokeAndWait(() -> ((JOptionPane) pane).setValue(JOptionPane.YES_OPTION));
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							else if (confirm && (w instanceof com.callebex.np.utils.YesnoDialog || w instanceof com.callebex.tpexp.tpclient.utils.CancloseDialog))
								try { // on the event thread, as a click
									SwingUtilities.invokeAndWait(() -> StockPagesOnDisplayTest.find(w, javax.swing.AbstractButton.class,
											w instanceof com.callebex.np.utils.YesnoDialog ? "是" : "保存").doClick());
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							else
								w.dispose();
						}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	/**
	 * A modal dialog shown off the event thread first enters its own wait: closed before that, it never returns. Its show
	 * posts the shown event (which resets a JOptionPane's value) under the tree lock, so an answer queued after taking
	 * that lock comes after the event, however slow the display is.
	 */
	static void settle(Window w) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (w.getTreeLock()) {
		}
	}

	@Before
	public void clearMessages() {
		messages.clear();
	}

	static void sql(String... statements) throws Exception {
		for (String s : statements)
			con.createStatement().executeUpdate(s);
		con.commit();
	}

	/** The rows the last pick dialog offered. */
	static DBTableModel offered;

	/**
	 * Answers the next pick dialog as the user does: once it shows, {@code tick} fills its table, then OK is
	 * pressed.
	 */
	static void pick(final Consumer<DBTableModel> tick) {
		offered = null;
		answerNext(VisiablepageDlg.class, w -> {
			try {
				Field f = VisiablepageDlg.class.getDeclaredField("page");
				f.setAccessible(true);
				Pagedefine page = (Pagedefine) f.get(w);
				offered = page.getCompmanager().getComps().get(0).getDbmodel();
				tick.accept(offered);
				Method ok = w.getClass().getDeclaredMethod("onOK");
				ok.setAccessible(true);
				ok.invoke(w);
			} catch (Exception e) {
				e.printStackTrace();
				w.dispose();
			}
		});
	}

	/** Once a window of the kind shows (a modal dialog, shown off the event thread), runs action on it on the event thread. */
	static void answerNext(final Class<? extends Window> kind, final Consumer<Window> action) {
		Thread t = new Thread(() -> {
			for (int k = 0; k < 300; k++) {
				for (final Window w : Window.getWindows())
					if (kind.isInstance(w) && w.isVisible()) {
						settle(w);
						try {
							SwingUtilities.invokeAndWait(() -> action.accept(w));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Opens a document page with its head filled as typed. */
	static Pagedefine open(String pagename, String headname, String... values) throws Exception {
		Pagedefine page = FinancePagesTest.open(pagename);
		DocumentPlatformTest.idle(); // the new document's defaults are set before a user types
		ISppaneComponent head = page.getComp(headname);
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < values.length; i += 2)
				head.setItemvalue(0, values[i], values[i + 1]);
			head.dataChanged(0);
		});
		return page;
	}

	/** Presses one of the page's buttons that its controller answers. */
	static void press(Pagedefine page, String button) throws Exception {
		Object controller = page.getCompmanager().getSmartcontroller();
		Class<?> c = controller.getClass();
		Method m = null;
		while (m == null)
			try {
				m = c.getDeclaredMethod("onKeycmdHandler", String.class);
			} catch (NoSuchMethodException e) {
				c = c.getSuperclass();
			}
		m.setAccessible(true);
		Method pressed = m;
		DocumentPlatformTest.step(() -> pressed.invoke(controller, button));
	}

	static void save(Pagedefine page) throws Exception {
		DocumentPlatformTest.idle(); // clicked once the screen has caught up
		int r = DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(messages.toString(), 0, r);
		DocumentPlatformTest.idle(); // the screen shows the saved document before the next click
	}

	/** Types a value into the bottom form of the pick dialog that shows (the amount to settle). */
	static void form(String column, String value) {
		for (Window w : Window.getWindows())
			if (w instanceof VisiablepageDlg && w.isVisible())
				try {
					Field f = w.getClass().getDeclaredField("jpt");
					f.setAccessible(true);
					com.callebex.ide.designpanel.DesignablePanel jpt = (com.callebex.ide.designpanel.DesignablePanel) f.get(w);
					jpt.getDbmodel().setItemValue(0, column, value);
					jpt.dbmodel2form();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
	}

	/** Ticks the row whose key column holds the key and types the value. */
	static void tick(DBTableModel dm, String key, String column, String value) {
		int row = dm.searchColumnvalue(keyColumn(dm), key);
		dm.setItemValue(row, "checkflag", "1");
		dm.setItemValue(row, column, value);
	}

	static String keyColumn(DBTableModel dm) {
		for (int i = 0;; i++)
			if (dm.getDBColumnDisplayInfo(dm.getColumnDBName(i)).isIspk())
				return dm.getColumnDBName(i);
	}

	/** The value of a column in the row whose key column holds the key. */
	static String offered(String key, String column) {
		return offered.getItemValue(offered.searchColumnvalue(keyColumn(offered), key), column);
	}

	static double number(String value) {
		return value.length() == 0 ? 0 : Double.parseDouble(value);
	}

	static DBTableModel select(String view, String column, String value) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper(view);
		rsh.addparam(column, value);
		return rsh.select();
	}

	/**
	 * 采购进货 → 选择采购订单: the order lines offer what is not yet received (10 less 4, and 5), the ticked
	 * quantities become the receipt's lines, and saving the receipt records them against the order lines.
	 */
	@Test
	public void aReceiptTakesWhatIsLeftOfAnOrder() throws Exception {
		sql("insert into t_su_con (conid, accountsetid, billno, supplyid, fmid, usestatus) values (101, 1, 'DD101', 22, 1, 1)",
				"insert into t_su_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice, orders)"
						+ " values (102, 101, 1, 11, 10, 10, 41, 41, 2, 4)",
				"insert into t_su_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice)"
						+ " values (103, 101, 1, 12, 5, 5, 41, 41, 3)",
				"insert into t_su_pur_to_con (seqid, accountsetid, condtlid, purchasedtlid, goodsqty) values (104, 1, 102, 105, 4)");
		Pagedefine page = open("采购管理.采购进货", "采购管理.采购进货_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"billtypes", "1", "invoicetype", "1", "settlemode", "1");
		// a date typed on the card numbers the receipt by its rule (SupurController)
		ISppaneComponent head = page.getComp("采购管理.采购进货_head");
		DocumentPlatformTest.step(() -> head.setItemvalue(0, "billno", ""));
		DocumentPlatformTest.type(head, "busidate", "2026-12-20");
		assertTrue(head.getItemvalue(0, "billno"), head.getItemvalue(0, "billno").startsWith("JH"));
		pick(dm -> {
			tick(dm, "102", "tickuseqty", "6");
			tick(dm, "103", "tickuseqty", "2");
		});
		press(page, "选择采购订单");
		assertEquals(6, number(offered("102", "remuseqty")), 0);
		assertEquals(5, number(offered("103", "remuseqty")), 0);
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		assertEquals(2, body.getRowcount());
		assertEquals("6", body.getItemvalue(0, "goodsuseqty"));
		assertEquals("103", body.getItemvalue(1, "sourceid"));
		int stockrows = select("t_st_io_doc", "accountsetid", "1").getRowCount();
		save(page);
		assertEquals(10, number(select("t_su_con_dtl", "condtlid", "102").getItemValue(0, "orders")), 0);
		assertEquals(2, number(select("t_su_con_dtl", "condtlid", "103").getItemValue(0, "orders")), 0);
		assertTrue(select("t_st_io_doc", "accountsetid", "1").getRowCount() > stockrows);
		// the receipt deleted whole (its question answered 是) leaves the order and the stock as they were
		confirm = true;
		try {
			assertEquals(0, page.getCompmanager().onToolbarcommand("删除", "命令:删除记录#Smart:删除"));
		} finally {
			confirm = false;
		}
		assertEquals(4, number(select("t_su_con_dtl", "condtlid", "102").getItemValue(0, "orders")), 0);
		assertEquals(0, number(select("t_su_con_dtl", "condtlid", "103").getItemValue(0, "orders")), 0);
		assertEquals(stockrows, select("t_st_io_doc", "accountsetid", "1").getRowCount());
	}

	/**
	 * 采购进货 (退货) → 选择采购进货单: a fully invoiced receipt line still offers what is not yet returned (10 less
	 * 3), and the saved return records its quantity against the line, which then has nothing left to return.
	 */
	@Test
	public void aPurchaseReturnOffersWhatIsNotYetReturned() throws Exception {
		sql("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, supplyid, fmid, usestatus) values (111, 1, 'JH111', 1, 22, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid,"
						+ " goodsuseunitid, useprice, invoiceqty, backqty, storeid) values (112, 111, 1, 11, 10, 10, 41, 41, 2, 10, 3, 31)",
				"insert into t_su_pur_to_pur (seqid, accountsetid, spurchasedtlid, tpurchasedtlid, goodsqty) values (113, 1, 112, 114, 3)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag) values (115, 1, 31, 11, 41, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (116, 115, 1, 7)");
		Pagedefine page = open("采购管理.采购进货", "采购管理.采购进货_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"billtypes", "2", "invoicetype", "1", "settlemode", "1");
		pick(dm -> tick(dm, "112", "tickuseqty", "7"));
		press(page, "选择采购进货单");
		assertEquals(7, number(offered("112", "remuseqty")), 0);
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		assertEquals(1, body.getRowcount());
		assertEquals("7", body.getItemvalue(0, "goodsuseqty"));
		assertEquals("112", body.getItemvalue(0, "sourceid"));
		save(page);
		assertEquals(10, number(select("t_su_purchase_dtl", "purchasedtlid", "112").getItemValue(0, "backqty")), 0);
		assertEquals(0, number(select("t_su_purchase_back_v", "purchasedtlid", "112").getItemValue(0, "remuseqty")), 0);
	}

	/**
	 * 销售发货 (退货) → 选择发货单: the delivery line offers what is not yet returned (5 less 2) though it is fully
	 * invoiced; the saved return records its quantity against the line, which then has nothing left to return.
	 */
	@Test
	public void aSalesReturnIsLimitedByWhatWasReturned() throws Exception {
		sql("insert into t_sa_sell (sellid, accountsetid, billno, billtypes, customid, customname, fmid, usestatus) values (121, 1, 'XS121', 1, 21, '东方商行', 1, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid,"
						+ " useprice, storeid, ordersqty, backqty) values (122, 121, 1, 11, 5, 5, 41, 41, 4, 31, 5, 2)",
				"insert into t_sa_sell_to_sell (seqid, accountsetid, sselldtlid, tselldtlid, goodsqty) values (123, 1, 122, 124, 2)");
		Pagedefine page = open("销售管理.销售发货", "销售管理.销售发货_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "2", "settlemode", "1");
		pick(dm -> tick(dm, "122", "tickuseqty", "3"));
		press(page, "选择发货单");
		assertEquals(3, number(offered("122", "remuseqty")), 0);
		assertEquals("3", page.getComp("销售管理.销售发货_table").getItemvalue(0, "goodsuseqty"));
		save(page);
		assertEquals(5, number(select("t_sa_sell_dtl", "selldtlid", "122").getItemValue(0, "backqty")), 0);
		assertEquals(0, number(select("t_sa_sell_back_v", "selldtlid", "122").getItemValue(0, "remuseqty")), 0);
	}

	/**
	 * 采购发票 → 选择采购进货单 and 销售发票 → 选择销售发货: an approved return, saved with its quantities negative,
	 * is offered with what is left to invoice (3, 2), comes in red and lowers the total, and then has nothing left;
	 * the sale return's invoiced quantity is booked negative, as the return's own quantity is.
	 */
	@Test
	public void anInvoiceTakesAReturnInRed() throws Exception {
		sql("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, supplyid, fmid, usestatus) values (261, 1, 'JH261', 2, 22, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid,"
						+ " goodsuseunitid, useprice, storeid) values (262, 261, 1, 11, -3, -3, 41, 41, 2, 31)",
				"insert into t_sa_sell (sellid, accountsetid, billno, billtypes, customid, customname, fmid, usestatus) values (263, 1, 'XS263', 2, 21, '东方商行', 1, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid,"
						+ " useprice, storeid) values (264, 263, 1, 11, -2, -2, 41, 41, 4, 31)");
		Pagedefine page = open("采购管理.采购发票", "采购管理.采购发票_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"billtypes", "1", "invoicetype", "1", "settlemode", "1");
		pick(dm -> tick(dm, "262", "tickuseqty", "3"));
		press(page, "选择采购进货单");
		assertEquals(3, number(offered("262", "remuseqty")), 0);
		assertEquals(-6, number(page.getComp("采购管理.采购发票_head").getItemvalue(0, "total")), 0);
		save(page);
		assertEquals(0, number(select("t_su_purchase_dtl_v", "purchasedtlid", "262").getItemValue(0, "remuseqty")), 0);
		Pagedefine sale = open("销售管理.销售发票", "销售管理.销售发票_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "1", "invoicetype", "1", "settlemode", "1");
		pick(dm -> tick(dm, "264", "tickuseqty", "2"));
		press(sale, "选择销售发货");
		assertEquals(2, number(offered("264", "remuseqty")), 0);
		assertEquals(-8, number(sale.getComp("销售管理.销售发票_head").getItemvalue(0, "total")), 0);
		save(sale);
		assertEquals(0, number(select("t_sa_sell_dtl_v", "selldtlid", "264").getItemValue(0, "remuseqty")), 0);
		assertEquals(-2, number(select("t_sa_sell_dtl_v", "selldtlid", "264").getItemValue(0, "ordersqty")), 0);
	}

	/** 销售发货 → 销售发货勾兑销售订单: the order lines offer what is not yet delivered and bind the ticked quantities. */
	@Test
	public void aDeliveryTakesWhatIsLeftOfAnOrder() throws Exception {
		sql("insert into t_sa_con (conid, accountsetid, billno, customid, fmid, usestatus) values (131, 1, 'DD131', 21, 1, 1)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice, orders)"
						+ " values (132, 131, 1, 11, 8, 8, 41, 41, 5, 3)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice)"
						+ " values (133, 131, 1, 12, 4, 4, 41, 41, 6)");
		Pagedefine page = open("销售管理.销售发货", "销售管理.销售发货_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "1", "settlemode", "1");
		pick(dm -> {
			tick(dm, "132", "tickuseqty", "5");
			tick(dm, "133", "tickuseqty", "4");
		});
		press(page, "选择销售订单");
		assertEquals(5, number(offered("132", "remuseqty")), 0);
		ISppaneComponent body = page.getComp("销售管理.销售发货_table");
		assertEquals(2, body.getRowcount());
		assertEquals("5", body.getItemvalue(0, "goodsuseqty"));
		assertEquals("133", body.getItemvalue(1, "sourceid"));
	}

	/**
	 * 销售发货 → 预估毛利: the dialog prices a line's base quantity (2 boxes of 6) at its default cost, and at the month's
	 * cost once 最近成本 is picked.
	 */
	@Test
	public void theEstimatedProfitTakesTheCostPicked() throws Exception {
		sql("insert into t_sk_def_cost (seqid, accountsetid, goodsid, costprice) values (151, 1, 11, 1)",
				"insert into t_sk_cost (seqid, accountsetid, accyear, accmonth, goodsid, storeid, costprice) values (152, 1, 2026, 12, 11, 31, 1.5)");
		Pagedefine page = open("销售管理.销售发货", "销售管理.销售发货_head", "billtypes", "1", "accyear", "2026", "accmonth", "12");
		ISppaneComponent body = page.getComp("销售管理.销售发货_table");
		DocumentPlatformTest.step(() -> body.getDbmodel().appendRow());
		String[] line = { "goodsid", "11", "goodsname", "螺钉", "goodsuseqty", "2", "goodsqty", "12", "useprice", "10", "taxrate", "0",
				"storeid", "31" };
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < line.length; i += 2)
				body.setItemvalue(0, line[i], line[i + 1]);
		});
		SwingUtilities.invokeLater(() -> {
			try {
				press(page, "预估毛利");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		com.callebex.tfn.sa.sagrofit.CheckGrofitDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.sa.sagrofit.CheckGrofitDlg.class);
		Field f = VisiablepageDlg.class.getDeclaredField("page");
		f.setAccessible(true);
		Pagedefine profit = (Pagedefine) f.get(dlg);
		ISppaneComponent card = profit.getComp("销售管理.销售毛利_card");
		assertEquals("8", com.callebex.np.utils.DecimalHelper.trimZero(card.getItemvalue(0, "total")));
		SwingUtilities.invokeAndWait(() -> DocumentPlatformTest.type(card, "billtypes", "2"));
		assertEquals("2", com.callebex.np.utils.DecimalHelper.trimZero(card.getItemvalue(0, "total")));
		SwingUtilities.invokeAndWait(() -> dlg.dispose());
	}

	/** 委托销售 → 委托销售勾兑销售定单: the same order pick for a consignment. */
	@Test
	public void aConsignmentTakesWhatIsLeftOfAnOrder() throws Exception {
		sql("insert into t_sa_con (conid, accountsetid, billno, customid, fmid, usestatus) values (141, 1, 'DD141', 21, 1, 1)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice, orders)"
						+ " values (142, 141, 1, 11, 6, 6, 41, 41, 5, 1)");
		Pagedefine page = open("销售管理.委托销售", "销售管理.委托销售_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "3", "settlemode", "1");
		pick(dm -> tick(dm, "142", "tickuseqty", "5"));
		press(page, "选择销售订单");
		assertEquals(5, number(offered("142", "remuseqty")), 0);
		assertEquals("5", page.getComp("销售管理.委托销售_table").getItemvalue(0, "goodsuseqty"));
	}

	/** 销售订单 → 销售计划勾兑: two plan lines offer what is not yet ordered, and both become order lines. */
	@Test
	public void anOrderTakesWhatIsLeftOfAPlan() throws Exception {
		sql("insert into t_sa_plan (planid, accountsetid, billno, usestatus) values (151, 1, 'JH151', 1)",
				"insert into t_sa_plan_dtl (plandtlid, planid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, orderqty)"
						+ " values (152, 151, 1, 11, 20, 20, 41, 41, 5)",
				"insert into t_sa_plan_dtl (plandtlid, planid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid)"
						+ " values (153, 151, 1, 12, 4, 4, 41, 41)");
		Pagedefine page = open("销售管理.销售订单", "销售管理.销售订单_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"arrivaldate", "2026-12-30", "settlemode", "1");
		pick(dm -> {
			tick(dm, "152", "tickuseqty", "15");
			tick(dm, "153", "tickuseqty", "3");
		});
		press(page, "选择销售计划");
		assertEquals(15, number(offered("152", "avauseqty")), 0);
		ISppaneComponent body = page.getComp("销售管理.销售订单_table");
		assertEquals(2, body.getRowcount());
		assertEquals("15", body.getItemvalue(0, "goodsuseqty"));
		assertEquals("153", body.getItemvalue(1, "sourceid"));
	}

	/** 采购费用 → 采购费用勾兑采购进货: the pick lists receipts, and a ticked receipt brings each of its lines once. */
	@Test
	public void aFeeBindsEachLineOfTheTickedReceipt() throws Exception {
		sql("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, supplyid, fmid, usestatus) values (161, 1, 'JH161', 1, 22, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice)"
						+ " values (162, 161, 1, 11, 2, 2, 41, 41, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice)"
						+ " values (163, 161, 1, 12, 3, 3, 41, 41, 1)");
		Pagedefine page = open("采购管理.采购费用", "采购管理.采购费用_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"settlemode", "1");
		pick(dm -> dm.setItemValue(dm.searchColumnvalue("purchaseid", "161"), "checkflag", "1"));
		press(page, "选择采购进货单");
		assertEquals("JH161", offered.getItemValue(offered.searchColumnvalue("purchaseid", "161"), "billno"));
		assertEquals(2, page.getComp("采购管理.采购费用_table").getRowcount());
	}

	/**
	 * 采购费用: a line typed by hand names no receipt line to bear its cost, so 审核 refuses it with a message and
	 * leaves no 费用申领.
	 */
	@Test
	public void aFeeLineTypedByHandIsRefusedAtApproval() throws Exception {
		Pagedefine page = open("采购管理.采购费用", "采购管理.采购费用_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"settlemode", "1");
		ISppaneComponent body = page.getComp("采购管理.采购费用_table");
		for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" }, { "storeid", "31" }, { "costs", "10" }, { "money", "10" } })
			DocumentPlatformTest.step(() -> body.setItemvalue(0, v[0], v[1]));
		DocumentPlatformTest.step(() -> body.dataChanged());
		save(page);
		int fees = select("t_su_purchase", "billtypes", "3").getRowCount();
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		assertTrue(messages.toString(), messages.contains("审核失败:没有找到原进货单细单ID"));
		String invoiceid = page.getComp("采购管理.采购费用_head").getItemvalue(0, "invoiceid");
		assertEquals("0", select("t_su_invoice", "invoiceid", invoiceid).getItemValue(0, "usestatus"));
		assertEquals(fees, select("t_su_purchase", "billtypes", "3").getRowCount());
	}

	/**
	 * 收款单 → 选择销售发票: the pick lists the invoice with what is left of it, the amount received is spread over
	 * its lines (50 and 80 receive 50 each), the receipt saves, and reopened from its list it saves again.
	 */
	@Test
	public void aReceiptBooksEachLineOfTheTickedInvoice() throws Exception {
		sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, customid, customname, fmid, exchange, usestatus, total)"
				+ " values (171, 1, 'FP171', 21, '东方商行', 1, 1, 1, 130)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, goodsuseqty, money, curmoney)"
						+ " values (172, 171, 1, 11, 5, 5, 50, 50)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, goodsuseqty, money, curmoney)"
						+ " values (173, 171, 1, 12, 8, 8, 80, 80)");
		Pagedefine page = open("应收应付.收款单", "应收应付.收款单总单_card", "customid", "21", "customname", "东方商行", "fmid", "1",
				"exchange", "1", "billtypes", "1", "settlemode", "1");
		pick(dm -> {
			tick(dm, "171", "tickmoney", "100");
			form("thissumcost", "100");
		});
		press(page, "选择销售发票");
		assertEquals(1, offered.getRowCount());
		assertEquals(130, number(offered("171", "remmoney")), 0);
		save(page);
		assertEquals(50, number(select("t_acc_sarec_dtl", "sourceid", "172").getItemValue(0, "thismoney")), 0);
		assertEquals(50, number(select("t_acc_sarec_dtl", "sourceid", "173").getItemValue(0, "thismoney")), 0);
		ISppaneComponent head = page.getComp("应收应付.收款单总单_card");
		((com.callebex.smart.controller.BREditmodeController) page.getCompmanager().getSmartcontroller())
				.qryBusiByPkid(head.getItemvalue(0, "sarecid"));
		assertEquals("G01", page.getComp("应收应付.收款单细单_table").getItemvalue(0, "goodscode"));
		DocumentPlatformTest.type(head, "summary", "货款");
		save(page);
		String sarecid = head.getItemvalue(0, "sarecid");
		assertEquals("货款", select("t_acc_sarec", "sarecid", sarecid).getItemValue(0, "summary"));
		assertEquals(50, number(select("t_sa_invoice_dtl", "invoicedtlid", "172").getItemValue(0, "ordersmoney")), 0);
		// 删除 (its question answered 是) deletes the whole receipt, and each line gives its invoice line back
		confirm = true;
		try {
			assertEquals(0, page.getCompmanager().onToolbarcommand("删除", "命令:删除记录#Smart:删除"));
		} finally {
			confirm = false;
		}
		assertEquals(0, select("t_acc_sarec", "sarecid", sarecid).getRowCount());
		assertEquals(0, number(select("t_sa_invoice_dtl", "invoicedtlid", "172").getItemValue(0, "ordersmoney")), 0);
	}

	/**
	 * 采购订单 from a plan: 删行 on a saved line, then 删除 of the whole order (its question answered 是), each give
	 * the plan back what the lines had ordered, through SuConSaveProcessor's line steps.
	 */
	@Test
	public void deletedOrderLinesGiveThePlanBackItsQuantity() throws Exception {
		sql("insert into t_su_plan (planid, accountsetid, billno, usestatus) values (201, 1, 'JH201', 1)",
				"insert into t_su_plan_dtl (plandtlid, planid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, orderqty)"
						+ " values (202, 201, 1, 11, 10, 10, 41, 41, 0)",
				"insert into t_su_plan_dtl (plandtlid, planid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, orderqty)"
						+ " values (203, 201, 1, 12, 6, 6, 41, 41, 0)");
		Pagedefine page = open("采购管理.采购订单", "采购管理.采购订单_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"arrivaldate", "2026-12-30", "settlemode", "1");
		pick(dm -> {
			tick(dm, "202", "tickuseqty", "4");
			tick(dm, "203", "tickuseqty", "6");
		});
		press(page, "选择采购计划");
		ISppaneComponent body = page.getComp("采购管理.采购订单_table");
		assertEquals(2, body.getRowcount());
		DocumentPlatformTest.step(() -> body.setItemvalue(1, "useprice", "3"));
		save(page);
		assertEquals(4, number(select("t_su_plan_dtl", "plandtlid", "202").getItemValue(0, "orderqty")), 0);
		assertEquals(6, number(select("t_su_plan_dtl", "plandtlid", "203").getItemValue(0, "orderqty")), 0);
		DocumentPlatformTest.step(() -> body.setRow(0));
		assertEquals(0, page.getCompmanager().onToolbarcommand("删行", "命令:删除记录#Smart:删除.1"));
		assertEquals(1, body.getRowcount());
		assertEquals(0, number(select("t_su_plan_dtl", "plandtlid", "202").getItemValue(0, "orderqty")), 0);
		String conid = page.getComp("采购管理.采购订单_head").getItemvalue(0, "conid");
		confirm = true;
		try {
			assertEquals(0, page.getCompmanager().onToolbarcommand("删除", "命令:删除记录#Smart:删除"));
		} finally {
			confirm = false;
		}
		assertEquals(0, select("t_su_con", "conid", conid).getRowCount());
		assertEquals(0, number(select("t_su_plan_dtl", "plandtlid", "203").getItemValue(0, "orderqty")), 0);
	}

	/** 采购订单 with three lines: line 1 clicked stays current when the 数量 header sorts the lines, and 删行 removes it alone. */
	@Test
	public void orderLineClickedIsDeletedAfterASort() throws Exception {
		Pagedefine page = open("采购管理.采购订单", "采购管理.采购订单_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"arrivaldate", "2026-12-30", "settlemode", "1");
		ISppaneComponent body = page.getComp("采购管理.采购订单_table");
		for (String qty : new String[] { "5", "3", "4" }) {
			if (!qty.equals("5"))
				assertEquals(0, BasePagesTest.button(page.getCompmanager(), "插行"));
			int row = body.getRow();
			DocumentPlatformTest.step(() -> {
				for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" }, { "goodsunitid", "41" }, { "goodsuseunitid", "41" }, { "goodsuseunit", "个" } })
					body.setItemvalue(row, v[0], v[1]);
			});
			DocumentPlatformTest.type(body, row, "goodsuseqty", qty);
			DocumentPlatformTest.type(body, row, "useprice", "2");
		}
		save(page);
		messages.clear(); // the licence's refusal, shown as the first page opens
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) body).getTable();
		int first = body.getDbmodel().searchColumnvalue("goodsuseqty", "5");
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(first, 0, false), 0));
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid.getTableHeader(),
				grid.getTableHeader().getHeaderRect(grid.convertColumnIndexToView(body.getDbmodel().getColumnindex("goodsuseqty"))), 0));
		assertTrue(body.getRow() != first);
		assertEquals("5", body.getItemvalue(body.getRow(), "goodsuseqty"));
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "删行"));
		save(page);
		assertTrue(messages.toString(), messages.isEmpty());
		DBTableModel lines = select("t_su_con_dtl", "conid", page.getComp("采购管理.采购订单_head").getItemvalue(0, "conid"));
		assertEquals(2, lines.getRowCount());
		assertEquals(7, number(lines.getItemValue(0, "goodsuseqty")) + number(lines.getItemValue(1, "goodsuseqty")), 0);
	}

	/** 付款单 → 选择采购发票: the pick lists the purchase invoice, and the amount paid is spread over its lines. */
	@Test
	public void aPaymentBooksEachLineOfTheTickedInvoice() throws Exception {
		sql("insert into t_su_invoice (invoiceid, accountsetid, billno, supplyid, supplyname, fmid, exchange, usestatus, total)"
				+ " values (181, 1, 'CF181', 22, '南方工厂', 1, 1, 1, 70)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, goodsuseqty, money, curmoney)"
						+ " values (182, 181, 1, 11, 3, 3, 30, 30)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, goodsuseqty, money, curmoney)"
						+ " values (183, 181, 1, 12, 4, 4, 40, 40)");
		Pagedefine page = open("应收应付.付款单", "应收应付.付款单总单_card", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"exchange", "1", "billtypes", "1", "settlemode", "1");
		pick(dm -> {
			tick(dm, "181", "tickmoney", "50");
			form("thissumcost", "50");
		});
		press(page, "选择采购发票");
		assertEquals(1, offered.getRowCount());
		ISppaneComponent body = page.getComp("应收应付.付款单细单_table");
		assertEquals(2, body.getRowcount());
		assertEquals(30, number(body.getItemvalue(0, "thismoney")), 0);
		assertEquals(20, number(body.getItemvalue(1, "thismoney")), 0);
		save(page);
	}

	/** 销售管理.销售报价单: a quotation saved as made carries the period of its date; a date typed numbers it again. */
	@Test
	public void aQuotationRecordsItsPeriod() throws Exception {
		Pagedefine page = open("销售管理.销售报价单", "销售管理.销售报价单_head", "customid", "21", "customname", "东方商行");
		ISppaneComponent head = page.getComp("销售管理.销售报价单_head");
		DocumentPlatformTest.step(() -> head.setItemvalue(0, "billno", ""));
		DocumentPlatformTest.type(head, "busidate", "2026-12-20");
		assertTrue(head.getItemvalue(0, "billno"), head.getItemvalue(0, "billno").startsWith("XS"));
		ISppaneComponent body = page.getComp("销售管理.销售报价单_table");
		String[] line = { "goodsid", "11", "goodscode", "G01", "goodsuseqty", "2", "goodsqty", "2", "goodsuseunit", "个", "useprice", "5" };
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < line.length; i += 2)
				body.setItemvalue(0, line[i], line[i + 1]);
		});
		save(page);
		DBTableModel saved = select("t_sa_list", "billno", page.getComp("销售管理.销售报价单_head").getItemvalue(0, "billno"));
		assertEquals("2026", saved.getItemValue(0, "accyear"));
		assertEquals("12", saved.getItemValue(0, "accmonth"));
	}

	/** 采购管理.采购价格分析: each supplier's goods show their quantity, amount and the prices paid; a fee invoice (采购费用) is no purchase. */
	@Test
	public void thePriceAnalysisShowsThePricesPaid() throws Exception {
		sql("insert into t_su_invoice (invoiceid, accountsetid, billno, billtypes, supplyid, supplyname, fmid, usestatus) values (191, 1, 'CF191', 1, 22, '南方工厂', 1, 1)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, money) values (192, 191, 1, 11, 10, 50)",
				"insert into t_su_invoice (invoiceid, accountsetid, billno, billtypes, supplyid, supplyname, fmid, usestatus) values (195, 1, 'FY195', 2, 22, '南方工厂', 1, 1)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, money) values (196, 195, 1, 11, 1, 30)",
				"insert into t_su_price_lst (seqid, accountsetid, supplyid, goodsid, price) values (193, 1, 22, 11, 4)",
				"insert into t_su_price_lst (seqid, accountsetid, supplyid, goodsid, price) values (194, 1, 22, 11, 6)");
		Pagedefine page = FinancePagesTest.open("采购管理.采购价格分析");
		Object controller = page.getCompmanager().getSmartcontroller();
		Field map = controller.getClass().getDeclaredField("map");
		map.setAccessible(true);
		map.set(controller, new java.util.HashMap<String, String>()); // the query dialog's answer: no conditions
		((com.callebex.smart.controller.STEditmodeController) controller).onRefresh();
		ISppaneComponent list = page.getComp("采购管理.采购价格分析_table");
		int row = list.getDbmodel().searchColumnvalue("goodsid", "11");
		assertEquals(5, number(list.getItemvalue(row, "aveprice")), 0);
		assertEquals(6, number(list.getItemvalue(row, "maxprice")), 0);
		assertEquals(4, number(list.getItemvalue(row, "minprice")), 0);
		assertEquals(6, number(list.getItemvalue(row, "lastprice")), 0);
	}

	/** 销售计划明细 → 生成订单: the order proposes what is left of the selected plan line, and saves. */
	@Test
	public void anOrderMadeFromAPlanLineProposesWhatIsLeft() throws Exception {
		sql("insert into t_sa_plan (planid, accountsetid, billno, usestatus) values (156, 1, 'JH156', 1)",
				"insert into t_sa_plan_dtl (plandtlid, planid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, orderqty, status)"
						+ " values (157, 156, 1, 11, 20, 20, 41, 41, 5, 0)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, sourceid, sourcetable) values (158, 159, 1, 11, 5, 157, 21)");
		Pagedefine plans = FinancePagesTest.open("销售管理.销售计划明细");
		((com.callebex.smart.controller.STEditmodeController) plans.getCompmanager().getSmartcontroller()).autoRetrieve(" plandtlid=157");
		DBTableModel lines = plans.getComp("销售管理.销售计划序时查询_table").getDbmodel();
		Pagedefine page = open("销售管理.销售订单", "销售管理.销售订单_head");
		confirm = true; // 当前单据尚未保存，是否继续新增？ yes, as the order page opened for it asks
		try {
			((com.callebex.tfn.sa.sacon.SaConController) page.getCompmanager().getSmartcontroller()).bindSrcdm(new int[] { 0 }, lines);
		} finally {
			confirm = false;
		}
		ISppaneComponent head = page.getComp("销售管理.销售订单_head");
		String[] values = { "customid", "21", "customname", "东方商行", "arrivaldate", "2026-12-30", "settlemode", "1" };
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < values.length; i += 2)
				head.setItemvalue(0, values[i], values[i + 1]);
		});
		DocumentPlatformTest.step(() -> head.dataChanged(0));
		assertEquals(15, number(page.getComp("销售管理.销售订单_table").getItemvalue(0, "goodsuseqty")), 0);
		DocumentPlatformTest.step(() -> page.getComp("销售管理.销售订单_table").setItemvalue(0, "useprice", "5"));
		save(page);
		assertEquals(20, number(select("t_sa_plan_dtl", "plandtlid", "157").getItemValue(0, "orderqty")), 0);
	}

	/**
	 * 委托销售 (退回) → 选择委托销售: the consignment line offers what is not yet returned, and the return saves against it;
	 * 销售发票 (代销结算) → 选择委托代销 then offers the consignment less what was returned (10 less 3), and not the return.
	 */
	@Test
	public void aConsignmentReturnIsLimitedByWhatWasReturned() throws Exception {
		sql("insert into t_sa_sell (sellid, accountsetid, billno, billtypes, customid, customname, fmid, usestatus) values (241, 1, 'WT241', 3, 21, '东方商行', 1, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid,"
						+ " useprice, storeid, backqty) values (242, 241, 1, 12, 10, 10, 41, 41, 4, 31, 1)",
				"insert into t_sa_sell_to_sell (seqid, accountsetid, sselldtlid, tselldtlid, goodsqty) values (243, 1, 242, 244, 1)");
		Pagedefine page = open("销售管理.委托销售", "销售管理.委托销售_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "4", "settlemode", "1");
		pick(dm -> tick(dm, "242", "tickuseqty", "2"));
		press(page, "选择委托销售");
		assertEquals(9, number(offered("242", "remuseqty")), 0);
		assertEquals("2", page.getComp("销售管理.委托销售_table").getItemvalue(0, "goodsuseqty"));
		save(page);
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		assertEquals(3, number(select("t_sa_sell_dtl", "selldtlid", "242").getItemValue(0, "backqty")), 0);
		Pagedefine inv = open("销售管理.销售发票", "销售管理.销售发票_head", "customid", "21", "customname", "东方商行", "fmid", "1",
				"billtypes", "2", "invoicetype", "1", "settlemode", "1");
		pick(dm -> tick(dm, "242", "tickuseqty", "7"));
		press(inv, "选择委托代销");
		assertEquals(messages.toString(), 7, number(offered("242", "remuseqty")), 0);
		assertEquals(1, offered.getRowCount());
		save(inv);
		assertEquals(0, number(select("t_sa_ent_sell_dtl_v", "selldtlid", "242").getItemValue(0, "remuseqty")), 0);
	}

	/**
	 * 应收应付.预付初始化: 生成总账 first asks about the suppliers of the opening advances who have no 预付 account, and stops
	 * when told no, before the question about overwriting the ledger's openings.
	 */
	@Test
	public void theAdvancePaymentLedgerOpeningNamesSuppliersWithoutAccount() throws Exception {
		sql("insert into t_acc_supay (supayid, accountsetid, billno, billtypes, supplyid, supplyname, fmid, total, initflag) values (251, 1, 'FK251', 2, 22, '南方工厂', 1, 20, 1)",
				"update t_sys_accountset set busicheckout = 0");
		try {
			Pagedefine page = FinancePagesTest.open("应收应付.预付初始化");
			press(page, "生成总账");
			assertTrue(messages.toString(), messages.contains("提示") && !messages.toString().contains("覆盖"));
		} finally {
			sql("delete from t_acc_supay where supayid = 251", "update t_sys_accountset set busicheckout = 1");
		}
	}

	/**
	 * 采购管理.采购价格分析: a goods name typed in the query dialog reaches SU:采购价格分析 as its condition, and only that
	 * goods' invoice lines are summed.
	 */
	@Test
	public void thePriceAnalysisSumsTheGoodsTyped() throws Exception {
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid) values (13, 1, 'G03', '垫圈', 31)",
				"insert into t_su_invoice (invoiceid, accountsetid, billno, billtypes, supplyid, supplyname, fmid, usestatus) values (261, 1, 'FP261', 1, 22, '南方工厂', 1, 1)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, money) values (262, 261, 1, 13, 2, 20)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsqty, money) values (263, 261, 1, 12, 3, 60)");
		Pagedefine page = FinancePagesTest.open("采购管理.采购价格分析");
		answerNext(com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg.class, w -> {
			try {
				Field f = com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg.class.getDeclaredField("mcond");
				f.setAccessible(true);
				for (com.callebex.np.gui.ste.Querycondline line : (com.callebex.np.gui.ste.Querycond) f.get(w))
					if (line.getColname().equals("goodsname"))
						line.setValue("垫圈");
				StockPagesOnDisplayTest.find(w, javax.swing.AbstractButton.class, "确定").doClick();
			} catch (Exception e) {
				w.dispose();
			}
		});
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		ISppaneComponent list = page.getComp("采购管理.采购价格分析_table");
		assertEquals(messages.toString(), 1, list.getRowcount());
		assertEquals("垫圈", list.getItemvalue(0, "goodsname"));
		assertEquals(10, number(list.getItemvalue(0, "aveprice")), 0);
	}

	/**
	 * 采购进货 of goods bought in 箱 of 10 个 (moving average), approved with no invoice (暂估) at 100 a box, then 采购发票 →
	 * 选择采购进货单 at 110: 审核 of the invoice makes the 采购调价 (billtypes 4) of the difference, whose cost moves the
	 * goods' stock money, and 采购进货明细 shows the line invoiced; 弃审 takes the 调价 and the money back.
	 */
	@Test
	public void anInvoiceAtAnotherPriceAdjustsTheEstimatedReceipt() throws Exception {
		sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (51, 5, 1, '个', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (52, 5, 1, '箱', 10, 0)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid, unitid, unitsid, usestatus, accmode) values (14, 1, 'G04', '垫片', 31, 51, 5, 1, 2)");
		Pagedefine page = open("采购管理.采购进货", "采购管理.采购进货_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"exchange", "1", "billtypes", "1", "invoicetype", "1", "settlemode", "1");
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		for (String[] v : new String[][] { { "goodsid", "14" }, { "goodscode", "G04" }, { "goodsunitid", "51" }, { "goodsunit", "个" },
				{ "goodsuseunitid", "52" }, { "goodsuseunit", "箱" }, { "storeid", "31" }, { "storename", "总库" } })
			DocumentPlatformTest.step(() -> body.setItemvalue(0, v[0], v[1]));
		DocumentPlatformTest.step(() -> body.dataChanged());
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "2");
		DocumentPlatformTest.type(body, 0, "useprice", "100");
		save(page);
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		String purchaseid = page.getComp("采购管理.采购进货_head").getItemvalue(0, "purchaseid");
		DBTableModel line = select("t_su_purchase_dtl", "purchaseid", purchaseid);
		assertEquals(20, number(line.getItemValue(0, "goodsqty")), 0);
		assertEquals(200, number(line.getItemValue(0, "costmoney")), 0);
		String dtlid = line.getItemValue(0, "purchasedtlid");
		Pagedefine inv = open("采购管理.采购发票", "采购管理.采购发票_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"exchange", "1", "billtypes", "1", "invoicetype", "1", "settlemode", "1");
		pick(dm -> tick(dm, dtlid, "tickuseqty", "2"));
		press(inv, "选择采购进货单");
		DocumentPlatformTest.type(inv.getComp("采购管理.采购发票_table"), 0, "useprice", "110");
		save(inv);
		DocumentPlatformTest.step(() -> inv.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		DBTableModel adjust = select("t_su_purchase_dtl", "sourceid", dtlid);
		assertEquals(messages.toString(), 1, adjust.getRowCount());
		assertEquals("4", select("t_su_purchase", "purchaseid", adjust.getItemValue(0, "purchaseid")).getItemValue(0, "billtypes"));
		assertEquals(20, number(adjust.getItemValue(0, "costmoney")), 0);
		assertEquals(20, number(select("t_sk_rem", "goodsid", "14").getItemValue(0, "endmoney")), 0);
		Pagedefine rpt = FinancePagesTest.open("采购管理.采购进货明细");
		((com.callebex.smart.controller.STEditmodeController) rpt.getCompmanager().getSmartcontroller()).autoRetrieve("purchasedtlid=" + dtlid);
		ISppaneComponent listed = rpt.getComp("采购管理.采购进货序时查询_table");
		assertEquals(200, number(listed.getItemvalue(0, "costmoney")), 0);
		assertEquals(220, number(listed.getItemvalue(0, "invoicemoney")), 0);
		DocumentPlatformTest.step(() -> inv.getCompmanager().fireCommandEvent(ModulePagesTest.send("弃审"), ""));
		assertEquals(messages.toString(), 0, select("t_su_purchase_dtl", "sourceid", dtlid).getRowCount());
		assertEquals(0, number(select("t_sk_rem", "goodsid", "14").getItemValue(0, "endmoney")), 0);
	}

	/**
	 * 采购进货 of 3 个 costing 10.00, invoiced one 个 at a time: at 3.50 twice (采购调价 of 0.17 each, against 3.33 of the
	 * cost), then at 3.33, which has no difference of its own but leaves the line fully invoiced, so its 审核 makes a
	 * 采购调价 of the rounding left over (-0.01) on the receipt's goods and store; the stock money moves by the 0.33 invoiced over the cost.
	 */
	@Test
	public void theLastInvoiceOfAReceiptLineAdjustsTheRoundingLeftOver() throws Exception {
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid, unitid, usestatus, accmode) values (15, 1, 'G05', '弹簧垫', 31, 41, 1, 2)",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 23, 'S02', '北方工厂')");
		Pagedefine page = open("采购管理.采购进货", "采购管理.采购进货_head", "supplyid", "23", "supplyname", "北方工厂", "fmid", "1",
				"exchange", "1", "billtypes", "1", "invoicetype", "1", "settlemode", "1");
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		for (String[] v : new String[][] { { "goodsid", "15" }, { "goodscode", "G05" }, { "goodsunitid", "41" }, { "goodsunit", "个" },
				{ "goodsuseunitid", "41" }, { "goodsuseunit", "个" }, { "storeid", "31" }, { "storename", "总库" } })
			DocumentPlatformTest.step(() -> body.setItemvalue(0, v[0], v[1]));
		DocumentPlatformTest.step(() -> body.dataChanged());
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "3");
		DocumentPlatformTest.type(body, 0, "useprice", "3.3333");
		save(page);
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		String dtlid = select("t_su_purchase_dtl", "purchaseid", page.getComp("采购管理.采购进货_head").getItemvalue(0, "purchaseid"))
				.getItemValue(0, "purchasedtlid");
		for (String price : new String[] { "3.5", "3.5", "3.33" }) {
			Pagedefine inv = open("采购管理.采购发票", "采购管理.采购发票_head", "supplyid", "23", "supplyname", "北方工厂", "fmid", "1",
					"exchange", "1", "billtypes", "1", "invoicetype", "1", "settlemode", "1");
			pick(dm -> tick(dm, dtlid, "tickuseqty", "1"));
			press(inv, "选择采购进货单");
			DocumentPlatformTest.type(inv.getComp("采购管理.采购发票_table"), 0, "useprice", price);
			save(inv);
			DocumentPlatformTest.step(() -> inv.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		}
		DBTableModel adjust = select("t_su_purchase_dtl", "sourceid", dtlid);
		assertEquals(messages.toString(), 3, adjust.getRowCount());
		int last = adjust.searchColumnvalue("costmoney", "-0.01");
		assertEquals("15", adjust.getItemValue(last, "goodsid"));
		assertEquals("31", adjust.getItemValue(last, "storeid"));
		assertEquals("4", select("t_su_purchase", "purchaseid", adjust.getItemValue(last, "purchaseid")).getItemValue(0, "billtypes"));
		assertEquals(0.33, number(select("t_sk_rem", "goodsid", "15").getItemValue(0, "endmoney")), 0.001);
	}

	/**
	 * 销售管理.未核销出库单, 采购管理.暂估入库初始化, 应收应付.应收初始化 and 应付初始化, before the business system is
	 * started: a saved line clicked and deleted with 删行 goes alone and 保存 stores the total the controllers sum again;
	 * once the system is started 删行 is refused; before, 删除 with the line clicked takes the bill with its line.
	 */
	@Test
	public void aSavedLineOfAnOpeningBillIsDeletedAlone() throws Exception {
		String[][] pages = { { "销售管理.未核销出库单", "t_sa_sell", "sell", "customid, customname", "21, '东方商行'" },
				{ "采购管理.暂估入库初始化", "t_su_purchase", "purchase", "supplyid, supplyname", "22, '南方工厂'" },
				{ "应收应付.应收初始化", "t_sa_invoice", "invoice", "customid, customname", "21, '东方商行'" },
				{ "应收应付.应付初始化", "t_su_invoice", "invoice", "supplyid, supplyname", "22, '南方工厂'" } };
		for (String[] p : pages) {
			sql("update t_sys_accountset set busicheckout = 0",
					"insert into " + p[1] + " (" + p[2] + "id, accountsetid, billno, busidate, fmid, exchange, initflag, total, curtotal, " + p[3]
							+ ") values (301, 1, 'QC301', date '2026-11-20', 1, 1, 1, 50, 50, " + p[4] + ")");
			for (int line = 302; line <= 303; line++) // of 20 and 30
				sql("insert into " + p[1] + "_dtl (" + p[2] + "dtlid, " + p[2] + "id, accountsetid, goodsid, goodsunitid, goodsuseunitid, goodsqty,"
						+ " goodsuseqty, useprice, money, curmoney) values (" + line + ", 301, 1, 11, 41, 41, 1, 1, " + (line * 10 - 3000) + ", "
						+ (line * 10 - 3000) + ", " + (line * 10 - 3000) + ")");
			Pagedefine page = FinancePagesTest.open(p[0]);
			com.callebex.tpexp.tpclient.freepage.SpcompManager compmgr = page.getCompmanager();
			DocumentPlatformTest.step(() -> ((com.callebex.smart.controller.MDEditmodeController) compmgr.getSmartcontroller()).autoRetrieve("billno = 'QC301'"));
			ISppaneComponent head = page.getComp(p[0] + "总单_table");
			ISppaneComponent lines = page.getComp(p[0] + "细单_table");
			assertEquals(p[0], 2, lines.getRowcount());
			DocumentPlatformTest.step(() -> lines.setRow(lines.getDbmodel().searchColumnvalue(p[2] + "dtlid", "302")));
			confirm = true;
			try {
				assertEquals(p[0] + messages, 0, BasePagesTest.button(compmgr, "删行"));
				assertEquals(p[0], 30, number(head.getItemvalue(0, "total")), 0);
				save(page);
				DBTableModel saved = select(p[1] + "_dtl", p[2] + "id", "301");
				assertEquals(p[0], 1, saved.getRowCount());
				assertEquals(p[0], "303", saved.getItemValue(0, p[2] + "dtlid"));
				assertEquals(p[0], 30, number(select(p[1], p[2] + "id", "301").getItemValue(0, "total")), 0);
				sql("update t_sys_accountset set busicheckout = 1");
				assertTrue(p[0], BasePagesTest.button(compmgr, "删行") != 0);
				assertTrue(messages.toString(), messages.lastElement().contains("已经启用，不能"));
				assertEquals(p[0], 1, select(p[1] + "_dtl", p[2] + "id", "301").getRowCount());
				sql("update t_sys_accountset set busicheckout = 0");
				assertEquals(p[0] + messages, 0, BasePagesTest.button(compmgr, "删除"));
			} finally {
				confirm = false;
				sql("update t_sys_accountset set busicheckout = 1");
			}
			assertEquals(p[0], 0, select(p[1], p[2] + "id", "301").getRowCount());
			assertEquals(p[0], 0, select(p[1] + "_dtl", p[2] + "id", "301").getRowCount());
		}
	}

	/**
	 * 应收应付.应收初始化 and 应付初始化 in a window: a 业务日期 typed in the bills' grid and left by Tab, then another
	 * typed and left by a click on another cell, shows no error box; the bill is numbered again and 保存 stores the date.
	 */
	@Test
	public void aBusinessDateLeftByTabOrAClickIsKept() throws Exception {
		String[][] pages = { { "应收应付.应收初始化", "t_sa_invoice", "customid, customname", "21, '东方商行'", "6", "YS" },
				{ "应收应付.应付初始化", "t_su_invoice", "supplyid, supplyname", "22, '南方工厂'", "5", "YF" } };
		java.awt.Robot robot = new java.awt.Robot();
		for (String[] p : pages) {
			sql("update t_sys_accountset set busicheckout = 0",
					"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (" + p[4] + ", 1, " + p[4] + ", '" + p[5] + "', 4)",
					"insert into " + p[1] + " (invoiceid, accountsetid, billno, busidate, fmid, exchange, initflag, total, curtotal, " + p[2]
							+ ") values (601, 1, 'QC601', date '2026-11-20', 1, 1, 1, 20, 20, " + p[3] + ")",
					"insert into " + p[1] + "_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, goodsunitid, goodsuseunitid, goodsqty, goodsuseqty,"
							+ " useprice, money, curmoney) values (6019, 601, 1, 11, 41, 41, 1, 1, 20, 20, 20)");
			javax.swing.JFrame frame = new javax.swing.JFrame();
			try {
				Pagedefine page = FinancePagesTest.open(p[0]);
				DocumentPlatformTest.step(() -> {
					frame.add(page.getSplitpane());
					frame.setBounds(0, 0, 900, 600);
					frame.setVisible(true);
				});
				DocumentPlatformTest.step(() -> ((com.callebex.smart.controller.MDEditmodeController) page.getCompmanager().getSmartcontroller())
						.autoRetrieve("billno = 'QC601'"));
				ISppaneComponent head = page.getComp(p[0] + "总单_table");
				messages.clear();
				for (String keys : new String[] { "2026-11-15\t", "2026-11-16" }) {
					type(head, 0, "busidate", null);
					robot.keyPress(KeyEvent.VK_CONTROL);
					robot.keyPress(KeyEvent.VK_A);
					robot.keyRelease(KeyEvent.VK_A);
					robot.keyRelease(KeyEvent.VK_CONTROL);
					for (char c : keys.toCharArray()) {
						robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
						robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
					}
				}
				type(head, 0, "billno", null); // the click on another cell
				for (int k = 0; k < 50 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isVisible()); k++)
					Thread.sleep(100); // an error box (the program's handler of an uncaught exception) is closed
				assertTrue(messages.toString(), messages.isEmpty());
				assertTrue(head.getItemvalue(0, "billno"), head.getItemvalue(0, "billno").startsWith(p[5]));
				save(page);
				assertTrue(select(p[1], "invoiceid", "601").getItemValue(0, "busidate").startsWith("2026-11-16"));
			} finally {
				DocumentPlatformTest.onEventThread(frame::dispose);
				sql("update t_sys_accountset set busicheckout = 1", "delete from t_busi_billno_rule where ruleid = " + p[4],
						"delete from " + p[1] + "_dtl where invoiceid = 601", "delete from " + p[1] + " where invoiceid = 601");
			}
		}
	}

	/**
	 * 采购管理.暂估入库初始化: a line inserted under one opening bill, left without goods, refuses a click on another bill
	 * and the Down key: the bill stays current and highlighted over its own lines. Its goods typed, the click saves the
	 * line and the total under that bill and moves.
	 */
	@Test
	public void aRefusedMoveLeavesTheOpeningBillCurrent() throws Exception {
		sql("update t_sys_accountset set busicheckout = 0");
		for (String b : new String[] { "401", "402" })
			sql("insert into t_su_purchase (purchaseid, accountsetid, billno, busidate, fmid, exchange, initflag, total, curtotal, supplyid, supplyname)"
					+ " values (" + b + ", 1, 'QC" + b + "', date '2026-11-" + b.substring(1) + "', 1, 1, 1, 20, 20, 22, '南方工厂')",
					"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsunitid, goodsuseunitid, goodsqty,"
							+ " goodsuseqty, useprice, money, curmoney) values (" + b + "9, " + b + ", 1, 11, 41, 41, 1, 1, 20, 20, 20)");
		javax.swing.JFrame frame = new javax.swing.JFrame(); // showing, as the Down key needs
		try {
			Pagedefine page = FinancePagesTest.open("采购管理.暂估入库初始化");
			DocumentPlatformTest.step(() -> {
				frame.add(page.getSplitpane());
				frame.setBounds(0, 0, 900, 600);
				frame.setVisible(true);
			});
			DocumentPlatformTest.step(() -> ((com.callebex.smart.controller.MDEditmodeController) page.getCompmanager().getSmartcontroller())
					.autoRetrieve("billno in ('QC401', 'QC402')"));
			ISppaneComponent head = page.getComp("采购管理.暂估入库初始化总单_table"), lines = page.getComp("采购管理.暂估入库初始化细单_table");
			javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) head).getTable();
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(0, 0, false), 0));
			assertEquals(0, BasePagesTest.button(page.getCompmanager(), "插行"));
			DocumentPlatformTest.type(lines, 0, "goodsuseqty", "1"); // the line inserted before the one shown
			messages.clear();
			for (Runnable move : new Runnable[] { () -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(1, 0, false), 0),
					() -> grid.dispatchEvent(new java.awt.event.KeyEvent(grid, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
							java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED)) }) {
				DocumentPlatformTest.step(move);
				assertEquals("401", head.getItemvalue(head.getRow(), "purchaseid"));
				assertEquals(2, lines.getRowcount());
				assertEquals("401", lines.getItemvalue(0, "purchaseid"));
				assertEquals("4019", lines.getItemvalue(1, "purchasedtlid"));
			}
			assertEquals(messages.toString(), 2, messages.size());
			assertTrue(messages.toString(), messages.get(0).contains("货品编码"));
			DocumentPlatformTest.step(() -> {
				for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" }, { "goodsunitid", "41" }, { "goodsuseunitid", "41" }, { "goodsuseunit", "个" } })
					lines.setItemvalue(0, v[0], v[1]);
			});
			DocumentPlatformTest.type(lines, 0, "useprice", "5");
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(1, 0, false), 0));
			assertEquals("402", head.getItemvalue(head.getRow(), "purchaseid"));
			assertEquals("402", lines.getItemvalue(0, "purchaseid"));
			assertEquals(2, select("t_su_purchase_dtl", "purchaseid", "401").getRowCount());
			assertEquals(25, number(select("t_su_purchase", "purchaseid", "401").getItemValue(0, "total")), 0);
			assertEquals(20, number(select("t_su_purchase", "purchaseid", "402").getItemValue(0, "total")), 0);
		} finally {
			frame.dispose();
			sql("update t_sys_accountset set busicheckout = 1", "delete from t_su_purchase_dtl where purchaseid in (401, 402)",
					"delete from t_su_purchase where purchaseid in (401, 402)");
		}
	}

	/**
	 * 应收应付.核销单 in a window: a write-off given one company only, then closed with the close dialog's 保存, is refused
	 * with its message and the page stays open.
	 */
	@Test
	public void aWriteOffRefusedAtTheCloseDialogsSaveStaysOpen() throws Exception {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = inTab(frame, "应收应付.核销单");
		ISppaneComponent head = tab.getSplitpane().getCompmanager().getComp("应收应付.核销单表头_card");
		DocumentPlatformTest.type(head, "scompanyid", "21");
		DocumentPlatformTest.type(head, "scompanyname", "东方商行");
		confirm = true; // 保存 in the close dialog
		try {
			assertTrue(DocumentPlatformTest.step(tab::close) != 0);
		} finally {
			confirm = false;
		}
		assertTrue(messages.toString(), messages.toString().contains("表头两个客户供应商信息必填"));
		DocumentPlatformTest.onEventThread(frame::dispose);
	}

	/**
	 * 应收应付.账龄方案 in a window: on a saved case of 60, ---, a period typed on the closing line adds one (增行 adds none), a period typed
	 * above recalculates the line below, and 保存 stores 30, 60, --- in their order and contiguous, which a reload shows
	 * and 业务账龄分析 reads, each invoice in one bucket; 删行 on a line (the case clicked last) recalculates the others, and
	 * 保存 stores them. Leaving the case, by click or by key, by 新增 or by the close dialog's 保存, saves as 保存 does: wrong
	 * periods are refused with its message and the case stays current (the page open), right ones are stored in order.
	 */
	@Test
	public void aPeriodAddedToASavedAgingCaseIsStoredInOrder() throws Exception {
		sql("insert into t_ss_aging_case (accountsetid, caseid, casename, casetype) values (1, 40, '零段', 0)",
				"insert into t_ss_aging_case (accountsetid, caseid, casename, casetype) values (1, 41, '一段', 0)",
				"insert into t_ss_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, endnum, memo) values (42, 41, 1, 1, 3, '60', 0, 60, '1天至60天')",
				"insert into t_ss_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, memo) values (43, 41, 2, 1, 3, '---', 61, '61天以上')");
		sql(SsPagesTest.agedInvoices(36, "C36", 391));
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = inTab(frame, "应收应付.账龄方案");
		com.callebex.tpexp.tpclient.freepage.SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		DocumentPlatformTest.step(() -> ((com.callebex.smart.controller.MDEditmodeController) compmgr.getSmartcontroller()).autoRetrieve("")); // 查询
		ISppaneComponent cases = compmgr.getComp("应收应付.账龄方案总单_table"), lines = compmgr.getComp("应收应付.账龄方案细单_table");
		int one = cases.getDbmodel().searchColumnvalue("caseid", "41");
		type(cases, one, "casename", null);
		BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "增行"); // refused: a period is added on the closing line
		assertEquals(2, lines.getRowcount());
		type(lines, 1, "periodnum", "90");
		type(lines, 0, "periodnum", "30");
		assertEquals("31天至90天", lines.getItemvalue(1, "memo"));
		type(lines, 1, "periodnum", "60");
		BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "保存");
		assertEquals(messages.toString(), "1天至30天 0-30 31天至60天 31-60 61天以上 61-", periods("41"));
		type(cases, 1 - one, "casename", null);
		type(cases, one, "casename", null);
		assertEquals("30 60 ---", lines.getItemvalue(0, "periodnum") + " " + lines.getItemvalue(1, "periodnum") + " " + lines.getItemvalue(2, "periodnum"));
		assertEquals("C36 6 1 2 3", DocumentPlatformTest.step(() -> SsPagesTest.aged("41", "C36")));
		type(lines, 0, "periodnum", null);
		type(cases, one, "casename", null);
		confirm = true;
		try {
			BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "删行");
		} finally {
			confirm = false;
		}
		BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "保存");
		assertEquals(messages.toString(), "1天至60天 0-60 61天以上 61-", periods("41"));
		messages.clear();
		DocumentPlatformTest.type(lines, 1, "periodnum", "20"); // as the cell's editor hands it on
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) cases).getTable();
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(1 - one, 0, false), 0)); // refused as 保存 refuses
		assertEquals(1, messages.size());
		assertTrue(messages.toString(), messages.get(0).contains("期间设置必须连续"));
		assertEquals(one, cases.getRow());
		assertEquals("1天至60天 0-60 61天以上 61-", periods("41"));
		DocumentPlatformTest.type(lines, 1, "periodnum", "60");
		DocumentPlatformTest.type(lines, 0, "periodnum", "30");
		DocumentPlatformTest.step(() -> grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				one == 0 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED))); // stored as 保存 stores
		assertEquals(messages.toString(), 1 - one, cases.getRow());
		assertEquals(messages.toString(), "1天至30天 0-30 31天至60天 31-60 61天以上 61-", periods("41"));
		assertEquals("C36 6 1 2 3", DocumentPlatformTest.step(() -> SsPagesTest.aged("41", "C36")));
		// 新增, then the close dialog's 保存 with a new case, save as 保存 does: refused with its message, else numbered
		for (String name : new String[] { "零段", "agz" }) {
			type(cases, cases.getRow(), "casename", null); // a first click has the window back
			if (name.equals("agz"))
				type(cases, 2, "casename", name);
			BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "增行");
			type(lines, 0, "periodnum", "30");
			type(lines, 1, "periodnum", "5");
			messages.clear();
			confirm = name.equals("agz"); // 保存 in the close dialog
			try {
				if (name.equals("零段"))
					BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "新增");
				else
					assertTrue(DocumentPlatformTest.step(tab::close) != 0);
				assertTrue(messages.toString(), messages.toString().contains("期间设置必须连续"));
				assertEquals(name.equals("零段") ? 2 : 3, cases.getRowcount());
				assertEquals(name.equals("零段") ? 3 : 6, new RemoteSelectHelper("t_ss_aging_scheme").select().getRowCount()); // none stored
				DocumentPlatformTest.type(lines, 1, "periodnum", "60"); // as the cell's editor hands it on
				if (name.equals("零段"))
					BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "新增");
				else
					assertEquals(0, (int) DocumentPlatformTest.step(tab::close));
			} finally {
				confirm = false;
			}
			assertEquals(messages.toString(), 3, cases.getRowcount());
		}
		for (String name : new String[] { "零段", "agz" }) {
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_ss_aging_case");
			rsh.addparam("casename", name);
			String caseid = rsh.select().getItemValue(0, "caseid");
			assertEquals(name, "1天至30天 0-30 31天至60天 31-60 61天以上 61-", periods(caseid));
			assertEquals("C36 6 1 2 3", DocumentPlatformTest.step(() -> SsPagesTest.aged(caseid, "C36")));
		}
		DocumentPlatformTest.onEventThread(frame::dispose);
	}

	/**
	 * 应收应付.账龄方案 in a window: 默认 ticked on the first case (row 0) after a period typed on its closing line keeps its
	 * lines, and 保存 stores them under it as the default, the tick of the case that was the default cleared.
	 */
	@Test
	public void aPeriodTypedOnTheFirstAgingCaseStaysWhenItIsTickedDefault() throws Exception {
		sql("delete from t_ss_aging_scheme", "delete from t_ss_aging_case",
				"insert into t_ss_aging_case (accountsetid, caseid, casename, casetype) values (1, 45, 'Q1', 0)",
				"insert into t_ss_aging_case (accountsetid, caseid, casename, casetype, isdefault) values (1, 46, 'Q2', 0, 1)",
				"insert into t_ss_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, endnum, memo) values (47, 45, 1, 1, 3, '30', 0, 30, '1天至30天')",
				"insert into t_ss_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, memo) values (48, 45, 2, 1, 3, '---', 31, '31天以上')");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = inTab(frame, "应收应付.账龄方案");
		com.callebex.tpexp.tpclient.freepage.SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		DocumentPlatformTest.step(() -> ((com.callebex.smart.controller.MDEditmodeController) compmgr.getSmartcontroller()).autoRetrieve("")); // 查询
		ISppaneComponent cases = compmgr.getComp("应收应付.账龄方案总单_table"), lines = compmgr.getComp("应收应付.账龄方案细单_table");
		assertEquals("Q1", cases.getItemvalue(0, "casename"));
		type(cases, 0, "casename", null); // a first click has the window back
		type(lines, 1, "periodnum", "60");
		type(cases, 0, "isdefault", null);
		assertEquals("1 3", cases.getItemvalue(0, "isdefault") + " " + lines.getRowcount());
		BasePagesOnDisplayTest.press(compmgr.getDesignabletoolbar(), "保存");
		assertEquals(messages.toString(), "1天至30天 0-30 31天至60天 31-60 61天以上 61-", periods("45"));
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_ss_aging_case");
		rsh.addparam("isdefault", "1");
		DBTableModel ticked = rsh.select();
		assertEquals("1 45", ticked.getRowCount() + " " + ticked.getItemValue(0, "caseid"));
		DocumentPlatformTest.onEventThread(frame::dispose);
		sql("delete from t_ss_aging_scheme", "delete from t_ss_aging_case"); // the neighbour counts its own
	}

	/**
	 * 采购进货 (退货), 销售发货 (退货) and 委托销售 (委托退回, in 美元) in a window: a saved return, its picked line's 数量 changed
	 * (past what is left to return, refused once, then within it) and a line inserted, saved again, stores each line negative,
	 * the head's total as their sum and its curtotal as that total × 汇率, which 保存 again keeps; 审核 then books each line's
	 * quantity out of or into stock.
	 */
	@Test
	public void aSavedReturnChangedAndSavedAgainTotalsItsLines() throws Exception {
		sql("insert into t_su_purchase (purchaseid, accountsetid, billno, billtypes, supplyid, fmid, usestatus) values (811, 1, 'JH811', 1, 22, 1, 1)",
				"insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid,"
						+ " goodsuseunitid, useprice, storeid) values (812, 811, 1, 11, 10, 10, 41, 41, 2, 31)",
				"insert into t_su_pur_to_pur (seqid, accountsetid, spurchasedtlid, tpurchasedtlid, goodsqty) values (813, 1, 812, 814, 3)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag) values (815, 1, 31, 11, 41, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, dtlgoodsqty) values (816, 815, 1, 30)",
				"insert into t_sa_sell (sellid, accountsetid, billno, billtypes, customid, customname, fmid, usestatus) values (821, 1, 'XS821', 1, 21, '东方商行', 1, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid,"
						+ " useprice, storeid) values (822, 821, 1, 11, 10, 10, 41, 41, 4, 31)",
				"insert into t_sa_sell_to_sell (seqid, accountsetid, sselldtlid, tselldtlid, goodsqty) values (823, 1, 822, 824, 3)",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 2, '美元', 1, 6.55)",
				"insert into t_sa_sell (sellid, accountsetid, billno, billtypes, customid, customname, fmid, usestatus) values (831, 1, 'WT831', 3, 21, '东方商行', 2, 1)",
				"insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid,"
						+ " useprice, storeid) values (832, 831, 1, 11, 10, 10, 41, 41, 1.05, 31)",
				"insert into t_sa_sell_to_sell (seqid, accountsetid, sselldtlid, tselldtlid, goodsqty) values (833, 1, 832, 834, 3)");
		String[][] pages = { { "采购管理.采购进货", "选择采购进货单", "812", "t_su_purchase", "purchase", "2", "outqty", "supplyid,22,supplyname,南方工厂,invoicetype,1" },
				{ "销售管理.销售发货", "选择发货单", "822", "t_sa_sell", "sell", "4", "inqty", "customid,21,customname,东方商行" },
				{ "销售管理.委托销售", "选择委托销售", "832", "t_sa_sell", "sell", "4", "inqty", "customid,21,customname,东方商行,fmid,2,exchange,6.55,billtypes,4" } };
		for (String[] p : pages) {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			com.callebex.tpexp.tpclient.freepage.SpcompManager compmgr = inTab(frame, p[0]).getSplitpane().getCompmanager();
			com.callebex.tpexp.tpclient.freepage.DesignableToolbar bar = compmgr.getDesignabletoolbar();
			ISppaneComponent head = compmgr.getComp(p[0] + "_head"), body = compmgr.getComp(p[0] + "_table");
			DocumentPlatformTest.step(() -> {
				String[] v = ("fmid,1,billtypes,2,settlemode,1," + p[7]).split(",");
				for (int i = 0; i < v.length; i += 2)
					head.setItemvalue(0, v[i], v[i + 1]);
				head.dataChanged(0);
			});
			pick(dm -> tick(dm, p[2], "tickuseqty", "2"));
			BasePagesOnDisplayTest.press(bar, p[1]);
			insertLine(bar, body);
			BasePagesOnDisplayTest.press(bar, "保存"); // a new return
			int row = body.getDbmodel().searchColumnvalue("sourceid", p[2]);
			messages.clear();
			for (String qty : new String[] { "8", "3" }) { // 7 left to return
				type(body, row, "goodsuseqty", null); // a first click has the window back
				type(body, row, "goodsuseqty", qty);
				if (qty.equals("3"))
					insertLine(bar, body);
				BasePagesOnDisplayTest.press(bar, "保存");
			}
			assertEquals(messages.toString(), 1, messages.size());
			assertTrue(messages.toString(), messages.get(0).contains("本次退货数量超出"));
			String id = head.getItemvalue(0, p[4] + "id");
			for (int n = 0; n < 2; n++) {
				DBTableModel lines = select(p[3] + "_dtl", p[4] + "id", id), bill = select(p[3], p[4] + "id", id);
				String sum = "";
				for (int i = 0; i < lines.getRowCount(); i++) {
					assertTrue(lines.getItemValue(i, "goodsqty"), number(lines.getItemValue(i, "goodsqty")) < 0);
					sum = com.callebex.np.utils.DecimalHelper.add(sum, lines.getItemValue(i, "money"), 2);
				}
				assertEquals(p[0], 3, lines.getRowCount());
				for (String total : new String[] { bill.getItemValue(0, "total"), head.getItemvalue(0, "total") })
					assertEquals(p[0], number(sum), number(total), 0.001);
				String curtotal = com.callebex.np.utils.DecimalHelper.multi(sum, head.getItemvalue(0, "exchange"), 2);
				for (String total : new String[] { bill.getItemValue(0, "curtotal"), head.getItemvalue(0, "curtotal") })
					assertEquals(p[0], number(curtotal), number(total), 0.001);
				BasePagesOnDisplayTest.press(bar, "保存"); // with nothing changed
			}
			BasePagesOnDisplayTest.press(bar, "审核");
			DBTableModel lines = select(p[3] + "_dtl", p[4] + "id", id);
			for (int i = 0; i < lines.getRowCount(); i++) {
				RemoteSelectHelper rsh = new RemoteSelectHelper("t_st_io_doc");
				rsh.addparam("comefrom", p[5]);
				rsh.addparam("sourceid", lines.getItemValue(i, p[4] + "dtlid"));
				DBTableModel io = rsh.select();
				assertEquals("1", io.getItemValue(0, "checkflag"));
				assertEquals(-number(lines.getItemValue(i, "goodsqty")), number(io.getItemValue(0, p[6])), 0);
			}
			assertEquals(messages.toString(), 1, messages.size());
			DocumentPlatformTest.onEventThread(frame::dispose);
		}
	}

	/** 插行, the line's goods as its look-up brings them, its 数量 and 单价 typed. */
	static void insertLine(com.callebex.tpexp.tpclient.freepage.DesignableToolbar bar, ISppaneComponent body) throws Exception {
		BasePagesOnDisplayTest.press(bar, "插行");
		int r = body.getRow();
		DocumentPlatformTest.step(() -> {
			for (String[] v : new String[][] { { "goodsid", "11" }, { "goodscode", "G01" }, { "goodsname", "螺钉" }, { "goodsunitid", "41" },
					{ "goodsuseunitid", "41" }, { "goodsuseunit", "个" }, { "storeid", "31" }, { "storename", "总库" } })
				body.setItemvalue(r, v[0], v[1]);
		});
		type(body, r, "goodsuseqty", null);
		type(body, r, "goodsuseqty", "1");
		type(body, r, "useprice", "1.01");
	}

	/** The page loaded in a tab of the main window's kind (its toolbar above it), shown in the frame. */
	static com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane inTab(javax.swing.JFrame frame, String name) throws Exception {
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = new com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane();
		DocumentPlatformTest.onEventThread(() -> {
			frame.add(tab);
			frame.setBounds(0, 0, 900, 600);
			frame.setVisible(true);
			assertEquals(0, tab.load(Pagefactory.getPagefilepath(name)));
		});
		return tab;
	}

	/** The mouse clicked on the table's cell (scrolled into view), and when keys are given, the cell's text replaced by them and Enter pressed. */
	public static void type(ISppaneComponent table, int row, String colname, String keys) throws Exception {
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) table).getTable();
		java.awt.Point at = DocumentPlatformTest.step(() -> {
			java.awt.Rectangle cell = grid.getCellRect(row, grid.convertColumnIndexToView(table.getDbmodel().getColumnindex(colname)), false);
			grid.scrollRectToVisible(cell);
			java.awt.Point p = new java.awt.Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(p, grid);
			return p;
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x, at.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		if (keys != null) {
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_A);
			robot.keyRelease(KeyEvent.VK_A);
			robot.keyRelease(KeyEvent.VK_CONTROL);
			for (char c : (keys + "\n").toCharArray()) {
				robot.keyPress(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c));
				robot.keyRelease(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c));
			}
		}
		robot.waitForIdle();
		DocumentPlatformTest.idle();
	}

	/** The stored periods of the case in their order: 说明 起始-截止. */
	static String periods(String caseid) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_ss_aging_scheme");
		rsh.addparam("caseid", caseid);
		rsh.orderAsc("commodityid");
		DBTableModel dm = rsh.select();
		String s = "";
		for (int i = 0; i < dm.getRowCount(); i++)
			s += (i == 0 ? "" : " ") + dm.getItemValue(i, "memo") + " " + dm.getItemValue(i, "startnum") + "-" + dm.getItemValue(i, "endnum");
		return s;
	}
}
