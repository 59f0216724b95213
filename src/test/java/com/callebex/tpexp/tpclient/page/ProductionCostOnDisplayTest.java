package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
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
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void login() throws Exception {
		StockPagesTest.login(folder.getRoot());
		StockPagesOnDisplayTest.startAnswerer();
	}

	@Test
	public void productCostAsksForTheDefaultCostThenRunsAndTheMonthCloses() throws Exception {
		StockPagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, priority, usestatus) values (6, 1, '02', '成品仓', 1, 2, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (81, 1, 'P01', '机箱', 1, 1, 1, 1)");
		// a product receipt of 5, saved, approved and posted, with no cost
		DBTableModel head = new DBTableModel(CompModel.create("生产管理.产品入库单总单_card").getInfos());
		head.appendRow();
		String[] hv = { "billno", "RK1", "billtypes", "1", "busidate", "2026-12-17", "storeid", "6", "usestatus", "0", "accountsetid", "1",
				"accyear", "2026", "accmonth", "12" };
		for (int i = 0; i < hv.length; i += 2)
			head.setItemValue(0, hv[i], hv[i + 1]);
		DBTableModel body = new DBTableModel(CompModel.create("生产管理.产品入库单细单_table").getInfos());
		body.appendRow();
		String[] bv = { "goodsid", "81", "goodsunitid", "1", "goodsuseunitid", "1", "goodsuseqty", "5", "goodsqty", "5", "accountsetid", "1" };
		for (int i = 0; i < bv.length; i += 2)
			body.setItemValue(0, bv[i], bv[i + 1]);
		ClientRequest save = new ClientRequest("PD:产品入库单保存处理");
		ParamCommand pc = new ParamCommand();
		String[] pv = { "mastertable", "t_pd_accept", "masterview", "t_pd_accept", "detailtable", "t_pd_accept_dtl", "detailview",
				"t_pd_accept_dtl_v", "masterpkcolname", "acceptid" };
		for (int i = 0; i < pv.length; i += 2)
			pc.addParam(pv[i], pv[i + 1]);
		save.addCommand(pc);
		for (DBTableModel dm : new DBTableModel[] { head, body }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			save.addCommand(dc);
		}
		assertEquals("+OK", SendHelper.sendRequest(save).getCommand());
		String acceptid = ModulePagesTest.select("t_pd_accept", "billno", "RK1").getItemValue(0, "acceptid");
		assertEquals("+OK", StockPagesTest.handle("PD:产品入库单命令处理", "审核", "acceptid", acceptid, "billtypes", "1", "accyear", "2026",
				"accmonth", "12", "busidate", "2026-12-17"));
		Pagedefine ledger = StockPagesTest.open("仓库管理.出入库管理");
		ISppaneComponent docs = ledger.getComp("仓库管理.出入库管理总单_table");
		((com.callebex.tpexp.tpclient.smart.controller.SmartBaseController) ledger.getCompmanager().getSmartcontroller())
				.execQuery("comefrom = 20", docs);
		docs.setRow(0);
		assertEquals(0, ledger.getCompmanager().fireCommandEvent(ModulePagesTest.send("记账"), ""));

		assertEquals(-100, ModulePagesTest.load("生产管理.产品成本计算").getSplitpane().afterInit());
		assertTrue(StockPagesOnDisplayTest.shown.toString(),
				StockPagesOnDisplayTest.shown.toString().contains("货品:P01没有找到缺省成本价，请先维护缺省成本价！"));

		Pagedefine costs = StockPagesTest.open("存货核算.货品成本");
		SpcompManager compmgr = costs.getCompmanager();
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
		ISppaneComponent table = costs.getComp("存货核算.货品成本_table");
		table.setItemvalue(table.getRow(), "goodsid", "81");
		table.setItemvalue(table.getRow(), "costprice", "4");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));

		assertEquals(-100, ModulePagesTest.load("生产管理.产品成本计算").getSplitpane().afterInit());
		assertTrue(StockPagesOnDisplayTest.shown.toString(), StockPagesOnDisplayTest.shown.toString().contains("成本核算完成"));
		DBTableModel line = ModulePagesTest.select("t_pd_accept_dtl", "acceptid", acceptid);
		assertEquals(20, Double.parseDouble(line.getItemValue(0, "costmoney")), 0);

		// 存货核算.业务期末结账 closes the month
		Pagedefine close = StockPagesTest.open("存货核算.业务期末结账");
		assertEquals(0, close.getCompmanager().fireCommandEvent(ModulePagesTest.send("结账"), ""));
		DBTableModel months = ModulePagesTest.select("t_busi_period_checkout", "logicmm", "202612");
		assertEquals(StockPagesOnDisplayTest.shown.toString(), "1", months.getItemValue(0, "checkout"));
	}
}
