/*
 * Imports currencies into pub_formoney through import plans that the setup writes straight into
 * t_sys_impexp_doc. The setup also writes a four-row sheet and uploads it through ZxUploadHelper.
 * The first test walks the general import in order: it queries the plan fields, reads the sheet
 * into temporary data, checks and saves it, and drops the temporary data. It then tries the
 * base-data import of the same file. The second test adds a one-field plan whose title contains a
 * space, and the third test asks for an export template. The connection opened in open is shared
 * by the setup, the tests and close, and close is where it is closed.
 */
package com.callebex.tfnserver.baseimpexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfn.common.baseimpemp.ExportExcelForm;
import com.callebex.tfn.common.baseimpemp.ZxUploadHelper;
import com.callebex.tfnserver.TfnDbprocess;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Currencies imported from an Excel sheet by an import plan, uploaded as ZxUploadHelper uploads it. */
public class ImpExcelDbprocessTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * This connection stays open for the whole class. The tests use it to read saved rows and to
	 * add plan rows.
	 */
	static Connection con;
	/**
	 * The uploaded file's name is how the requests refer to it, and close uses that name to delete
	 * the upload.
	 */
	static File xls;

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "imptest";
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:imptest", "tfn", "tfn");
		Statement st = con.createStatement();
		String plan = "insert into t_sys_impexp_doc (seqid, pagename, sortno, exceltitle, inserttoctable, docpk, accountsetflag,"
				+ " colname, impflag, onlyflag, uniontable, unioncol, getcol) values ";
		// Field 1 has onlyflag 1 on fmname, and the test later expects names that already exist to
		// be refused.
		st.executeUpdate(plan + "(1, '币别', 1, '币别名称', 'pub_formoney', 'fmid', 1, 'fmname', 1, 1, null, null, null)");
		st.executeUpdate(plan + "(2, '币别', 2, '汇率', 'pub_formoney', 'fmid', 1, 'exchange', 1, 0, null, null, null)");
		// The 类别 cell is matched against ddlname in t_sys_ddl_dtl, and its ddlid is stored in
		// fmflag. For 外币 that is ddlid 1, which matches the fmflag "1" the test expects for 美元.
		st.executeUpdate(plan + "(3, '币别', 3, '类别', 'pub_formoney', 'fmid', 1, 'fmflag', 1, 0, 't_sys_ddl_dtl', 'ddlname', 'ddlid')");
		st.executeUpdate("insert into t_sys_ddl_dtl (sysid, ddlid, ddlname) values (1, 1, '外币')");
		con.commit();
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		// Account set 1 on the current operator is what the test expects to find in accountsetid
		// on the rows it saves, since the plan rows have accountsetflag 1.
		user.setAccountsetid("1");
		TUserinfo.setCurrentoperator(user);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("币别");
		// Row 0 holds the three plan titles, and three data rows follow it. The 日元 row uses 本币,
		// which has no dictionary row.
		String[][] cells = { { "币别名称", "汇率", "类别" }, { "美元", "7.1", "外币" }, { "欧元", "7.8", "外币" }, { "日元", "0.05", "本币" } };
		for (int r = 0; r < cells.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		xls = folder.newFile("currencies.xls");
		FileOutputStream out = new FileOutputStream(xls);
		wb.write(out);
		out.close();
		Vector<String> plans = new Vector<String>();
		plans.add("币别");
		assertTrue(new ZxUploadHelper().uploadZxfile(xls, plans));
	}

	@AfterClass
	public static void close() throws Exception {
		// The file is deleted first and then each directory in turn, because File.delete removes a
		// directory only when it is empty.
		new File(new File(CurrentappHelper.getClassesdir(), "import"), xls.getName()).delete();
		new File(CurrentappHelper.getClassesdir(), "import").delete();
		CurrentappHelper.getClassesdir().delete();
		con.close();
	}

	/**
	 * This polls a running transaction until its id turns negative, and counts the messages
	 * already received in start.
	 */
	static ServerResponse sendNotClose(ClientRequest req) throws Exception {
		ServerResponse resp = SendHelper.sendRequest(req);
		int id = resp.getTransactionid();
		for (int start = 0; resp.getTransactionid() >= 0; Thread.sleep(20)) {
			ClientRequest q = new ClientRequest(TransactionManager.QUERYCOMMAND);
			ParamCommand pc = new ParamCommand();
			pc.addParam("transactionid", id + "");
			pc.addParam("messagestart", start + "");
			q.addCommand(pc);
			resp = SendHelper.sendRequest(q);
			if (resp.getTransactionid() >= 0) {
				start += resp.getCommandcount() - 2;
			}
		}
		return resp;
	}

	@Test
	public void theGeneralImportChecksEachRow() throws Exception {
		ClientRequest req = new ClientRequest("smart:通用导入:查询方案导入字段");
		req.addCommand(new StringCommand("币别"));
		DBTableModel columns = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertEquals(3, columns.getRowCount());
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("plantitle", "varchar"));
		cols.add(new DBColumnDisplayInfo("exceltitle", "varchar"));
		DBTableModel mapping = new DBTableModel(cols);
		// Each plan title is mapped to the same sheet title, because row 0 of the sheet repeats
		// the plan titles.
		for (int r = 0; r < columns.getRowCount(); r++) {
			mapping.appendRow();
			mapping.setItemValue(r, "plantitle", columns.getItemValue(r, "plantitle"));
			mapping.setItemValue(r, "exceltitle", columns.getItemValue(r, "plantitle"));
		}
		cols = new Vector<DBColumnDisplayInfo>();
		for (String name : new String[] { "sheettitle", "beginrow", "endrow", "titlerow" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		DBTableModel sheet = new DBTableModel(cols);
		sheet.appendRow();
		sheet.setItemValue(0, "sheettitle", "币别");
		// Only titlerow is set, to 1. With beginrow and endrow left empty, the test expects all
		// three data rows to be read.
		sheet.setItemValue(0, "titlerow", "1");
		req = new ClientRequest("smart:通用导入:读取临时数据");
		ParamCommand pc = new ParamCommand();
		pc.addParam("filename", xls.getName());
		pc.addParam("planname", "币别");
		req.addCommand(pc);
		// The data follows the parameters in this order: the mapping, as its modified rows only,
		// then the sheet settings.
		for (DBTableModel dm : new DBTableModel[] { mapping.getModifiedData(), sheet }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		DBTableModel rows = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertEquals(3, rows.getRowCount());
		// Rows come back keyed by their sheet title, and row 1 is the second data row, 欧元.
		assertEquals("欧元", rows.getItemValue(1, "币别名称"));

		req = new ClientRequest("smart:通用导入:校验导入数据");
		req.addCommand(new StringCommand("币别"));
		ServerResponse resp = sendNotClose(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel result = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("1", result.getItemValue(0, "flag"));
		// Row 2, 日元, fails the check with a message that names the unmatched 本币. Row 0, 美元,
		// passes.
		assertEquals("0", result.getItemValue(2, "flag"));
		assertTrue(result.getItemValue(2, "message").indexOf("本币") >= 0);
		// This reads the saved row directly through the shared connection. fmflag 1 is the ddlid
		// of 外币.
		DBTableModel saved = TfnDbprocess.select(con, "select * from pub_formoney where fmname = '美元'");
		assertEquals("1", saved.getItemValue(0, "accountsetid"));
		assertEquals("1", saved.getItemValue(0, "fmflag"));
		assertEquals("7.1", saved.getItemValue(0, "exchange"));
		assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("smart:通用导入:删除临时表")).getCommand());

		// the same sheet imported as base data is refused: the names exist already
		req = new ClientRequest("SYS:导入excel");
		pc = new ParamCommand();
		pc.addParam("filename", xls.getName());
		pc.addParam("baseinfo", "币别");
		req.addCommand(pc);
		String cmd = sendNotClose(req).getCommand();
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("已经存在") > 0);
	}

	@Test
	public void aTitleWithASpaceIsReadAndARefusedRowNamesItsSheetRow() throws Exception {
		// Plan 外币 has a single unique field whose Excel title contains a space, and it has no
		// lookup columns.
		con.createStatement().executeUpdate("insert into t_sys_impexp_doc (seqid, pagename, sortno, exceltitle,"
				+ " inserttoctable, docpk, accountsetflag, colname, impflag, onlyflag) values (4, '外币', 1, '外币 名称',"
				+ " 'pub_formoney', 'fmid', 1, 'fmname', 1, 1)");
		con.commit();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("外币");
		sheet.createRow(0).createCell(0).setCellValue("外币 名称");
		sheet.createRow(1).createCell(0).setCellValue("英镑");
		// Row index 2 is left blank, so the second 英镑 sits on the fourth sheet row.
		sheet.createRow(3).createCell(0).setCellValue("英镑");
		File pounds = folder.newFile("pounds.xls");
		FileOutputStream out = new FileOutputStream(pounds);
		wb.write(out);
		out.close();
		Vector<String> plans = new Vector<String>();
		plans.add("外币");
		assertTrue(new ZxUploadHelper().uploadZxfile(pounds, plans));
		try {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			for (String name : new String[] { "sheettitle", "beginrow", "endrow", "titlerow" }) {
				cols.add(new DBColumnDisplayInfo(name, "varchar"));
			}
			// Only sheettitle is set here, and the mapping sent below has no rows.
			DBTableModel sheetdm = new DBTableModel(cols);
			sheetdm.appendRow();
			sheetdm.setItemValue(0, "sheettitle", "外币");
			cols = new Vector<DBColumnDisplayInfo>();
			cols.add(new DBColumnDisplayInfo("plantitle", "varchar"));
			cols.add(new DBColumnDisplayInfo("exceltitle", "varchar"));
			ClientRequest req = new ClientRequest("smart:通用导入:读取临时数据");
			ParamCommand pc = new ParamCommand();
			pc.addParam("filename", pounds.getName());
			pc.addParam("planname", "外币");
			req.addCommand(pc);
			for (DBTableModel dm : new DBTableModel[] { new DBTableModel(cols), sheetdm }) {
				DataCommand dc = new DataCommand();
				dc.setDbmodel(dm);
				req.addCommand(dc);
			}
			DBTableModel rows = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
			// The read value is keyed by the title exactly as written, with its space.
			assertEquals("英镑", rows.getItemValue(0, "外币 名称"));
			assertEquals("+OK", SendHelper.sendRequest(new ClientRequest("smart:通用导入:删除临时表")).getCommand());

			// the second 英镑, after a blank row, is refused under its row of the sheet
			req = new ClientRequest("SYS:导入excel");
			pc = new ParamCommand();
			pc.addParam("filename", pounds.getName());
			pc.addParam("baseinfo", "外币");
			req.addCommand(pc);
			String cmd = sendNotClose(req).getCommand();
			// Row index 3 plus one gives the 4 in the expected message, so the blank row is
			// counted. With indexOf > 0 the text may not start the reply.
			assertTrue(cmd, cmd.indexOf("外币第4行:") > 0);
		} finally {
			// The finally block removes this upload even when an assertion fails, so that close
			// can delete the now-empty directories.
			new File(new File(CurrentappHelper.getClassesdir(), "import"), pounds.getName()).delete();
		}
	}

	/** 导出模板 (ImpExpcomMethod's ExportExcelForm) of a plan with no field to export writes no file and fails. */
	@Test
	public void aTemplateWithoutFieldsIsNotWritten() throws Exception {
		File path = new File(folder.getRoot(), "template.xls");
		Vector<String> plans = new Vector<String>();
		plans.add("币别");
		try {
			// The test expects exportform to throw an IOException with the message below. If it
			// returns normally, fail stops the test.
			new ExportExcelForm(path.getPath(), plans).exportform();
			org.junit.Assert.fail("no sheet, but written");
		} catch (java.io.IOException e) {
			assertEquals("没有可导出的字段", e.getMessage());
		}
		// The template file must not exist after the failure.
		assertTrue(!path.exists());
	}
}
