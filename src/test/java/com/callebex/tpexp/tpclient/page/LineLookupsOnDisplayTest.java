package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.st.invertorybook.InventorybookController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Look-ups of bill lines, in a database of their own: the goods' auxiliary attributes picked through GoodsAuxHov,
 * whose dialog is answered here (its first row is the one to fill, a drop-down for each attribute class of the
 * goods), the lines' places, and the store and goods of 报溢单 and 报损单.
 */
// the attribute look-up first, before the place look-ups have shown their dialogs
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LineLookupsOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	/** The attribute class columns the look-up offered. */
	static String offered;

	/** Logs in; a thread answers GoodsAuxHov's dialog once its query is done (choose), the others as StockPagesOnDisplayTest does. */
	@BeforeClass
	public static void login() throws Exception {
		StockPagesTest.login(folder.getRoot());
		// goods 7 has the attribute class 颜色 (红, 蓝); 尺寸 is another goods' class
		ModulePagesTest.sql("insert into pub_goods_auxclass (auxclassid, accountsetid, auxclasscode, auxclassname, usestatus) values (81, 1, 'YS', '颜色', 1)",
				"insert into pub_goods_auxclass (auxclassid, accountsetid, auxclasscode, auxclassname, usestatus) values (82, 1, 'CC', '尺寸', 1)",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (83, 1, 81, 'R', '红')",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (84, 1, 81, 'B', '蓝')",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (85, 1, 82, 'L', '大')",
				"insert into pub_goods_dtl (goodsdtlid, accountsetid, goodsid, auxclassid) values (86, 1, 7, 81)",
				"insert into pub_goods_dtl (goodsdtlid, accountsetid, goodsid, auxclassid) values (87, 1, 8, 82)");
		final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isShowing() && !answered.contains(w))
							if (!"货品辅助属性选择".equals(((Dialog) w).getTitle()))
								StockPagesOnDisplayTest.answer((Dialog) w, answered);
							else if (StockPagesOnDisplayTest.texts(w).contains("查询到记录")) {
								answered.add(w);
								choose((Dialog) w);
							}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	/**
	 * 采购管理.采购调价: a line's goods picked through its look-up (the first offered) bring the goods' unit, which
	 * SuAdjustController makes the line's use unit, as the purchase bills do.
	 */
	@Test
	public void aPriceAdjustmentLineTakesTheGoodsUnitAsItsUseUnit() throws Exception {
		Pagedefine page = StockPagesTest.open("采购管理.采购调价");
		DocumentPlatformTest.idle();
		ISppaneComponent body = page.getComp("采购管理.采购调价_table");
		CEditableTable lines = ((com.callebex.tpexp.tpclient.component.TablecompBase) body).getTable();
		lines.setRow(0);
		new CEditableTable.Hovhandle(lines).showHov(body.getDbmodel().getColumninfo("goodscode"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "7", body.getItemvalue(0, "goodsid"));
		assertEquals("1", body.getItemvalue(0, "goodsuseunitid"));
		assertEquals("个", body.getItemvalue(0, "goodsuseunit"));
	}

	/**
	 * 仓库管理.其他入库单 of goods with an attribute class: the line's 辅助属性 look-up offers the goods' classes only
	 * (StInController's filter), the attribute chosen is the line's code and name, and the bill saves with it.
	 */
	@Test
	public void aLinePicksItsGoodsAttribute() throws Exception {
		Pagedefine page = StockPagesTest.open("仓库管理.其他入库单");
		DocumentPlatformTest.idle();
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		for (String[] v : new String[][] { { "intypes", "1" }, { "storeid", "5" }, { "storename", "主仓" } })
			head.setItemvalue(0, v[0], v[1]);
		head.dataChanged(0);
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		for (String[] v : new String[][] { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" }, { "goodsuseunit", "个" } })
			body.setItemvalue(0, v[0], v[1]);
		body.dataChanged();
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "2");
		DocumentPlatformTest.type(body, 0, "useprice", "3");
		DocumentPlatformTest.idle();
		BomBillsOnDisplayTest.pick(body, "goodsauxname", "");
		assertEquals("auxclassid81", offered);
		assertEquals("B", body.getItemvalue(0, "goodsauxcode"));
		assertEquals("蓝", body.getItemvalue(0, "goodsauxname"));
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("B", ModulePagesTest.select("t_st_in_dtl", "inid", head.getItemvalue(0, "inid")).getItemValue(0, "goodsauxcode"));
	}

	/**
	 * The attribute look-up of the bills whose controllers quote the goods id in its filter: goods 7 entered on a
	 * new 产品入库单, 采购进货 and 采购调价 (on its line) and 成本调整 (on its card), 蓝 picked, and the bill saved.
	 */
	@Test
	public void anAttributeIsPickedWhereTheGoodsIdIsQuoted() throws Exception {
		ModulePagesTest.sql("insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 22, 'S01', '南方工厂')");
		// page, head, lines, line table, key, bill type
		String[][] bills = { { "生产管理.产品入库单", "总单_card", "细单_table", "t_pd_accept_dtl", "acceptid", "1" },
				{ "采购管理.采购进货", "_head", "_table", "t_su_purchase_dtl", "purchaseid", "1" },
				{ "采购管理.采购调价", "_head", "_table", "t_su_purchase_dtl", "purchaseid", "4" }, { "存货核算.成本调整", "_card", "_card", "t_sk_adjust", "adjustid", "" } };
		for (String[] bill : bills) {
			offered = null;
			Pagedefine page = StockPagesTest.open(bill[0]);
			ISppaneComponent head = page.getComp(bill[0] + bill[1]), lines = page.getComp(bill[0] + bill[2]);
			if (head == lines) {
				// a record added, its goods and store picked on the card (the first offered)
				assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
				DocumentPlatformTest.idle();
				StockPagesOnDisplayTest.look(lines, "goodscode", "");
				StockPagesOnDisplayTest.look(lines, "storename", "");
				DocumentPlatformTest.type(lines, "billtypes", "1");
				DocumentPlatformTest.type(lines, "adjustmoney", "3");
				DocumentPlatformTest.idle();
				StockPagesOnDisplayTest.look(lines, "goodsauxname", "");
			} else {
				DocumentPlatformTest.idle();
				String[][] values = { { "billtypes", bill[5] }, { "storeid", "5" }, { "storename", "主仓" }, { "supplyid", "22" },
						{ "supplyname", "南方工厂" }, { "fmid", "1" }, { "exchange", "1" }, { "invoicetype", "1" }, { "settlemode", "1" } };
				for (String[] v : values)
					if (head.getDbmodel().getColumninfo(v[0]) != null)
						head.setItemvalue(0, v[0], v[1]);
				head.dataChanged(0);
				String[][] line = { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" },
						{ "goodsuseunit", "个" }, { "storeid", "5" }, { "storename", "主仓" } };
				for (String[] v : line)
					if (lines.getDbmodel().getColumninfo(v[0]) != null)
						lines.setItemvalue(0, v[0], v[1]);
				lines.dataChanged();
				DocumentPlatformTest.type(lines, 0, "goodsuseqty", "1");
				if (lines.getDbmodel().getColumninfo("useprice") != null)
					DocumentPlatformTest.type(lines, 0, "useprice", "2");
				DocumentPlatformTest.idle();
				BomBillsOnDisplayTest.pick(lines, "goodsauxname", "");
			}
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "auxclassid81", offered);
			assertEquals(bill[0], "蓝", lines.getItemvalue(0, "goodsauxname"));
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DocumentPlatformTest.idle(); // 成本调整's card shows the saved record again once its list's row is set
			assertEquals(bill[0], "B", ModulePagesTest.select(bill[3], bill[4], head.getItemvalue(0, bill[4])).getItemValue(0, "goodsauxcode"));
		}
	}

	/**
	 * A line's place is picked through its look-up among the places of the bill's store, and saved: on 报损单 and
	 * 报溢单 (the bill queried), 产品入库单 and 生产领料单 (the bill opened from its list).
	 */
	@Test
	public void billLinesPickTheirPlaceInTheirStore() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (97, 1, 'G97', '垫片', 1, 1, 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (94, 1, 'B94', 5, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (96, 1, 'A96', 6, 1)",
				// 5 of G97 in place B94, the stock the loss and the pick are taken from
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (98, 1, 5, 97, 1, 1, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, posid, dtlgoodsqty) values (98, 98, 1, 94, 5)",
				"insert into t_st_ls (lsid, accountsetid, billno, busidate, accyear, accmonth, usestatus, storeid) values (95, 1, 'BS95', date '2026-12-05', 2026, 12, 0, 5)",
				"insert into t_st_ls_dtl (lsdtlid, lsid, accountsetid, goodsid, goodsunitid, goodsqty, useprice, money) values (95, 95, 1, 97, 1, 1, 2, 2)",
				"insert into t_st_of (ofid, accountsetid, billno, busidate, accyear, accmonth, usestatus, storeid) values (95, 1, 'BY95', date '2026-12-05', 2026, 12, 0, 5)",
				"insert into t_st_of_dtl (ofdtlid, ofid, accountsetid, goodsid, goodsunitid, goodsqty, useprice, money) values (95, 95, 1, 97, 1, 1, 2, 2)",
				"insert into t_pd_accept (acceptid, accountsetid, billno, busidate, accyear, accmonth, usestatus, storeid, billtypes) values (95, 1, 'CR95', date '2026-12-05', 2026, 12, 0, 5, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsunitid, goodsuseunitid, goodsqty, goodsuseqty) values (95, 95, 1, 97, 1, 1, 1, 1)",
				"insert into t_pd_pick (pickid, accountsetid, billno, busidate, accyear, accmonth, usestatus, billtypes, goodsid, goodsunitid, goodsuseunitid) values (95, 1, 'LL95', date '2026-12-05', 2026, 12, 0, 1, 97, 1, 1)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, accountsetid, materialid, matunitid, matuseunitid, matqty, matuseqty, storeid) values (95, 95, 1, 97, 1, 1, 1, 1, 5)");
		// page, line table, key
		String[][] bills = { { "仓库管理.报损单", "t_st_ls_dtl", "lsid" }, { "仓库管理.报溢单", "t_st_of_dtl", "ofid" },
				{ "生产管理.产品入库单", "t_pd_accept_dtl", "acceptid" }, { "生产管理.生产领料单", "t_pd_pick_dtl", "pickid" } };
		for (String[] bill : bills) {
			Pagedefine page = StockPagesTest.open(bill[0]);
			if (bill[0].startsWith("仓库")) {
				ISppaneComponent heads = page.getComp(bill[0] + "总单_table");
				page.getCompmanager().getSmartcontroller().execQuery(bill[2] + " = 95", heads);
				heads.setRow(0);
			} else
				((com.callebex.smart.controller.BREditmodeController) page.getCompmanager().getSmartcontroller()).qryBusiByPkid("95");
			DocumentPlatformTest.idle();
			if (bill[0].equals("生产管理.生产领料单")) // the pick opened again shows its product
				assertEquals("G97", page.getComp(bill[0] + "总单_card").getItemvalue(0, "goodscode"));
			ISppaneComponent lines = page.getComp(bill[0] + "细单_table");
			BomBillsOnDisplayTest.pick(lines, "posno", "");
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "B94", lines.getItemvalue(0, "posno"));
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "94", ModulePagesTest.select(bill[1], bill[2], "95").getItemValue(0, "posid"));
		}
	}

	/**
	 * 采购进货, 采购调价, 销售发货, 委托销售 and 库存初始化: a new line's place is picked through the look-up its controller
	 * filters, among the places of the line's store, and saved with the line and its stock row; the document opened
	 * again shows it.
	 */
	@Test
	public void tradeBillsAndTheOpeningPickTheirPlace() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (73, 1, 'G73', '垫圈', 1, 1, 1, 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (75, 1, '02', '分仓', 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (71, 1, 'B71', 75, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (72, 1, 'A72', 5, 1)",
				// 10 of G73 in place B71, the stock the deliveries take
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus) values (72, 1, 75, 73, 1, 1, 1)",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, posid, dtlgoodsqty) values (72, 72, 1, 71, 10)");
		// page, its head's values, line table, line key, head key, stock row's comefrom (none: no stock row)
		String[][] bills = { { "采购管理.采购进货", "supplyid,9,supplyname,供应商一,billtypes,1,invoicetype,1,settlemode,1", "t_su_purchase_dtl", "purchasedtlid", "purchaseid", "1" },
				{ "采购管理.采购调价", "supplyid,9,supplyname,供应商一", "t_su_purchase_dtl", "purchasedtlid", "purchaseid", null },
				{ "销售管理.销售发货", "customid,21,customname,东方商行,billtypes,1,settlemode,1", "t_sa_sell_dtl", "selldtlid", "sellid", "3" },
				{ "销售管理.委托销售", "customid,21,customname,东方商行,billtypes,3,settlemode,1", "t_sa_sell_dtl", "selldtlid", "sellid", "3" },
				{ "基础数据.库存初始化", null, "t_st_io_init", "initid", "initid", "0" } };
		try {
			for (String[] bill : bills) {
				Pagedefine page;
				if (bill[1] == null) { // the opening, before the business system is started
					ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
					page = StockPagesTest.open(bill[0]);
					BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录");
				} else
					page = SuSaPickOnDisplayTest.open(bill[0], bill[0] + "_head", (bill[1] + ",fmid,1,exchange,1").split(","));
				ISppaneComponent lines = page.getComp(bill[0] + "_table");
				int row = Math.max(lines.getRow(), 0);
				for (String[] v : new String[][] { { "goodsid", "73" }, { "goodscode", "G73" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" }, { "goodsuseunit", "个" },
						{ "goodsuseqty", "2" }, { "goodsqty", "2" }, { "storeid", "75" }, { "storename", "分仓" }, { "useprice", "3" }, { "price", "3" } })
					if (lines.getDbmodel().getColumninfo(v[0]) != null)
						lines.setItemvalue(row, v[0], v[1]);
				lines.dataChanged();
				DocumentPlatformTest.idle();
				BomBillsOnDisplayTest.pick(lines, "posno", "");
				assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "B71", lines.getItemvalue(row, "posno"));
				assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
				String key = lines.getItemvalue(row, bill[3]);
				assertEquals(bill[0], "71", ModulePagesTest.select(bill[2], bill[3], key).getItemValue(0, "posid"));
				if (bill[5] != null) {
					RemoteSelectHelper stock = new RemoteSelectHelper("t_st_io_doc");
					stock.addparam("comefrom", bill[5]);
					stock.addparam("sourceid", key);
					assertEquals(bill[0], "71", ModulePagesTest.select("t_st_io_dtl", "inoutid", stock.select().getItemValue(0, "inoutid")).getItemValue(0, "posid"));
				}
				Object controller = page.getCompmanager().getSmartcontroller();
				if (controller instanceof BREditmodeController)
					((BREditmodeController) controller).qryBusiByPkid(lines.getItemvalue(row, bill[4]));
				else
					((SmartBaseController) controller).execQuery(bill[4] + " = " + key, lines);
				DocumentPlatformTest.idle();
				assertEquals(bill[0], "B71", lines.getItemvalue(0, "posno"));
			}
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/**
	 * 仓库管理.报溢单 and 报损单 entered by hand: 新增, the head's store and the line's goods picked through their
	 * look-ups, the quantity and price typed, 保存 and 审核; 出入库管理 posts the bill's approved movement to the stock.
	 */
	@Test
	public void overageAndLossAreEnteredOnTheirScreens() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (77, 1, 'G77', '垫圈', 1, 1, 1, 1)");
		Pagedefine ledger = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = ledger.getComp("仓库管理.出入库管理总单_table");
		// bill, key, line key, movement kind, the stock's change: the overage first, the loss is taken from it
		String[][] bills = { { "报溢单", "ofid", "ofdtlid", "9", "3" }, { "报损单", "lsid", "lsdtlid", "10", "-3" } };
		for (String[] bill : bills) {
			Pagedefine page = StockPagesTest.open("仓库管理." + bill[0]);
			ISppaneComponent head = page.getComp("仓库管理." + bill[0] + "总单_table");
			ISppaneComponent lines = page.getComp("仓库管理." + bill[0] + "细单_table");
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
			BomBillsOnDisplayTest.pick(head, "storename", "");
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "5", head.getItemvalue(head.getRow(), "storeid"));
			assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:插入记录"));
			DocumentPlatformTest.idle();
			BomBillsOnDisplayTest.pick(lines, "goodscode", "G77");
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, "垫圈", lines.getItemvalue(0, "goodsname"));
			DocumentPlatformTest.type(lines, 0, "goodsqty", "3");
			DocumentPlatformTest.type(lines, 0, "useprice", "2");
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			String id = head.getItemvalue(head.getRow(), bill[1]);
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
			String dtlid = ModulePagesTest.select("t_st_" + bill[1].substring(0, 2) + "_dtl", bill[1], id).getItemValue(0, bill[2]);
			double before = ModulePagesTest.select("t_st_qty_lst", "goodsid", "77").sum("goodsqty").doubleValue();
			ledger.getCompmanager().getSmartcontroller()
					.execQuery("comefrom = " + bill[3] + " and sourceid = " + dtlid, docs);
			docs.setRow(0);
			assertEquals(0, ledger.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));
			double after = ModulePagesTest.select("t_st_qty_lst", "goodsid", "77").sum("goodsqty").doubleValue();
			assertEquals(bill[0] + StockPagesOnDisplayTest.shown, Double.parseDouble(bill[4]), after - before, 0);
		}
	}

	/**
	 * 出入库管理: the lines of an unposted stock-out read with their document show their place, and a line picks
	 * another among the places of the document's store (IomanagerController's filter), saved.
	 */
	@Test
	public void inOutLinesShowAndPickTheirPlace() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (44, 1, 'G44', '铆钉', 1, 1, 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (41, 1, 'B41', 5, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (49, 1, 'B49', 5, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (48, 1, 'A48', 6, 1)",
				"insert into t_st_io_doc (inoutid, accountsetid, storeid, goodsid, goodsunitid, inoutflag, usestatus, oriqty, outqty, credate) values (43, 1, 5, 44, 1, 2, 0, 2, 2, date '2026-12-05')",
				"insert into t_st_io_dtl (inoutdtlid, inoutid, accountsetid, posid, dtlgoodsqty) values (43, 43, 1, 49, 2)");
		Pagedefine page = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = page.getComp("仓库管理.出入库管理总单_table");
		page.getCompmanager().getSmartcontroller().execQuery("inoutid = 43", docs);
		docs.setRow(0);
		DocumentPlatformTest.idle();
		ISppaneComponent lines = page.getComp("仓库管理.出入库管理细单_table");
		assertEquals("B49", lines.getItemvalue(0, "posno"));
		BomBillsOnDisplayTest.pick(lines, "posno", "");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "B41", lines.getItemvalue(0, "posno"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("41", ModulePagesTest.select("t_st_io_dtl", "inoutdtlid", "43").getItemValue(0, "posid"));
	}

	/** 库存初始化's 查询: a stored opening is shown with its store, goods, lot and place (t_st_io_init_v). */
	@Test
	public void theOpeningQueriedShowsItsStoreGoodsLotAndPlace() throws Exception {
		ModulePagesTest.sql("insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (61, 1, 7, 'L61')",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (62, 1, 'C62', 5, 1)",
				"insert into t_st_io_init (initid, accountsetid, storeid, goodsid, goodsunitid, lotid, posid, goodsqty, usestatus, isskflag) values (63, 1, 5, 7, 1, 61, 62, 4, 0, 0)",
				"update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
		try {
			Pagedefine page = StockPagesTest.open("基础数据.库存初始化");
			assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:查询"), ""));
			DocumentPlatformTest.idle();
			ISppaneComponent lines = page.getComp("基础数据.库存初始化_table");
			int row = lines.getDbmodel().searchColumnvalue("initid", "63");
			String[] shown = { "主仓", "G1", "螺钉", "L61", "C62" };
			String[] cols = { "storename", "goodscode", "goodsname", "lotno", "posno" };
			for (int i = 0; i < cols.length; i++)
				assertEquals(cols[i] + StockPagesOnDisplayTest.shown, shown[i], lines.getItemvalue(row, cols[i]));
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/**
	 * 盘点表明细, as 盘点表's 盘点 opens it: a count line picks its place among the places of the plan's store, saved,
	 * and the sheet read again shows it.
	 */
	@Test
	public void countLinesPickTheirPlaceInTheirStore() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (54, 1, 'G54', '销钉', 1, 1, 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (52, 1, 'B50', 5, 1)",
				"insert into t_busi_pos (posid, accountsetid, posno, storeid, usestatus) values (53, 1, 'A53', 6, 1)",
				"insert into t_st_inventory (inventoryid, accountsetid, billno, busidate, accyear, accmonth, storeid, usestatus, oflsflag) values (51, 1, 'PD51', date '2026-12-05', 2026, 12, 5, 1, 0)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, accountsetid, goodsid, goodsunitid, skqty, stqty) values (51, 51, 1, 54, 1, 3, 3)");
		Pagedefine page = countSheet("51");
		InventorybookController book = (InventorybookController) page.getCompmanager().getSmartcontroller();
		ISppaneComponent lines = page.getComp("仓库管理.盘点表明细_table");
		BomBillsOnDisplayTest.pick(lines, "posno", "");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "B50", lines.getItemvalue(0, "posno"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("52", ModulePagesTest.select("t_st_inventory_dtl", "inventorydtlid", "51").getItemValue(0, "posid"));
		book.autoretrieve(" inventoryid =51");
		DocumentPlatformTest.idle();
		assertEquals("B50", lines.getItemvalue(0, "posno"));
	}

	/**
	 * 盘点表明细: a line added to a plan picks its goods (GoodsHov), then its unit among the goods' units and its batch
	 * among the goods' batches (InventorybookController's filters), saved, and the sheet read again shows them.
	 */
	@Test
	public void countLinesAddedPickTheirGoodsUnitAndBatch() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (58, 3, 1, '盒', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (57, 1, 'G57', '卡簧', 58, 3, 1, 1)",
				"insert into t_busi_batch (batchid, accountsetid, goodsid, batchno) values (55, 1, 7, 'A55')",
				"insert into t_busi_batch (batchid, accountsetid, goodsid, batchno) values (56, 1, 57, 'P56')",
				"insert into t_st_inventory (inventoryid, accountsetid, billno, busidate, accyear, accmonth, storeid, usestatus, oflsflag) values (59, 1, 'PD59', date '2026-12-05', 2026, 12, 5, 1, 0)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, accountsetid, goodsid, goodsunitid, skqty, stqty) values (59, 59, 1, 7, 1, 3, 3)");
		Pagedefine page = countSheet("59");
		InventorybookController book = (InventorybookController) page.getCompmanager().getSmartcontroller();
		ISppaneComponent lines = page.getComp("仓库管理.盘点表明细_table");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
		DocumentPlatformTest.idle();
		for (String col : new String[] { "goodscode", "goodsuseunit", "batchno" })
			BomBillsOnDisplayTest.pick(lines, col, col.equals("goodscode") ? "G57" : "");
		DocumentPlatformTest.type(lines, 1, "stqty", "2");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = ModulePagesTest.select("t_st_inventory_dtl", "goodsid", "57");
		assertEquals("58 56", saved.getItemValue(0, "goodsunitid") + " " + saved.getItemValue(0, "batchid"));
		book.autoretrieve(" inventoryid =59");
		DocumentPlatformTest.idle();
		int row = lines.getDbmodel().searchColumnvalue("goodsid", "57");
		assertEquals("G57 卡簧 盒 P56", lines.getItemvalue(row, "goodscode") + " " + lines.getItemvalue(row, "goodsname") + " "
				+ lines.getItemvalue(row, "goodsuseunit") + " " + lines.getItemvalue(row, "batchno"));
	}

	/**
	 * The purchase, sales, stock and production bills: a line's (or a card's) goods picked through GoodsHov bring their
	 * unit, the use unit 箱 (12 个) is picked among the goods' units, and the base quantity is 3 箱 in 个, and then 4 箱
	 * typed in 个 (采购费用 converted only a unit picked); 采购进货 and 产品入库单 save it.
	 */
	@Test
	public void linesTakeTheGoodsUnitAndPickTheirUseUnit() throws Exception {
		// 箱 first, the unit the look-up's first row offers
		ModulePagesTest.sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (30, 13, 1, '箱', 12, 0)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (31, 13, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (37, 1, 'G37', '垫块', 31, 13, 1, 1)");
		String trade = "storeid,5,storename,主仓,fmid,1,exchange,1,settlemode,1,invoicetype,1";
		// page, its head's values, line table to check the saved line in (none: not saved), the part picked in, its goods
		// code and the prefix of its unit and quantity columns (none: the lines, goodscode, goods)
		String[][] bills = { { "采购管理.采购进货", "supplyid,9,supplyname,供应商一,billtypes,1," + trade, "t_su_purchase_dtl" },
				{ "采购管理.采购订单", "supplyid,9," + trade, null }, { "采购管理.采购计划", trade, null }, { "采购管理.采购发票", "supplyid,9,billtypes,1," + trade, null },
				{ "采购管理.采购费用", "supplyid,9," + trade, null },
				{ "销售管理.销售订单", "customid,21," + trade, null }, { "销售管理.销售发货", "customid,21,billtypes,1," + trade, null },
				{ "销售管理.销售发票", "customid,21,billtypes,1," + trade, null }, { "销售管理.销售计划", trade, null },
				{ "销售管理.销售报价单", "customid,21," + trade, null }, { "销售管理.委托销售", "customid,21,billtypes,3," + trade, null },
				{ "仓库管理.调拨单", "billtypes,1,fromstoreid,5,fromstorename,主仓", null },
				{ "生产管理.产品入库单", "billtypes,1,storeid,5,storename,主仓", "t_pd_accept_dtl" },
				{ "生产管理.生产任务单", "goodsqty,1", null, "总单_card,productcode,goods" }, { "生产管理.生产任务单", "goodsqty,1", null, "细单_table,materialcode,mat" },
				{ "生产管理.生产领料单", "billtypes,1", null, "总单_card,goodscode,goods" }, { "生产管理.生产领料单", "billtypes,1", null, "细单_table,materialcode,mat" },
				{ "仓库管理.组装拆卸", "billtypes,1,storeid,5,storename,主仓", null, "总单_card,goodscode,goods" },
				{ "仓库管理.组装拆卸", "billtypes,1,storeid,5,storename,主仓", null, "细单_table,goodscode,mat" },
				{ "采购管理.暂估入库初始化", null, null }, { "销售管理.未核销出库单", null, null },
				{ "应收应付.应付初始化", null, null }, { "应收应付.应收初始化", null, null } };
		for (String[] bill : bills) {
			boolean stock = bill[0].startsWith("仓库") || bill[0].startsWith("生产");
			Pagedefine page;
			if (bill[1] == null) { // openings listed above their lines, before the business system is started: a new one, a line inserted
				ModulePagesTest.sql("update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
				page = StockPagesTest.open(bill[0]);
				assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
				assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:插入记录"));
			} else
				page = SuSaPickOnDisplayTest.open(bill[0], bill[0] + (stock ? "总单_card" : "_head"), bill[1].split(","));
			String[] part = (bill.length > 3 ? bill[3] : (stock || bill[1] == null ? "细单_table" : "_table") + ",goodscode,goods").split(",");
			ISppaneComponent lines = page.getComp(bill[0] + part[0]);
			String p = part[2];
			boolean card = part[0].endsWith("_card");
			int row = Math.max(lines.getRow(), 0);
			DocumentPlatformTest.idle();
			for (String[] look : new String[][] { { part[1], "G37" }, null, { p + "useunit", "" } }) {
				if (look == null) { // the goods' unit brought, then 3 typed in it
					assertEquals(bill[0] + part[0] + StockPagesOnDisplayTest.shown, "31 个 31 个", lines.getItemvalue(row, p + "unitid") + " "
							+ lines.getItemvalue(row, p + "unit") + " " + lines.getItemvalue(row, p + "useunitid") + " " + lines.getItemvalue(row, p + "useunit"));
					if (card)
						DocumentPlatformTest.type(lines, p + "useqty", "3");
					else
						DocumentPlatformTest.type(lines, row, p + "useqty", "3");
				} else if (card)
					StockPagesOnDisplayTest.look(lines, look[0], look[1]);
				else
					BomBillsOnDisplayTest.pick(lines, look[0], look[1]);
				DocumentPlatformTest.idle();
			}
			assertEquals(bill[0] + part[0] + StockPagesOnDisplayTest.shown, "30 箱 36", lines.getItemvalue(row, p + "useunitid") + " "
					+ lines.getItemvalue(row, p + "useunit") + " " + (int) SuSaPickOnDisplayTest.number(lines.getItemvalue(row, p + "qty")));
			// a quantity typed once the unit is picked is converted too
			if (card)
				DocumentPlatformTest.type(lines, p + "useqty", "4");
			else
				DocumentPlatformTest.type(lines, row, p + "useqty", "4");
			assertEquals(bill[0] + part[0], 48, (int) SuSaPickOnDisplayTest.number(lines.getItemvalue(row, p + "qty")));
			if (bill[2] != null) {
				for (String[] v : new String[][] { { "storeid", "5" }, { "storename", "主仓" }, { "useprice", "2" } })
					if (lines.getDbmodel().getColumninfo(v[0]) != null)
						lines.setItemvalue(row, v[0], v[1]);
				assertEquals(bill[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
				DBTableModel saved = ModulePagesTest.select(bill[2], "goodsid", "37");
				assertEquals(bill[0], "31 30 48", saved.getItemValue(0, "goodsunitid") + " " + saved.getItemValue(0, "goodsuseunitid") + " "
						+ (int) SuSaPickOnDisplayTest.number(saved.getItemValue(0, "goodsqty")));
			}
		}
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
	}

	/** 采购订单 and 销售订单: a line's goods picked through GoodsHov and a quantity typed offer the agreed price. */
	@Test
	public void ordersOfferTheAgreedPrice() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (39, 1, 'G39', '挡圈', 1, 1, 1, 1)",
				"insert into t_su_price (priceid, accountsetid, supplyid, goodsid, goodsuseunitid, useprice, begindate, endate, beginqty, endqty, usestatus)"
						+ " values (39, 1, 9, 39, 1, 1.8, date '2026-01-01', date '2027-12-31', 0, 100, 1)",
				"insert into t_sa_price (priceid, accountsetid, customid, goodsid, goodsuseunitid, useprice, begindate, endate, beginqty, endqty, usestatus)"
						+ " values (39, 1, 21, 39, 1, 6.6, date '2026-01-01', date '2027-12-31', 0, 100, 1)");
		String[][] orders = { { "采购管理.采购订单", "supplyid,9,busidate,2026-12-05", "1.8" }, { "销售管理.销售订单", "customid,21,busidate,2026-12-05", "6.6" } };
		for (String[] order : orders) {
			Pagedefine page = SuSaPickOnDisplayTest.open(order[0], order[0] + "_head", order[1].split(","));
			ISppaneComponent lines = page.getComp(order[0] + "_table");
			int row = Math.max(lines.getRow(), 0);
			DocumentPlatformTest.idle();
			BomBillsOnDisplayTest.pick(lines, "goodscode", "G39");
			DocumentPlatformTest.idle();
			DocumentPlatformTest.type(lines, row, "goodsuseqty", "2");
			assertEquals(order[0], Double.parseDouble(order[2]), SuSaPickOnDisplayTest.number(lines.getItemvalue(row, "useprice")), 0.0001);
		}
	}

	/** 库存初始化: an opening's goods picked through GoodsHov bring their unit, saved with it and shown. */
	@Test
	public void anOpeningTakesItsGoodsUnit() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (38, 1, 'G38', '垫板', 1, 1, 1, 1)",
				"update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
		try {
			Pagedefine page = StockPagesTest.open("基础数据.库存初始化");
			BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录");
			ISppaneComponent lines = page.getComp("基础数据.库存初始化_table");
			int row = Math.max(lines.getRow(), 0);
			DocumentPlatformTest.idle();
			BomBillsOnDisplayTest.pick(lines, "goodscode", "G38");
			for (String[] v : new String[][] { { "storeid", "5" }, { "storename", "主仓" }, { "goodsqty", "2" }, { "price", "3" } })
				lines.setItemvalue(row, v[0], v[1]);
			lines.dataChanged();
			assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			assertEquals("个", lines.getItemvalue(lines.getDbmodel().searchColumnvalue("goodsid", "38"), "goodsunit"));
			assertEquals("1", ModulePagesTest.select("t_st_io_init", "goodsid", "38").getItemValue(0, "goodsunitid"));
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/** 盘点表明细: the lines of a lot-managed goods, one a lot, each show their lot number. */
	@Test
	public void countLinesShowTheirLot() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, islot) values (201, 1, 'L201', '电线', 1, 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (202, 1, 201, 'LOT202')",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (203, 1, 201, 'LOT203')",
				"insert into t_st_inventory (inventoryid, accountsetid, billno, busidate, accyear, accmonth, storeid, usestatus, oflsflag) values (204, 1, 'PD204', date '2026-12-05', 2026, 12, 5, 1, 0)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, accountsetid, goodsid, goodsunitid, lotid, skqty, stqty) values (205, 204, 1, 201, 1, 202, 10, 10)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, accountsetid, goodsid, goodsunitid, lotid, skqty, stqty) values (206, 204, 1, 201, 1, 203, 5, 5)");
		ISppaneComponent lines = countSheet("204").getComp("仓库管理.盘点表明细_table");
		for (String[] line : new String[][] { { "202", "LOT202" }, { "203", "LOT203" } })
			assertEquals(line[1], lines.getItemvalue(lines.getDbmodel().searchColumnvalue("lotid", line[0]), "lotno"));
	}

	/** 盘点表明细: a count typed after 箱 (12 个) is picked as the line's unit is kept as 个, its overage with it. */
	@Test
	public void countLinesKeepACountInAnotherUnitInTheBaseUnit() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (66, 23, 1, '箱', 12, 0)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (67, 23, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (65, 1, 'G65', '轴套', 67, 23, 1, 1)",
				"insert into t_st_inventory (inventoryid, accountsetid, billno, busidate, accyear, accmonth, storeid, usestatus, oflsflag) values (68, 1, 'PD68', date '2026-12-05', 2026, 12, 5, 1, 0)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, accountsetid, goodsid, goodsunitid, skqty, stqty) values (68, 68, 1, 65, 67, 0, 0)");
		Pagedefine page = countSheet("68");
		ISppaneComponent lines = page.getComp("仓库管理.盘点表明细_table");
		BomBillsOnDisplayTest.pick(lines, "goodsuseunit", "");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "箱", lines.getItemvalue(0, "goodsuseunit"));
		DocumentPlatformTest.type(lines, 0, "stqty", "3");
		assertEquals("36 36 个", (int) SuSaPickOnDisplayTest.number(lines.getItemvalue(0, "stqty")) + " "
				+ (int) SuSaPickOnDisplayTest.number(lines.getItemvalue(0, "ofqty")) + " " + lines.getItemvalue(0, "goodsuseunit"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = ModulePagesTest.select("t_st_inventory_dtl", "inventorydtlid", "68");
		assertEquals("67 36", saved.getItemValue(0, "goodsunitid") + " " + (int) SuSaPickOnDisplayTest.number(saved.getItemValue(0, "ofqty")));
	}

	/** 盘点表明细 of the count plan id in store 5, as 盘点表's 盘点 opens it. */
	static Pagedefine countSheet(String id) throws Exception {
		Pagedefine page = StockPagesTest.open("仓库管理.盘点表明细");
		InventorybookController book = (InventorybookController) page.getCompmanager().getSmartcontroller();
		book.setBusidate("2026-12-05");
		book.seeInventorybook(null, id, "1", "5", "主仓");
		book.autoretrieve(" inventoryid =" + id);
		DocumentPlatformTest.idle();
		return page;
	}

	/** In the look-up's first row, 蓝 is chosen from the one class offered (kept in offered), then 确定; 取消 if more are offered. */
	static void choose(final Dialog dlg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CEditableTable list = StockPagesOnDisplayTest.find(dlg, CEditableTable.class, null);
				offered = list.getColumnCount() == 1 ? list.getColumnName(0) : "" + list.getColumnCount();
				list.getDbmodel().setItemValue(0, "auxclassid81", "B");
				list.setRowSelectionInterval(0, 0);
				StockPagesOnDisplayTest.find(dlg, AbstractButton.class, list.getColumnCount() == 1 ? "确定" : "取消").doClick();
			}
		});
	}
}
