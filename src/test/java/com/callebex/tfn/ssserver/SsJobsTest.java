package com.callebex.tfn.ssserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.stserver.BusiJobsBase;

import org.junit.Test;

/** The receivables and payables jobs, sent as the 应收应付 controllers send them. */
public class SsJobsTest extends BusiJobsBase {
	static ServerResponse saveReceipt(String billno, String invoicedtlid, String thismoney) throws Exception {
		DBTableModel head = row(model("应收应付.收款单总单_card"), "billno", billno, "billtypes", "1", "busidate",
				"2026-12-17", "customid", "1", "fmid", "1", "exchange", "1", "total", thismoney, "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("应收应付.收款单细单_table"), "sourcetable", "25", "sourceid", invoicedtlid,
				"thismoney", thismoney, "curthismoney", thismoney, "accountsetid", "1");
		return send("SS:收款单保存处理", param("mastertable", "t_acc_sarec", "masterview", "t_acc_sarec_v", "detailtable",
				"t_acc_sarec_dtl", "detailview", "t_acc_sarec_dtl_v", "masterpkcolname", "sarecid"), data(head),
				data(body));
	}

	@Test
	public void anInvoiceIsReceivedUpToItsAmountAndSummed() throws Exception {
		DBTableModel head = row(model("销售管理.销售发票_head"), "billno", "FP001", "billtypes", "1", "busidate",
				"2026-12-17", "customid", "1", "fmid", "1", "exchange", "1", "total", "100", "usestatus", "0",
				"accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("销售管理.销售发票_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsuseunitid", "1", "storeid", "1", "goodsqty", "10", "goodsuseqty", "10", "useprice", "10",
				"money", "100", "curmoney", "100", "accountsetid", "1");
		saveBill("SA:销售发票保存处理", "销售管理.销售发票_head", head, "销售管理.销售发票_table", body);
		String invoicedtlid = body.getItemValue(0, "invoicedtlid");

		String cmd = saveReceipt("SK001", invoicedtlid, "120").getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("未收款金额") > -1);
		ServerResponse resp = saveReceipt("SK002", invoicedtlid, "60");
		assertEquals("+OK", resp.getCommand());
		String sarecid = value("select sarecid from t_acc_sarec where billno = 'SK002'", "sarecid");
		assertEquals("+OK", handle("SS:更改收款单状态", "审核", param("sarecid", sarecid, "accyear", "2026", "accmonth", "12")));
		assertEquals("1", value("select usestatus from t_acc_sarec where sarecid = " + sarecid, "usestatus"));

		resp = send("SS.应收账款汇总报表查询", param("a", "customid = 1"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("100", dm.getItemValue(0, "money"));
		assertEquals("40", dm.getItemValue(0, "remmoney"));
	}
}
