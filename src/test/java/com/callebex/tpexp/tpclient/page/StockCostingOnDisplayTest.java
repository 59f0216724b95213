package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 存货核算 over a month of posted stock bills, in a database of its own: 成本核算, 货品成本查询, 结账 and 反结账. */
public class StockCostingOnDisplayTest {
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
	 * Receipts of 10 at 2 and 10 at 4 and an issue of 5, each posted: 存货出库核算's 成本核算 (月底加权) costs the issue at 3;
	 * 货品成本查询 shows the month's balance with its 单价; 业务期末结账's 结账 closes the month and 反结账 opens it again.
	 */
	@Test
	public void monthlyAverageCostsTheIssueAndTheMonthClosesAndOpens() throws Exception {
		StockPagesTest.bill("入库", "10", "2");
		ProductionCostOnDisplayTest.post();
		StockPagesTest.bill("入库", "10", "4");
		ProductionCostOnDisplayTest.post();
		String out = StockPagesTest.bill("出库", "5", "1");
		ProductionCostOnDisplayTest.post();
		Pagedefine page = StockPagesTest.open("存货核算.存货出库核算");
		ISppaneComponent stores = page.getComp("存货核算.存货出库核算_table");
		stores.setItemvalue(stores.getDbmodel().searchColumnvalue("storeid", "5"), "checkflag", "1");
		assertEquals(0, page.getCompmanager().fireCommandEvent(ModulePagesTest.send("成本核算"), ""));
		assertEquals(true, ProductionCostOnDisplayTest.shows("成本核算完成"));
		DBTableModel line = ModulePagesTest.select("t_st_out_dtl", "outid", out);
		assertEquals(StockPagesOnDisplayTest.shown.toString(), 15, Double.parseDouble(line.getItemValue(0, "money")), 0);

		Pagedefine report = StockPagesTest.open("存货核算.货品成本查询");
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(report.getCompmanager()), "查询");
		ISppaneComponent rows = report.getComp("存货核算.货品成本查询_table");
		assertEquals(45, Double.parseDouble(rows.getItemvalue(0, "endmoney")), 0);
		assertEquals(3, Double.parseDouble(rows.getItemvalue(0, "price")), 0);

		for (String[] step : new String[][] { { "结账", "1" }, { "反结账", "0" } }) {
			Pagedefine close = StockPagesTest.open("存货核算.业务期末结账");
			assertEquals(0, close.getCompmanager().fireCommandEvent(ModulePagesTest.send(step[0]), ""));
			DBTableModel months = ModulePagesTest.select("t_busi_period_checkout", "logicmm", "202612");
			assertEquals(step[0] + StockPagesOnDisplayTest.shown, step[1], months.getItemValue(0, "checkout"));
		}
	}
}
