/*
 * Exercises the receivables and payables server jobs. Sales and purchase invoices are saved first
 * as the documents these jobs act on. Receipts, payments, write-offs, aging queries and statements
 * are then sent as their controllers send them, and the results are checked by the job's answer or
 * by reading tables. The helpers invoice, saveReceipt and statement build the head, line and
 * condition models the tests share. Every invoice is 50 for customer 1 or supplier 1 under its own
 * bill number, and rows are never removed, so tests filter by bill number to find their own
 * documents. Some checks only hold when other tests' rows cannot disturb them.
 */
package com.callebex.tfn.ssserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.ss.rpt.verificate.VerificateDbmodel;
import com.callebex.tfn.stserver.BusiJobsBase;

import org.junit.Test;

/** The receivables and payables jobs, sent as the 应收应付 controllers send them. */
public class SsJobsTest extends BusiJobsBase {
	/**
	 * Answers the whole response rather than an id, so a refused save can be checked. The head's
	 * totals and the line's amounts all equal thismoney.
	 */
	static ServerResponse saveReceipt(String billno, String invoicedtlid, String thismoney) throws Exception {
		DBTableModel head = row(model("应收应付.收款单总单_card"), "billno", billno, "billtypes", "1", "busidate",
				"2026-12-17", "customid", "1", "fmid", "1", "exchange", "1", "total", thismoney, "curtotal", thismoney,
				"dtlmoney", thismoney, "curdtlmoney", thismoney, "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// sourcetable 25 points the receipt line at a sales invoice line; the write-off test below
		// uses 25 with sales invoice ids as well.
		DBTableModel body = row(model("应收应付.收款单细单_table"), "sourcetable", "25", "sourceid", invoicedtlid,
				"thismoney", thismoney, "curthismoney", thismoney, "nodismoney", thismoney, "curnodismoney", thismoney,
				"accountsetid", "1");
		// The param names the master and detail tables, their views and the key column sarecid.
		return send("SS:收款单保存处理", param("mastertable", "t_acc_sarec", "masterview", "t_acc_sarec_v", "detailtable",
				"t_acc_sarec_dtl", "detailview", "t_acc_sarec_dtl_v", "masterpkcolname", "sarecid"), data(head),
				data(body));
	}

	@Test
	public void anInvoiceIsReceivedUpToItsAmountAndSummed() throws Exception {
		String invoiceid = invoice("销售管理.销售发票", "FP001", "customid");
		String invoicedtlid = value("select invoicedtlid from t_sa_invoice_dtl where invoiceid = " + invoiceid, "invoicedtlid");

		// 60 exceeds the invoice's 50, so the save is refused with a message containing 未收款金额.
		String cmd = saveReceipt("SK001", invoicedtlid, "60").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("未收款金额") > -1);
		// 20 fits within the 50 still unreceived, so this save succeeds.
		ServerResponse resp = saveReceipt("SK002", invoicedtlid, "20");
		assertEquals("+OK", resp.getCommand());
		// The id is looked up by bill number, because saveReceipt answers the response and not the
		// new id.
		String sarecid = value("select sarecid from t_acc_sarec where billno = 'SK002'", "sarecid");
		assertEquals("+OK", handle("SS:更改收款单状态", "审核", param("sarecid", sarecid, "accyear", "2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_acc_sarec where sarecid = " + sarecid, "usestatus"));

		// The refused SK001 never became a row, so the summary for FP001 shows money 50 and a
		// remainder of 50 − 20 = 30.
		resp = send("SS.应收账款汇总报表查询", param("a", "billno = 'FP001'"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("50", dm.getItemValue(0, "money"));
		assertEquals("30", dm.getItemValue(0, "remmoney"));
	}

	@Test
	public void theStatementListsTheInvoiceAndTheReceiptByBillType() throws Exception {
		String invoiceid = invoice("销售管理.销售发票", "FP301", "customid");
		saveReceipt("SK301", value("select invoicedtlid from t_sa_invoice_dtl where invoiceid = " + invoiceid,
				"invoicedtlid"), "20");
		// All four flags are 1, so the unapproved receipt SK301 is listed along with the invoice.
		DBTableModel dm = statement("1", "C01", "1", "1", "1", "1");
		int inv = dm.searchColumnvalue("billno", "FP301");
		int rec = dm.searchColumnvalue("billno", "SK301");
		// Statement rows carry a bill-type code: 2 for the sales invoice and 3 for the receipt.
		assertEquals("2", dm.getItemValue(inv, "billtypes"));
		// The invoice's 50 appears as ysmoney; parsing it as a double ignores how many decimals
		// the server gives.
		assertEquals(50, Double.parseDouble(dm.getItemValue(inv, "ysmoney")), 0);
		assertEquals("3", dm.getItemValue(rec, "billtypes"));
		assertEquals(20, Double.parseDouble(dm.getItemValue(rec, "ssmoney")), 0);
		// The billtypes column's display info maps code 2 to the name 销售发票.
		assertEquals("销售发票", dm.getDBColumnDisplayInfo("billtypes").getFormatvalue("2"));
	}

	/**
	 * The statement of company code (itemtype 1 customers, 2 suppliers) with the options flag1..flag4 as given, in
	 * currency 1 or, when a fifth value is given, in that currency (blank: all).
	 */
	static DBTableModel statement(String itemtype, String code, String... flags) throws Exception {
		// The condition model is built by hand with one varchar column per field the statement job
		// reads.
		java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo> cols = new java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo>();
		for (String col : new String[] { "startdate", "enddate", "itemtype", "fmid", "itemcode", "itemcode1", "flag1",
				"flag2", "flag3", "flag4" }) {
			cols.add(new com.callebex.np.gui.control.DBColumnDisplayInfo(col, "varchar"));
		}
		// The period is fixed to December 2026, and the same code is put at both ends of the item
		// code range. fmid is the fifth flag when one is given, otherwise 1. With four flags,
		// flags[4] is never read.
		DBTableModel cond = row(new DBTableModel(cols), "startdate", "2026-12-01", "enddate", "2026-12-31", "itemtype",
				itemtype, "fmid", flags.length > 4 ? flags[4] : "1", "itemcode", code, "itemcode1", code, "flag1", flags[0], "flag2", flags[1], "flag3",
				flags[2], "flag4", flags[3]);
		// A VerificateDbmodel is sent as a second data command after the conditions.
		ServerResponse resp = send("SS.业务往来对账单查询", data(cond), data(new VerificateDbmodel()));
		assertEquals("+OK", resp.getCommand());
		return ((DataCommand) resp.commandAt(1)).getDbmodel();
	}

	@Test
	public void theStatementLeavesOutUnapprovedDocumentsUnlessTicked() throws Exception {
		String invoiceid = invoice("销售管理.销售发票", "FP302", "customid");
		saveReceipt("SK302", value("select invoicedtlid from t_sa_invoice_dtl where invoiceid = " + invoiceid,
				"invoicedtlid"), "20");
		String sarecid = value("select sarecid from t_acc_sarec where billno = 'SK302'", "sarecid");
		assertEquals("+OK", handle("SS:更改收款单状态", "审核", param("sarecid", sarecid, "accyear", "2026", "accmonth", "12")));
		// flag2 is 0 here, so the unapproved invoice FP302 is left out while the approved receipt
		// SK302 stays in.
		DBTableModel dm = statement("1", "C01", "1", "0", "1", "1");
		assertEquals(-1, dm.searchColumnvalue("billno", "FP302")); // not approved
		assertTrue(dm.searchColumnvalue("billno", "SK302") >= 0);
	}

	@Test
	public void theStatementLeavesOutAdvancesUnlessTicked() throws Exception {
		// A receipt head with billtypes 2 is an advance; it is saved with an empty line model, so
		// it has no invoice lines.
		DBTableModel head = row(model("应收应付.收款单总单_card"), "billno", "YS301", "billtypes", "2", "busidate",
				"2026-12-17", "customid", "1", "fmid", "1", "exchange", "1", "total", "40", "curtotal", "40",
				"usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		saveBill("SS:收款单保存处理", "应收应付.收款单总单_card", head, "应收应付.收款单细单_table", model("应收应付.收款单细单_table"));
		// With flag1 set, the advance shows as bill type 4; the next call clears flag1 and it
		// disappears.
		DBTableModel dm = statement("1", "C01", "1", "1", "0", "0");
		assertEquals("4", dm.getItemValue(dm.searchColumnvalue("billno", "YS301"), "billtypes"));
		assertEquals(-1, statement("1", "C01", "0", "1", "1", "1").searchColumnvalue("billno", "YS301"));
	}

	@Test
	public void theStatementLeavesOutGoodsReceivedNotInvoicedUnlessTicked() throws Exception {
		// A purchase receipt for supplier 1 of 10 units at 2 (money 20) that no invoice covers.
		DBTableModel head = row(model("采购管理.采购进货_head"), "billno", "JH301", "billtypes", "1", "busidate",
				"2026-12-17", "supplyid", "1", "usestatus", "0", "fmid", "1", "exchange", "1", "accountsetid", "1",
				"accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("采购管理.采购进货_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "storeid", "1", "goodsqty", "10", "goodsuseqty", "10", "realqty", "10",
				"useprice", "2", "price", "2", "money", "20", "curmoney", "20", "accountsetid", "1");
		saveBill("SU:采购进货单保存处理", "采购管理.采购进货_head", head, "采购管理.采购进货_table", body);
		// flag4 set lists the receipt under yfmoney 20; the next call clears flag4 and it drops
		// out.
		DBTableModel dm = statement("2", "V01", "0", "1", "0", "1");
		assertEquals(20, Double.parseDouble(dm.getItemValue(dm.searchColumnvalue("billno", "JH301"), "yfmoney")), 0);
		assertEquals(-1, statement("2", "V01", "1", "1", "1", "0").searchColumnvalue("billno", "JH301"));
	}

	@Test
	public void aPurchaseInvoiceIsPaidAndItsPayableFalls() throws Exception {
		String invoiceid = invoice("采购管理.采购发票", "CF001", "supplyid");
		String invoicedtlid = value("select invoicedtlid from t_su_invoice_dtl where invoiceid = " + invoiceid, "invoicedtlid");

		DBTableModel payhead = row(model("应收应付.付款单总单_card"), "billno", "FK001", "billtypes", "1", "busidate",
				"2026-12-17", "supplyid", "1", "fmid", "1", "exchange", "1", "total", "30", "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// sourcetable 14 points the payment line at a purchase invoice line; it pays 30 for 3 of
		// the 5 units.
		DBTableModel paybody = row(model("应收应付.付款单细单_table"), "sourcetable", "14", "sourceid", invoicedtlid,
				"goodsqty", "3", "thismoney", "30", "curthismoney", "30", "accountsetid", "1");
		String supayid = saveBill("SS:付款单保存处理", "应收应付.付款单总单_card", payhead, "应收应付.付款单细单_table", paybody);
		assertEquals("+OK", handle("SS:付款单命令处理", "审核", param("supayid", supayid, "accyear", "2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_acc_supay where supayid = " + supayid, "usestatus"));
		ServerResponse resp = send("SS.应付账款汇总报表查询", param("a", "billno = 'CF001'"));
		assertEquals("+OK", resp.getCommand());
		// After approval, the remainder payable on CF001 is 50 − 30 = 20.
		assertEquals("20", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "remmoney"));
	}

	/** Saves an invoice of 50 of the sales (销售管理) or purchasing (采购管理) module and answers its id. */
	static String invoice(String module, String billno, String companycol) throws Exception {
		// Every invoice is 5 units at 10, giving money and total 50.
		DBTableModel head = row(model(module + "_head"), "billno", billno, "billtypes", "1", "busidate", "2026-12-17",
				companycol, "1", "fmid", "1", "exchange", "1", "total", "50", "curtotal", "50", "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model(module + "_table"), "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1",
				"goodsqty", "5", "goodsuseqty", "5", "useprice", "10", "money", "50", "curmoney", "50", "accountsetid", "1");
		// The save job is chosen by the module prefix: 销售 uses the sales job, anything else the
		// purchase job.
		return saveBill(module.startsWith("销售") ? "SA:销售发票保存处理" : "SU:采购发票保存处理", module + "_head", head,
				module + "_table", body);
	}

	@Test
	public void receivablesOffsetPayablesWithAWriteOff() throws Exception {
		String sainvoiceid = invoice("销售管理.销售发票", "FP101", "customid");
		String suinvoiceid = invoice("采购管理.采购发票", "CF101", "supplyid");
		// The id is drawn from the sequence beforehand, because the head and both body models must
		// carry it.
		String verificateid = value("select t_acc_verificate_seq.nextval n from dual", "n");
		DBTableModel head = row(model("应收应付.核销单表头_card"), "verificateid", verificateid, "billno", "HX001",
				"billtypes", "1", "busidate", "2026-12-17", "scompanyid", "1", "tcompanyid", "1", "fmid", "1", "exchange",
				"1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// The receivables side uses sourcetable 25 with the sales invoice id, and the payables
		// side uses 14 with the purchase invoice id; each offsets 30 of its 50.
		DBTableModel receivables = row(model("应收应付.核销单表体_table"), "sourceid", sainvoiceid, "sourcetable", "25",
				"thismoney", "30", "curthismoney", "30", "verificateid", verificateid, "accountsetid", "1");
		DBTableModel payables = row(model("应收应付.核销单表体_table"), "sourceid", suinvoiceid, "sourcetable", "14",
				"thismoney", "30", "curthismoney", "30", "verificateid", verificateid, "accountsetid", "1");
		assertEquals("+OK", send("SS.核销单保存", param("accyear", "2026", "accmonth", "12"), data(head), data(receivables),
				data(payables)).getCommand());
		// Saving the write-off already records 30 as ordersmoney on each invoice's line, before
		// any approval.
		assertEquals("30", value("select ordersmoney from t_sa_invoice_dtl where invoiceid = " + sainvoiceid, "ordersmoney"));
		assertEquals("30", value("select ordersmoney from t_su_invoice_dtl where invoiceid = " + suinvoiceid, "ordersmoney"));
		// The status job takes "Verificateid", written with a capital V, and the new status under
		// "value"; 1 approves it.
		assertEquals("+OK", send("SS:核销单修改状态", param("accyear", "2026", "accmonth", "12"), param("Verificateid",
				verificateid, "value", "1")).getCommand());
		assertEquals("1", value("select usestatus from t_acc_verificate where verificateid = " + verificateid, "usestatus"));
	}

	@Test
	public void receivablesAreAgedByTheScheme() throws Exception {
		DBTableModel scase = row(model("应收应付.账龄方案总单_table"), "casename", "按天", "casetype", "1", "accountsetid", "1");
		// Two periods counted in days (periodtype 3): 0 to 30, and from 31 with a blank end; the
		// nested row calls append them to one model.
		DBTableModel scheme = row(row(model("应收应付.账龄方案细单_table"), "commodityid", "1", "periodtype", "3", "startnum",
				"0", "endnum", "30", "accountsetid", "1"), "commodityid", "2", "periodtype", "3", "startnum", "31", "endnum",
				"", "accountsetid", "1");
		// The generic master-detail save job stores the scheme and answers its caseid for the
		// query.
		String caseid = saveBill("Smart:总单细目数据保存", "应收应付.账龄方案总单_table", scase, "应收应付.账龄方案细单_table", scheme);
		invoice("销售管理.销售发票", "FP201", "customid");
		java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo> cols = new java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo>();
		for (String col : new String[] { "caseid", "enddate", "cbunrec", "itemtype", "itemcode", "itemcode1", "fmid" }) {
			cols.add(new com.callebex.np.gui.control.DBColumnDisplayInfo(col, "varchar"));
		}
		// Ages customers (itemtype 1) as of 2026-12-31 in currency 1, with blank codes for all of
		// them and cbunrec 1.
		DBTableModel input = row(new DBTableModel(cols), "caseid", caseid, "enddate", "2026-12-31", "cbunrec", "1",
				"itemtype", "1", "itemcode", "", "itemcode1", "", "fmid", "1");
		ServerResponse resp = send("SS:业务账龄分析查询", data(input));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("C01", dm.getItemValue(0, "code"));
		assertTrue(dm.getItemValue(0, "balance"), new java.math.BigDecimal(dm.getItemValue(0, "balance")).signum() > 0);
		// Every invoice in these tests is dated 2026-12-17, 14 days before the end date, so the
		// whole balance falls into the first period and aging2 stays blank.
		assertEquals(dm.getItemValue(0, "balance"), dm.getItemValue(0, "aging1")); // all of it within 30 days
		assertEquals("", dm.getItemValue(0, "aging2"));
	}

	@Test
	public void aPayableMovedToAnotherSupplierNamesTheNewInvoiceOnEveryLine() throws Exception {
		DBTableModel head = row(model("采购管理.采购发票_head"), "billno", "CF401", "billtypes", "1", "busidate", "2026-12-17",
				"supplyid", "1", "fmid", "1", "exchange", "1", "total", "100", "curtotal", "100", "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12");
		// Two lines of 50 are appended to one model, so CF401 totals 100.
		DBTableModel body = model("采购管理.采购发票_table");
		for (int i = 0; i < 2; i++)
			row(body, "goodsid", "1", "goodsunitid", "1", "goodsuseunitid", "1", "goodsqty", "5", "goodsuseqty", "5",
					"useprice", "10", "money", "50", "curmoney", "50", "accountsetid", "1");
		String suinvoiceid = saveBill("SU:采购发票保存处理", "采购管理.采购发票_head", head, "采购管理.采购发票_table", body);
		String verificateid = value("select t_acc_verificate_seq.nextval n from dual", "n");
		// A billtypes 3 write-off for a payable moved to another supplier; it carries only a
		// payables line of 80, and the second body model is empty.
		head = row(model("应收应付.核销单表头_card"), "verificateid", verificateid, "billno", "HX401", "billtypes", "3",
				"busidate", "2026-12-17", "scompanyid", "1", "tcompanyid", "1", "fmid", "1", "exchange", "1", "usestatus",
				"0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel payables = row(model("应收应付.核销单表体_table"), "sourceid", suinvoiceid, "sourcetable", "14",
				"sourcedocnum", "CF401", "sourcedate", "2026-12-17", "exchange", "1", "thismoney", "80", "curthismoney",
				"80", "verificateid", verificateid, "accountsetid", "1");
		assertEquals("+OK", send("SS.核销单保存", param("accyear", "2026", "accmonth", "12"), data(head), data(payables),
				data(model("应收应付.核销单表体_table"))).getCommand());
		// both lines of CF401 moved, each naming the one new invoice
		assertEquals("2 2 1", value("select count(todocnum) || ' ' || count(todate) || ' ' || count(distinct todocnum) n"
				+ " from t_acc_verificate_dtl where verificateid = " + verificateid, "n"));
	}

	@Test
	public void aStatementInAllCurrenciesOpensWithTheOpeningPayable() throws Exception {
		// An opening invoice (initflag 1) of 70 is dated 2026-11-30, before the statement's
		// December period.
		sql("insert into t_su_invoice (invoiceid, accountsetid, billno, busidate, supplyid, fmid, initflag, total, curtotal, usestatus)"
				+ " values (901, 1, 'QC901', date '2026-11-30', 1, 1, 1, 70, 70, 1)");
		// The blank fifth value asks for all currencies; the row with the bill type 期初应付 must
		// carry the opening 70 as yfmoney.
		DBTableModel dm = statement("2", "V01", "1", "1", "1", "1", "");
		assertEquals(70, Double.parseDouble(dm.getItemValue(dm.searchColumnvalue("billtypes", "期初应付"), "yfmoney")), 0);
	}

	/** 预付初始化's 期初检查: an opening advance of 100 in a currency at 7 matches the ledger's 100 in that currency. */
	@Test
	public void theAdvanceOpeningCheckComparesLikeCurrencies() throws Exception {
		// The ledger account 1123 is linked to supplier 905 through accountid2. The opening
		// advance is 100 in currency 2 at rate 7, which is 700 locally. The balance row holds the
		// same pair: 100 in that currency and 700 locally.
		sql("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 901, 'GL.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 902, 'GL.02', '1')",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname) values (1, 903, '1123', '预付账款')",
				"insert into pub_supplyer (supplyid, supplycode, supplyname, accountid2, accountsetid) values (905, 'V905', '外商', 903, 1)",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, supplyid, fmid, exchange, total, curtotal, initflag)"
						+ " values (904, 1, 'YF904', 2, 905, 2, 7, 100, 700, 1)",
				// as 预付期初生成总账期初 writes it: the amount in its currency, and in the local one
				"insert into t_gl_accountbalance (accountsetid, accyear, accmonth, accountid, fmid, fmendbalance, endbalance)"
						+ " values (1, 2026, 1, 903, 2, 100, 700)");
		// The check job is sent with no params or data.
		ServerResponse resp = send("SS:预付初始化期初检查");
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// compareTo ignores scale, so 100 and 100.00 count as equal.
		assertEquals(0, new java.math.BigDecimal(dm.getItemValue(0, "endmoney")).compareTo(new java.math.BigDecimal(dm.getItemValue(0, "glbalance"))));
	}
}
