package com.callebex.tfn.rpt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.CurrentdirHelper;
import com.callebex.tfn.gl.server.GlJobsTest;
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

/** Custom reports stored, listed, downloaded and deleted through the designer's DefaultReportStore. */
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

	@Test
	public void reportSavedListedDownloadedAndDeleted() throws Exception {
		DefaultReportStore store = new DefaultReportStore();
		ReportModel model = new ReportModel();
		model.setName("费用明细表");
		store.save(model);
		String reportid = store.getReportId("费用明细表");
		assertTrue(reportid.length() > 0);
		DBTableModel list = store.listReport(false);
		assertEquals(reportid, list.getItemValue(list.searchColumnvalue("reportname", "费用明细表"), "report_id"));
		File local = new File(CurrentdirHelper.getClassdir(), "1/费用明细表.rpt");
		assertTrue(local.delete());
		assertEquals("费用明细表", store.download("费用明细表").getName());
		assertTrue(local.isFile());
		assertTrue(store.delReport(reportid, "费用明细表"));
		assertEquals("", store.getReportId("费用明细表"));
	}
}
