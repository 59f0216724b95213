package com.callebex.tfn.stserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;

import org.junit.Test;

/** The stock jobs, sent as the 仓库管理 controllers send them. */
public class StJobsTest extends BusiJobsBase {
	static String onHand() throws Exception {
		ServerResponse resp = send("ST:即时库存查询", param("a", "goodsid = 1"), param("colname", ""), param("value", "0"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		return dm.getRowCount() == 0 ? "0" : dm.getItemValue(0, "goodsqty");
	}

	/** Posts (记账) or un-posts the stock document made from a bill's detail, as IomanagerController sends it. */
	static String post(String command, String comefrom, String sourceid) throws Exception {
		String where = " from t_st_io_doc where comefrom = " + comefrom + " and sourceid = " + sourceid;
		return send(command, param("inoutidstr", value("select inoutid" + where, "inoutid"), "inoutflagstr",
				value("select inoutflag" + where, "inoutflag"), "keepdate", "2026-12-17")).getCommand();
	}

	@Test
	public void receiptsAndIssuesMoveTheStockWhenPosted() throws Exception {
		String inid = receive("RK001", "10");
		assertEquals("0", onHand());
		String indtlid = value("select indtlid from t_st_in_dtl where inid = " + inid, "indtlid");
		assertEquals("+OK", post("ST:记账", "5", indtlid));
		assertEquals("10", onHand());
		ServerResponse resp = send("ST.入库汇总查询", param("a", "storeid = 1"), param("colname", "", "value", "0"));
		assertEquals("+OK", resp.getCommand());
		assertEquals("10", ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "sumdtlgoodsqty"));

		DBTableModel head = row(model("仓库管理.其他出库单总单_card"), "billno", "CK001", "busidate", "2026-12-17",
				"storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.其他出库单细单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsqty", "4", "accountsetid", "1");
		String outid = saveBill("ST:其他出库单保存", "仓库管理.其他出库单总单_card", head, "仓库管理.其他出库单细单_table", body);
		assertEquals("+OK", handle("ST:其他出库单修改审核标记", "审核", param("storeid", "1", "outid", outid, "accyear",
				"2026", "accmonth", "12")));
		String outdtlid = value("select outdtlid from t_st_out_dtl where outid = " + outid, "outdtlid");
		assertEquals("+OK", post("ST:记账", "6", outdtlid));
		assertEquals("6", onHand());
		assertEquals("+OK", post("ST:回退记账", "6", outdtlid));
		assertEquals("10", onHand());

		String cmd = handle("ST:其他入库单修改审核标记", "弃审", param("inid", inid, "value", "0", "accyear", "2026",
				"accmonth", "12"));
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("记账") > -1);
	}
}
