/*
 * Runs cashier server jobs against an account set that GlJobsTest.openAccountset creates in a
 * class-wide temporary folder, building requests the way the client controllers do. open() adds GL
 * account 104 for the bank account used later and closes the GL opening period before any test
 * runs. The main scenario is one ordered sequence: cash account, refused then accepted journal
 * entry, voucher, cash journal report, bank reconciliation, balance adjustment table and month
 * close. The other tests call service classes directly on a RequestProcessorAdapter connection,
 * then roll back or delete and commit the rows they wrote.
 */
package com.callebex.tfn.cmserver;

import static com.callebex.tfn.gl.server.GlJobsTest.beginClose;
import static com.callebex.tfn.gl.server.GlJobsTest.sendNotClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.cmserver.checkout.TransferBalanceService;
import com.callebex.tfn.cmserver.imp.JournalInitDynamic;
import com.callebex.tfn.cmserver.reconce.ReconceService;
import com.callebex.tfn.cmserver.voucher.SingleVoucherProc;
import com.callebex.tfn.cmserver.voucher.SummaryVoucherProc;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Cashier jobs on a new database, sent as their client code sends them. */
public class CmJobsTest {
	/**
	 * A JUnit class rule must be a public static field; the folder is made once before the class's
	 * tests and removed after them all.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "cmtest");
		Connection con = new RequestProcessorAdapter().getConnection();
		// Account 104 becomes the GL account of bank account "02" in the main scenario.
		con.createStatement().executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname,"
				+ " direction, accountstage, isleaf, usestatus, cashflag, fmid) values (1, 104, '1002', '银行存款', 1, 1, 1, 1, 2, 1)");
		// Committed before the connection closes, so the account is kept for the requests sent
		// afterwards.
		con.commit();
		con.close();
		// Every cashier job below depends on the GL opening being closed for account set "1".
		assertEquals("+OK", beginClose("GL:总账期初结账", "1"));
	}

	/** STEditmodeController.doSave of a card: the table, its view, the changed rows and the controller's params. */
	static ServerResponse save(String command, String compname, String[] values, ParamCommand other) throws Exception {
		// Builds a one-row model from the component's column infos; values is a flat list of
		// name/value pairs, so it must hold an even count.
		CompModel model = CompModel.create(compname);
		DBTableModel dm = new DBTableModel(model.getInfos());
		dm.appendRow();
		for (int i = 0; i < values.length; i += 2) {
			dm.setItemValue(0, values[i], values[i + 1]);
		}
		ClientRequest req = new ClientRequest(command);
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", model.getDbtablename());
		pc.addParam("viewname", model.getDbviewname());
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		// Only the modified rows are sent, so the appended row goes as a new row to insert.
		dc.setDbmodel(dm.getModifiedData());
		req.addCommand(dc);
		// With other null the request carries just the parameter and data commands.
		if (other != null) {
			req.addCommand(other);
		}
		return SendHelper.sendRequest(req);
	}

	/**
	 * JournalBaseController saving one receipt: journal type 1 the cash journal (ListCashController), 2 the bank
	 * journal (ListBankController); StatsBaseController the same for a bank statement line.
	 */
	static String saveJournal(String command, String compname, String cashaccid, String journaltype, String debit)
			throws Exception {
		// Sent as a third command after the data, carrying the same journaltype as the row.
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", "0");
		pc.addParam("journaltype", journaltype);
		// Dates fall in accyear 2026 month 1, and with exchangerate 1 the debit and fmdebit are
		// the same amount.
		ServerResponse resp = save(command, compname, new String[] { "accountsetid", "1", "comefrom", "1", "initflag", "0",
				"busidate", "2026-01-15", "credate", "2026-01-15", "inputmanid", "-1", "verififlag", "0", "accyear", "2026",
				"accmonth", "1", "journaltype", journaltype, "cashaccid", cashaccid, "accountid", "102", "fmid", "1",
				"exchangerate", "1", "summary", "收货款", "debit", debit, "fmdebit", debit }, pc);
		// A refusal comes back as the response's command text, which callers search for their
		// message; on success the new row's key is returned instead.
		if (!resp.getCommand().equals("+OK")) {
			return resp.getCommand();
		}
		// The result command follows the response status; result 0 means the row was saved, and
		// the first value of the first line result is the generated key.
		ResultCommand rc = (ResultCommand) resp.commandAt(1);
		assertEquals(rc.getMessage(), 0, rc.getResult());
		return rc.getLineresults().get(0).elementAt(0) + "";
	}

	/**
	 * Shortcut for a cash journal line (journal type 1) through the cash journal card.
	 */
	static String saveJournal(String cashaccid, String debit) throws Exception {
		return saveJournal("CM:保存出纳日记账", "出纳管理.日记账_card", cashaccid, "1", debit);
	}

	/** CashaccController: a cash (acctype 1) or bank (2) account over a GL account. */
	static String saveAccount(String code, String acctype, String accountid) throws Exception {
		// Cash accounts take no extra parameters, so other is null.
		ServerResponse resp = save("CM:出纳账户数据保存", "出纳管理.出纳账户_card", new String[] { "cashacccode", code,
				"cashaccname", "账户" + code, "acctype", acctype, "standard", "1", "accountid", accountid, "accountsetid", "1", "fmid", "1",
				"usestatus", "1" }, null);
		assertEquals("+OK", resp.getCommand());
		ResultCommand rc = (ResultCommand) resp.commandAt(1);
		assertEquals(rc.getMessage(), 0, rc.getResult());
		return rc.getLineresults().get(0).elementAt(0) + "";
	}

	/**
	 * A cash account made, the cashier system started (no business entry before), a journal entry saved, its voucher
	 * made, the cash journal report read; a bank journal line reconciled with its statement line, the balance
	 * adjustment table balanced; the month closed (no entry after).
	 */
	@Test
	public void accountJournalVoucherReconciliationAndMonthClose() throws Exception {
		// Cash account "01" (acctype 1) over GL account 101.
		String cashaccid = saveAccount("01", "1", "101");
		String cmd = saveJournal(cashaccid, "200");
		// Before the cashier opening is closed the save is refused; indexOf > 0 needs the message
		// text after the start of the command string.
		assertTrue(cmd, cmd.indexOf("期初尚未结账") > 0);
		// After this close the same save succeeds and returns the new journalid.
		assertEquals("+OK", beginClose("CM:出纳期初结账", "1"));
		String journalid = saveJournal(cashaccid, "200");
		// CnglBaseController: the selected entries turned into one voucher
		ParamCommand pc = new ParamCommand();
		pc.addParam("credate", "2026-01-15");
		pc.addParam("vouchertypeid", "1");
		// journalid_0 in the second command names the selected entry; further entries would take
		// journalid_1, journalid_2 and so on, as the summary voucher test does.
		pc.addParam("genmode", "1");
		ParamCommand cmpc = new ParamCommand();
		cmpc.addParam("journalid_0", journalid);
		ClientRequest gen = new ClientRequest("CM:出纳日记账生成财务凭证");
		gen.addCommand(pc);
		gen.addCommand(cmpc);
		assertEquals("+OK", sendNotClose(gen).getCommand());
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_journal");
		rsh.addparam("journalid", journalid);
		DBTableModel journal = rsh.select();
		// voucherflag "1" and a non-empty voucherid show that the entry now points at a voucher.
		assertEquals("1", journal.getItemValue(0, "voucherflag"));
		assertTrue(journal.getItemValue(0, "voucherid").length() > 0);
		// CashbookComp: the cash journal report of the month
		ClientRequest req = new ClientRequest("CM:日记账或对账单报表查询");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("begindate", "2026-01-01", "enddate", "2026-01-31", "cashaccid", cashaccid));
		req.addCommand(dc);
		pc = new ParamCommand();
		pc.addParam("busitype", "0");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// The report model is the response's third command; the month holds only the single 200
		// entry.
		DBTableModel book = ((DataCommand) resp.commandAt(2)).getDbmodel();
		assertEquals(1, book.getRowCount());
		assertEquals("200", book.getItemValue(0, "debit"));
		// The report line carries the serial number of the voucher just generated.
		assertEquals("记0001", book.getItemValue(0, "serialnum"));
		// ReconceController: a bank journal line and a statement line of the same amount reconciled automatically
		String bankid = saveAccount("02", "2", "104");
		saveJournal("CM:保存出纳日记账", "出纳管理.日记账_card", bankid, "2", "300");
		saveJournal("CM:保存银行对账单", "出纳管理.对账单_card", bankid, "2", "300");
		req = new ClientRequest("CM:查询银行对账数据");
		dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("begindate", "2026-01-01", "enddate", "2026-01-31", "begindate2", "2026-01-01",
				"enddate2", "2026-01-31", "cashaccid", bankid, "settleid", ""));
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		req = new ClientRequest("CM:出纳银行自动对账处理");
		// The query's journal and statement models, returned as commands 1 and 2, are passed back
		// unchanged in the same positions, followed by the reconciliation conditions.
		req.addCommand(resp.commandAt(1));
		req.addCommand(resp.commandAt(2));
		dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("accstandard", "1", "enddate", "2026-01-31", "days", "0", "isbusi", "1", "issettle",
				"0", "issettno", "0"));
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel bankjournal = ((DataCommand) resp.commandAt(1)).getDbmodel();
		DBTableModel statement = ((DataCommand) resp.commandAt(2)).getDbmodel();
		// Both sides are flagged and share one non-empty verifinum, which marks them as a
		// reconciled pair.
		assertEquals("1", bankjournal.getItemValue(0, "verififlag"));
		assertEquals("1", statement.getItemValue(0, "verififlag"));
		assertTrue(bankjournal.getItemValue(0, "verifinum").length() > 0);
		assertEquals(bankjournal.getItemValue(0, "verifinum"), statement.getItemValue(0, "verifinum"));
		// AdjustableComp: the bank account's balance adjustment table at the month's end
		req = new ClientRequest("CM:查询余额调节表");
		dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions("cashaccid", bankid, "enddate", "2026-01-31", "initflag", "0", "iscmcheckout", "0",
				"accyear", "2026", "accmonth", "1"));
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel adjust = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// Three rows come back; row 2 holds 300.00 on both the journal and statement sides, so the
		// table balances.
		assertEquals(3, adjust.getRowCount());
		assertEquals("0.00", adjust.getItemValue(1, "journaldebit"));
		assertEquals("300.00", adjust.getItemValue(2, "journaldebit"));
		assertEquals("300.00", adjust.getItemValue(2, "statsdebit"));
		// The month-end close takes account set "1" as a string command.
		req = new ClientRequest("CM:出纳期末结账");
		req.addCommand(new StringCommand("1"));
		assertEquals("+OK", sendNotClose(req).getCommand());
		// Once the month is closed a new entry in it is refused with a message containing "已经结账".
		cmd = saveJournal(cashaccid, "300");
		assertTrue(cmd, cmd.indexOf("已经结账") > 0);
	}

	/** ReconceService, as the manual and automatic reconciliations number their pairs: a day's numbers run 001, 002. */
	@Test
	public void reconciliationsOfADayAreNumberedInTurn() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			// Each expected number is the third argument "9", the date's digits 20300615 and a
			// three-digit counter; the second call on the same connection advances the counter
			// from 001 to 002, and the rollback discards both.
			assertEquals("920300615001", ReconceService.getVerifinum(con, "2030-06-15", "9"));
			assertEquals("920300615002", ReconceService.getVerifinum(con, "2030-06-15", "9"));
		} finally {
			con.rollback();
			con.close();
		}
	}

	/** TransferBalanceService, as CnglCheckoutProc closes and reopens a month: reopening January takes its year's totals back to 0. */
	@Test
	public void reopeningJanuaryTakesItsYearTotalsBack() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			// One January journal of account set 9 with debit 100 gives the balance something to
			// total.
			con.createStatement().executeUpdate("insert into t_cm_journal (journalid, accountsetid, accyear, accmonth, journaltype,"
					+ " cashaccid, fmid, debit, fmdebit, credit, fmcredit) values (9001, 9, 2030, 1, 1, 9001, 1, 100, 100, 0, 0)");
			// Called for the same month with true and then false; after the second call January's
			// debit and ytddebit must both read 0.
			TransferBalanceService.onCalcBalance(con, "2030", "1", "9", "0", true);
			TransferBalanceService.onCalcBalance(con, "2030", "1", "9", "0", false);
			ResultSet rs = con.createStatement().executeQuery("select debit, ytddebit from t_cm_balance where accountsetid = 9");
			assertTrue(rs.next());
			// signum is used so the check does not depend on the column's scale.
			assertEquals(0, rs.getBigDecimal(1).signum());
			assertEquals(0, rs.getBigDecimal(2).signum());
		} finally {
			con.rollback();
			con.close();
		}
	}

	/** JournalInitDynamic, as the Excel import of opening journal lines checks each row: a local-currency line keeps its amount at rate 1. */
	@Test
	public void importedLocalCurrencyLineKeepsItsAmount() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			// A cash account of fmid 1 holding an opening line (initflag 1) whose exchangerate is
			// 2 and fmdebit 100.
			con.createStatement().executeUpdate("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, acctype, fmid)"
					+ " values (9003, 1, '93', 1, 1)");
			con.createStatement().executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, initflag, journaltype,"
					+ " busidate, exchangerate, fmdebit, fmcredit) values (9003, 1, 9003, 1, 1, DATE '2026-01-10', 2, 100, 0)");
			TUserinfo user = new TUserinfo("-1", "系统管理员");
			user.setAccountsetid("1");
			// After the check the line's debit equals its fmdebit of 100 and its rate is 1,
			// instead of the rate of 2 it was saved with.
			new JournalInitDynamic().onAfterCheck(con, "9003", user, null);
			ResultSet rs = con.createStatement().executeQuery("select debit, exchangerate from t_cm_journal where journalid = 9003");
			assertTrue(rs.next());
			assertEquals(0, rs.getBigDecimal(1).compareTo(new BigDecimal("100")));
			assertEquals(0, rs.getBigDecimal(2).compareTo(BigDecimal.ONE));
		} finally {
			con.rollback();
			con.close();
		}
	}

	/** SingleVoucherProc, as 生成凭证 of the journal runs it: a line marked 无需生成 gets no voucher. */
	@Test
	public void lineNeedingNoVoucherGetsNone() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			con.createStatement().executeUpdate("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, acctype, accountid, fmid)"
					+ " values (9005, 1, '95', 1, 101, 1)");
			// The line is inserted with voucherflag 2, the state that must survive genVoucher.
			con.createStatement().executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, accountid, journaltype,"
					+ " initflag, comefrom, voucherflag, busidate, accyear, accmonth, fmid, vfmid, exchangerate, fmdebit, debit, fmcredit,"
					+ " credit, summary) values (9005, 1, 9005, 102, 1, 0, 1, 2, DATE '2026-01-15', 2026, 1, 1, 1, 1, 50, 50, 0, 0, '收现')");
			TUserinfo user = new TUserinfo("-1", "系统管理员");
			user.setAccountsetid("1");
			ParamCommand pc = new ParamCommand();
			pc.addParam("journalid_0", "9005");
			new SingleVoucherProc(con, "1").genVoucher(con, "2026", "1", "2026-01-15", "1", user, pc);
			ResultSet rs = con.createStatement().executeQuery("select voucherflag from t_cm_journal where journalid = 9005");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		} finally {
			// The rows are deleted and committed rather than only rolled back, so they do not
			// remain whether or not anything in between committed.
			con.createStatement().executeUpdate("delete from t_cm_journal where journalid = 9005");
			con.createStatement().executeUpdate("delete from t_cm_cashacc where cashaccid = 9005");
			con.commit();
			con.close();
		}
	}

	/**
	 * SummaryVoucherProc, as 生成凭证 汇总 runs it: a line it skips keeps its flag, and a counter account kept in all
	 * currencies is entered in the local currency.
	 */
	@Test
	public void summaryVoucherFlagsItsOwnLinesInTheLocalCurrency() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		try {
			// Currency 9 has fmflag 3; GL account 9006 uses it as the counter account of both
			// journal lines.
			con.createStatement().executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype)"
					+ " values (1, 9, '全币别', 3, 1, 1)");
			con.createStatement().executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname,"
					+ " direction, accountstage, isleaf, usestatus, cashflag, fmid) values (1, 9006, '6051', '其他收入', '其他收入', 2, 1, 1, 1, 0, 9)");
			con.createStatement().executeUpdate("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, acctype, accountid, fmid)"
					+ " values (9006, 1, '96', 1, 101, 1)");
			for (int id = 9006; id <= 9007; id++)
				con.createStatement().executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, accountid, journaltype,"
						+ " initflag, comefrom, voucherflag, busidate, accyear, accmonth, fmid, exchangerate, fmdebit, debit, fmcredit,"
						+ " credit, summary) values (" + id + ", 1, 9006, 9006, 1, 0, 1, " + (id - 9006) * 2 + ", DATE '2026-02-15', 2026, 2,"
						+ " 1, 1, 50, 50, 0, 0, '收现')");
			// The seed rows are committed before genVoucher runs, which is why the finally block
			// deletes them explicitly.
			con.commit();
			TUserinfo user = new TUserinfo("-1", "系统管理员");
			user.setAccountsetid("1");
			ParamCommand pc = new ParamCommand();
			pc.addParam("journalid_0", "9006");
			pc.addParam("journalid_1", "9007");
			new SummaryVoucherProc(con, "1").genVoucher(con, "2026", "2", "2026-02-15", "1", user, pc);
			ResultSet rs = con.createStatement().executeQuery("select voucherflag from t_cm_journal where journalid = 9007");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			rs = con.createStatement().executeQuery("select e.fmid from t_gl_voucherentry e, t_cm_journal j"
					+ " where j.journalid = 9006 and j.voucherflag = 1 and e.voucherid = j.voucherid and e.accountid = 9006");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		} finally {
			// After the rollback the rows are deleted child before parent: entries, voucher,
			// journal lines, cash account, GL account, then currency, and the deletes are
			// committed.
			con.rollback();
			for (String sql : new String[] { "delete from t_gl_voucherentry where accountid = 9006",
					"delete from t_gl_voucher where voucherid in (select voucherid from t_cm_journal where journalid = 9006)",
					"delete from t_cm_journal where journalid in (9006, 9007)", "delete from t_cm_cashacc where cashaccid = 9006",
					"delete from t_gl_account where accountid = 9006", "delete from pub_formoney where fmid = 9" })
				con.createStatement().executeUpdate(sql);
			con.commit();
			con.close();
		}
	}
}
