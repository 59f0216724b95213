/*
 * Exercises the sales-module server jobs end to end. Each test builds head and line models from a
 * page name, saves them through a save job that answers the new bill's id, then sends command jobs
 * such as 审核 or 完成 and checks status columns and derived quantities by reading tables with SQL.
 * Rows a test writes, such as parameter rows, stock receipts and hand-inserted lines, are left in
 * place, except the SA.01 parameter, which its test deletes afterwards. Later tests may therefore
 * see them. Several tests receive stock first, because a delivery beyond the stock is refused
 * unless SA.01 is set.
 */
package com.callebex.tfn.saserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.stserver.BusiJobsBase;

import org.junit.Test;

/** The sales jobs, sent as the 销售管理 controllers send them. */
public class SaJobsTest extends BusiJobsBase {
	@Test
	public void anOrderIsSavedApprovedAndSummed() throws Exception {
		// The order is for customer 1 in period 2026-12 and is saved unapproved with usestatus 0;
		// only the 审核 sent below moves it to 1.
		DBTableModel head = row(model("销售管理.销售订单_head"), "billno", "XS001", "busidate", "2026-12-17",
				"customid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// One line of 4 units at price 5, so money is 4 × 5 = 20; the summary query at the end
		// expects this 4 back as goodsqty.
		DBTableModel body = row(model("销售管理.销售订单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "goodsqty", "4", "goodsuseqty", "4", "useprice", "5", "money", "20",
				"accountsetid", "1");
		// The id that saveBill answers keys both the approval param and the t_sa_con check.
		String conid = saveBill("SA:销售订单保存处理", "销售管理.销售订单_head", head, "销售管理.销售订单_table", body);
		// The order id goes under "master", with an empty "entry", and the period must match the
		// head's accyear and accmonth.
		assertEquals("+OK", handle("SA:销售订单命令处理", "审核", param("master", conid, "entry", "", "accyear", "2026",
				"accmonth", "12")));
		// Approval is checked in the table itself, not only by the +OK answer.
		assertEquals("1", value("select usestatus from t_sa_con where conid = " + conid, "usestatus"));

		// The summary job takes a where-clause fragment under "a"; its rows come back in the
		// response's second command (index 1).
		ServerResponse resp = send("SA:销售订单执行汇总查询", param("a", "customid = 1"));
		assertEquals("+OK", resp.getCommand());
		// Only the first row is read. The order of anOrderLineCountsOnlyItsDeliveriesAsInvoiced is
		// for customer 2, so it does not add to customer 1's total of 4.
		assertEquals("4", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty"));
	}

	@Test
	public void aPlanIsApprovedAndFinished() throws Exception {
		// A plan carries no customer; its usestatus goes from 0 to 1 on 审核 and from 1 to 2 on 完成,
		// as the checks below trace.
		DBTableModel head = row(model("销售管理.销售计划_head"), "billno", "JH001", "busidate", "2026-12-17", "usestatus",
				"0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("销售管理.销售计划_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsqty", "6", "goodsuseqty", "6", "accountsetid", "1");
		String planid = saveBill("SA:销售计划保存处理", "销售管理.销售计划_head", head, "销售管理.销售计划_table", body);
		assertEquals("+OK", handle("SA:销售计划命令处理", "审核", param("planid", planid, "accyear", "2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_sa_plan where planid = " + planid, "usestatus"));
		// 完成 is sent only after 审核 has succeeded, keeping the order in which the status steps are
		// checked.
		assertEquals("+OK", handle("SA:销售计划命令处理", "完成", param("planid", planid, "accyear", "2026", "accmonth", "12")));
		assertEquals("2", value("select usestatus from t_sa_plan where planid = " + planid, "usestatus"));
		// Finishing also marks the plan's line with status 1; the plan has only the one line built
		// above, so one value is expected.
		assertEquals("1", value("select status from t_sa_plan_dtl where planid = " + planid, "status"));
	}

	@Test
	public void aDeliveryApprovedLeavesStockAndIsInvoiced() throws Exception {
		// SA.10 is set for account set 1 under paramid 610, so that approving the delivery also
		// makes its invoice, which the t_sa_invoice checks below rely on.
		sql("insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (610, 'SA.10', '1', 1)");
		// This first save asks for 100 units before any stock is received and must fail with 库存不足.
		// delivery() is called twice so the head and the line come from separate models. The param
		// names the master and detail tables and views and the key column sellid.
		String cmd = send("SA:销售发货保存处理", param("mastertable", "t_sa_sell", "masterview", "t_sa_sell", "detailtable",
				"t_sa_sell_dtl", "detailview", "t_sa_sell_dtl_v", "masterpkcolname", "sellid"), data(delivery("销售管理.销售发货",
				"100")[0]), data(delivery("销售管理.销售发货", "100")[1])).getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("库存不足") > -1);
		// Receives 10 units under receipt RK001, so the delivery of 3 below fits the stock.
		receive("RK001", "10");
		DBTableModel[] bill = delivery("销售管理.销售发货", "3");
		String sellid = saveBill("SA:销售发货保存处理", "销售管理.销售发货_head", bill[0], "销售管理.销售发货_table", bill[1]);
		// 审核 is sent as a command, then its params, then an empty data command, rather than
		// through handle.
		assertEquals("+OK", send("SA:销售发货命令处理", new StringCommand("审核"), param("sellid", sellid, "billtypes", "1",
				"accyear", "2026", "accmonth", "12", "payflag", "0"), new DataCommand()).getCommand());
		assertEquals("1", value("select usestatus from t_sa_sell where sellid = " + sellid, "usestatus"));
		// The IN subquery selects the delivery's line ids; it is reused to find the rows whose
		// sourceid points at those lines.
		String details = " in (select selldtlid from t_sa_sell_dtl where sellid = " + sellid + ")";
		// comefrom = 3 selects the stock document made from the sale lines; checkflag 1 shows that
		// it was approved together with the delivery.
		assertEquals("1", value("select checkflag from t_st_io_doc where comefrom = 3 and sourceid" + details, "checkflag"));
		// The invoiced quantity, summed over the invoice lines, must equal the 3 units delivered.
		assertEquals("3", value("select sum(goodsqty) q from t_sa_invoice_dtl where sourceid" + details, "q"));
		assertEquals("1", value("select h.usestatus from t_sa_invoice h join t_sa_invoice_dtl d on d.invoiceid = h.invoiceid"
				+ " where d.sourceid" + details, "usestatus"));
		// The price analysis takes a condition string of the form "sourceid=<selldtlid>"; its
		// first row should carry the delivered 3.
		ServerResponse resp = send("SA:销售价格分析", param("sourceid", "sourceid="
				+ value("select selldtlid from t_sa_sell_dtl where sellid = " + sellid, "selldtlid")));
		assertEquals("+OK", resp.getCommand());
		assertEquals("3", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "goodsqty"));
		// Once the delivery is approved and invoiced, withdrawing the approval is refused with a
		// message containing 已经下单.
		cmd = send("SA:销售发货命令处理", new StringCommand("弃审"), param("sellid", sellid, "billtypes", "1", "accyear",
				"2026", "accmonth", "12")).getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("已经下单") > -1);
	}

	@Test
	public void aConsignmentIsApproved() throws Exception {
		// A separate receipt of 10 (RK101) gives this test its own stock, whatever order the tests
		// run in.
		receive("RK101", "10");
		DBTableModel[] bill = delivery("销售管理.委托销售", "3");
		bill[0].setItemValue(0, "billtypes", "3"); // SaEntSellController's new bill
		String sellid = saveBill("SA:委托销售保存处理", "销售管理.委托销售_head", bill[0], "销售管理.委托销售_table", bill[1]);
		// billtypes 3 is passed again in the approval params, matching the head set just above.
		assertEquals("+OK", send("SA:委托销售命令处理", new StringCommand("审核"), param("sellid", sellid, "billtypes", "3",
				"accyear", "2026", "accmonth", "12", "payflag", "0"), new DataCommand()).getCommand());
		assertEquals("1", value("select usestatus from t_sa_sell where sellid = " + sellid, "usestatus"));
		// Joins the stock document to the consignment's lines by sourceid to check that the issue
		// was approved with it.
		assertEquals("1", value("select h.checkflag from t_st_io_doc h join t_sa_sell_dtl d on d.selldtlid = h.sourceid"
				+ " where h.comefrom = 3 and d.sellid = " + sellid, "checkflag"));
	}

	/** With SA.01 (无库存允许保存) set, a consignment beyond the stock is saved as a negative-stock sale. */
	@Test
	public void aConsignmentBeyondStockIsSavedAsNegativeStockSale() throws Exception {
		// Paramid 612 keeps this row apart from the other SA parameters. Store 2 is created with
		// no stock, so pointing the line at it makes its 3 units exceed the stock.
		sql("insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (612, 'SA.01', '1', 1)",
				"insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (2, 'S02', '仓库二', 1, 1)");
		// The finally block deletes the parameter even when an assertion fails, so other tests
		// still see deliveries beyond the stock refused. Store 2 stays.
		try {
			DBTableModel[] bill = delivery("销售管理.委托销售", "3");
			bill[0].setItemValue(0, "billtypes", "3");
			bill[1].setItemValue(0, "storeid", "2");
			String sellid = saveBill("SA:委托销售保存处理", "销售管理.委托销售_head", bill[0], "销售管理.委托销售_table", bill[1]);
			// The save succeeds instead of failing with 库存不足, and nosellflag 1 records it as a
			// negative-stock sale.
			assertEquals("1", value("select nosellflag from t_sa_sell where sellid = " + sellid, "nosellflag"));
		} finally {
			sql("delete from t_sys_param where paramid = 612");
		}
	}

	/** A delivery (or consignment) of qty of goods 1 from store 1 to customer 1. */
	static DBTableModel[] delivery(String page, String qty) {
		// The head always uses bill no FH001, customer 1, currency 1 at exchange 1 and period
		// 2026-12. billtypes 1 is overwritten with 3 by the consignment callers.
		DBTableModel head = row(model(page + "_head"), "billno", "FH001", "billtypes", "1", "busidate",
				"2026-12-17", "customid", "1", "usestatus", "0", "fmid", "1", "exchange", "1", "accountsetid", "1",
				"accyear", "2026", "accmonth", "12");
		// money and curmoney stay 15 whatever qty is passed, so they match price 5 only for a qty
		// of 3; the 100-unit attempt carries 15 too.
		DBTableModel body = row(model(page + "_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "storeid", "1", "goodsqty", qty, "goodsuseqty", qty, "useprice", "5",
				"money", "15", "curmoney", "15", "accountsetid", "1");
		// The head comes first and the line second; callers index them as [0] and [1].
		return new DBTableModel[] { head, body };
	}

	/**
	 * A delivery drawn from an order line, approved with its invoice made (SA.10): the order line's invoiced
	 * quantity counts only the sale lines drawn from orders, not a return line whose source (a sale line) has the
	 * same id.
	 */
	@Test
	public void anOrderLineCountsOnlyItsDeliveriesAsInvoiced() throws Exception {
		// Paramid 611 differs from 610, so both SA.10 inserts can run against the same tables.
		// Customer 2 keeps this order's 4 units out of customer 1's summary.
		sql("insert into t_sys_param (paramid, paramcode, paramvalue, accountsetid) values (611, 'SA.10', '1', 1)",
				"insert into pub_customer (customid, customcode, customname, usestatus, accountsetid)"
						+ " values (2, 'C02', '客户二', 1, 1)");
		DBTableModel head = row(model("销售管理.销售订单_head"), "billno", "XS002", "busidate", "2026-12-17",
				"customid", "2", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("销售管理.销售订单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "goodsqty", "4", "goodsuseqty", "4", "useprice", "5", "money", "20",
				"accountsetid", "1");
		String conid = saveBill("SA:销售订单保存处理", "销售管理.销售订单_head", head, "销售管理.销售订单_table", body);
		assertEquals("+OK", handle("SA:销售订单命令处理", "审核", param("master", conid, "entry", "", "accyear", "2026",
				"accmonth", "12")));
		// The order line's id serves as the source of the hand-written return line and of the
		// delivery line.
		String condtlid = value("select condtlid from t_sa_con_dtl where conid = " + conid, "condtlid");
		// A return line of -2 (ordersqty 2) with sourcetable 23 whose sourceid equals the order
		// line's id. Counting it would give 5 or 1 instead of the expected 3.
		sql("insert into t_sa_sell_dtl (selldtlid, sellid, accountsetid, goodsid, goodsqty, ordersqty, sourcetable,"
				+ " sourceid) values (9001, 9000, 1, 1, -2, 2, 23, " + condtlid + ")");
		receive("RK201", "10");
		DBTableModel[] bill = delivery("销售管理.销售发货", "3");
		// sourcetable 22 marks the delivery line as drawn from the order line whose id follows.
		bill[1].setItemValue(0, "sourcetable", "22");
		bill[1].setItemValue(0, "sourceid", condtlid);
		String sellid = saveBill("SA:销售发货保存处理", "销售管理.销售发货_head", bill[0], "销售管理.销售发货_table", bill[1]);
		assertEquals("+OK", send("SA:销售发货命令处理", new StringCommand("审核"), param("sellid", sellid, "billtypes", "1",
				"accyear", "2026", "accmonth", "12", "payflag", "0"), new DataCommand()).getCommand());
		// Only the approved delivery's 3 units count as invoiced on the order line.
		assertEquals("3", value("select invoiceqty from t_sa_con_dtl where condtlid = " + condtlid, "invoiceqty"));
	}
}
