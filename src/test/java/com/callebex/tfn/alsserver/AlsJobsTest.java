package com.callebex.tfn.alsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.sql.Connection;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report-analysis jobs on a new database, sent as their client code sends them. */
public class AlsJobsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "alstest");
		// the two reports of the chart, as the report import (GL:导入缺省报表) lists them
		Connection con = new RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate("insert into t_report (report_id, accountsetid, reportname, acctemplname, showinlist, dr)"
				+ " values (1, 1, '资产负债表', '2007年新会计准则', 1, 0)");
		con.createStatement().executeUpdate("insert into t_report (report_id, accountsetid, reportname, acctemplname, showinlist, dr)"
				+ " values (2, 1, '利润表', '2007年新会计准则', 1, 0)");
		con.commit();
		con.close();
	}

	static String acctrade(String acctrade) throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate("update t_sys_accountset set isthirteenperiod = 12, acctrade = '" + acctrade + "' where accountsetid = 1");
		con.commit();
		con.close();
		return SendHelper.sendRequest(new ClientRequest("ALS:报表定义恢复缺省")).getCommand();
	}

	/**
	 * AlsdefController: the default analysis definitions restored for the account set's chart and listed; an item
	 * added to the balance-sheet analysis (AnalysisConfigController); the analysis of a month answers with it; the
	 * item's budget made for two months and one amount saved (BudgetController).
	 */
	@Test
	public void definitionsRestoredItemAddedAndAnalysed() throws Exception {
		assertTrue(acctrade("").indexOf("没有缺省模版") > 0);
		assertEquals("+OK", acctrade("2007年新会计准则"));
		ServerResponse resp = SendHelper.sendRequest(new ClientRequest("ALS:查询报表分析定义"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		int row = dm.searchColumnvalue("alsname", "资产负债表分析");
		assertEquals("1", dm.getItemValue(row, "reportid"));

		// AnalysisConfigController: an item added to the balance-sheet analysis
		DBTableModel item = new DBTableModel(CompModel.create("报表分析.报表分析项目_table").getInfos());
		item.appendRow();
		String[] values = { "alsid", dm.getItemValue(row, "alsid"), "itemstage", "1", "genmode", "1", "accountsetid", "1",
				"ordernum", "1", "itemname", "流动资产合计", "genlogic", "c1" };
		for (int i = 0; i < values.length; i += 2) {
			item.setItemValue(0, values[i], values[i + 1]);
		}
		ClientRequest req = new ClientRequest("ALS:保存报表分析设置");
		req.addCommand(new StringCommand("als"));
		DataCommand dc = new DataCommand();
		dc.setDbmodel(item);
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		assertEquals(0, ((ResultCommand) resp.commandAt(1)).getResult());

		// AnalysisBaseComp: the balance sheet of 2026-01 analysed
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String name : new String[] { "alssel", "alsyear", "alsmonth" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		DBTableModel cond = new DBTableModel(cols);
		cond.appendRow();
		cond.setItemValue(0, "alssel", "1");
		cond.setItemValue(0, "alsyear", "2026");
		cond.setItemValue(0, "alsmonth", "1");
		req = new ClientRequest("ALS:查询报表分析数据");
		dc = new DataCommand();
		dc.setDbmodel(cond);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("alsmode", "1");
		pc.addParam("alsid", dm.getItemValue(row, "alsid"));
		pc.addParam("reportid", "1");
		pc.addParam("anaflag", "1");
		req.addCommand(pc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel items = ((DataCommand) resp.commandAt(3)).getDbmodel();
		assertEquals(1, items.getRowCount());
		assertEquals("流动资产合计", items.getItemValue(0, "itemname"));

		// BudgetController: the item's budget rows of two months made and listed
		req = new ClientRequest("ALS:查询预算");
		dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("anaflag", "1", "accyear", "2026", "accmonth", "1", "accyear2", "2026", "accmonth2", "2"));
		req.addCommand(dc);
		pc = new ParamCommand();
		pc.addParam("tablename", "t_als_case_budget");
		pc.addParam("viewname", "t_als_case_budget_v");
		req.addCommand(pc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel budget = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(2, budget.getRowCount());
		assertEquals("流动资产合计", budget.getItemValue(1, "itemname"));
		// and a month's amount saved (the page's table has budgetid as its key)
		budget.getColumninfo("budgetid").setIspk(true);
		budget.setItemValue(0, "amount", "1000");
		ClientRequest save = new ClientRequest("ALS:保存预算");
		dc = new DataCommand();
		dc.setDbmodel(budget);
		save.addCommand(dc);
		assertEquals("+OK", SendHelper.sendRequest(save).getCommand());
		budget = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertEquals("1000", budget.getItemValue(budget.searchColumnvalue("accmonth", "1"), "amount"));
	}
}
