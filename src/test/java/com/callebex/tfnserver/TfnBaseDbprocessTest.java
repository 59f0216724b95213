/*
 * Seeds a test database with four accounts, three currencies, December 2026 balances and two
 * period close rows for account set 1, and makes the system operator current. The tests then send
 * requests through SendHelper and check the answers: the account downloads, the first open period,
 * amounts summed from balances, a report file fetched in pieces, and the currencies listed for
 * exchange adjustment. Every test reads the rows that open() commits, so it must run first. The
 * report test also writes a file under the classes directory and removes it afterwards.
 */
package com.callebex.tfnserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.period.PeriodManager;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.CurrentappHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The base data the client's managers download and the general ledger's own queries. */
public class TfnBaseDbprocessTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// The data directory must point at the class's temporary folder before any server code
		// reads it.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "basetest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:basetest", "tfn", "tfn");
		Statement st = con.createStatement();
		// The accounts are 1001 (cash, a leaf), 1002 (bank, a parent) with its leaf 100201, and
		// 1122 with cashflag 0, which keeps 1122 out of the bank and cash download checked below.
		String acc = "insert into t_gl_account (accountid, accountsetid, accountcode, accountname, cashflag, isleaf, accountstage,"
				+ " direction) values ";
		st.executeUpdate(acc + "(11, 1, '1001', '现金', 1, 1, 1, 1)");
		st.executeUpdate(acc + "(12, 1, '1002', '银行存款', 2, 0, 1, 1)");
		st.executeUpdate(acc + "(13, 1, '100201', '工行', 2, 1, 2, 1)");
		st.executeUpdate(acc + "(14, 1, '1122', '应收账款', 0, 1, 1, 1)");
		st.executeUpdate("insert into pub_formoney (fmid, accountsetid, fmname, fmflag, exchange) values (1, 1, '人民币', 0, 1)");
		st.executeUpdate("insert into pub_formoney (fmid, accountsetid, fmname, fmflag, exchange) values (2, 1, '美元', 1, 7)");
		st.executeUpdate("insert into pub_formoney (fmid, accountsetid, fmname, fmflag, exchange) values (3, 1, '综合本位币', 2, 1)");
		// Account 1001 holds 100 in currency 1. Leaf 100201 holds 30 in currency 1 and 70 in
		// currency 2, which is 10 in that currency's own money.
		String bal = "insert into t_gl_accountbalance (seqid, accountsetid, accyear, accmonth, accountid, accountcode, fmid, debit,"
				+ " fmdebit) values ";
		st.executeUpdate(bal + "(1, 1, 2026, 12, 11, '1001', 1, 100, 100)");
		st.executeUpdate(bal + "(2, 1, 2026, 12, 13, '100201', 1, 30, 30)");
		st.executeUpdate(bal + "(3, 1, 2026, 12, 13, '100201', 2, 70, 10)");
		st.executeUpdate(bal + "(4, 1, 2026, 12, 14, '1122', 1, 5, 5)");
		// November 2026 is checked out (checkout 1) and December is not, so the first period not
		// closed is 2026-12, as theFirstPeriodNotClosed expects.
		st.executeUpdate("insert into t_sys_period_checkout (seqid, accountsetid, accyear, accmonth, checkout, logicmm) values"
				+ " (1, 1, 2026, 11, 1, 202611)");
		st.executeUpdate("insert into t_sys_period_checkout (seqid, accountsetid, accyear, accmonth, checkout, logicmm) values"
				+ " (2, 1, 2026, 12, 0, 202612)");
		con.commit();
		con.close();
		// Operator -1 is made current with account set 1 before any test sends a request.
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		user.setAccountsetid("1");
		TUserinfo.setCurrentoperator(user);
	}

	/** Sent as TAccountManager sends it (its model comes from the component files of the screens). */
	static DBTableModel download(String command) throws Exception {
		ClientRequest req = new ClientRequest(command);
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("accountsetid", "1");
		ServerResponse resp = SendHelper.sendRequest(req);
		// The model travels in the response's second command, at index 1.
		assertEquals("+OK", resp.getCommand());
		return ((DataCommand) resp.commandAt(1)).getDbmodel();
	}

	@Test
	public void theAccountsAndTheBankAndCashAccounts() throws Exception {
		DBTableModel all = download("TFN:下载科目");
		// All four seeded accounts come back.
		assertEquals(4, all.getRowCount());
		assertEquals("银行存款", all.getItemValue(all.searchColumnvalue("accountid", "12"), "accountname"));
		DBTableModel bank = download("TFN:下载银行现金类科目");
		// Only 1122 is missing; searchColumnvalue gives -1 when no row holds the value.
		assertEquals(3, bank.getRowCount());
		assertEquals(-1, bank.searchColumnvalue("accountcode", "1122"));
	}

	@Test
	public void theFirstPeriodNotClosed() {
		ParamCommand pc = PeriodManager.getMiniPeriod();
		assertEquals("2026", pc.getValue("accyear"));
		assertEquals("12", pc.getValue("accmonth"));
	}

	static String zsqs(String start, String end, String type, String currency) throws Exception {
		ClientRequest req = new ClientRequest();
		req.addCommand(new StringCommand("账上取数"));
		ParamCommand pc = new ParamCommand();
		pc.addParam("startAccountid", start);
		pc.addParam("endAccountid", end);
		pc.addParam("type", type);
		pc.addParam("currencytype", currency);
		pc.addParam("accyear", "2026");
		pc.addParam("accmonth", "12");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertTrue(resp.getCommand(), resp.getCommand().startsWith("+OK"));
		return ((StringCommand) resp.commandAt(1)).getString();
	}

	@Test
	public void accountAmountsOfAReport() throws Exception {
		// With no currency, the debits of 1001 through 1002 sum to 100 + 30 + 70 = 200. For 1002
		// in the combined base currency the sum is 30 + 70 = 100. In 美元 only the own-money 10
		// counts. No credit was seeded, so Credit gives 0. A request with no parameters is
		// refused.
		assertEquals("200", zsqs("1001", "1002", "debit", ""));
		assertEquals("100", zsqs("1002", "1002", "debit", "综合本位币"));
		assertEquals("10", zsqs("1002", "", "debit", "美元"));
		assertEquals("0", zsqs("1001", "1002", "Credit", ""));
		assertTrue(SendHelper.sendRequest(new ClientRequest("账上取数")).getCommand().startsWith("-Error"));
	}

	static ServerResponse download(String clientmd5, int startpos) throws Exception {
		ClientRequest req = new ClientRequest("npclient:下载报表");
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("reportfilename", "资产负债表.rpt");
		pcmd.addParam("clientmd5", clientmd5);
		pcmd.addParam("accountsetid", "1");
		pcmd.addParam("accyear", "2026");
		pcmd.addParam("startpos", String.valueOf(startpos));
		return SendHelper.sendRequest(req);
	}

	@Test
	public void aStoredReportIsDownloadedInPieces() throws Exception {
		File dir = new File(CurrentappHelper.getClassesdir(), "report/1");
		dir.mkdirs();
		File f = new File(dir, "资产负债表.rpt");
		// The file holds 100 KB of byte 7. Each round asks from the byte count received so far, so
		// the pieces join in order until finished is "true".
		byte[] data = new byte[100 * 1024];
		Arrays.fill(data, (byte) 7);
		Files.write(f.toPath(), data);
		try {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			String finished = "false";
			while (!finished.equals("true")) {
				ServerResponse resp = download("not exists", got.size());
				assertEquals("+OK", resp.getCommand());
				finished = ((ParamCommand) resp.commandAt(1)).getValue("finished");
				got.write(((BinfileCommand) resp.commandAt(2)).getBindata());
			}
			assertTrue(Arrays.equals(data, got.toByteArray()));
			// A client digest that matches the stored file gets a length of "0"; the digest "not
			// exists" matches no file, so the whole file is sent.
			assertEquals("0", ((ParamCommand) download(MD5Helper.MD5(f), 0).commandAt(1)).getValue("length"));
		} finally {
			f.delete();
			dir.delete();
			// File.delete removes only empty directories, so the directories are removed from the
			// deepest one upward.
			dir.getParentFile().delete();
			CurrentappHelper.getClassesdir().delete();
		}
		// Once the file is gone, the same request answers with an error.
		assertTrue(download("not exists", 0).getCommand().startsWith("-ERROR"));
	}

	@Test
	public void currenciesWhoseExchangeIsAdjusted() throws Exception {
		ClientRequest req = new ClientRequest("GL:查询汇兑损益币别");
		req.addCommand(new DataCommand());
		req.addCommand(new ParamCommand());
		DBTableModel dm = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		// Only the currency with fmflag 1 is listed, and its exchange of 7 comes back as
		// adjustexchange.
		assertEquals(1, dm.getRowCount());
		assertEquals("美元", dm.getItemValue(0, "fmname"));
		assertEquals("7", dm.getItemValue(0, "adjustexchange"));
	}
}
