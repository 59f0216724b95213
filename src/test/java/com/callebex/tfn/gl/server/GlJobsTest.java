/*
 * Integration tests of general-ledger server commands, each sent through SendHelper in the form
 * its client component builds. openAccountset runs once before the class and inserts account set 1
 * with its periods, parameters, currency, voucher type and three accounts. The tests add their own
 * rows and commit them, so every test sees what earlier ones left in the shared database; test
 * order is not fixed. The helpers build parameter and data commands, wait for long jobs, save
 * vouchers and read books. The current operator is static, so tests that switch it set the earlier
 * one back.
 */
package com.callebex.tfn.gl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.AuxDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel;
import com.callebex.tfn.gl.client.voucher.save.VoucherSaveHelper;
import com.callebex.tfn.gl.server.glhelper.AccountBalanceHelper;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** General-ledger jobs on a new database, sent as their client code sends them. */
public class GlJobsTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// This class works on the database named gltest.
		openAccountset(folder, "gltest");
	}

	/**
	 * A new database with account set 1 (the logged-in state), the periods of 2026, GL opening 2026-01, cash 1001,
	 * revenue 6001 (profit and loss) and profit 4103, voucher type 记; the other modules' tests start from it.
	 */
	public static void openAccountset(TemporaryFolder folder, String sid) throws Exception {
		// These settings are made before ServertranManager is created and before the first
		// connection is taken.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = sid;
		// Operator -1 becomes current with account set 1, period 2026-1 and date 2026-01-15.
		// Vouchers saved later carry preparerid -1, so this operator is their preparer.
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("1");
		user.setOperatordate("2026-01-15");
		TUserinfo.setCurrentoperator(user);
		new ServertranManager();
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, startyear, startmonth) values (1, '测试账套', 2026, 1)");
		for (int m = 1; m <= 12; m++) {
			// logicmm is 202600 plus the month, e.g. 202603 for March. m / 10 and m % 10 give the
			// two-digit month of the date literal, "03" for 3 and "12" for 12, and last_day gives
			// the period's end.
			st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, logicmm, begindate, enddate) values (1, 2026, "
					+ m + ", " + (202600 + m) + ", date '2026-" + m / 10 + m % 10 + "-01', last_day(date '2026-" + m / 10 + m % 10 + "-01'))");
		}
		// GL.01 and GL.02 hold the year 2026 and the month 1.
		st.executeUpdate("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 1, 'GL.01', '2026')");
		st.executeUpdate("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 2, 'GL.02', '1')");
		st.executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype, symbol) values (1, 1, '人民币', 0, 1, 1, 'RMB')");
		// Account type 6 has typeflag 601. Revenue account 6001 below belongs to it with
		// profitflag set, while 4103 has yprofitflag set; the carry-over tests send 4103 as the
		// destination.
		st.executeUpdate("insert into t_gl_accounttype (accountsetid, accounttypeid, accounttypecode, accounttypename, typeflag)"
				+ " values (1, 6, '6', '损益', 601)");
		st.executeUpdate("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen)"
				+ " values (1, 1, '记账凭证', '记', 1, '4')");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid) values (1, 101, '1001', '库存现金', '库存现金', 1, 1, 1, 1, 1, 1)");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid, profitflag, accounttypeid) values (1, 102, '6001', '主营业务收入', '主营业务收入', 2, 1, 1, 1, 0, 1, 1, 6)");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid, yprofitflag) values (1, 103, '4103', '本年利润', '本年利润', 2, 1, 1, 1, 0, 1, 1)");
		// The rows are committed so that connections opened later by the server see them.
		con.commit();
		con.close();
	}

	/** Sends req and waits for the final response of a long job, as SendhelpwithThread.sendRequestNotClose does. */
	public static ServerResponse sendNotClose(ClientRequest req) throws Exception {
		// The first response's transaction id is kept and used for every later query.
		ServerResponse resp = SendHelper.sendRequest(req);
		int id = resp.getTransactionid();
		// The loop runs while the last response has a transaction id of 0 or more, sleeping 20 ms
		// between queries; a first response with a negative id is returned at once.
		for (int start = 0; resp.getTransactionid() >= 0; Thread.sleep(20)) {
			ClientRequest q = new ClientRequest(TransactionManager.QUERYCOMMAND);
			ParamCommand pc = new ParamCommand();
			pc.addParam("transactionid", id + "");
			pc.addParam("messagestart", start + "");
			q.addCommand(pc);
			resp = SendHelper.sendRequest(q);
			if (resp.getTransactionid() >= 0) {
				// Only still-running responses move the start: one with 5 commands moves it by 3
				// for the next query.
				start += resp.getCommandcount() - 2;
			}
		}
		// The response returned is the first one whose transaction id is negative.
		return resp;
	}

	public static ClientRequest request(String command, String... params) {
		ClientRequest req = new ClientRequest(command);
		ParamCommand pc = new ParamCommand();
		// The params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			pc.addParam(params[i], params[i + 1]);
		}
		req.addCommand(pc);
		return req;
	}

	/** BeginCloseComp's request: the opening balances closed, the GL started. */
	public static String beginClose(String process, String isstart) throws Exception {
		// The result is the final response's command, "+OK" on success.
		return sendNotClose(request(process, "isstart", isstart, "accountsetid", "1", "accyear", "2026", "accmonth", "1"))
				.getCommand();
	}

	public static String saveVoucher(String debitaccount, String creditaccount, String money) throws Exception {
		VoucherMasterDbmodel mdm = new VoucherMasterDbmodel();
		ServerResponse resp = sendVoucher(mdm, "1", "2026-01-15", debitaccount, creditaccount, money);
		// The response command is also the failure message, so a refused save shows why.
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		ResultCommand mresult = (ResultCommand) resp.commandAt(1);
		assertEquals(mresult.getMessage(), 0, mresult.getResult());
		// setResult writes the line results back into mdm, which is how row 0 gets its voucherid.
		mdm.setResult(mresult.getLineresults());
		return mdm.getItemValue(0, "voucherid");
	}

	/** Voucher entry's save of a voucher of account set 1 (its master in mdm) of the type on the date: one debit, one credit. */
	public static ServerResponse sendVoucher(VoucherMasterDbmodel mdm, String vouchertypeid, String credate, String debitaccount,
			String creditaccount, String money) throws Exception {
		// Values are written to row 0, so mdm must be empty when passed in; the appended row
		// becomes that row.
		mdm.appendRow();
		// accyear and accmonth come from credate: "2026-01-15" gives 2026 and "1", because
		// parseInt drops the leading zero.
		String[] master = { "accountsetid", "1", "vouchertypeid", vouchertypeid, "credate", credate, "accyear",
				credate.substring(0, 4), "accmonth", "" + Integer.parseInt(credate.substring(5, 7)), "attachments", "0",
				"debittotal", money, "credittotal", money, "preparerid", "-1", "entrycount", "2" };
		for (int i = 0; i < master.length; i += 2) {
			mdm.setItemValue(0, master[i], master[i + 1]);
		}
		VoucherEntryDbmodel ddm = new VoucherEntryDbmodel();
		// Row 0 debits the first account and row 1 credits the second by the same money, so the
		// entries balance the master's totals.
		String[][] entries = { { debitaccount, money, "0" }, { creditaccount, "0", money } };
		for (int r = 0; r < entries.length; r++) {
			ddm.appendRow();
			ddm.setItemValue(r, "accountsetid", "1");
			ddm.setItemValue(r, "accountid", entries[r][0]);
			ddm.setItemValue(r, "explanation", "收现金");
			ddm.setItemValue(r, "debit", entries[r][1]);
			ddm.setItemValue(r, "credit", entries[r][2]);
			// the original-currency amounts the entry grid sets beside them (VoucherMainEditor)
			ddm.setItemValue(r, "fmdebit", entries[r][1]);
			ddm.setItemValue(r, "fmcredit", entries[r][2]);
			ddm.setItemValue(r, "fmmoney", money);
			ddm.setItemValue(r, "fmid", "1");
			ddm.setItemValue(r, "exchangerate", "1");
		}
		// Only rows changed since the models were built are sent, and here every row is new.
		return VoucherSaveHelper.onSaveVoucher(mdm.getModifiedData(), ddm.getModifiedData(), null, 0, "", null);
	}

	/** A condition panel's row: names and values. */
	public static DBTableModel conditions(String... cond) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (int i = 0; i < cond.length; i += 2) {
			// Every column is declared varchar, so all values travel as strings.
			cols.add(new DBColumnDisplayInfo(cond[i], "varchar"));
		}
		DBTableModel conddm = new DBTableModel(cols);
		conddm.appendRow();
		for (int i = 0; i < cond.length; i += 2) {
			conddm.setItemValue(0, cond[i], cond[i + 1]);
		}
		return conddm;
	}

	/** A book's query as BookBaseComp sends it: the condition row; answers the book's rows (its second model). */
	static DBTableModel book(String command, String... cond) throws Exception {
		ClientRequest req = new ClientRequest(command);
		DataCommand dc = new DataCommand();
		// The condition row travels as the request's only data command.
		dc.setDbmodel(conditions(cond));
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals(command, "+OK", resp.getCommand());
		// The book's rows come back in the third command of the response, index 2.
		return ((DataCommand) resp.commandAt(2)).getDbmodel();
	}

	static DBTableModel balanceSheet(String accyear, String accmonth) throws Exception {
		return book("GL:查询余额表", "accountsetid", "1", "saccyear", accyear, "saccmonth", accmonth, "eaccyear", accyear,
				"eaccmonth", accmonth);
	}

	/** The amount in a column of an account's row of a book. */
	static void assertAmount(String expected, DBTableModel book, String accountcode, String column) {
		int row = book.searchColumnvalue("accountcode", accountcode);
		// compareTo ignores scale, so "500" matches a stored 500.00; the row is located by its
		// accountcode.
		assertEquals(0, new BigDecimal(book.getItemValue(row, column)).compareTo(new BigDecimal(expected)));
	}

	/**
	 * The GL started; two vouchers saved, the first deleted and the numbers closed up; the other approved (not by its
	 * preparer, and then no longer deletable) and posted; the books of the month read (balances, trial balance, voucher
	 * summary, general and detailed ledger, daily report); profit and loss carried over,
	 * which the period close waits for until it is approved and posted in a batch; the period closed: the next month
	 * begins with its balance.
	 */
	@Test
	public void voucherSavedApprovedPostedAndPeriodClosed() throws Exception {
		// The GL is started (isstart 1) before any voucher is saved.
		assertEquals("+OK", beginClose("GL:总账期初结账", "1"));
		String first = saveVoucher("101", "102", "80");
		String voucherid = saveVoucher("101", "102", "500");
		// The first voucher (80) is deleted while it is still unapproved; 0 means the deletion
		// went through.
		assertEquals(0, VoucherSaveHelper.onDeleteVoucher(first, false));
		// VoucherArrangeTableComp: the numbers of the month closed up
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("voucherid", voucherid);
		// The deletion leaves a gap, so the second voucher still has number 0002 until the month's
		// numbers are arranged.
		assertEquals("记0002", rsh.select().getItemValue(0, "serialnum"));
		ClientRequest arrange = request("GL:凭证整理处理", "vouchertypeid", "1", "accyear", "2026", "accmonth", "1");
		arrange.addCommand(new StringCommand("1"));
		assertEquals("+OK", SendHelper.sendRequest(arrange).getCommand());
		assertEquals("记0001", rsh.select().getItemValue(0, "serialnum"));
		ClientRequest approve = request("GL:凭证审核处理", "voucherid", voucherid, "anti", "0", "nofoot", "1");
		// The current operator prepared the voucher, so approval is refused with a message
		// containing 同一人.
		assertTrue(SendHelper.sendRequest(approve).getCommand().indexOf("同一人") > 0);
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		// A second operator approves, and the preparer is made current again right after the
		// request.
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		ServerResponse resp = SendHelper.sendRequest(approve);
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", resp.getCommand());
		// Once approved, the voucher can no longer be deleted; -1 reports the refusal.
		assertEquals(-1, VoucherSaveHelper.onDeleteVoucher(voucherid, false));
		resp = SendHelper.sendRequest(request("GL:凭证记账处理", "voucherid", voucherid, "anti", "0"));
		assertEquals("+OK", resp.getCommand());
		DBTableModel balances = balanceSheet("2026", "1");
		// Posting puts the 500 on cash's debit in January's balances.
		assertAmount("500", balances, "1001", "debit");
		// the other books of the month: trial balance, voucher summary, general ledger, daily report
		assertAmount("500", book("GL:查询试算平衡表", "accountsetid", "1", "accyear", "2026", "accmonth", "1"), "6001", "credit");
		assertAmount("500", book("GL:查询凭证汇总表", "accountsetid", "1", "scredate", "2026-01-01", "ecredate", "2026-01-31"),
				"6001", "credit");
		assertAmount("500", book("GL:查询总分类账", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1", "eaccyear",
				"2026", "eaccmonth", "1"), "6001", "credit");
		assertAmount("500", book("GL:查询科目日报表", "accountsetid", "1", "scredate", "2026-01-01", "ecredate", "2026-01-31"),
				"1001", "endbalance");
		// MxbookComp: the cash account's page of the detailed ledger
		ClientRequest req = request("GL:查询单页明细分类账", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1", "eaccyear", "2026",
				"eaccmonth", "1", "accountid", "101", "accountcode", "1001", "isleaf", "1");
		// The empty parameter command is sent after the condition, as MxbookComp sends it; the
		// entry rows return at index 1.
		req.addCommand(new ParamCommand());
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel entries = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(1, entries.getRowCount());
		assertEquals("记0001", entries.getItemValue(0, "serialnum"));
		assertEquals("500", entries.getItemValue(0, "debit"));
		// ProfitlossComp: the profit and loss accounts carried to the profit account, as a voucher that is then posted
		DBTableModel cond = conditions("accountsetid", "1", "credate", "2026-01-31", "vouchertypeid", "1", "summary", "结转期间损益",
				"type1", "1", "type2", "", "type3", "", "anti", "1", "busitype", "0");
		// The same condition model goes with the query and again with the carry-over itself.
		req = new ClientRequest("GL:查询损益结转数据");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(cond);
		req.addCommand(dc);
		req.addCommand(new ParamCommand());
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel transfer = ((DataCommand) resp.commandAt(1)).getDbmodel();
		// The query proposes account 103 (4103) as the destination for revenue 6001.
		assertEquals("103", transfer.getItemValue(0, "destaccountid"));
		req = new ClientRequest("GL:期间损益自动结转");
		dc = new DataCommand();
		dc.setDbmodel(cond);
		req.addCommand(dc);
		dc = new DataCommand();
		dc.setDbmodel(transfer);
		req.addCommand(dc);
		// The carry-over runs as a long job and leaves a voucher that is not yet posted.
		assertEquals("+OK", sendNotClose(req).getCommand());
		ClientRequest close = request("GL:总账期末结账", "accountsetid", "1", "accyear", "2026", "accmonth", "1", "close", "1");
		String cmd = sendNotClose(close).getCommand();
		// The first attempt to close January is therefore refused with a message naming the
		// unposted vouchers.
		assertTrue(cmd, cmd.indexOf("未记账凭证") > 0);
		// VouchermgrBatchMethod: the month's vouchers approved (by another operator) and posted in one go
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		// An empty vouchertypeid covers every voucher type of the month. The second operator
		// approves, because the carry-over voucher was made while the preparer was current.
		cmd = sendNotClose(request("GL:凭证批量审核", "accountsetid", "1", "accyear", "2026", "accmonth", "1", "vouchertypeid", "",
				"anti", "0", "nofoot", "1")).getCommand();
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", cmd);
		assertEquals("+OK", sendNotClose(request("GL:凭证批量记账", "accountsetid", "1", "accyear", "2026", "accmonth", "1",
				"vouchertypeid", "", "anti", "0")).getCommand());
		balances = balanceSheet("2026", "1");
		// After posting, the carry-over shows as a 500 debit on 6001 and a 500 credit on 4103.
		assertAmount("500", balances, "6001", "debit");
		assertAmount("500", balances, "4103", "credit");
		// The same close request now succeeds, and February opens with cash at 500.
		assertEquals("+OK", sendNotClose(close).getCommand());
		balances = balanceSheet("2026", "2");
		assertAmount("500", balances, "1001", "beginbalance");
	}

	/** AccountController (TTEditmodeController.doSave): a new account of the chart saved. */
	@Test
	public void accountSaved() throws Exception {
		// The component model gives the column infos and the table and view names that the save
		// request carries.
		CompModel model = CompModel.create("总账.科目管理_table");
		DBTableModel dm = new DBTableModel(model.getInfos());
		dm.appendRow();
		String[] values = { "accountsetid", "1", "accountcode", "1002", "accountname", "银行存款", "fullname", "银行存款",
				"direction", "1", "accountstage", "1", "isleaf", "1", "usestatus", "1", "fmid", "1" };
		for (int i = 0; i < values.length; i += 2) {
			dm.setItemValue(0, values[i], values[i + 1]);
		}
		ClientRequest req = new ClientRequest("GL:保存科目");
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", model.getDbtablename());
		pc.addParam("viewname", model.getDbviewname());
		req.addCommand(pc);
		DataCommand dc = new DataCommand();
		// Only the appended row is sent, as modified data.
		dc.setDbmodel(dm.getModifiedData());
		req.addCommand(dc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// The line results fill in the accountid the server assigned; the view is then read to
		// check that it is stored under code 1002.
		dm.setResult(((ResultCommand) resp.commandAt(1)).getLineresults());
		assertTrue(dm.getItemValue(0, "accountid").length() > 0);
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account_v");
		rsh.addparam("accountcode", "1002");
		assertEquals(dm.getItemValue(0, "accountid"), rsh.select().getItemValue(0, "accountid"));
	}

	/** 删除凭证 refuses the vouchers production made (BusiParamHelper's internalind 51, 52, 53): they are taken back on their documents. One typed by hand goes. */
	@Test
	public void productionVouchersAreTakenBackOnTheirDocuments() throws Exception {
		// Each pair holds an internalind and the document name that the refusal must contain.
		for (String[] made : new String[][] { { "51", "产品入库" }, { "52", "生产领料" }, { "53", "费用分摊单" } }) {
			String voucherid = saveVoucher("101", "102", "10");
			Connection con = new RequestProcessorAdapter().getConnection();
			// The direct update marks the saved voucher as made by production, and the commit lets
			// the server's connection see it.
			con.createStatement().executeUpdate("update t_gl_voucher set internalind = " + made[0] + " where voucherid = " + voucherid);
			con.commit();
			String said = SendHelper.sendRequest(request("凭证.删除凭证", "voucherid", voucherid)).getCommand();
			// The refusal names the document, e.g. 产品入库 for 51.
			assertTrue(said, said.contains("机制凭证(" + made[1] + ")"));
			// Clearing internalind makes it a hand-typed voucher again, and the same delete then
			// succeeds.
			con.createStatement().executeUpdate("update t_gl_voucher set internalind = null where voucherid = " + voucherid);
			con.commit(); // one typed by hand is deleted
			assertEquals("+OK", SendHelper.sendRequest(request("凭证.删除凭证", "voucherid", voucherid)).getCommand());
		}
	}

	/**
	 * 暂存凭证 made formal (VoucherSaveGeneral): the draft's lines sent as new, the one deleted from it as deleted.
	 * The voucher holds the two lines kept, not the deleted one.
	 */
	@Test
	public void draftMadeFormalLeavesOutItsDeletedLine() throws Exception {
		VoucherMasterDbmodel mdm = new VoucherMasterDbmodel();
		mdm.appendRow();
		String[] master = { "accountsetid", "1", "vouchertypeid", "1", "credate", "2026-03-15", "accyear", "2026",
				"accmonth", "3", "attachments", "0", "debittotal", "10", "credittotal", "10", "preparerid", "-1",
				"entrycount", "2" };
		for (int i = 0; i < master.length; i += 2) {
			mdm.setItemValue(0, master[i], master[i + 1]);
		}
		VoucherEntryDbmodel ddm = new VoucherEntryDbmodel();
		// There are three lines: 7 and 10 debited on 101 and 10 credited on 102. Dropping the
		// first leaves lines that match the master's totals of 10.
		String[][] entries = { { "101", "7", "0" }, { "101", "10", "0" }, { "102", "0", "10" } };
		for (int r = 0; r < entries.length; r++) {
			ddm.appendRow();
			String[] v = { "accountsetid", "1", "accountid", entries[r][0], "explanation", "暂存", "debit", entries[r][1],
					"credit", entries[r][2], "fmdebit", entries[r][1], "fmcredit", entries[r][2], "fmid", "1",
					"exchangerate", "1" };
			for (int i = 0; i < v.length; i += 2) {
				ddm.setItemValue(r, v[i], v[i + 1]);
			}
		}
		// The draft is saved first, and its line results give both models their draft ids.
		ServerResponse resp = VoucherSaveHelper.onSaveVoucherTemp(mdm.getModifiedData(), ddm.getModifiedData());
		assertEquals("+OK", resp.getCommand());
		mdm.setResult(((ResultCommand) resp.commandAt(1)).getLineresults());
		ddm.setResult(((ResultCommand) resp.commandAt(2)).getLineresults());
		ddm.setdbStatus(0, 3); // VoucherModel: the draft's first line deleted
		// The draft's id is kept for the formal save. The master's id is then cleared and its
		// status set to 1, so it is sent as a new voucher.
		String tempid = mdm.getItemValue(0, "voucherid");
		mdm.setItemValue(0, "voucherid", "");
		mdm.setdbStatus(0, 1);
		for (int r = 1; r < 3; r++) {
			ddm.setItemValue(r, "voucherid", "");
			ddm.setItemValue(r, "voucherentryid", "");
			ddm.setdbStatus(r, 1);
		}
		// tempid passes the draft's id to the formal save.
		resp = VoucherSaveHelper.onSaveVoucher(mdm.getModifiedData(), ddm.getModifiedData(), null, 0, tempid, null);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		mdm.setResult(((ResultCommand) resp.commandAt(1)).getLineresults());
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucherentry");
		rsh.addparam("voucherid", mdm.getItemValue(0, "voucherid"));
		// Only the two kept lines are stored under the new voucher.
		assertEquals(2, rsh.select().getRowCount());
	}

	/**
	 * ProfitlossComp: an account of type 606 carried to 本年利润, which is no 利润分配 account, is refused, also when
	 * the row before it carries an income account to the same 本年利润.
	 */
	@Test
	public void profitAndLossRefusesADestinationWithoutTheFlagItsTypeNeeds() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		// Type 7 has typeflag 606, and account 104 (6901) is put in it.
		st.executeUpdate("insert into t_gl_accounttype (accountsetid, accounttypeid, accounttypecode, accounttypename, typeflag)"
				+ " values (1, 7, '7', '以前年度损益调整', 606)");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid, accounttypeid) values (1, 104, '6901', '以前年度损益调整', '以前年度损益调整', 2, 1, 1, 1, 0, 1, 7)");
		con.commit();
		con.close();
		// Row 0 carries revenue 102 to 103, which is allowed; row 1 carries 104 to the same
		// destination and must be refused.
		DBTableModel transfer = conditions("accountid", "102", "destaccountid", "103", "destaccountcode", "4103");
		transfer.appendRow();
		transfer.setItemValue(1, "accountid", "104");
		transfer.setItemValue(1, "destaccountid", "103");
		transfer.setItemValue(1, "destaccountcode", "4103");
		ClientRequest req = new ClientRequest("GL:期间损益自动结转");
		for (DBTableModel dm : new DBTableModel[] { conditions("accountsetid", "1", "credate", "2026-01-31", "vouchertypeid", "1",
				"summary", "结转期间损益", "type1", "1", "type2", "", "type3", "", "anti", "0", "busitype", "0"), transfer }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		String cmd = sendNotClose(req).getCommand();
		// The refusal names the destination code 4103.
		assertTrue(cmd, cmd.contains("4103不是利润分配科目"));
	}

	/**
	 * VerificateBaseComp's 自动核销 in account set 2 (GL started): opening balances of 100 and 50 to verify against one
	 * of 150; both are verified, not only the first.
	 */
	@Test
	public void automaticVerificationVerifiesEveryRowItCan() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, startyear, startmonth, glcheckout) values (2, '核销账套', 2026, 1, 1)");
		// There are three balances of account 101: 100 and 50 on one side of the match and 150 on
		// the other, so 100 + 50 settles 150 exactly.
		for (String[] b : new String[][] { { "901", "100" }, { "902", "50" }, { "903", "150" } }) {
			st.executeUpdate("insert into t_gl_busibalance (accountsetid, seqid, accountid, fmid, fmendbalance) values (2, " + b[0]
					+ ", 101, 1, " + b[1] + ")");
		}
		con.commit();
		ClientRequest req = new ClientRequest("GL:往来核销自动核销处理");
		req.addCommand(new StringCommand("1"));
		// After the string command, the request carries one data model per side of the match (901
		// and 902 in the first, 903 in the second), then the options model.
		for (String[] ids : new String[][] { { "901", "902" }, { "903" } }) {
			DBTableModel dm = conditions("comefrom", "0", "balanceid", ids[0], "accountid", "101", "fmid", "1");
			for (int r = 1; r < ids.length; r++) {
				dm.appendRow();
				dm.bindDbmodel(dm, 0, r);
				dm.setItemValue(r, "balanceid", ids[r]);
			}
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		DataCommand dc = new DataCommand();
		dc.setDbmodel(conditions("isbusino", "0", "issort", "0", "ismoney", "0"));
		req.addCommand(dc);
		TUserinfo user = TUserinfo.getCurrentoperator();
		TUserinfo other = new TUserinfo("-1", "系统管理员");
		other.setAccountsetid("2");
		other.setOperatordate("2026-01-15");
		// The request is sent as an operator of account set 2, and the finally block restores the
		// earlier operator even if sending throws.
		TUserinfo.setCurrentoperator(other);
		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(req);
		} finally {
			TUserinfo.setCurrentoperator(user);
		}
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		// All three seqids must be flagged 2, read in seqid order; 902 would be missing if
		// verification stopped after the first row.
		ResultSet rs = st.executeQuery("select seqid from t_gl_busibalance where accountsetid = 2 and moneyverififlag = 2 order by seqid");
		for (String seqid : new String[] { "901", "902", "903" }) {
			assertTrue(seqid, rs.next());
			assertEquals(seqid, rs.getString(1));
		}
		con.close();
	}

	/** BudgetMethod.onSaveBudget's request: the changed year rows of y, with a new one of the 部门 whose month 1 is in m. */
	static void saveBudget(DBTableModel y, DBTableModel m, String deptid, String maxbudget) throws Exception {
		y.appendRow();
		// The new year row is the last row of y, while earlier rows keep their values and
		// statuses.
		int r = y.getRowCount() - 1;
		String[] v = { "accountsetid", "1", "accyear", "2026", "accountid", "101", "fmid", "1", "deptid", deptid, "maxbudget", maxbudget };
		for (int i = 0; i < v.length; i += 2) {
			y.setItemValue(r, v[i], v[i + 1]);
		}
		m.appendRow();
		// The month row is written at index 0, so m must be empty; clearAll at the end empties it
		// for the next call.
		m.setItemValue(0, "accmonth", "1");
		m.setItemValue(0, "maxdebit", maxbudget);
		ClientRequest req = new ClientRequest("GL:保存科目预算");
		for (DBTableModel dm : new DBTableModel[] { y, m }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm.getModifiedData());
			req.addCommand(dc);
		}
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		// setResultByTmppkid matches each line result to its row by temporary key, so the new row
		// gets its ybudgetid even when an edited row is sent before it.
		y.setResultByTmppkid(((ResultCommand) resp.commandAt(1)).getLineresults());
		m.clearAll();
	}

	/**
	 * 科目预算: a year row of 部门 2 added after the budget of 部门 1's row was changed, and saved with it; its month
	 * rows are stored under it, and next year's 上年 look-up for 部门 2 finds them.
	 */
	@Test
	public void newBudgetRowSavedWithAnEditedOneKeepsItsMonths() throws Exception {
		DBTableModel y = new DBTableModel(CompModel.create("总账.科目预算.年预算_table").getInfos());
		DBTableModel m = new DBTableModel(CompModel.create("总账.科目预算.月预算_table").getInfos());
		saveBudget(y, m, "1", "100");
		// Row 0's budget changes from 100 to 150, so the second save sends an edited row together
		// with the new one.
		y.setItemValue(0, "maxbudget", "150");
		saveBudget(y, m, "2", "200");
		ServerResponse resp = SendHelper.sendRequest(request("GL:查询上年科目预算", "accountsetid", "1", "accountid", "101",
				"accyear", "2027", "fmid", "1", "deptid", "2", "companyid", ""));
		// The 2027 look-up for 部门 2 must return the year row saved second, row 1, together with
		// its single month of 200.
		assertEquals(y.getItemValue(1, "ybudgetid"), ((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "ybudgetid"));
		DBTableModel months = ((DataCommand) resp.commandAt(2)).getDbmodel();
		assertEquals(1, months.getRowCount());
		assertEquals("200", months.getItemValue(0, "maxdebit"));
	}

	/**
	 * CashFlowReportComp.setbalance: the cash equivalents' opening and closing balances of the month after the earliest
	 * unclosed one, where a voucher was posted; nothing moved in that month, so both are the posted amount.
	 */
	@Test
	public void cashEquivalentsOfTheMonthAfterAnUnclosedOneAreItsPostedAmount() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		// Voucher type 2 and accounts 111 (cashflag 3) and 112 are added for this test only.
		st.executeUpdate("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen)"
				+ " values (1, 2, '转账凭证', '转', 1, '4')");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid) values (1, 111, '1012', '其他货币资金', '其他货币资金', 1, 1, 1, 1, 3, 1)");
		st.executeUpdate("insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction,"
				+ " accountstage, isleaf, usestatus, cashflag, fmid) values (1, 112, '2241', '其他应付款', '其他应付款', 2, 1, 1, 1, 0, 1)");
		con.commit();
		// The month comes from AccountBalanceHelper rather than being fixed, since another test in
		// this class closes January and test order is not fixed.
		int month = Integer.parseInt((String) AccountBalanceHelper.Getuaccmonth(con, "1").get("uaccmonth"));
		con.close();
		VoucherMasterDbmodel mdm = new VoucherMasterDbmodel();
		// The voucher is dated the 15th of that month, with a two-digit month as in
		// openAccountset, and debits 200 to 111 against 112.
		ServerResponse resp = sendVoucher(mdm, "2", "2026-" + month / 10 + month % 10 + "-15", "111", "112", "200");
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		mdm.setResult(((ResultCommand) resp.commandAt(1)).getLineresults());
		String voucherid = mdm.getItemValue(0, "voucherid");
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		resp = SendHelper.sendRequest(request("GL:凭证审核处理", "voucherid", voucherid, "anti", "0", "nofoot", "1"));
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", resp.getCommand());
		assertEquals("+OK", SendHelper.sendRequest(request("GL:凭证记账处理", "voucherid", voucherid, "anti", "0")).getCommand());
		ClientRequest req = new ClientRequest("GL:查询现金及现金等价物科目余额");
		DataCommand dc = new DataCommand();
		// The query is by period, for month + 1, where nothing was posted.
		dc.setDbmodel(conditions("byperiod", "1", "saccyear", "2026", "saccmonth", "" + (month + 1), "eaccyear", "2026",
				"eaccmonth", "" + (month + 1), "bydate", "0", "sdate", "", "edate", "", "fmid", "1", "unrec", "0"));
		req.addCommand(dc);
		resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		ParamCommand pc = (ParamCommand) resp.commandAt(1);
		// The opening and closing values both equal the 200 posted the month before.
		assertEquals("200.00", pc.getValue("bdjwcost"));
		assertEquals("200.00", pc.getValue("edjwcost"));
	}

	/**
	 * ZzPrint: the general ledger printed with page breaks (GL.36) of two lines; an account's third line, the last of
	 * the book, begins a new page and is printed.
	 */
	@Test
	public void generalLedgerPrintKeepsTheLineThatBeginsAPage() throws Exception {
		// Row 0 is the opening line. The loop adds the 本期合计 and 本年累计 lines, copying the account,
		// period and dc columns from row 0.
		DBTableModel ledger = conditions("accountcode", "1001", "accountname", "库存现金", "accyear", "2026", "accmonth", "1",
				"summary", "期初余额", "dc", "平");
		for (String summary : new String[] { "本期合计", "本年累计" }) {
			ledger.appendRow();
			int r = ledger.getRowCount() - 1;
			for (String col : new String[] { "accountcode", "accountname", "accyear", "accmonth", "dc" }) {
				ledger.setItemValue(r, col, ledger.getItemValue(0, col));
			}
			ledger.setItemValue(r, "summary", summary);
		}
		ClientRequest req = new ClientRequest("GL:总账账簿打印前处理");
		for (DBTableModel dm : new DBTableModel[] { ledger, conditions("fmid", "1", "saccyear", "2026", "saccmonth", "1",
				"eaccyear", "2026", "eaccmonth", "1") }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		ParamCommand pc = new ParamCommand();
		pc.addParam("companyname", "测试公司");
		pc.addParam("leader", "");
		pc.addParam("iftag", "1");
		// printrows 2 breaks the pages every two lines, so the third line starts the second page.
		pc.addParam("printrows", "2");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		DBTableModel printed = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(3, printed.getRowCount());
		// The printed model names the summary column SUMMERY, and its third row must be the book's
		// last line.
		assertEquals("本年累计", printed.getItemValue(2, "SUMMERY"));
	}

	/**
	 * 总分类账 by 部门 in account set 4: an account kept in 个 and 箱 opens January with 100 for 部门 1 (in 个) and 50
	 * for 部门 2; 部门 1's rows hold its opening of 100 once, also where it moved in 箱.
	 */
	@Test
	public void generalLedgerByDepartmentCountsAnOpeningOnceAcrossUnits() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		// Account set 4 gets January, the units 个 (rate 1) and 箱 (rate 10), two departments, and
		// account 1405 kept in 个.
		String[] rows = { "t_sys_accountset (accountsetid, accountsetname, startyear, startmonth) values (4, '数量账套', 2026, 1)",
				"t_sys_period (accountsetid, accyear, accmonth, logicmm, begindate, enddate) values (4, 2026, 1, 202601, date '2026-01-01', date '2026-01-31')",
				"t_busi_units_dtl (accountsetid, unitid, unit, converrate) values (4, 41, '个', 1)",
				"t_busi_units_dtl (accountsetid, unitid, unit, converrate) values (4, 42, '箱', 10)",
				"pub_company (accountsetid, companyid, companycode, companyname) values (4, 4001, 'D1', '部门1')",
				"pub_company (accountsetid, companyid, companycode, companyname) values (4, 4002, 'D2', '部门2')",
				"t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, fmid, unitid)"
						+ " values (4, 401, '1405', '库存商品', '库存商品', 1, 1, 1, 1, 1, 41)" };
		for (String row : rows) {
			st.executeUpdate("insert into " + row);
		}
		// Each string fills uomid, deptid, beginbalance and debit. 部门 1 opens 100 in 个, 部门 2 opens
		// 50, and 部门 1 moves 30 in 箱 with no opening.
		for (String b : new String[] { "41, 4001, 100, 0", "41, 4002, 50, 0", "42, 4001, 0, 30" }) {
			st.executeUpdate("insert into t_gl_accountbalance (accountsetid, accyear, accmonth, accountid, fmid, direction, uomid, deptid,"
					+ " beginbalance, debit) values (4, 2026, 1, 401, 1, 1, " + b + ")");
		}
		con.commit();
		con.close();
		// The auxiliary row selects grouping by 部门 and names its id, name and code columns.
		DBTableModel aux = new AuxDbmodel(); // BookAuxDlg.onOk: 部门 ticked
		aux.appendRow();
		String[] v = { "auxflag", "deptflag", "scode", "", "ecode", "", "order", "1", "auxname", "部门", "idcolumn", "deptid",
				"namecolumn", "deptname", "codecolumn", "deptcode" };
		for (int i = 0; i < v.length; i += 2) {
			aux.setItemValue(0, v[i], v[i + 1]);
		}
		ClientRequest req = new ClientRequest("GL:查询总分类账");
		for (DBTableModel dm : new DBTableModel[] { conditions("accountsetid", "4", "saccyear", "2026", "saccmonth", "1", "eaccyear",
				"2026", "eaccmonth", "1"), aux }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		// The balance rows come back at index 2.
		DBTableModel balances = ((DataCommand) resp.commandAt(2)).getDbmodel();
		BigDecimal opening = BigDecimal.ZERO;
		// Summing beginbalance over every 4001 row must give 100; an opening repeated on the 箱 row
		// would give 200.
		for (int r = 0; r < balances.getRowCount(); r++) {
			if (balances.getItemValue(r, "deptid").equals("4001")) {
				opening = opening.add(new BigDecimal(balances.getItemValue(r, "beginbalance")));
			}
		}
		assertEquals(opening.toString(), 0, opening.compareTo(new BigDecimal("100")));
	}

	/**
	 * 科目日报表 and 账龄分析 in account set 3, whose January is closed with a cash opening of 100, queried from
	 * 2026-01-20: the 30 posted on 2026-01-10 is in the balance of that day, 130.
	 */
	@Test
	public void booksFromAClosedMonthsMiddleCountItsEarlierVouchers() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		// Account set 3 has January closed in t_sys_period_checkout, AG.01 set to 2, and cash
		// account 301 opening at 100. It also has one posted voucher of 2026-01-10 that debits 30
		// to cash.
		String[] rows = { "t_sys_accountset (accountsetid, accountsetname, startyear, startmonth) values (3, '结账账套', 2026, 1)",
				"t_sys_period (accountsetid, accyear, accmonth, logicmm, begindate, enddate) values (3, 2026, 1, 202601, date '2026-01-01', date '2026-01-31')",
				"t_sys_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (3, 2026, 1, 202601, 1)",
				"t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (3, 31, 'AG.01', '2')",
				"t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, fmid)"
						+ " values (3, 301, '1001', '库存现金', '库存现金', 1, 1, 1, 1, 1)",
				"t_gl_accountbalance (accountsetid, accyear, accmonth, accountid, fmid, direction, beginbalance, fmbeginbalance)"
						+ " values (3, 2026, 1, 301, 1, 1, 100, 100)",
				"t_gl_voucher (voucherid, accountsetid, accyear, accmonth, credate, ispost) values (3001, 3, 2026, 1, date '2026-01-10', 1)",
				"t_gl_voucherentry (voucherentryid, voucherid, accountsetid, accountid, fmid, debit, credit, fmdebit, fmcredit)"
						+ " values (3001, 3001, 3, 301, 1, 30, 0, 30, 0)" };
		for (String row : rows) {
			st.executeUpdate("insert into " + row);
		}
		con.commit();
		con.close();
		// From 2026-01-20, the opening balance is 100 plus the earlier 30, which is 130.
		assertAmount("130", book("GL:查询科目日报表", "accountsetid", "3", "scredate", "2026-01-20", "ecredate", "2026-01-31"),
				"1001", "beginbalance");
		ClientRequest req = new ClientRequest("GL:账龄分析查询");
		// The aging query ends on 2026-01-20 for account 301 with an empty auxiliary model, and
		// its first row's balance must also be 130.
		for (DBTableModel dm : new DBTableModel[] { conditions("caseid", "0", "enddate", "2026-01-20", "accountid", "301",
				"accountsetid", "3"), new AuxDbmodel() }) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals(resp.getCommand(), "+OK", resp.getCommand());
		assertEquals(0, new BigDecimal(((DataCommand) resp.commandAt(1)).getDbmodel().getItemValue(0, "balance")).compareTo(new BigDecimal("130")));
	}
}
