package com.callebex.tfn.rpt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.CurrentdirHelper;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.store.DefaultReportStore;
import com.callebex.npserver.server.CurrentappHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Custom reports through the designer's DefaultReportStore and the calculation ClientContext asks for. */
public class RptJobsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "rpttest");
	}

	/** Removes the report files of account set 1, on the client's and on the server's side of the program's home. */
	@AfterClass
	public static void removeFiles() throws Exception {
		for (File dir : new File[] { new File(CurrentdirHelper.getClassdir(), "1"), new File(CurrentappHelper.getClassesdir(), "report/1") }) {
			if (dir.exists()) {
				Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// and the folders made for them, when nothing else is in them
		new File(CurrentappHelper.getClassesdir(), "report").delete();
		CurrentappHelper.getClassesdir().delete();
	}

	/** A voucher approved by another operator than its preparer, then posted. */
	public static void approveAndPost(String voucherid) throws Exception {
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		String cmd = SendHelper.sendRequest(GlJobsTest.request("GL:凭证审核处理", "voucherid", voucherid, "anti", "0", "nofoot", "1")).getCommand();
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", cmd);
		assertEquals("+OK", SendHelper.sendRequest(GlJobsTest.request("GL:凭证记账处理", "voucherid", voucherid, "anti", "0")).getCommand());
	}

	/** ClientContext's request: the January sheet of a report calculated on the server; answers its values. */
	public static DBTableModel calculate(String reportid, String reportname) throws Exception {
		ClientRequest request = new ClientRequest("report:报表CMD");
		request.addCommand(new StringCommand("report:计算报表"));
		ParamCommand pc = new ParamCommand();
		pc.addParam("reportId", reportid);
		pc.addParam("reportName", reportname);
		pc.addParam("index", "0");
		request.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(request);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		return ((DataCommand) resp.commandAt(1)).getDbmodel();
	}

	/** The value a calculated report holds at a cell (rows and columns from 0). */
	public static String valueAt(DBTableModel values, int row, int col) {
		for (int i = 0; i < values.getRowCount(); i++) {
			if (values.getItemValue(i, "cellrow").equals(row + "") && values.getItemValue(i, "cellcol").equals(col + "")) {
				return values.getItemValue(i, "v");
			}
		}
		return null;
	}

	/** A report with an account formula saved, listed, calculated, downloaded and deleted. */
	@Test
	public void reportSavedListedCalculatedDownloadedAndDeleted() throws Exception {
		DefaultReportStore store = new DefaultReportStore();
		ReportModel model = new ReportModel();
		model.setName("费用明细表");
		Cell cell = new Cell(1, 1);
		cell.setValue("=ACCT(\"1001\",\"Y\",\"\",\"\",\"\",\"\",\"\")+7");
		model.getReport().addCell(cell);
		store.save(model);
		String reportid = store.getReportId("费用明细表");
		assertTrue(reportid.length() > 0);
		DBTableModel list = store.listReport(false);
		assertEquals(reportid, list.getItemValue(list.searchColumnvalue("reportname", "费用明细表"), "report_id"));
		// ClientContext: the January sheet calculated on the server from the posted balance
		assertEquals("+OK", GlJobsTest.beginClose("GL:总账期初结账", "1"));
		String voucherid = GlJobsTest.saveVoucher("101", "102", "500");
		approveAndPost(voucherid);
		DBTableModel values = calculate(reportid, "费用明细表");
		assertEquals(1, values.getRowCount());
		assertEquals("507", values.getItemValue(0, "v"));
		File local = new File(CurrentdirHelper.getClassdir(), "1/费用明细表.rpt");
		assertTrue(local.delete());
		assertEquals("费用明细表", store.download("费用明细表").getName());
		assertTrue(local.isFile());
		assertTrue(store.delReport(reportid, "费用明细表"));
		assertEquals("", store.getReportId("费用明细表"));
	}

	/** The designer's 上传数据 (ReportDBStore.save) stores each shown value under its row and column. */
	@Test
	public void aReportsShownValuesAreUploadedByCell() throws Exception {
		com.callebex.tfn.rpt.client.report.model.Report report = new com.callebex.tfn.rpt.client.report.model.Report();
		report.setReportName("上传表");
		report.getCell(2, 3).setValue("=1+1");
		report.getCell(2, 3).setShowvalue("2");
		com.callebex.tfn.rpt.client.report.model.ReportDBStore.save(report);
		java.sql.Connection con = new com.callebex.npserver.server.RequestProcessorAdapter().getConnection();
		java.sql.PreparedStatement ps = con.prepareStatement("select d.rnum, d.colnum, d.showstring from nfn_report_dtl d, nfn_report m where m.seqid = d.seqid and m.reportname = ?");
		ps.setString(1, "上传表");
		java.sql.ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("2#3#2", rs.getInt(1) + "#" + rs.getInt(2) + "#" + rs.getString(3));
		con.close();
	}

	/** ACCT's 本年累计利润 (SN) taken by a 统计维度 sums the year-to-date profit as ACCT without one does. */
	@Test
	public void aYearToDateProfitByADimensionIsTheWholeProfit() throws Exception {
		java.sql.Connection con = new com.callebex.npserver.server.RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate("insert into t_gl_accountbalance (accountsetid, accountid, accyear, accmonth, direction, deptid,"
				+ " fmid, profitloss, ytdprofitloss) values (1, 103, 2026, 1, 2, 5, 1, 300, 300)");
		con.commit();
		con.close();
		DefaultReportStore store = new DefaultReportStore();
		ReportModel model = new ReportModel();
		model.setName("利润表");
		String[] accounts = { "4103", "4103|统计维度|部门" };
		for (int col = 1; col <= 2; col++) {
			Cell cell = new Cell(1, col);
			cell.setValue("=ACCT(\"" + accounts[col - 1] + "\",\"SN\",\"\",\"\",\"\",\"\",\"\")");
			model.getReport().addCell(cell);
		}
		store.save(model);
		DBTableModel values = calculate(store.getReportId("利润表"), "利润表");
		assertEquals("300.00", valueAt(values, 1, 1));
		assertEquals("300.00", valueAt(values, 1, 2));
	}
}
