package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bills built from a product's BOM or picked from their source documents, in a database of their own: the product is
 * picked on the head's card through its look-up and the quantity typed, as a user enters them.
 */
public class BomBillsOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		StockPagesTest.login(folder.getRoot());
		StockPagesOnDisplayTest.startAnswerer();
	}

	/**
	 * 仓库管理.组装拆卸: the product picked on the head brings its BOM's material (StAssemblyController), the quantity
	 * typed scales it, and the bill saves and is approved; reopened (上一张), its line shows the material and its store.
	 */
	@Test
	public void anAssemblyTakesItsProductsMaterials() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (31, 1, 'A31', '台架', 1, 1, 1, 1)",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (33, 1, 31, 1, 1, 1)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialqty, materialunitid, materialuseqty, materialuseunitid, storeid)"
						+ " values (33, 1, 7, 2, 1, 2, 1, 5)");
		StockPagesTest.bill("入库", "10", "2");
		Pagedefine page = StockPagesTest.open("仓库管理.组装拆卸");
		ISppaneComponent head = page.getComp("仓库管理.组装拆卸总单_card");
		ISppaneComponent body = page.getComp("仓库管理.组装拆卸细单_table");
		StockPagesOnDisplayTest.look(head, "storename", "");
		StockPagesOnDisplayTest.look(head, "goodscode", "A31");
		DocumentPlatformTest.type(head, "goodsuseqty", "3");
		DocumentPlatformTest.type(head, "useprice", "5");
		assertEquals("31", head.getItemvalue(0, "goodsid"));
		assertEquals(3, Double.parseDouble(head.getItemvalue(0, "goodsqty")), 0);
		assertEquals("7", body.getItemvalue(0, "goodsid"));
		assertEquals(6, Double.parseDouble(body.getItemvalue(0, "matqty")), 0);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		String assemblyid = head.getItemvalue(0, "assemblyid");
		assertEquals(6, Double.parseDouble(ModulePagesTest.select("t_st_assembly_dtl", "assemblyid", assemblyid).getItemValue(0, "matqty")), 0);
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", ModulePagesTest.select("t_st_assembly", "assemblyid", assemblyid).getItemValue(0, "usestatus"));
		page = StockPagesTest.open("仓库管理.组装拆卸");
		body = page.getComp("仓库管理.组装拆卸细单_table");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("上一张"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "G1", body.getItemvalue(0, "goodscode"));
		assertEquals("螺钉", body.getItemvalue(0, "goodsname"));
		assertEquals("主仓", body.getItemvalue(0, "matstorename"));
	}

	/** 仓库管理.组装拆卸 of a lot-managed product: the head's lot is picked through its look-up and saved with the bill. */
	@Test
	public void anAssemblyTakesItsProductsLot() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, islot) values (61, 1, 'L61', '机箱', 1, 1, 1, 1, 1)",
				"insert into t_busi_lot (lotid, accountsetid, goodsid, lotno) values (62, 1, 61, 'LOT62')",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (63, 1, 61, 1, 1, 1)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialqty, materialunitid, materialuseqty, materialuseunitid, storeid)"
						+ " values (63, 1, 7, 1, 1, 1, 1, 5)");
		StockPagesTest.bill("入库", "10", "2");
		Pagedefine page = StockPagesTest.open("仓库管理.组装拆卸");
		ISppaneComponent head = page.getComp("仓库管理.组装拆卸总单_card");
		StockPagesOnDisplayTest.look(head, "storename", "");
		StockPagesOnDisplayTest.look(head, "goodscode", "L61");
		DocumentPlatformTest.type(head, "goodsuseqty", "1");
		DocumentPlatformTest.type(head, "useprice", "5");
		StockPagesOnDisplayTest.look(head, "doclotno", "LOT62");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = ModulePagesTest.select("t_st_assembly_v", "assemblyid", head.getItemvalue(0, "assemblyid"));
		assertEquals("62", saved.getItemValue(0, "doclotid"));
		assertEquals("LOT62", saved.getItemValue(0, "doclotno"));
	}

	/**
	 * 生产管理.生产任务单: the product picked on the head brings its BOM's material (PdTaskController), the quantity
	 * typed scales the line, and the task saves and is approved.
	 */
	@Test
	public void aTaskTakesItsProductsMaterials() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (41, 1, 'T41', '机柜', 1, 1, 1, 1)",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (43, 1, 41, 1, 1, 1)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialqty, materialunitid, materialuseqty, materialuseunitid, storeid)"
						+ " values (43, 1, 7, 2, 1, 2, 1, 5)");
		Pagedefine page = StockPagesTest.open("生产管理.生产任务单");
		ISppaneComponent head = page.getComp("生产管理.生产任务单总单_card");
		ISppaneComponent body = page.getComp("生产管理.生产任务单细单_table");
		StockPagesOnDisplayTest.look(head, "productcode", "T41");
		DocumentPlatformTest.type(head, "goodsuseqty", "3");
		assertEquals("7", body.getItemvalue(0, "materialid"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 6, Double.parseDouble(body.getItemvalue(0, "matqty")), 0);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		String taskid = head.getItemvalue(0, "taskid");
		assertEquals(6, Double.parseDouble(ModulePagesTest.select("t_pd_task_dtl", "taskid", taskid).getItemValue(0, "realqty")), 0);
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("审核"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", ModulePagesTest.select("t_pd_task", "taskid", taskid).getItemValue(0, "usestatus"));
	}

	/**
	 * 生产管理.生产任务单: a line's loss (损耗) is a percent, so the real quantity of a quantity typed on the line is that
	 * quantity and its loss's share of it.
	 */
	@Test
	public void aTaskLinesLossAddsItsPercentToTheQuantityTyped() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (341, 1, 'T341', '机箱架', 1, 1, 1, 1)",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (343, 1, 341, 1, 1, 1)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialqty, materialunitid, materialuseqty, materialuseunitid, storeid)"
						+ " values (343, 1, 7, 2, 1, 2, 1, 5)");
		Pagedefine page = StockPagesTest.open("生产管理.生产任务单");
		ISppaneComponent head = page.getComp("生产管理.生产任务单总单_card");
		ISppaneComponent body = page.getComp("生产管理.生产任务单细单_table");
		StockPagesOnDisplayTest.look(head, "productcode", "T341");
		DocumentPlatformTest.type(head, "goodsuseqty", "3");
		DocumentPlatformTest.type(body, 0, "lossrate", "5");
		DocumentPlatformTest.type(body, 0, "matqty", "10");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 10.5, Double.parseDouble(body.getItemvalue(0, "realqty")), 0);
	}

	/**
	 * 生产管理.生产任务单 by 由销售订单生成: the order line ticked takes what is left to produce, so the task's product
	 * quantity is the order's less what tasks already hold (in base units, a line in 箱 taken at its rate), its material
	 * scales with it, and the save moves the order, once.
	 */
	@Test
	public void aTaskFromASalesOrderTakesWhatIsLeft() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (141, 1, 'S141', '机架', 1, 1, 1, 1)",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (143, 1, 141, 1, 1, 1)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialqty, materialunitid, materialuseqty, materialuseunitid, storeid)"
						+ " values (143, 1, 7, 3, 1, 3, 1, 5)",
				"insert into t_sa_con (conid, accountsetid, billno, busidate, customid, usestatus) values (131, 1, 'DD131', date '2026-12-03', 121, 1)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, prodqty)"
						+ " values (132, 131, 1, 141, 8, 8, 1, 1, 2)");
		Pagedefine page = StockPagesTest.open("生产管理.生产任务单");
		ISppaneComponent head = page.getComp("生产管理.生产任务单总单_card");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("由销售订单生成"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "6", head.getItemvalue(0, "goodsqty"));
		assertEquals(18, Double.parseDouble(page.getComp("生产管理.生产任务单细单_table").getItemvalue(0, "realqty")), 0);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("8", ModulePagesTest.select("t_sa_con_dtl", "condtlid", "132").getItemValue(0, "prodqty"));
		// saved again with its finish date typed, the task does not move the order again
		DocumentPlatformTest.type(head, "planfindate", "2026-12-20");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("8", ModulePagesTest.select("t_sa_con_dtl", "condtlid", "132").getItemValue(0, "prodqty"));
		// a line of 2 箱 of 10 makes a task of 20 个, and the order records 20 个 (2 箱) produced
		ModulePagesTest.sql("insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (145, 1, 1, '箱', 10, 0)",
				"insert into t_sa_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid) values (134, 131, 1, 141, 20, 2, 1, 145)");
		page = StockPagesTest.open("生产管理.生产任务单");
		head = page.getComp("生产管理.生产任务单总单_card");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("由销售订单生成"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 20, Double.parseDouble(head.getItemvalue(0, "goodsqty")), 0);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel line = ModulePagesTest.select("t_sa_con_dtl", "condtlid", "134");
		assertEquals(20, Double.parseDouble(line.getItemValue(0, "prodqty")), 0);
		assertEquals(2, Double.parseDouble(line.getItemValue(0, "produseqty")), 0);
	}

	/**
	 * 生产管理.生产领料单 of type 2 by 选择领料单 and 产品入库单 of type 2 by 选择产品入库单: the line ticked takes what is
	 * left of the approved pick or receipt, and the save moves the source's returned quantity.
	 */
	@Test
	public void aReturnTakesWhatIsLeftOfItsSource() throws Exception {
		ModulePagesTest.sql("insert into t_pd_pick (pickid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, goodsid) values (152, 1, 'LL152', 1, date '2026-12-02', 2026, 12, 1, 7)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, accountsetid, materialid, matqty, matuseqty, matunitid, matuseunitid, storeid) values (153, 152, 1, 7, 10, 10, 1, 1, 5)",
				"insert into t_pd_accept (acceptid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, storeid) values (154, 1, 'RK154', 1, date '2026-12-02', 2026, 12, 1, 5)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid) values (155, 154, 1, 7, 5, 5, 1, 1)");
		String[][] returns = { { "生产领料单", "选择领料单", "matuseqty", "t_pd_pick_dtl", "153", "10" }, { "产品入库单", "选择产品入库单", "goodsuseqty", "t_pd_accept_dtl", "155", "5" } };
		for (String[] r : returns) {
			Pagedefine page = StockPagesTest.open("生产管理." + r[0]);
			ISppaneComponent head = page.getComp("生产管理." + r[0] + "总单_card");
			DocumentPlatformTest.type(head, "billtypes", "2");
			if (r[0].equals("产品入库单"))
				StockPagesOnDisplayTest.look(head, "storename", "");
			assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send(r[1]), ""));
			ISppaneComponent body = page.getComp("生产管理." + r[0] + "细单_table");
			assertEquals(r[0] + StockPagesOnDisplayTest.shown, r[5], body.getItemvalue(0, r[2]));
			assertEquals(r[0] + StockPagesOnDisplayTest.shown, 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			String key = r[3].equals("t_pd_pick_dtl") ? "pickdtlid" : "acceptdtlid";
			assertEquals(r[0], Double.parseDouble(r[5]), Double.parseDouble(ModulePagesTest.select(r[3], key, r[4]).getItemValue(0, "backqty")), 0);
		}
	}

	/**
	 * 生产管理.生产领料单 of type 2: a saved return, shown as stored (negative), its line's 成本单价 changed and saved
	 * again, keeps the line negative and the source's returned quantity; a 数量 past what is left is refused.
	 */
	@Test
	public void aSavedReturnChangedAndSavedAgainStaysNegative() throws Exception {
		ModulePagesTest.sql("insert into t_pd_pick (pickid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, goodsid) values (162, 1, 'LL162', 1, date '2026-12-02', 2026, 12, 1, 7)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, accountsetid, materialid, matqty, matuseqty, matunitid, matuseunitid, storeid) values (163, 162, 1, 7, 10, 10, 1, 1, 5)");
		Pagedefine page = StockPagesTest.open("生产管理.生产领料单");
		ISppaneComponent head = page.getComp("生产管理.生产领料单总单_card");
		ISppaneComponent body = page.getComp("生产管理.生产领料单细单_table");
		DocumentPlatformTest.type(head, "billtypes", "2");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("选择领料单"), ""));
		String[][] steps = { { "matuseqty", "4", "0" }, { "costprice", "2", "0" }, { "matuseqty", "11", "-1" } };
		for (String[] step : steps) {
			StockPagesOnDisplayTest.shown.setLength(0);
			DocumentPlatformTest.type(body, 0, step[0], step[1]);
			assertEquals(StockPagesOnDisplayTest.shown.toString(), Integer.parseInt(step[2]), page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DBTableModel line = ModulePagesTest.select("t_pd_pick_dtl", "pickid", head.getItemvalue(0, "pickid"));
			assertEquals(-4, Double.parseDouble(line.getItemValue(0, "matqty")), 0);
			assertEquals(-4, Double.parseDouble(line.getItemValue(0, "matuseqty")), 0);
			assertEquals(4, Double.parseDouble(ModulePagesTest.select("t_pd_pick_dtl", "pickdtlid", "163").getItemValue(0, "backqty")), 0);
		}
		assertTrue(StockPagesOnDisplayTest.shown.toString(), StockPagesOnDisplayTest.shown.toString().contains("本次退货数量超出"));
	}

	/**
	 * 仓库管理.调拨单: goods picked with the line's look-up take their use unit (SttraceController), so the quantity
	 * typed is saved with its base quantity.
	 */
	@Test
	public void aTransferLineFromTheLookUpIsSavedWithItsQuantity() throws Exception {
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (6, 1, '02', '分仓', 1, 1)");
		StockPagesTest.bill("入库", "10", "2");
		Pagedefine page = StockPagesTest.open("仓库管理.调拨单");
		ISppaneComponent head = page.getComp("仓库管理.调拨单总单_card");
		for (String[] v : new String[][] { { "fromstoreid", "5" }, { "fromstorename", "主仓" }, { "tostoreid", "6" }, { "tostorename", "分仓" } })
			head.setItemvalue(0, v[0], v[1]);
		head.dataChanged(0);
		ISppaneComponent body = page.getComp("仓库管理.调拨单细单_table");
		CEditableTable lines = ((com.callebex.tpexp.tpclient.component.TablecompBase) body).getTable();
		lines.setRow(0);
		new CEditableTable.Hovhandle(lines).showHov(body.getDbmodel().getColumninfo("goodscode"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", body.getItemvalue(0, "goodsuseunitid"));
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "3");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = ModulePagesTest.select("t_st_trac_dtl", "tracid", head.getItemvalue(0, "tracid"));
		assertEquals(3, Double.parseDouble(saved.getItemValue(0, "goodsqty")), 0);
		// the prices and amounts carry the titles SttraceController's messages and the voucher templates name them by
		for (String[] col : new String[][] { { "fromprice", "调出单价" }, { "toprice", "调入单价" }, { "frommoney", "调出金额" }, { "tomoney", "调入金额" } })
			assertEquals(col[1], body.getDbmodel().getColumninfo(col[0]).getTitle());
	}

	/**
	 * 生产管理.BOM管理: the product, the material and its store are picked through their look-ups, the material's
	 * quantity typed; the bill saves with them and 启用 enables it.
	 */
	@Test
	public void aBomIsEnteredByItsLookups() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (51, 1, 'P51', '支架', 1, 1, 1, 1)");
		Pagedefine page = StockPagesTest.open("生产管理.BOM管理");
		ISppaneComponent head = page.getComp("生产管理.BOM管理总单_table");
		ISppaneComponent body = page.getComp("生产管理.BOM管理细单_table");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
		pick(head, "productcode", "P51");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "51", head.getItemvalue(0, "productid"));
		assertEquals("个", head.getItemvalue(0, "productuseunit"));
		// the materials table has the focus, as after a click on it
		java.lang.reflect.Field focus = com.callebex.tpexp.tpclient.freepage.SpcompManager.class.getDeclaredField("activecomp");
		focus.setAccessible(true);
		focus.set(page.getCompmanager(), body);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
		pick(body, "materialcode", "G1");
		pick(body, "storename", "");
		DocumentPlatformTest.type(body, 0, "materialuseqty", "2");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		String bomid = head.getItemvalue(0, "bomid");
		assertEquals("51", ModulePagesTest.select("t_busi_bom", "bomid", bomid).getItemValue(0, "productid"));
		DBTableModel line = ModulePagesTest.select("t_busi_bom_dtl", "bomid", bomid);
		assertEquals("7", line.getItemValue(0, "materialid"));
		assertEquals("5", line.getItemValue(0, "storeid"));
		assertEquals(2, Double.parseDouble(line.getItemValue(0, "materialqty")), 0);
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("启用"), ""));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", ModulePagesTest.select("t_busi_bom", "bomid", bomid).getItemValue(0, "usestatus"));
	}

	/** 生产管理.BOM管理: a saved BOM's line quantity typed again is stored by 保存, and 删行 deletes the saved line. */
	@Test
	public void aSavedBomsLineIsChangedAndDeleted() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (261, 1, 'B261', '书架', 1, 1, 1, 1)");
		Pagedefine page = StockPagesTest.open("生产管理.BOM管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent head = page.getComp("生产管理.BOM管理总单_table");
		ISppaneComponent body = page.getComp("生产管理.BOM管理细单_table");
		assertEquals(0, BasePagesTest.button(compmgr, "新增"));
		pick(head, "productcode", "B261");
		BasePagesTest.focus(compmgr, body);
		assertEquals(0, BasePagesTest.button(compmgr, "增行"));
		pick(body, "materialcode", "G1");
		DocumentPlatformTest.type(body, 0, "materialuseqty", "2");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, BasePagesTest.button(compmgr, "保存"));
		String bomid = head.getItemvalue(0, "bomid");
		DocumentPlatformTest.type(body, 0, "materialuseqty", "5");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, BasePagesTest.button(compmgr, "保存"));
		assertEquals(5, Double.parseDouble(ModulePagesTest.select("t_busi_bom_dtl", "bomid", bomid).getItemValue(0, "materialuseqty")), 0);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, BasePagesTest.button(compmgr, "删行"));
		assertEquals(0, ModulePagesTest.select("t_busi_bom_dtl", "bomid", bomid).getRowCount());
		assertEquals(0, body.getRowcount());
	}

	/** 生产管理.BOM管理 by 多选材料: the material ticked in bom多选材料 comes with its unit and store, and saves. */
	@Test
	public void aBomTakesTheTickedMaterialsWithTheirUnits() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (241, 1, 'B241', '桌子', 1, 1, 1, 1)");
		Pagedefine page = StockPagesTest.open("生产管理.BOM管理");
		ISppaneComponent head = page.getComp("生产管理.BOM管理总单_table");
		ISppaneComponent body = page.getComp("生产管理.BOM管理细单_table");
		assertEquals(0, BasePagesOnDisplayTest.press(page.getCompmanager(), "命令:新增记录"));
		pick(head, "productcode", "B241");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("多选材料"), ""));
		DBTableModel goods = ModulePagesTest.select("pub_goods_v", "goodsid", body.getItemvalue(0, "materialid"));
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "个", body.getItemvalue(0, "materialuseunit"));
		assertEquals("个", body.getItemvalue(0, "materialunit"));
		assertEquals(goods.getItemValue(0, "storename"), body.getItemvalue(0, "storename"));
		DocumentPlatformTest.type(body, 0, "materialuseqty", "2");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
	}

	/** 生产管理.BOM管理: 反启用 on a stopped BOM starts it again, and its row shows 启用 as stored. */
	@Test
	public void aStoppedBomIsStartedAgain() throws Exception {
		ModulePagesTest.sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (251, 1, 'B251', '椅子', 1, 1, 1, 1)",
				"insert into t_busi_bom (bomid, accountsetid, productid, productqty, productunitid, usestatus) values (253, 1, 251, 1, 1, 2)");
		Pagedefine page = StockPagesTest.open("生产管理.BOM管理");
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(page.getCompmanager());
		BasePagesOnDisplayTest.press(toolbar, "查询");
		ISppaneComponent head = page.getComp("生产管理.BOM管理总单_table");
		head.setRow(head.getDbmodel().searchColumnvalue("bomid", "253"));
		BasePagesOnDisplayTest.press(toolbar, "反启用");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", ModulePagesTest.select("t_busi_bom", "bomid", "253").getItemValue(0, "usestatus"));
		assertEquals("1", head.getItemvalue(head.getRow(), "usestatus"));
	}

	/** Types typed into the current row's cell of col and opens its look-up, as a user picks a code in a table. */
	static void pick(ISppaneComponent table, String col, String typed) {
		DocumentPlatformTest.step(() -> {
			CEditableTable cells = ((TablecompBase) table).getTable();
			cells.setRow(Math.max(table.getRow(), 0));
			DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(col);
			info.setValue(typed);
			new CEditableTable.Hovhandle(cells).showHov(info);
		});
	}
}
