/*
 * Drives the production jobs through the same server requests the 生产管理 screens send, then reads
 * the results back from the tables with SQL. A bill is built from a designer model, saved,
 * approved (审核) and, where stock is involved, posted (记账); the approval creates the stock document
 * that post later finds by its comefrom and sourceid, so posting must follow approval. The static
 * helpers accept, pick, post, issue and calcCost repeat those request shapes for the tests. The
 * cost tests chain them: receipts and issues are saved, approved and posted, then SK:存货成本核算 prices
 * the issues from the month's receipts.
 */
package com.callebex.tfn.pdserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.stserver.BusiJobsBase;

import java.util.Vector;

import org.junit.Test;

/** The production jobs, sent as the 生产管理 controllers send them. */
public class PdJobsTest extends BusiJobsBase {
	/**
	 * Task RW001 orders 5 of product 1. The test expects one detail line after saving, usestatus 1
	 * after approval, a refusal of a second approval, receipts capped by the quantity still open,
	 * the receipt on the cost detail report, and a return recorded on its source line.
	 */
	@Test
	public void aTaskIsApprovedAndItsProductsReceived() throws Exception {
		DBTableModel head = model("生产管理.生产任务单总单_card");
		row(head, "condtlinfo", "", "tickproduseqtyinfo", "", "billno", "RW001", "productid", "1", "goodsqty", "5",
				"goodsuseqty", "5", "goodsuseunitid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026",
				"accmonth", "12", "busidate", "2026-12-17");
		DBTableModel body = row(model("生产管理.生产任务单细单_table"), "materialid", "1", "realqty", "10",
				"accountsetid", "1");
		// saveBill answers the saved head's key, which the later SQL and requests use as the task
		// id.
		String taskid = saveBill("PD:任务单保存处理", "生产管理.生产任务单总单_card", head, "生产管理.生产任务单细单_table", body);
		assertEquals("1", value("select count(*) n from t_pd_task_dtl where taskid = " + taskid, "n"));
		// The action name goes first as a StringCommand, then the parameters, then the head and
		// body models; value 1 is the usestatus the next assertion reads back.
		ServerResponse resp = send("PD:任务单修改状态", new StringCommand("审核"), param("accyear", "2026", "accmonth",
				"12", "value", "1", "taskid", taskid), data(head), data(body));
		assertEquals("+OK", resp.getCommand());
		assertEquals("1", value("select usestatus from t_pd_task where taskid = " + taskid, "usestatus"));
		// Approving an already approved task must answer -Error; the reply is passed as the
		// assertion message so a failure shows the server's text.
		String cmd = send("PD:任务单修改状态", new StringCommand("审核"), param("accyear", "2026", "accmonth", "12",
				"value", "1", "taskid", taskid), data(head), data(body)).getCommand();
		assertTrue(cmd, cmd.startsWith("-Error"));

		// The receipt's line carries sourcetable 51 with the task id as sourceid, which is how it
		// counts against the task's finishqty.
		assertEquals("+OK", accept("RK001", taskid, "3").getCommand());
		assertEquals("3", value("select finishqty from t_pd_task where taskid = " + taskid, "finishqty"));
		// 5 ordered less 3 received leaves 2, so a receipt of 3 is refused and the message must
		// name 2.
		cmd = accept("RK002", taskid, "3").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("可入库数量为:2") > -1);
		// The refused receipt must leave finishqty at 3, so nothing of it is kept.
		assertEquals("3", value("select finishqty from t_pd_task where taskid = " + taskid, "finishqty"));

		// the labour a fee share (PdFeesharSaveProcess) put on the receipt's line
		sql("insert into t_pd_feeshar_dtl (feeshardtlid, acceptdtlid, laborfee, total, accountsetid) select 1, d.acceptdtlid,"
				+ " 6, 6, 1 from t_pd_accept_dtl d join t_pd_accept h on h.acceptid = d.acceptid where h.billno = 'RK001'");
		// Parameter a carries a condition text on the goods; the result model comes back as the
		// response's second command.
		resp = send("PD.产品成本明细表查询", param("a", "goodsid = 1"));
		assertEquals("+OK", resp.getCommand());
		// Row 0 is RK001's line, with its 3 received and the 6 of labour inserted above.
		assertEquals("3", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty"));
		assertEquals("6", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "laborfee"));
		// a product return (stored negative) of 1 of RK001's line: the line shows 1 returned
		String acceptdtlid = value("select d.acceptdtlid from t_pd_accept_dtl d join t_pd_accept h on h.acceptid = d.acceptid where h.billno = 'RK001'", "acceptdtlid");
		// billtypes 2 marks the bill as a return, as it does for TL001 and TK901 below.
		DBTableModel back = row(model("生产管理.产品入库单总单_card"), "billno", "TH001", "billtypes", "2", "busidate", "2026-12-17",
				"storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// sourcetable 53 with sourceid set to the receipt's detail key ties the return to that
		// line, so its backqty is what changes.
		DBTableModel line = row(model("生产管理.产品入库单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsuseqty", "1", "goodsqty", "1", "sourcetable", "53", "sourceid", acceptdtlid, "accountsetid", "1");
		saveBill("PD:产品入库单保存处理", "生产管理.产品入库单总单_card", back, "生产管理.产品入库单细单_table", line);
		assertEquals("1", value("select backqty from t_pd_accept_dtl where acceptdtlid = " + acceptdtlid, "backqty"));
	}

	/** 弃审 of a product receipt takes back the approval of the stock document (comefrom 20) its 审核 gave. */
	@Test
	public void anUnapprovedReceiptsStockDocumentIsNoLongerApproved() throws Exception {
		// This receipt has no sourcetable or sourceid, so it stands on no task.
		DBTableModel head = row(model("生产管理.产品入库单总单_card"), "billno", "RK903", "billtypes", "1", "busidate",
				"2026-12-17", "storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("生产管理.产品入库单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid",
				"1", "goodsuseqty", "2", "goodsqty", "2", "accountsetid", "1");
		String acceptid = saveBill("PD:产品入库单保存处理", "生产管理.产品入库单总单_card", head, "生产管理.产品入库单细单_table", body);
		// The subquery expects the receipt to have exactly one detail line; with more, the lookup
		// of the stock document would fail.
		String checkflag = "select checkflag from t_st_io_doc where comefrom = 20 and sourceid ="
				+ " (select acceptdtlid from t_pd_accept_dtl where acceptid = " + acceptid + ")";
		// handle answers the reply's command text; approval takes the accounting month and
		// business date, while 弃审 below takes only the bill key and type.
		assertEquals("+OK", handle("PD:产品入库单命令处理", "审核", param("acceptid", acceptid, "billtypes", "1", "accyear",
				"2026", "accmonth", "12", "busidate", "2026-12-17")));
		assertEquals("1", value(checkflag, "checkflag"));
		assertEquals("+OK", handle("PD:产品入库单命令处理", "弃审", param("acceptid", acceptid, "billtypes", "1")));
		// After 弃审 both the receipt's usestatus and the stock document's checkflag are back to 0.
		assertEquals("0", value("select usestatus from t_pd_accept where acceptid = " + acceptid, "usestatus"));
		assertEquals("0", value(checkflag, "checkflag"));
	}

	/**
	 * 审核 of a task whose two lines take the same material, with the picks made on approval (PD.04): the lines are
	 * checked together against the store's stock and both are picked.
	 */
	@Test
	public void aTasksTwoLinesOfOneMaterialArePickedOnApproval() throws Exception {
		// Store 6 and goods 6 are made new for this test, so the only stock they see is the 10
		// received on RK906.
		sql("insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (6, 'S06', '仓库六', 1, 1)",
				"insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
						+ " values (6, 'G06', '货品六', 1, 1, 1, 1, 1)");
		DBTableModel in = row(model("仓库管理.其他入库单总单_card"), "billno", "RK906", "busidate", "2026-12-17", "storeid",
				"6", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel inline = row(model("仓库管理.其他入库单细单_table"), "goodsid", "6", "goodsunitid", "1", "goodsqty", "10",
				"useprice", "2", "money", "20", "accountsetid", "1");
		// RK906 is saved and approved but not posted before the task is approved.
		String inid = saveBill("ST:其他入库单保存", "仓库管理.其他入库单总单_card", in, "仓库管理.其他入库单细单_table", inline);
		assertEquals("+OK", handle("ST:其他入库单修改审核标记", "审核", param("inid", inid, "accyear", "2026", "accmonth",
				"12")));
		DBTableModel head = row(model("生产管理.生产任务单总单_card"), "condtlinfo", "", "tickproduseqtyinfo", "", "billno",
				"RW906", "productid", "1", "goodsqty", "1", "goodsuseqty", "1", "goodsuseunitid", "1", "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12", "busidate", "2026-12-17");
		// The body starts empty and the loop appends two lines of material 6 from store 6, of 3
		// and 4, so together they need 7 against the 10 received.
		DBTableModel body = model("生产管理.生产任务单细单_table");
		for (String qty : new String[] { "3", "4" }) {
			row(body, "materialid", "6", "matunitid", "1", "matuseunitid", "1", "matqty", qty, "matuseqty", qty,
					"realqty", qty, "realuseqty", qty, "storeid", "6", "accountsetid", "1");
		}
		String taskid = saveBill("PD:任务单保存处理", "生产管理.生产任务单总单_card", head, "生产管理.生产任务单细单_table", body);
		// PD.04 set to 1 makes approval create the picks; the finally block removes row 906 even
		// when the approval fails, so no later test sees the parameter.
		sql("insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (906, 'PD.04', '1', 1)");
		try {
			assertEquals("+OK", send("PD:任务单修改状态", new StringCommand("审核"), param("accyear", "2026", "accmonth",
					"12", "value", "1", "taskid", taskid), data(head), data(body)).getCommand());
		} finally {
			sql("delete from t_sys_param where paramid = 906");
		}
		// Summing over every pick of the task gives 3 + 4 = 7 whether the two lines land on one
		// pick or more.
		assertEquals("7", value("select sum(d.matqty) q from t_pd_pick_dtl d join t_pd_pick h on h.pickid = d.pickid"
				+ " where h.taskid = " + taskid, "q"));
		// The single-value lookup expects exactly one pick head for the task; that pick must then
		// approve.
		String pickid = value("select pickid from t_pd_pick where taskid = " + taskid, "pickid");
		assertEquals("+OK", handle("PD:领料单修改状态", "审核", param("pickid", pickid, "billtypes", "1", "accyear", "2026",
				"accmonth", "12")));
	}

	/**
	 * 生成采购建议 of a material picked by a line never posted (recflag empty) and by one posted and taken back (0): the
	 * picks not received back are the two lines' sum, the last of the six figures PdTaskToSuplanController reads.
	 */
	@Test
	public void aPurchaseSuggestionCountsEveryPickNotReceivedBack() throws Exception {
		// Goods 8 has no stock or task rows; its two pick lines sit on pick 908 without a head
		// row, one with recflag left null and one with 0.
		sql("insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
				+ " values (8, 'G08', '货品八', 1, 1, 1, 1, 1)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, materialid, matqty, accountsetid) values (9081, 908, 8, 2, 1)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, materialid, matqty, recflag, accountsetid)"
						+ " values (9082, 908, 8, 3, 0, 1)");
		// The second parameter command sends an empty matauxname alongside the material.
		ServerResponse resp = send("PD:生产任务单生成采购建议", param("materialid", "8"), param("matauxname", ""));
		assertEquals("+OK", resp.getCommand());
		// The second command's qty parameter is a comma-separated list; exactly six figures are
		// expected and the sixth must be 2 + 3 = 5.
		String[] qtys = ((ParamCommand) resp.commandAt(1)).getValue("qty").split(",");
		assertEquals(6, qtys.length);
		assertEquals(5, Double.parseDouble(qtys[5]), 0);
	}

	/** A product receipt of qty against the task, as PdAcceptController saves it. */
	static ServerResponse accept(String billno, String taskid, String qty) throws Exception {
		DBTableModel head = row(model("生产管理.产品入库单总单_card"), "billno", billno, "billtypes", "1", "busidate",
				"2026-12-17", "storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("生产管理.产品入库单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid",
				"1", "goodsuseqty", qty, "goodsqty", qty, "sourcetable", "51", "sourceid", taskid, "accountsetid", "1");
		// The first parameter command names the head and detail tables, the views to read back and
		// the head's key column.
		return send("PD:产品入库单保存处理", param("mastertable", "t_pd_accept", "masterview", "t_pd_accept", "detailtable",
				"t_pd_accept_dtl", "detailview", "t_pd_accept_dtl_v", "masterpkcolname", "acceptid"), data(head),
				data(body));
	}

	/** A pick of qty of material 1 from store 1, as PdPickController saves it. */
	static ServerResponse pick(String billno, String qty) throws Exception {
		// The head's goodsid is the product being made; the line picks material 1 from store 1.
		DBTableModel head = row(model("生产管理.生产领料单总单_card"), "billno", billno, "billtypes", "1", "busidate",
				"2026-12-17", "goodsid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("生产管理.生产领料单细单_table"), "materialid", "1", "matunitid", "1", "matqty", qty,
				"matuseqty", qty, "matuseunitid", "1", "storeid", "1", "accountsetid", "1");
		return send("PD:领料单保存处理", param("mastertable", "t_pd_pick", "masterview", "t_pd_pick_v", "detailtable",
				"t_pd_pick_dtl", "detailview", "t_pd_pick_dtl_v", "masterpkcolname", "pickid"), data(head), data(body));
	}

	/**
	 * A pick beyond stock is refused with 库存不足, both before RK001's 10 arrive and after LL002 has
	 * taken 4.
	 */
	@Test
	public void materialsArePickedFromAvailableStock() throws Exception {
		String cmd = pick("LL001", "20").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("库存不足") > -1);
		receive("RK001", "10");
		assertEquals("+OK", pick("LL002", "4").getCommand());
		String pickid = value("select pickid from t_pd_pick where billno = 'LL002'", "pickid");
		// Approving LL002 must set its usestatus to 1 and leave a checked stock document with
		// comefrom 11.
		assertEquals("+OK", handle("PD:领料单修改状态", "审核", param("pickid", pickid, "billtypes", "1", "accyear", "2026",
				"accmonth", "12")));
		assertEquals("1", value("select usestatus from t_pd_pick where pickid = " + pickid, "usestatus"));
		// This lookup takes no sourceid, so it expects the only comefrom 11 document in the table
		// to be LL002's.
		assertEquals("1", value("select checkflag from t_st_io_doc where comefrom = 11", "checkflag"));
		// 10 received less 4 picked leaves 6, short of another 20.
		cmd = pick("LL003", "20").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("库存不足") > -1);

		// a return (退料, stored negative) of 3 of the pick's line: the line shows 3 returned
		String pickdtlid = value("select pickdtlid from t_pd_pick_dtl where pickid = " + pickid, "pickdtlid");
		DBTableModel head = row(model("生产管理.生产领料单总单_card"), "billno", "TL001", "billtypes", "2", "busidate", "2026-12-17",
				"goodsid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// sourcetable 52 with the pick line's key as sourceid ties the return to that line, which
		// then shows backqty 3.
		DBTableModel body = row(model("生产管理.生产领料单细单_table"), "materialid", "1", "matunitid", "1", "matqty", "3",
				"matuseqty", "3", "matuseunitid", "1", "storeid", "1", "sourcetable", "52", "sourceid", pickdtlid, "accountsetid", "1");
		assertEquals("+OK", send("PD:领料单保存处理", param("mastertable", "t_pd_pick", "masterview", "t_pd_pick_v", "detailtable",
				"t_pd_pick_dtl", "detailview", "t_pd_pick_dtl_v", "masterpkcolname", "pickid"), data(head), data(body)).getCommand());
		assertEquals("3", value("select backqty from t_pd_pick_dtl where pickdtlid = " + pickdtlid, "backqty"));
	}

	@Test
	public void aBomIsSavedEnabledAndEmptied() throws Exception {
		// The BOM goes through the generic Smart save with table models, not a PD save job.
		DBTableModel head = row(model("生产管理.BOM管理总单_table"), "billno", "BOM001", "productid", "1", "productqty", "1",
				"usestatus", "0", "accountsetid", "1");
		DBTableModel body = row(model("生产管理.BOM管理细单_table"), "materialid", "1", "materialqty", "2", "accountsetid",
				"1");
		String bomid = saveBill("Smart:总单细目数据保存", "生产管理.BOM管理总单_table", head, "生产管理.BOM管理细单_table", body);
		// The status and the key travel as two separate parameter commands.
		assertEquals("+OK", send("PD:修改BOM单据状态", param("usestatus", "1"), param("bomid", bomid)).getCommand());
		assertEquals("1", value("select usestatus from t_busi_bom where bomid = " + bomid, "usestatus"));
		// Deleting the detail leaves the head; only its detail count must drop to 0.
		assertEquals("+OK", send("PD:BOM删除原细单", param("bomid", bomid)).getCommand());
		assertEquals("0", value("select count(*) n from t_busi_bom_dtl where bomid = " + bomid, "n"));
	}

	/** Posts (记账) the stock document made from a bill's detail, as IomanagerController sends it. */
	static String post(String comefrom, String sourceid) throws Exception {
		// The same condition serves both lookups, so each expects a single stock document for the
		// comefrom and sourceid pair.
		String where = " from t_st_io_doc where comefrom = " + comefrom + " and sourceid = " + sourceid;
		// The key and the in/out flag go under the ...str names, each holding the one document's
		// value.
		return send("ST:记账", param("inoutidstr", value("select inoutid" + where, "inoutid"), "inoutflagstr",
				value("select inoutflag" + where, "inoutflag"), "keepdate", "2026-12-17")).getCommand();
	}

	/** Issues qty of a goods from a store with an other issue, saved, approved and posted; answers its detail's key. */
	static String issue(String billno, String storeid, String goodsid, String qty) throws Exception {
		// The issue's approval needs the store as well as the bill key.
		DBTableModel head = row(model("仓库管理.其他出库单总单_card"), "billno", billno, "busidate", "2026-12-17", "storeid",
				storeid, "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.其他出库单细单_table"), "goodsid", goodsid, "goodsunitid", "1", "goodsqty", qty,
				"accountsetid", "1");
		String outid = saveBill("ST:其他出库单保存", "仓库管理.其他出库单总单_card", head, "仓库管理.其他出库单细单_table", body);
		assertEquals("+OK", handle("ST:其他出库单修改审核标记", "审核", param("storeid", storeid, "outid", outid, "accyear",
				"2026", "accmonth", "12")));
		String outdtlid = value("select outdtlid from t_st_out_dtl where outid = " + outid, "outdtlid");
		// An other issue's stock document is posted under comefrom 6 and keyed by the issue's
		// detail line.
		assertEquals("+OK", post("6", outdtlid));
		return outdtlid;
	}

	/** SK:存货成本核算 (PdCalcCostDbprocess runs it too) over one store, as SkCalcCostController sends its stores. */
	static String calcCost(String storeid) throws Exception {
		// Builds a three-column store list with one row for the given store, its checkflag set to
		// 1, and sends it as the request's only data.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String name : new String[] { "storeid", "storename", "checkflag" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		ClientRequest req = new ClientRequest("SK:存货成本核算");
		req.addCommand(data(row(new DBTableModel(cols), "storeid", storeid, "storename", "仓库" + storeid, "checkflag",
				"1")));
		return GlJobsTest.sendNotClose(req).getCommand();
	}

	/** SK:存货成本核算 (PdCalcCostDbprocess runs it too): the month's receipts of store 3 price its issue. */
	@Test
	public void theMonthsReceiptsCostTheIssue() throws Exception {
		// Store 3 is new, so goods 1's receipt of 10 at 2.5 (25) posted there is the month's only
		// receipt in that store.
		sql("insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (3, 'S03', '仓库三', 1, 1)");
		DBTableModel head = row(model("仓库管理.其他入库单总单_card"), "billno", "RK901", "busidate", "2026-12-17",
				"storeid", "3", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.其他入库单细单_table"), "goodsid", "1", "goodsunitid", "1", "goodsqty", "10",
				"useprice", "2.5", "money", "25", "accountsetid", "1");
		String inid = saveBill("ST:其他入库单保存", "仓库管理.其他入库单总单_card", head, "仓库管理.其他入库单细单_table", body);
		assertEquals("+OK", handle("ST:其他入库单修改审核标记", "审核", param("inid", inid, "accyear", "2026", "accmonth",
				"12")));
		// An other receipt's stock document is posted under comefrom 5, keyed by its detail line.
		assertEquals("+OK", post("5", value("select indtlid from t_st_in_dtl where inid = " + inid, "indtlid")));
		// The 4 issued must take the receipt's 2.5 a unit, which gives 4 × 2.5 = 10 of money.
		String outdtlid = issue("CK901", "3", "1", "4");
		assertEquals("+OK", calcCost("3"));
		assertEquals("2.5", value("select useprice from t_st_out_dtl where outdtlid = " + outdtlid, "useprice"));
		assertEquals("10", value("select money from t_st_out_dtl where outdtlid = " + outdtlid, "money"));
	}

	/** SK:存货成本核算 over a month whose only ledger row is a posted product receipt (comefrom 20). */
	@Test
	public void aProductReceiptIsNotCostedAsAnIssue() throws Exception {
		// Store 4 and goods 2 are new, so the posted product receipt of 5 costing 20 is the only
		// ledger row the calculation meets; the test only asks that it answers +OK.
		sql("insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (4, 'S04', '仓库四', 1, 1)",
				"insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
						+ " values (2, 'G02', '货品二', 1, 1, 1, 1, 1)");
		DBTableModel head = row(model("生产管理.产品入库单总单_card"), "billno", "RK902", "billtypes", "1", "busidate",
				"2026-12-17", "storeid", "4", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("生产管理.产品入库单细单_table"), "goodsid", "2", "goodsunitid", "1", "goodsuseunitid",
				"1", "goodsuseqty", "5", "goodsqty", "5", "costmoney", "20", "accountsetid", "1");
		// The receipt is sent directly with its table parameters, then its key is read back by
		// bill number.
		assertEquals("+OK", send("PD:产品入库单保存处理", param("mastertable", "t_pd_accept", "masterview", "t_pd_accept",
				"detailtable", "t_pd_accept_dtl", "detailview", "t_pd_accept_dtl_v", "masterpkcolname", "acceptid"),
				data(head), data(body)).getCommand());
		String acceptid = value("select acceptid from t_pd_accept where billno = 'RK902'", "acceptid");
		assertEquals("+OK", handle("PD:产品入库单命令处理", "审核", param("acceptid", acceptid, "billtypes", "1", "accyear",
				"2026", "accmonth", "12", "busidate", "2026-12-17")));
		assertEquals("+OK", post("20", value("select acceptdtlid from t_pd_accept_dtl where acceptid = " + acceptid,
				"acceptdtlid")));
		assertEquals("+OK", calcCost("4"));
	}

	/**
	 * SK:存货成本核算 over raw-material store 5, where goods 3 is assembled (comefrom 21), partly sent back by a product
	 * return (comefrom 25) and issued: the assembly and the return are the month's receipts that price the issue, and the
	 * month's balance nets the three quantities.
	 */
	@Test
	public void anAssembledProductAndAProductReturnPriceTheIssue() throws Exception {
		// Store 5 is made with storetype '1'; goods 3 is new, so its only movements are the
		// assembly, the return and the issue below.
		sql("insert into pub_store (storeid, storecode, storename, usestatus, storetype, accountsetid)"
				+ " values (5, 'S05', '仓库五', 1, '1', 1)",
				"insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
						+ " values (3, 'G03', '货品三', 1, 1, 1, 1, 1)");
		// The 3 received on RK904 are posted under comefrom 5 before the assembly consumes 3 of
		// goods 1 from store 1.
		String inid = receive("RK904", "3");
		assertEquals("+OK", post("5", value("select indtlid from t_st_in_dtl where inid = " + inid, "indtlid")));
		// Assembles 2 of goods 3 at 4 a unit, 8 in all, into store 5.
		DBTableModel head = row(model("仓库管理.组装拆卸总单_card"), "billno", "ZZ901", "billtypes", "1", "busidate",
				"2026-12-17", "goodsid", "3", "goodsunitid", "1", "goodsqty", "2", "goodsuseqty", "2", "useprice", "4",
				"money", "8", "storeid", "5", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.组装拆卸细单_table"), "goodsid", "1", "matunitid", "1", "matqty", "3",
				"matuseqty", "3", "matstoreid", "1", "accountsetid", "1");
		String assemblyid = saveBill("ST:组装拆卸保存处理", "仓库管理.组装拆卸总单_card", head, "仓库管理.组装拆卸细单_table", body);
		assertEquals("+OK", handle("ST:组装拆卸命令处理", "审核", param("assemblyid", assemblyid, "billtypes", "1", "accyear",
				"2026", "accmonth", "12")));
		// The assembly's head is posted under comefrom 21 by the assembly key, and its material
		// line under comefrom 22 by the detail key.
		assertEquals("+OK", post("21", assemblyid));
		assertEquals("+OK", post("22", value("select assemblydtlid from t_st_assembly_dtl where assemblyid = "
				+ assemblyid, "assemblydtlid")));

		// A product return of 1 of goods 3 with costmoney 3 from store 5, approved with billtypes
		// 2 and posted under comefrom 25.
		head = row(model("生产管理.产品入库单总单_card"), "billno", "TK901", "billtypes", "2", "busidate", "2026-12-17",
				"storeid", "5", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		body = row(model("生产管理.产品入库单细单_table"), "goodsid", "3", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsuseqty", "1", "goodsqty", "1", "costmoney", "3", "accountsetid", "1");
		String acceptid = saveBill("PD:产品入库单保存处理", "生产管理.产品入库单总单_card", head, "生产管理.产品入库单细单_table", body);
		assertEquals("+OK", handle("PD:产品入库单命令处理", "审核", param("acceptid", acceptid, "billtypes", "2", "accyear",
				"2026", "accmonth", "12", "busidate", "2026-12-17")));
		assertEquals("+OK", post("25", value("select acceptdtlid from t_pd_accept_dtl where acceptid = " + acceptid,
				"acceptdtlid")));

		String outdtlid = issue("CK905", "5", "3", "1");
		assertEquals("+OK", calcCost("5"));
		// (8 - 3) / (2 - 1)
		assertEquals("5", value("select useprice from t_st_out_dtl where outdtlid = " + outdtlid, "useprice"));
		// The 3 entered on the return's line is read back as -3.
		assertEquals("-3", value("select costmoney from t_pd_accept_dtl where acceptid = " + acceptid, "costmoney"));
		// 2 assembled, 1 returned and 1 issued leave 2 − 1 − 1 = 0 at month end.
		assertEquals("0", value("select sum(endqty) q from t_sk_rem where goodsid = 3 and storeid = 5", "q"));
	}
}
