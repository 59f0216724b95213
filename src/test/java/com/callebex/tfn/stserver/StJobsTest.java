/*
 * Drives the stock handlers end to end against the seeded database: receipts, issues, posting and
 * un-posting, transfers, stock taking with its loss and overflow bills, assemblies, the period
 * lock and opening stock. Each test saves bills through saveBill and approves them through handle
 * or send. It checks the outcome both through the server's own stock queries, onHand and
 * available, and by reading tables with value. The tests share one database and keep adding stock
 * to goods 1 in store 1. Most stock checks therefore compare against a figure read at the start
 * and shifted with plus, rather than against fixed amounts.
 */
package com.callebex.tfn.stserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;

import org.junit.Test;

/** The stock jobs, sent as the 仓库管理 controllers send them. */
public class StJobsTest extends BusiJobsBase {
	/**
	 * Asks 即时库存查询 for goods 1. An empty answer counts as zero; otherwise the first row's goodsqty
	 * is taken.
	 */
	static String onHand() throws Exception {
		ServerResponse resp = send("ST:即时库存查询", param("a", "goodsid = 1"), param("colname", ""), param("value", "0"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		return dm.getRowCount() == 0 ? "0" : dm.getItemValue(0, "goodsqty");
	}

	/** Posts (记账) or un-posts the stock document made from a bill's detail, as IomanagerController sends it. */
	static String post(String command, String comefrom, String sourceid) throws Exception {
		// Both lookups use the same where clause, which finds the stock document for the given
		// comefrom code and source detail id. The reply's command text is returned unchecked, so
		// callers assert either +OK or an error.
		String where = " from t_st_io_doc where comefrom = " + comefrom + " and sourceid = " + sourceid;
		return send(command, param("inoutidstr", value("select inoutid" + where, "inoutid"), "inoutflagstr",
				value("select inoutflag" + where, "inoutflag"), "keepdate", "2026-12-17")).getCommand();
	}

	@Test
	public void receiptsAndIssuesMoveTheStockWhenPosted() throws Exception {
		// Stock left by other tests in this class becomes the baseline. With a baseline of 0, the
		// figures below run 10 after posting the receipt, 6 after posting the issue of 4, and 10
		// again after un-posting that issue.
		String before = onHand();
		String inid = receive("RK001", "10");
		// Approval alone leaves on-hand stock unchanged; only posting moves it.
		assertEquals(before, onHand());
		String indtlid = value("select indtlid from t_st_in_dtl where inid = " + inid, "indtlid");
		assertEquals("+OK", post("ST:记账", "5", indtlid));
		assertEquals(plus(before, 10), onHand());
		ServerResponse resp = send("ST.入库汇总查询", param("goodsid", "goodsid = 1", "storeid", "storeid = 1"), param("colname", "", "value", "0"));
		assertEquals("+OK", resp.getCommand());
		// The expected figure is the sum over every row of t_st_in_dtl, not just this receipt's
		// rows.
		assertEquals(value("select sum(goodsqty) q from t_st_in_dtl", "q"),
				((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "sumdtlgoodsqty"));

		DBTableModel head = row(model("仓库管理.其他出库单总单_card"), "billno", "CK001", "busidate", "2026-12-17",
				"storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.其他出库单细单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsqty", "4", "accountsetid", "1");
		String outid = saveBill("ST:其他出库单保存", "仓库管理.其他出库单总单_card", head, "仓库管理.其他出库单细单_table", body);
		assertEquals("+OK", handle("ST:其他出库单修改审核标记", "审核", param("storeid", "1", "outid", outid, "accyear",
				"2026", "accmonth", "12")));
		String outdtlid = value("select outdtlid from t_st_out_dtl where outid = " + outid, "outdtlid");
		// The issue is approved first and then posted, which takes 4 off the 10 received.
		assertEquals("+OK", post("ST:记账", "6", outdtlid));
		assertEquals(plus(before, 6), onHand());
		// 回退记账 reverses the issue's posting, bringing the stock back to the baseline plus 10.
		assertEquals("+OK", post("ST:回退记账", "6", outdtlid));
		assertEquals(plus(before, 10), onHand());

		// The receipt's stock document is still posted, so un-approving the receipt must be
		// refused with an error that mentions 记账.
		String cmd = handle("ST:其他入库单修改审核标记", "弃审", param("inid", inid, "value", "0", "accyear", "2026",
				"accmonth", "12"));
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("记账") > -1);
	}

	@Test
	public void aTransferMovesAvailableStockBetweenStores() throws Exception {
		// Store 2 is added only in this test, so the receiving store starts empty and its
		// available stock can be asserted as exactly 4.
		sql("insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (2, 'S02', '仓库二', 1, 1)");
		receive("RK101", "10");
		// This is store 1's baseline after the receipt of 10. Approving the transfer of 4 must
		// lower it by 4, for example from 10 to 6, and raise store 2 to 4.
		String before = available("1");
		DBTableModel head = row(model("仓库管理.调拨单总单_card"), "billno", "DB001", "busidate", "2026-12-17",
				"fromstoreid", "1", "tostoreid", "2", "usestatus", "0", "accountsetid", "1", "accyear", "2026",
				"accmonth", "12");
		DBTableModel body = row(model("仓库管理.调拨单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsqty", "4",
				"accountsetid", "1");
		String tracid = saveBill("ST:库间调拨单保存", "仓库管理.调拨单总单_card", head, "仓库管理.调拨单细单_table", body);
		assertEquals("+OK", handle("ST:库间调拨单修改审核标记", "审核", param("tracid", tracid, "accyear", "2026", "accmonth",
				"12", "storeid", "1")));
		assertEquals(plus(before, -4), available("1"));
		assertEquals("4", available("2"));
	}

	/**
	 * Adds an integer to a string quantity in decimal arithmetic, so plus("10", -4) answers "6". A
	 * qty that is not a number throws NumberFormatException.
	 */
	static String plus(String qty, int add) {
		return new java.math.BigDecimal(qty).add(new java.math.BigDecimal(add)).toPlainString();
	}

	/**
	 * Asks 可销库存查询 for goods 1 in one store and reads the first row's goodsqty. Unlike onHand, it
	 * does not treat an empty answer as zero.
	 */
	static String available(String storeid) throws Exception {
		ServerResponse resp = send("ST:可销库存查询", param("goodsid", "goodsid = 1", "storeid", "storeid = " + storeid), param("colname", ""),
				param("value", "0"));
		assertEquals("+OK", resp.getCommand());
		return ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty");
	}

	@Test
	public void aStockTakingShortfallBecomesALossBill() throws Exception {
		String inid = receive("RK201", "10");
		// The receipt is posted here, so the stock-taking plan below finds posted stock as its
		// book quantity.
		post("ST:记账", "5", value("select indtlid from t_st_in_dtl where inid = " + inid, "indtlid"));
		// Plan 1 is inserted directly and unapproved for store 1; the next server call then builds
		// its detail lines.
		sql("insert into t_st_inventory (inventoryid, billno, storeid, usestatus, accountsetid, accyear, accmonth, busidate)"
				+ " values (1, 'PD001', 1, 0, 1, 2026, 12, date '2026-12-17')");
		assertEquals("+OK", send("ST:根据盘点方案插入盘点子表", param("accyear", "2026", "accmonth", "12", "inventoryid", "1",
				"storeid", "1")).getCommand());
		// The book quantity skqty filled in by the server must equal on-hand stock.
		assertEquals(onHand(), value("select skqty from t_st_inventory_dtl where inventoryid = 1", "skqty"));
		// the count entered on 仓库管理.盘点表明细: two pieces short, as InventorybookController marks the row
		sql("update t_st_inventory_dtl set stqty = skqty - 2, lsqty = 2, types = '1' where inventoryid = 1");
		assertEquals("+OK", send("ST:盘点表明细修改审核标记", param("accyear", "2026", "accmonth", "12", "value", "2",
				"inventoryid", "1")).getCommand());
		// Approving with value 2 moves the plan to usestatus 2 and turns the shortfall of 2 into
		// loss-bill detail.
		assertEquals("2", value("select usestatus from t_st_inventory where inventoryid = 1", "usestatus"));
		assertEquals("2", value("select sum(d.goodsqty) q from t_st_ls_dtl d join t_st_ls h on h.lsid = d.lsid"
				+ " where h.inventoryid = 1", "q"));
		// Approving the same plan a second time must be refused with an error mentioning 已盘.
		String cmd = send("ST:盘点表明细修改审核标记", param("accyear", "2026", "accmonth", "12", "value", "2", "inventoryid",
				"1")).getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("已盘") > -1);
	}

	/** 删除损溢 is refused once the plan's loss bill is approved, and the plan keeps its open overflow bill. */
	@Test
	public void anApprovedLossBillKeepsTheStockTakingWhole() throws Exception {
		receive("RK202", "10");
		// Plan 2 starts at usestatus 1 with two lines. One is booked at 5 but counted at 4, so 1
		// is lost. The other is booked at 5 but counted at 6, so 1 is over. Approval therefore
		// yields one loss bill and one overflow bill.
		sql("insert into t_st_inventory (inventoryid, billno, storeid, usestatus, accountsetid, accyear, accmonth, busidate)"
				+ " values (2, 'PD002', 1, 1, 1, 2026, 12, date '2026-12-17')",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, goodsid, goodsunitid, skqty, stqty, lsqty, types,"
						+ " accountsetid) values (901, 2, 1, 1, 5, 4, 1, '1', 1)",
				"insert into t_st_inventory_dtl (inventorydtlid, inventoryid, goodsid, goodsunitid, skqty, stqty, ofqty, types,"
						+ " accountsetid) values (902, 2, 1, 1, 5, 6, 1, '2', 1)");
		assertEquals("+OK", send("ST:盘点表明细修改审核标记", param("accyear", "2026", "accmonth", "12", "value", "2",
				"inventoryid", "2")).getCommand());
		// The loss bill made from plan 2 is looked up by its inventoryid and approved on its own.
		assertEquals("+OK", handle("ST:报损单修改审核标记", "审核", param("lsidstr", value("select lsid from t_st_ls where"
				+ " inventoryid = 2", "lsid"), "accyear", "2026", "accmonth", "12")));
		String cmd = send("ST:盘点明细删除报损报溢单和出入库单", param("accyear", "2026", "accmonth", "12", "inventoryid", "2"))
				.getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("报损单已经审核") > -1);
		assertEquals("1", value("select count(*) n from t_st_of_dtl d join t_st_of h on h.ofid = d.ofid where h.inventoryid = 2", "n"));
	}

	/**
	 * Saves an unapproved loss bill for qty of goods 1 in store 1 and answers its lsid.
	 */
	static String lossBill(String billno, String qty) throws Exception {
		DBTableModel head = row(model("仓库管理.报损单总单_table"), "billno", billno, "busidate", "2026-12-17", "storeid",
				"1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.报损单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsqty", qty,
				"lsreason", "2", "accountsetid", "1");
		return saveBill("ST:报损单保存", "仓库管理.报损单总单_table", head, "仓库管理.报损单细单_table", body);
	}

	@Test
	public void lossBillsAreApprovedTogether() throws Exception {
		receive("RK301", "10");
		// The two lsids joined by a comma form the lsidstr that approves both bills in one
		// request. The same string is reused as the SQL in-list below.
		String lsidstr = lossBill("BS001", "1") + "," + lossBill("BS002", "2");
		assertEquals("+OK", handle("ST:报损单修改审核标记", "审核", param("lsidstr", lsidstr, "accyear", "2026", "accmonth",
				"12")));
		assertEquals("2", value("select count(*) n from t_st_ls where usestatus = 1 and billno in ('BS001', 'BS002')", "n"));
		// The checked stock detail of both bills is found by comefrom 10 and checkflag 1 over
		// their loss details. It must total 1 + 2 = 3.
		assertEquals("3", value("select sum(d.dtlgoodsqty) q from t_st_io_dtl d join t_st_io_doc h on h.inoutid = d.inoutid"
				+ " where h.comefrom = 10 and h.checkflag = 1 and h.sourceid in (select lsdtlid from t_st_ls_dtl where lsid in ("
				+ lsidstr + "))", "q"));
	}

	@Test
	public void anAssemblyTakesMaterialsAndMakesTheProduct() throws Exception {
		// Goods 2 is the product, and goods 1, received 10 below, is its material.
		sql("insert into pub_goods (goodsid, goodscode, goodsname, unitid, usestatus, accmode, accountsetid)"
				+ " values (2, 'G02', '成品', 1, 1, 1, 1)");
		receive("RK401", "10");
		String before = available("1");
		// billtypes is 1 on both the head and the command. The head makes 1 of goods 2, and the
		// body uses 3 of goods 1 from store 1.
		DBTableModel head = row(model("仓库管理.组装拆卸总单_card"), "billno", "ZZ001", "billtypes", "1", "busidate",
				"2026-12-17", "goodsid", "2", "goodsunitid", "1", "goodsqty", "1", "goodsuseqty", "1", "storeid", "1",
				"usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.组装拆卸细单_table"), "goodsid", "1", "matunitid", "1", "matqty", "3",
				"matuseqty", "3", "matstoreid", "1", "accountsetid", "1");
		String assemblyid = saveBill("ST:组装拆卸保存处理", "仓库管理.组装拆卸总单_card", head, "仓库管理.组装拆卸细单_table", body);
		assertEquals("+OK", handle("ST:组装拆卸命令处理", "审核", param("assemblyid", assemblyid, "billtypes", "1", "accyear",
				"2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_st_assembly where assemblyid = " + assemblyid, "usestatus"));
		// Approval takes the 3 pieces of material out of store 1's available stock, for example
		// from 10 to 7, and makes the one product.
		assertEquals(plus(before, -3), available("1"));
		// The query filters by goods only, so the product's first row is read without choosing a
		// store.
		ServerResponse resp = send("ST:可销库存查询", param("a", "goodsid = 2"), param("colname", ""), param("value", "0"));
		assertEquals("1", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty"));
	}

	@Test
	public void aClosedBusinessPeriodRefusesChanges() throws Exception {
		String inid = receive("RK501", "1");
		// This closes the business period on every row of t_busi_period_checkout, not only account
		// set 1.
		sql("update t_busi_period_checkout set checkout = 1");
		try {
			String cmd = handle("ST:其他入库单修改审核标记", "弃审", param("inid", inid, "value", "0", "accyear", "2026",
					"accmonth", "12"));
			assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("已经结账") > -1);
			// The refused 弃审 must leave the receipt approved at usestatus 1.
			assertEquals("1", value("select usestatus from t_st_in where inid = " + inid, "usestatus"));
		} finally {
			// The period is reopened in finally because the database and its period row are shared
			// by every later test, which would otherwise meet the closed period.
			sql("update t_busi_period_checkout set checkout = 0");
		}
	}

	/** 库存初始化's 审核 posts the opening stock on the opening line's own date (credate), not on today's. */
	@Test
	public void anApprovedOpeningIsPostedOnItsOwnDate() throws Exception {
		// Goods 3 is used only in this test, so its opening line does not meet stock left by the
		// other tests.
		sql("insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
				+ " values (3, 'G03', '货品三', 1, 1, 1, 1, 1)");
		DBTableModel line = row(model("基础数据.库存初始化_table"), "storeid", "1", "goodsid", "3", "goodsunitid", "1",
				"goodsqty", "5", "price", "1", "credate", "2026-12-03", "usestatus", "0", "accountsetid", "1", "accyear",
				"2026", "accmonth", "12");
		// The opening line is saved alone with its table and view names rather than through
		// saveBill, because it has no head and body.
		assertEquals("+OK", send("ST:库存初始化保存", param("tablename", "t_st_io_init", "viewname", "t_st_io_init_v"),
				data(line.getModifiedData())).getCommand());
		// The new line is found by its credate, which no other test uses.
		String initid = value("select initid from t_st_io_init where credate = date '2026-12-03'", "initid");
		// Approval takes the id list and the flag as two separate parameter commands.
		assertEquals("+OK", send("ST:库存初始化修改审核标记", param("initidstr", initid), param("value", "1")).getCommand());
		assertEquals("2026-12-03", value("select to_char(keepdate, 'yyyy-mm-dd') d from t_st_io_doc"
				+ " where comefrom = 0 and sourceid = " + initid, "d"));
	}
}
