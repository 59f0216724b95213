package com.callebex.tfn.skserver;

import static com.callebex.tfn.gl.server.GlJobsTest.beginClose;
import static com.callebex.tfn.gl.server.GlJobsTest.sendNotClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.gl.server.GlJobsTest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Stock-costing jobs on a new database, sent as their client code sends them. */
public class SkJobsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "sktest");
		assertEquals("+OK", beginClose("GL:总账期初结账", "1"));
	}

	/** SkCalcCostController: the stores of its table, the checked ones costed. */
	static String calcCost() throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String name : new String[] { "storeid", "storecode", "storename", "priority", "checkflag" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		DBTableModel stores = new DBTableModel(cols);
		stores.appendRow();
		String[] values = { "1", "01", "主仓", "1", "1" };
		for (int c = 0; c < values.length; c++) {
			stores.setItemValue(0, c, values[c]);
		}
		ClientRequest req = new ClientRequest("SK:存货成本核算");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(stores);
		req.addCommand(dc);
		return sendNotClose(req).getCommand();
	}

	/**
	 * The business system started, the month's issues costed, the costing log read and cleared, the business month
	 * closed.
	 */
	@Test
	public void costCalculatedAndBusinessMonthClosed() throws Exception {
		assertEquals("+OK", beginClose("Base:启用业务系统", "1"));
		assertEquals("+OK", calcCost());
		// SkLogController: the calculation's log read, then cleared
		RemoteSelectHelper log = new RemoteSelectHelper("t_sk_calc_log");
		log.addparam("accountsetid", "1");
		log.orderAsc("seqid");
		DBTableModel logs = log.select();
		assertEquals("成本核算完成,请查看核算日志", logs.getItemValue(logs.getRowCount() - 1, "logs"));
		assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("SK:清空出货出库核算日志")).getCommand());
		assertEquals(0, log.select().getRowCount());
		ClientRequest req = new ClientRequest("BUSI:业务期末结账");
		req.addCommand(new StringCommand("1"));
		assertEquals("+OK", sendNotClose(req).getCommand());
	}

	/**
	 * 存货成本核算 fills a receipt without cost at the goods' default price before it takes the month's cost price, so
	 * the price counts that receipt. It costs the month the test above leaves open.
	 */
	@Test
	public void aReceiptWithoutCostTakesTheDefaultPriceIntoTheCost() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into pub_goods (goodsid, goodscode, goodsname, usestatus, accmode, accountsetid) values (1, 'G01', '货品一', 1, 1, 1)");
		st.executeUpdate("insert into pub_store (storeid, storecode, storename, storetype, usestatus, accountsetid) values (1, '01', '主仓', 1, 1, 1)");
		st.executeUpdate("insert into t_sk_def_cost (seqid, accountsetid, goodsid, costprice) values (1, 1, 1, 5)");
		st.executeUpdate("insert into t_st_in (inid, accountsetid, storeid, accyear, accmonth, usestatus) values (1, 1, 1, 2026, 2, 1)");
		st.executeUpdate("insert into t_st_in_dtl (indtlid, inid, accountsetid, goodsid, goodsqty, money, keepaccyear, keepaccmonth, recflag)"
				+ " values (1, 1, 1, 1, 10, 100, 2026, 2, 1)");
		st.executeUpdate("insert into t_st_in_dtl (indtlid, inid, accountsetid, goodsid, goodsqty, money, keepaccyear, keepaccmonth, recflag)"
				+ " values (2, 1, 1, 1, 10, 0, 2026, 2, 1)");
		con.commit();
		assertEquals("+OK", calcCost());
		ResultSet rs = st.executeQuery("select costprice from t_sk_cost where goodsid = 1 and accyear = 2026 and accmonth = 2");
		rs.next();
		// (100 + 10 at the default price 5) / 20
		assertEquals("7.5", rs.getBigDecimal(1).stripTrailingZeros().toPlainString());
		con.close();
	}

	/** 业务期末结账 refuses the month while a purchase price adjustment of it is not approved, as costing does. */
	@Test
	public void anUnapprovedPriceAdjustmentKeepsTheMonthOpen() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_su_purchase (purchaseid, accountsetid, accyear, accmonth, billno, billtypes, usestatus)"
				+ " values (1, 1, 2026, 2, 'TJ001', 3, 0)");
		st.executeUpdate("insert into t_su_purchase_dtl (purchasedtlid, purchaseid, accountsetid) values (1, 1, 1)");
		con.commit();
		ClientRequest req = new ClientRequest("BUSI:业务期末结账");
		req.addCommand(new StringCommand("1"));
		String answer = sendNotClose(req).getCommand();
		assertTrue(answer, answer.startsWith("-Error:") && answer.endsWith("采购存在未审核的采购调价或费用单据,结账失败"));
		st.executeUpdate("delete from t_su_purchase_dtl where purchasedtlid = 1");
		st.executeUpdate("delete from t_su_purchase where purchaseid = 1");
		con.commit();
		con.close();
	}
}
