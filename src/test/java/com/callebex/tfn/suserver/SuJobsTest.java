/*
 * Drives the purchasing handlers end to end against the database that BusiJobsBase seeds. It
 * covers orders, plans and their remaining quantity, price adjustments, receipts that produce
 * stock, invoices and payables, and stopped lines. Bills are saved through saveBill with goods 1
 * and supplier 1, moved on with handle, and checked by reading t_su tables through value or
 * through the server's summary queries. A plan detail's key comes back into the body model after
 * saving, and later orders pass it as their source.
 */
package com.callebex.tfn.suserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.stserver.BusiJobsBase;

import org.junit.Test;

/** The purchasing jobs, sent as the 采购管理 controllers send them. */
public class SuJobsTest extends BusiJobsBase {
	/**
	 * A free order, with blank sourcetable and sourceid.
	 */
	static String saveOrder(String billno, String qty) throws Exception {
		return saveOrder(billno, qty, "", "");
	}

	/** An order of qty of goods 1; from a plan detail when plandtlid is given, as SuconController picks it. */
	static String saveOrder(String billno, String qty, String sourcetable, String plandtlid) throws Exception {
		// The body's useprice and money are fixed at 2 and 20. Only qty varies, and it is set in
		// both goodsqty and goodsuseqty.
		DBTableModel head = row(model("采购管理.采购订单_head"), "billno", billno, "busidate", "2026-12-17",
				"supplyid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购订单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "goodsqty", qty, "goodsuseqty", qty, "useprice", "2", "money", "20",
				"sourcetable", sourcetable, "sourceid", plandtlid, "accountsetid", "1");
		return saveBill("SU:采购订单保存处理", "采购管理.采购订单_head", head, "采购管理.采购订单_table", body);
	}

	@Test
	public void anOrderIsSavedApprovedAndSummed() throws Exception {
		String conid = saveOrder("CG001", "10");
		// A saved order starts at usestatus 0, and approval sets it to 1.
		assertEquals("0", value("select usestatus from t_su_con where conid = " + conid, "usestatus"));
		assertEquals("+OK", handle("SU:采购订单命令处理", "审核", param("conid", conid, "accyear", "2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_su_con where conid = " + conid, "usestatus"));
		// A second 審核 is not expected to pass: 审核 on the already approved order must be refused
		// with an error mentioning 状态.
		String cmd = handle("SU:采购订单命令处理", "审核", param("conid", conid, "accyear", "2026", "accmonth", "12"));
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("状态") > -1);

		ServerResponse resp = send("SU:采购合同执行汇总查询", param("a", "billno = 'CG001'"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// goodsqty and remorders must both equal the ordered 10.
		assertEquals("10", dm.getItemValue(0, "goodsqty"));
		assertEquals("10", dm.getItemValue(0, "remorders"));
	}

	@Test
	public void aPlanIsOrderedUpToItsQuantity() throws Exception {
		DBTableModel head = row(model("采购管理.采购计划_head"), "billno", "JH001", "busidate", "2026-12-17", "usestatus",
				"0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购计划_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsqty", "8", "goodsuseqty", "8", "accountsetid", "1");
		saveBill("SU:采购计划保存处理", "采购管理.采购计划_head", head, "采购管理.采购计划_table", body);
		// saveBill has applied the server's results to body, so the new plan detail's key is read
		// from there.
		String plandtlid = body.getItemValue(0, "plandtlid");
		// Orders 5 of the plan's 8, leaving 3.
		saveOrder("CG101", "5", "11", plandtlid);
		try {
			// fail sits inside the try, so its AssertionError is caught too. Its message lacks the
			// remaining quantity, so the check below then fails the test. The expected path is
			// saveBill's own +OK assertion failing with the server's message.
			saveOrder("CG102", "4", "11", plandtlid);
			fail("more than the plan has left was ordered");
		} catch (AssertionError e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("可下单数量为:3") > -1);
		}
		// An order for exactly the 3 that remain is accepted.
		saveOrder("CG103", "3", "11", plandtlid);
	}

	@Test
	public void aPriceAdjustmentIsApprovedAndWithdrawn() throws Exception {
		DBTableModel head = row(model("采购管理.采购调价_head"), "billno", "TJ001", "billtypes", "4", "busidate",
				"2026-12-17", "supplyid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购调价_table"), "goodsid", "1", "goodsunitid", "1", "storeid", "1",
				"money", "5", "accountsetid", "1");
		// This bill is saved through the generic 总单细目数据保存 handler rather than a purchasing save
		// command.
		String purchaseid = saveBill("Smart:总单细目数据保存", "采购管理.采购调价_head", head, "采购管理.采购调价_table", body);
		// The same parameter command is sent for both 审核 and 弃审.
		com.callebex.np.communicate.ParamCommand pc = param("purchaseid", purchaseid, "billtypes", "4", "accyear", "2026",
				"accmonth", "12");
		assertEquals("+OK", handle("SU:采购调价单命令处理", "审核", pc));
		assertEquals("1", value("select usestatus from t_su_purchase where purchaseid = " + purchaseid, "usestatus"));
		assertEquals("+OK", handle("SU:采购调价单命令处理", "弃审", pc));
		assertEquals("0", value("select usestatus from t_su_purchase where purchaseid = " + purchaseid, "usestatus"));
	}

	@Test
	public void aReceiptApprovedIsInStockAndInvoiced() throws Exception {
		// Sets the parameters SU.11 and SU.07 to 1 for account set 1 before the receipt is saved.
		sql("insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (511, 'SU.11', '1', 1)",
				"insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (507, 'SU.07', '1', 1)");
		DBTableModel head = row(model("采购管理.采购进货_head"), "billno", "JH001", "billtypes", "1", "busidate",
				"2026-12-17", "supplyid", "1", "usestatus", "0", "fmid", "1", "exchange", "1", "accountsetid", "1",
				"accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购进货_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "storeid", "1", "goodsqty", "10", "goodsuseqty", "10", "realqty", "10",
				"useprice", "2", "price", "2", "money", "20", "curmoney", "20", "accountsetid", "1");
		String purchaseid = saveBill("SU:采购进货单保存处理", "采购管理.采购进货_head", head, "采购管理.采购进货_table", body);
		// An empty data command is sent as the third command, together with payflag 0.
		DataCommand nopay = new DataCommand();
		assertEquals("+OK", send("SU:采购进货单命令处理", new com.callebex.np.communicate.StringCommand("审核"),
				param("purchaseid", purchaseid, "billtypes", "1", "accyear", "2026", "accmonth", "12", "payflag", "0"),
				nopay).getCommand());
		assertEquals("1", value("select usestatus from t_su_purchase where purchaseid = " + purchaseid, "usestatus"));
		ServerResponse resp = send("ST:即时库存查询", param("a", "goodsid = 1"), param("colname", ""), param("value", "0"));
		assertEquals("+OK", resp.getCommand());
		// Unlike StJobsTest, the stock and invoice figures here are checked as a fixed 10 rather
		// than against a baseline.
		assertEquals("10", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty"));
		assertEquals("10", value("select sum(goodsqty) q from t_su_invoice_dtl", "q"));

		String invoiceid = value("select invoiceid from t_su_invoice", "invoiceid");
		// The invoice approval wrote is already at usestatus 1, so a further 审核 on it must be
		// refused.
		assertEquals("1", value("select usestatus from t_su_invoice where invoiceid = " + invoiceid, "usestatus"));
		String cmd = handle("SU:采购发票命令处理", "审核", param("invoiceid", invoiceid, "billtypes", "1", "accyear", "2026",
				"accmonth", "12", "supplyid", "1", "payflag", "0"));
		assertTrue(cmd, cmd.startsWith("-Error"));
		resp = send("SS.应付账款汇总报表查询", param("a", "supplyid = 1"));
		assertEquals("+OK", resp.getCommand());
		// Payables for supplier 1 must total 20, which is the 10 received at price 2.
		assertEquals("20", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "remmoney"));
	}

	@Test
	public void aStoppedLineStaysStoppedWhenItsOrderOrPlanIsUnapproved() throws Exception {
		String conid = saveOrder("CG201", "10");
		String condtlid = value("select condtlid from t_su_con_dtl where conid = " + conid, "condtlid");
		// Approval here, and the 弃审 below, send only conid, without year and month.
		assertEquals("+OK", handle("SU:采购订单命令处理", "审核", param("conid", conid)));
		// 明细中止 stops the order's single line, with delallflag 0 sent alongside.
		assertEquals("+OK", handle("SU:采购订单命令处理", "明细中止", param("conid", conid, "condtlid", condtlid,
				"delallflag", "0")));
		assertEquals("+OK", handle("SU:采购订单命令处理", "弃审", param("conid", conid)));
		// The stopped line must keep status 2 after its order is un-approved.
		assertEquals("2", value("select status from t_su_con_dtl where condtlid = " + condtlid, "status"));

		DBTableModel head = row(model("采购管理.采购计划_head"), "billno", "JH201", "busidate", "2026-12-17", "usestatus",
				"0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购计划_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsqty", "8", "goodsuseqty", "8", "accountsetid", "1");
		String planid = saveBill("SU:采购计划保存处理", "采购管理.采购计划_head", head, "采购管理.采购计划_table", body);
		String plandtlid = body.getItemValue(0, "plandtlid");
		assertEquals("+OK", handle("SU:采购计划命令处理", "审核", param("planid", planid)));
		assertEquals("+OK", handle("SU:采购计划命令处理", "明细中止", param("planid", planid, "plandtlid", plandtlid,
				"delallflag", "0")));
		assertEquals("+OK", handle("SU:采购计划命令处理", "弃审", param("planid", planid)));
		// The same holds for the plan: its stopped line keeps status 2 after 弃审.
		assertEquals("2", value("select status from t_su_plan_dtl where plandtlid = " + plandtlid, "status"));
	}
}
