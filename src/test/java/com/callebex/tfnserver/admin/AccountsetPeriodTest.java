/*
 * Exercises the server's account-set administration commands against a database named by the debug
 * settings, with the data directory in a temporary folder that the class rule removes after the
 * class. saveAccountset creates an account set and returns the id the server gave it. initPeriods
 * sends that id with a fixed start of 2026 and a count of 12 or 13 periods. sendNotClose is used
 * for the commands that run as server transactions, and polls until they finish. Each test saves
 * its own account set, so the refusal of a second period setup in the first test cannot block the
 * other tests.
 */
package com.callebex.tfnserver.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An account set saved, its default data brought in and its periods set up, as the administration sends it. */
public class AccountsetPeriodTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// The data directory and the database settings are set once, before any request is sent in
		// this class.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "admintest";
		// The current operator is set here and never changed by the tests, so every request in
		// this class goes out under the same operator.
		TUserinfo.setCurrentoperator(new TUserinfo("-1", "系统管理员"));
	}

	/** Sends req and waits for the final response of a long job, as SendhelpwithThread.sendRequestNotClose does. */
	static ServerResponse sendNotClose(ClientRequest req) throws Exception {
		// A transaction id of 0 or more marks a job that is still running and starts the polling
		// loop. A negative id skips the loop, and the first response is returned as it is.
		ServerResponse resp = SendHelper.sendRequest(req);
		// The id is taken from the first response only, because every later query must name the
		// same transaction.
		int id = resp.getTransactionid();
		// The loop sleeps 20 ms after each poll. start counts the messages already received, so
		// that each query asks only for newer ones.
		for (int start = 0; resp.getTransactionid() >= 0; Thread.sleep(20)) {
			ClientRequest q = new ClientRequest(TransactionManager.QUERYCOMMAND);
			ParamCommand pc = new ParamCommand();
			pc.addParam("transactionid", id + "");
			pc.addParam("messagestart", start + "");
			q.addCommand(pc);
			resp = SendHelper.sendRequest(q);
			if (resp.getTransactionid() >= 0) {
				// All but two of the commands in a running response are counted as messages. For
				// example, a response of 5 commands moves start from 0 to 3.
				start += resp.getCommandcount() - 2;
			}
		}
		return resp;
	}

	static String saveAccountset(String name) throws Exception {
		// The accountsetid column is left empty on the new row. It is filled only from the line
		// results of the save.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("accountsetid", "number"));
		cols.add(new DBColumnDisplayInfo("accountsetname", "varchar"));
		cols.add(new DBColumnDisplayInfo("accgrpid", "number"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "accountsetname", name);
		dm.setItemValue(0, "accgrpid", "0");
		ClientRequest req = new ClientRequest("SYS:保存帐套");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm.getModifiedData());
		req.addCommand(dc);
		req.addCommand(new com.callebex.np.communicate.StringCommand(""));
		ServerResponse resp = sendNotClose(req);
		assertEquals("+OK", resp.getCommand());
		// The second command of the final response must be a ResultCommand whose result is 0.
		// Otherwise the cast or the assertion fails.
		ResultCommand rc = (ResultCommand) resp.commandAt(1);
		assertEquals(0, rc.getResult());
		// The line results are applied to dm before accountsetid is read, and this is how the
		// helper learns the id that the save produced.
		dm.setResult(rc.getLineresults());
		return dm.getItemValue(0, "accountsetid");
	}

	/**
	 * cnt goes into isthirteenperiod; the tests pass "12" or "13". This request is sent once and
	 * not polled, and the whole model is sent rather than only its modified data.
	 */
	static ServerResponse initPeriods(String accountsetid, String cnt) throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String name : new String[] { "startyear", "startmonth", "iscommonperiod", "isthirteenperiod", "startdate" }) {
			cols.add(new DBColumnDisplayInfo(name, "number"));
		}
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "startyear", "2026");
		dm.setItemValue(0, "startmonth", "3");
		dm.setItemValue(0, "iscommonperiod", "1");
		dm.setItemValue(0, "isthirteenperiod", cnt);
		dm.setItemValue(0, "startdate", "1");
		ClientRequest req = new ClientRequest("SYS:会计期间初始化");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", accountsetid);
		req.addCommand(pc);
		return SendHelper.sendRequest(req);
	}

	@Test
	public void savingAnAccountsetAndCreatingItsPeriods() throws Exception {
		String accountsetid = saveAccountset("新账套");
		assertTrue(accountsetid.length() > 0);
		ServerResponse resp = initPeriods(accountsetid, "12");
		assertEquals("+OK", resp.getCommand());
		// In the period response, command 1 holds the year row and command 2 holds one row per
		// period.
		DBTableModel years = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals("2026", years.getItemValue(0, "accyear"));
		assertEquals("12", years.getItemValue(0, "monthcnt"));
		DBTableModel periods = ((DataCommand) resp.commandAt(2)).getDbmodel();
		assertEquals(12, periods.getRowCount());
		// Row 1 is February. Since 2026 is not a leap year, it ends on the 28th.
		assertTrue(periods.getItemValue(1, "begindate").startsWith("2026-02-01"));
		assertTrue(periods.getItemValue(1, "enddate").startsWith("2026-02-28"));
		assertTrue(periods.getItemValue(11, "enddate").startsWith("2026-12-31"));
		// the period of a date now answers from what was made
		ClientRequest req = new ClientRequest("tfn:查询日期对应的会计期");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", accountsetid);
		pc.addParam("operatedate", "2026-02-28");
		req.addCommand(pc);
		// 2026-02-28, the last day of period 2, maps to accmonth 2, so a period's own end date
		// belongs to that period.
		assertEquals("2", ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel().getItemValue(0, "accmonth"));
		// once started, the periods are not set up again
		String cmd = initPeriods(accountsetid, "12").getCommand();
		// cmd is passed as the assertion message, so that a failure shows the server's reply.
		assertTrue(cmd, cmd.startsWith("-Error") && cmd.indexOf("已经启用") > 0);
	}

	@Test
	public void thirteenPeriodsEndWithTheAdjustmentPeriod() throws Exception {
		String accountsetid = saveAccountset("十三期账套");
		DBTableModel periods = ((DataCommand) initPeriods(accountsetid, "13").commandAt(2)).getDbmodel();
		assertEquals(13, periods.getRowCount());
		// With 13 periods, the last one covers only 2026-12-31, and period 12 ends a day earlier,
		// on 12-30.
		assertTrue(periods.getItemValue(12, "begindate").startsWith("2026-12-31"));
		assertTrue(periods.getItemValue(12, "enddate").startsWith("2026-12-31"));
		assertTrue(periods.getItemValue(11, "enddate").startsWith("2026-12-30"));
	}

	@Test
	public void defaultDataGivesTheMissingParameters() throws Exception {
		String accountsetid = saveAccountset("缺省数据账套");
		ClientRequest req = new ClientRequest("SYS:引入缺省数据");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", accountsetid);
		req.addCommand(pc);
		// The import is sent twice and must succeed both times. The query below then expects
		// exactly one AG.01 row, so the second import adds no duplicate.
		assertEquals("+OK", sendNotClose(req).getCommand());
		assertEquals("+OK", sendNotClose(req).getCommand());
		// The connection goes straight to the same SID as debugdbsid, and the finally block closes
		// it even when an assertion fails.
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:admintest", "tfn", "tfn");
		try {
			DBTableModel dm = TfnDbprocess.select(con, "select paramvalue from t_sys_param where accountsetid = ? and paramcode = 'AG.01'", accountsetid);
			assertEquals(1, dm.getRowCount());
			assertEquals("6", dm.getItemValue(0, "paramvalue"));
		} finally {
			con.close();
		}
		pc = new ParamCommand();
		// An account set id that was never saved must make the same import fail.
		pc.addParam("accountsetid", "99999");
		req = new ClientRequest("SYS:引入缺省数据");
		req.addCommand(pc);
		assertTrue(sendNotClose(req).getCommand().startsWith("-Error"));
	}
}
