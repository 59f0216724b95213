/*
 * Drives production-cost and receivables/payables pages against a database the class logs into
 * once. Each test seeds rows with SQL, opens pages through StockPagesTest.open, fires their
 * commands, and then reads back either the components' values or the saved rows. Dialogs the pages
 * raise are answered by the thread that StockPagesOnDisplayTest.startAnswerer starts. The text
 * those dialogs showed collects in StockPagesOnDisplayTest.shown, which failing asserts print as
 * their message and which shows polls. Rows one test adds stay in the database for the tests after
 * it, which is why aFeeShareOffersTheReceiptsOfItsYear deletes its receipts in a finally block.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 生产管理.产品成本计算 over a month whose product receipt has no cost yet, in a database of its own: the code asks for
 * the product's default cost, which 存货核算.货品成本 keeps, and then the calculation runs; 业务期末结账 then closes
 * the month.
 */
public class ProductionCostOnDisplayTest {
	/**
	 * One folder serves the whole class: its root is handed to StockPagesTest.login before any
	 * test runs, so every test shares that data directory.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The DocumentPlatformTest.ON_EVENT_THREAD rule is applied around each test of this class.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		// Logs in first and starts the answerer only afterwards, so the dialogs any later command
		// opens get an answer and their text lands in StockPagesOnDisplayTest.shown.
		StockPagesTest.login(folder.getRoot());
		StockPagesOnDisplayTest.startAnswerer();
	}

	/** 仓库管理.出入库管理: 记账 on each document not yet posted. */
	static void post() throws Exception {
		// Opened fresh on each call, so the list reflects whatever documents earlier steps saved.
		Pagedefine ledger = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = ledger.getComp("仓库管理.出入库管理总单_table");
		// The where clause usestatus = 0 selects the documents not yet posted into the table
		// component.
		ledger.getCompmanager().getSmartcontroller()
				.execQuery("usestatus = 0", docs);
		// At least one document must be pending, so calling post when nothing is left unposted
		// fails the test.
		assertTrue(docs.getRowcount() > 0);
		// Each row is made current with setRow before 记账 is fired; a non-zero result fails with
		// the dialog texts gathered so far as the message.
		for (int row = 0; row < docs.getRowcount(); row++) {
			docs.setRow(row);
			assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, ledger.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));
		}
	}

	@Test
	public void productCostAsksForTheDefaultCostThenRunsAndTheMonthCloses() throws Exception {
		// Store 6 (成品仓) and product 81 (P01) are added so the receipt below can pick the store and
		// the task can name the product.
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, priority, usestatus) values (6, 1, '00', '成品仓', 1, 2, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (81, 1, 'P01', '机箱', 1, 1, 1, 1)");
		// 10 of the material G1 received at 2 and posted; an approved task of 5 P01 that needs 4 G1
		StockPagesTest.bill("入库", "10", "2");
		// Posts the receipt of the material so its cost is booked before the task picks it.
		post();
		// Task 82 is approved for 5 of product 81 in 2026-12; its one line asks for 4 of material
		// 7 from store 5, none picked yet.
		ModulePagesTest.sql("insert into t_pd_task (taskid, accountsetid, billno, busidate, accyear, accmonth, usestatus, productid, goodsqty, goodsuseqty,"
				+ " goodsunitid, goodsuseunitid) values (82, 1, 'RW82', date '2026-12-02', 2026, 12, 1, 81, 5, 5, 1, 1)",
				"insert into t_pd_task_dtl (taskdtlid, taskid, accountsetid, materialid, realqty, realuseqty, pickqty, matunitid, matuseunitid, storeid)"
						+ " values (83, 82, 1, 7, 4, 4, 0, 1, 1, 5)");
		// the material picked for the task on 生产领料单 (选择任务单), approved and posted
		Pagedefine pick = StockPagesTest.open("生产管理.生产领料单");
		ISppaneComponent phead = pick.getComp("生产管理.生产领料单总单_card");
		// Billtypes 1 is typed first, as the card expects before 选择任务单 fills it from the task.
		DocumentPlatformTest.type(phead, "billtypes", "1");
		// Each step must return 0: the task's lines are taken, saved, approved, and post then
		// books the pick.
		assertEquals(0, pick.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择任务单"), ""));
		assertEquals(0, pick.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(0, pick.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		post();
		// the product received on 产品入库单 into 成品仓 through 选择任务单, approved and posted
		Pagedefine receipt = StockPagesTest.open("生产管理.产品入库单");
		ISppaneComponent rhead = receipt.getComp("生产管理.产品入库单总单_card");
		// An empty look-up text takes the first store offered, which the next line requires to be
		// store 6, the one inserted above.
		StockPagesOnDisplayTest.look(rhead, "storename", ""); // the first store offered
		assertEquals("6", rhead.getItemvalue(0, "storeid"));
		assertEquals(0, receipt.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择任务单"), ""));
		assertEquals(0, receipt.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(0, receipt.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		// The receipt's id is read from the card so its saved row and lines can be found;
		// usestatus 1 on that row shows the approval was stored.
		String acceptid = rhead.getItemvalue(0, "acceptid");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", ModulePagesTest.select("t_pd_accept", "acceptid", acceptid).getItemValue(0, "usestatus"));
		post();

		// Both runs return -100 from afterInit. Only the dialog text tells them apart: this first
		// one stops at the missing default cost of P01.
		assertEquals(-100, ModulePagesTest.load("生产管理.产品成本计算").getSplitpane().afterInit());
		assertTrue(StockPagesOnDisplayTest.shown.toString(), shows("货品:P01没有找到缺省成本价，请先维护缺省成本价！"));

		// A default cost of 4 for goods 81 is added and saved on 存货核算.货品成本, which is what the next
		// run looks up.
		Pagedefine costs = StockPagesTest.open("存货核算.货品成本");
		SpcompManager compmgr = costs.getCompmanager();
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		ISppaneComponent table = costs.getComp("存货核算.货品成本_table");
		table.setItemvalue(table.getRow(), "goodsid", "81");
		table.setItemvalue(table.getRow(), "costprice", "4");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));

		// The same page run again, now with a default cost, reports 成本核算完成.
		assertEquals(-100, ModulePagesTest.load("生产管理.产品成本计算").getSplitpane().afterInit());
		assertTrue(StockPagesOnDisplayTest.shown.toString(), shows("成本核算完成"));
		DBTableModel line = ModulePagesTest.select("t_pd_accept_dtl", "acceptid", acceptid);
		// the task's material, 4 at 2, over the 5 received
		assertEquals(8, Double.parseDouble(line.getItemValue(0, "costmoney")), 0);

		// 存货核算.业务期末结账 closes the month
		Pagedefine close = StockPagesTest.open("存货核算.业务期末结账");
		// 结账 must return 0, and the checkout row for logical month 202612 (year 2026 × 100 + month
		// 12) must then read 1.
		assertEquals(0, close.getCompmanager().fireCommandEvent(ModulePagesTest.send("结账"), ""));
		DBTableModel months = ModulePagesTest.select("t_busi_period_checkout", "logicmm", "202612");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", months.getItemValue(0, "checkout"));
	}

	/** 生产管理.生产任务单明细表: 取材料缺省成本 on a selected line gives its 单价 and 合计金额 (单价 × 领料数量), both shown again when listed anew. */
	@Test
	public void aTaskLineKeepsItsDefaultCost() throws Exception {
		ModulePagesTest.sql("insert into t_pd_task (taskid, accountsetid, billno, busidate, accyear, accmonth, usestatus, productid, goodsqty, goodsuseqty)"
				+ " values (282, 1, 'RW282', date '2026-12-02', 2026, 12, 1, 7, 5, 5)",
				"insert into t_pd_task_dtl (taskdtlid, taskid, accountsetid, materialid, realqty, realuseqty, pickqty, storeid) values (283, 282, 1, 7, 4, 4, 4, 5)",
				"insert into t_sk_def_cost (accountsetid, costprice, goodsid, seqid) values (1, 2.5, 7, 284)");
		// Two passes: the first selects the line and presses 取材料缺省成本, the second only queries
		// again, so its asserts check the values were kept rather than just shown.
		for (String press : new String[] { "取材料缺省成本", null }) {
			Pagedefine page = StockPagesTest.open("生产管理.生产任务单明细表");
			com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(page.getCompmanager());
			BasePagesOnDisplayTest.press(toolbar, "查询");
			ISppaneComponent list = page.getComp("生产管理.生产任务单明细表_table");
			// The row is found by its id in the model because the query's order is not fixed.
			int row = list.getDbmodel().searchColumnvalue("taskdtlid", "283");
			if (press != null) {
				javax.swing.JTable table = ((com.callebex.tpexp.tpclient.component.TablecompBase) list).getTable();
				// The selection is made in view coordinates; convertRowIndexToView maps the model
				// row in case the table is sorted.
				DocumentPlatformTest.onEventThread(() -> table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row)));
				BasePagesOnDisplayTest.press(toolbar, press);
			}
			assertEquals(StockPagesOnDisplayTest.shown.toString(), 2.5, Double.parseDouble(list.getItemvalue(row, "useprice")), 0);
			assertEquals(10, Double.parseDouble(list.getItemvalue(row, "totalmoney")), 0);
		}
	}

	/** 应收应付.应收账款明细: 查询 with a customer's code typed in the query dialog lists that customer's invoices alone. */
	@Test
	public void aReportListsTheCustomerTypedInItsQuery() throws Exception {
		// Two approved invoices on the same date: FP193 of customer 191 and FP195 of customer 192,
		// so a condition on customer code must keep only the first.
		ModulePagesTest.sql("insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 191, 'C191', '甲商行')",
				"insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, usestatus) values (193, 1, 'FP193', date '2026-12-03', 191, 1)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money) values (194, 193, 1, 7, 20)",
				"insert into t_sa_invoice (invoiceid, accountsetid, billno, busidate, customid, usestatus) values (195, 1, 'FP195', date '2026-12-03', 192, 1)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money) values (196, 195, 1, 7, 30)");
		Pagedefine page = StockPagesTest.open("应收应付.应收账款明细");
		final com.callebex.smart.controller.STEditmodeController controller = (com.callebex.smart.controller.STEditmodeController) page
				.getCompmanager().getSmartcontroller();
		// The dialog is built on the event thread; the one-slot array carries it out of the
		// anonymous Runnable.
		final com.callebex.smart.advquery.AdvQryDlg[] dlg = new com.callebex.smart.advquery.AdvQryDlg[1];
		DocumentPlatformTest.onEventThread(new Runnable() {
			public void run() {
				dlg[0] = new com.callebex.smart.advquery.AdvQryDlg(controller, "1");
			}
		});
		// The private mcond field holds the dialog's condition lines. Setting the value on the
		// line for customcode stands in for typing into that field.
		java.lang.reflect.Field f = com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg.class.getDeclaredField("mcond");
		f.setAccessible(true);
		for (com.callebex.np.gui.ste.Querycondline line : (com.callebex.np.gui.ste.Querycond) f.get(dlg[0]))
			if (line.getColname().equals("customcode"))
				line.setValue("C191"); // typed in the dialog, which the answerer confirms
		// The controller's private querydlg and querycond fields are set to this dialog and its
		// condition, so the 查询 fired next finds them there.
		for (String name : new String[] { "querydlg", "querycond" }) {
			f = com.callebex.tpexp.tpclient.smart.controller.SmartBaseController.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(controller, name.equals("querydlg") ? dlg[0] : dlg[0].GetQuerycond());
		}
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
		ISppaneComponent list = page.getComp("应收应付.应收账款明细_table");
		// Exactly one row, FP193, shows the code typed filtered the report.
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 1, list.getRowcount());
		assertEquals("FP193", list.getItemvalue(0, "billno"));
	}

	/** 应收应付.核销单 in a window: a document picked into a side's list, its row appended as 选应收 binds it, takes its height. */
	@Test
	public void aPickedDocumentIsShownOnTheWriteOff() throws Exception {
		Pagedefine page = StockPagesTest.open("应收应付.核销单");
		ISppaneComponent side = page.getComp("应收应付.核销单表体元件1");
		// The side's JTable is taken before layout so its height can be read after the frame is
		// shown.
		javax.swing.JTable rows = ((com.callebex.tpexp.tpclient.component.TablecompBase) side).getTable();
		javax.swing.JFrame frame = new javax.swing.JFrame();
		// On the event thread: the page is put in a 900 × 600 frame, one empty row is appended and
		// announced with dataChanged(0), and validate lays the frame out again.
		DocumentPlatformTest.onEventThread(() -> {
			frame.add(page.getSplitpane());
			frame.setSize(900, 600);
			frame.setVisible(true);
			side.getDbmodel().appendRow();
			side.dataChanged(0);
			frame.validate();
		});
		// After layout the table is exactly one row high, so the appended row was counted in its
		// size.
		assertEquals(rows.getRowHeight(), rows.getHeight());
		frame.dispose();
	}

	/**
	 * 应收应付.核销单: after an approved write-off with its voucher is shown, 新单 starts a blank one, whose documents
	 * picked by 选应收 and 选应付 are saved with the amount typed.
	 */
	@Test
	public void aNewWriteOffIsStartedAfterAnOldOneAndSaved() throws Exception {
		// The seeds are an approved customer invoice 93 and supplier invoice 95 of 40 each, plus
		// an approved write-off 97 whose voucherflag is 1; 查询 loads write-off 97 before 新单 is
		// pressed.
		ModulePagesTest.sql("insert into t_sa_invoice (invoiceid, accountsetid, billno, customid, fmid, exchange, usestatus, total) values (93, 1, 'FP93', 91, 1, 1, 1, 40)",
				"insert into t_sa_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (94, 93, 1, 7, 40, 40)",
				"insert into t_su_invoice (invoiceid, accountsetid, billno, supplyid, fmid, exchange, usestatus, total) values (95, 1, 'CF95', 92, 1, 1, 1, 40)",
				"insert into t_su_invoice_dtl (invoicedtlid, invoiceid, accountsetid, goodsid, money, curmoney) values (96, 95, 1, 7, 40, 40)",
				"insert into t_acc_verificate (verificateid, accountsetid, billno, billtypes, usestatus, accyear, accmonth, busidate, voucherflag)"
						+ " values (97, 1, 'HX97', 3, 1, 2026, 12, date '2026-12-10', 1)");
		Pagedefine page = StockPagesTest.open("应收应付.核销单");
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(page.getCompmanager());
		BasePagesOnDisplayTest.press(toolbar, "查询");
		// 新单 after an approved write-off with a voucher is the case under test: the new one must
		// not carry the old one's voucher flag.
		BasePagesOnDisplayTest.press(toolbar, "新单");
		ISppaneComponent head = page.getComp("应收应付.核销单表头_card");
		// Column names and values alternate, read two at a time by the loop below.
		String[] typed = { "fmid", "1", "scompanyid", "91", "scompanyname", "东方商行", "tcompanyid", "92", "tcompanyname", "南方工厂" };
		DocumentPlatformTest.onEventThread(() -> {
			for (int i = 0; i < typed.length; i += 2)
				DocumentPlatformTest.type(head, typed[i], typed[i + 1]);
		});
		String[][] sides = { { "选应收", "1" }, { "选应付", "2" } };
		for (String[] side : sides) {
			ISppaneComponent lines = page.getComp("应收应付.核销单表体元件" + side[1]);
			// Each pick is clicked on the event thread. The loop then polls up to 100 times, 100
			// ms apart and idling the queue between (about 10 s), until the side's list has a row.
			DocumentPlatformTest.onEventThread(() -> BasePagesOnDisplayTest.click(toolbar, side[0]));
			for (int i = 0; i < 100 && lines.getRowcount() == 0; i++, DocumentPlatformTest.idle())
				Thread.sleep(100);
			DocumentPlatformTest.type(lines, 0, "thismoney", "30");
		}
		BasePagesOnDisplayTest.press(toolbar, "保存");
		// The saved head is found by its customer 91; an empty voucherflag shows the new write-off
		// did not inherit flag 1 from write-off 97.
		DBTableModel saved = ModulePagesTest.select("t_acc_verificate", "scompanyid", "91");
		assertEquals("", saved.getItemValue(0, "voucherflag"));
		// The line whose source is invoice 93 keeps the 30 typed on the receivable side.
		assertEquals("30", ModulePagesTest.select("t_acc_verificate_dtl", "sourceid", "93").getItemValue(0, "thismoney"));
	}

	/**
	 * 生产管理.费用分摊单 shared by hand: the 合计 line under the lines shows the sum of their totals as the fees are
	 * typed, and the save check reads that sum, though the first line's total is zero.
	 */
	@Test
	public void aFeeShareShowsTheTotalOfItsLinesAndChecksIt() throws Exception {
		Pagedefine page = StockPagesTest.open("生产管理.费用分摊单");
		ISppaneComponent head = page.getComp("生产管理.费用分摊单总单_card");
		com.callebex.tpexp.tpclient.component.TablecompBase body = (com.callebex.tpexp.tpclient.component.TablecompBase) page
				.getComp("生产管理.费用分摊单细单_table");
		DocumentPlatformTest.onEventThread(() -> {
			// Billtypes 3 with a labour fee sum of 45. Two lines are appended, but only the second
			// gets a fee of 45, so the first line's total stays zero.
			DocumentPlatformTest.type(head, "billtypes", "3");
			DocumentPlatformTest.type(head, "laborfeesum", "45");
			body.getDbmodel().appendRow();
			body.getDbmodel().appendRow();
			body.dataChanged();
			DocumentPlatformTest.type(body, 1, "laborfee", "45");
		});
		// Lets the queued events finish so the sum line has recomputed before it is read.
		DocumentPlatformTest.idle();
		// The sums table is the view of the second component of the panel in the south of the
		// body's BorderLayout.
		javax.swing.JPanel sumpane = (javax.swing.JPanel) ((java.awt.BorderLayout) body.getLayout())
				.getLayoutComponent(java.awt.BorderLayout.SOUTH);
		javax.swing.JTable sums = (javax.swing.JTable) ((javax.swing.JViewport) sumpane.getComponent(1)).getView();
		// The model's total column is mapped to its view index, since the sums table may show
		// columns in another order.
		int c = sums.convertColumnIndexToView(body.getDbmodel().getColumnindex("total"));
		// Renders the sum cell to read the text a user would see, not the model's value.
		javax.swing.JLabel shown = (javax.swing.JLabel) sums.prepareRenderer(sums.getCellRenderer(0, c), 0, c);
		// trimZero drops trailing zeros so the rendered 45.00 or 45 both compare as 45.
		assertEquals("45", com.callebex.np.utils.DecimalHelper.trimZero(shown.getText()));
		// The private onCheckSaveDbmodel is called directly with head and body; 0 means the save
		// check accepts the 45 against the lines' sum.
		java.lang.reflect.Method check = com.callebex.tfn.pd.feeshar.PdFeesharController.class.getDeclaredMethod(
				"onCheckSaveDbmodel", DBTableModel.class, DBTableModel.class);
		check.setAccessible(true);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0,
				check.invoke(page.getCompmanager().getSmartcontroller(), head.getDbmodel(), body.getDbmodel()));
	}

	/** 生产管理.费用分摊单: 选择产品入库单 offers the receipts of the bill's month in its year, not of that month a year before. */
	@Test
	public void aFeeShareOffersTheReceiptsOfItsYear() throws Exception {
		// Two approved receipts for 2025-12 (A173 with product P171) and 2026-12 (A175 with P172),
		// both in month 12, so only the year tells them apart.
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (171, 1, 'P171', '旧机箱')",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (172, 1, 'P172', '新机箱')",
				"insert into t_pd_accept (acceptid, accountsetid, billno, busidate, accyear, accmonth, billtypes, usestatus)"
						+ " values (173, 1, 'A173', date '2025-12-01', 2025, 12, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsqty) values (174, 173, 1, 171, 1)",
				"insert into t_pd_accept (acceptid, accountsetid, billno, busidate, accyear, accmonth, billtypes, usestatus)"
						+ " values (175, 1, 'A175', date '2026-12-01', 2026, 12, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsqty) values (176, 175, 1, 172, 1)");
		try {
			Pagedefine page = StockPagesTest.open("生产管理.费用分摊单");
			DocumentPlatformTest.type(page.getComp("生产管理.费用分摊单总单_card"), "billtypes", "1");
			// the answerer ticks the first receipt offered and confirms
			assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择产品入库单"), ""));
			ISppaneComponent body = page.getComp("生产管理.费用分摊单细单_table");
			// P172 belongs only to A175, so the first line shows the receipt of 2026 was offered
			// first.
			assertEquals(StockPagesOnDisplayTest.shown.toString(), "P172", body.getItemvalue(0, "productcode"));
		} finally { // unposted, they would stop the month's cost run
			// Both receipts and their lines are removed even when the asserts fail.
			ModulePagesTest.sql("delete from t_pd_accept_dtl where acceptid in (173, 175)", "delete from t_pd_accept where acceptid in (173, 175)");
		}
	}

	/** 应收应付.预付账款明细: 查看原单 on an advance shows it on the 付款单 the 功能 menu opened, in no second tab. */
	@Test
	public void anAdvanceIsShownOnTheOpenPaymentBill() throws Exception {
		// Supplier 181 and advance YF182 (type 2) of 30, approved, for the report to list.
		ModulePagesTest.sql("insert into pub_supplyer (supplyid, accountsetid, supplycode, supplyname) values (181, 1, 'V181', '南方工厂')",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, busidate, supplyid, fmid, exchange, total, curtotal, usestatus)"
						+ " values (182, 1, 'YF182', 2, date '2026-12-03', 181, 1, 1, 30, 30, 1)");
		// The main frame is made, 付款单 is opened through its menu entry, and the tab count is taken
		// after it so 查看原单 can be compared against it.
		com.callebex.tfn.mainframe.TPMainframe frame = BasePagesOnDisplayTest.mainframe();
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane bills = DocumentPlatformTest
				.step(() -> com.callebex.tfn.common.RunFreepageHelper.onRun("7", "YSYF", "FKD", "应收应付.付款单"));
		int opened = tabs.getTabCount();
		Pagedefine page = StockPagesTest.open("应收应付.预付账款明细");
		ISppaneComponent list = page.getComp("应收应付.预付账款明细_table");
		((com.callebex.smart.controller.STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("");
		DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue("supayid", "182")));
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "查看原单");
		// An unchanged tab count shows 查看原单 opened no new tab.
		assertEquals(StockPagesOnDisplayTest.shown.toString(), opened, tabs.getTabCount());
		// The 付款单 already open now shows YF182 on its card.
		assertEquals("YF182", bills.getSplitpane().getCompmanager().getComp("应收应付.付款单总单_card").getItemvalue(0, "billno"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/** Whether a dialog has shown text, once the answering thread has read the dialogs the run opened. */
	static boolean shows(String text) throws Exception {
		// Polls up to 100 times, 100 ms apart and idling the event queue between, and returns
		// false if the text has not appeared after that (about 10 s).
		for (int i = 0; i < 100 && StockPagesOnDisplayTest.shown.indexOf(text) < 0; i++, DocumentPlatformTest.idle())
			Thread.sleep(100);
		return StockPagesOnDisplayTest.shown.indexOf(text) >= 0;
	}
}
