/*
 * Drives a fresh account set through its start-up and month-end pages the way a user would,
 * checking the database after each step. A one-time setup seeds the account set, then creates its
 * periods through a server request, then logs in. It also starts a background thread that answers
 * every dialog the pages raise and records their text in said. The tests share this database state
 * and the static fields, and depend on the name-ascending order, since each later test expects the
 * systems that earlier tests started or closed.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tfn.base.begin.BeginCloseDlg;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpclient.component.CompEventDefine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * A new account set (periods made as the administration makes them) started from its screens: each start page's
 * dialog answered with OK, questions with OK; what the waiting boxes and messages said is kept in {@link #said}.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartSystemsOnDisplayTest {
	/**
	 * One temporary folder for the whole class, used as the data directory that open sets before
	 * anything else runs.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The shared rule from DocumentPlatformTest, applied to every test here.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	/**
	 * Texts collected from dialogs, written by the answerer thread and the event thread, which is
	 * why a synchronized Vector is used; open and press clear it before each action so assertions
	 * see only that action's messages.
	 */
	static final Vector<String> said = new Vector<String>();
	/**
	 * Option dialogs already seen once by the answerer; backed by a WeakHashMap so disposed
	 * windows can drop out instead of piling up.
	 */
	static final Set<Window> seen = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

	/**
	 * Runs once before all tests: seeds the rows, creates the periods, logs in, then starts the
	 * dialog answerer.
	 */
	@BeforeClass
	public static void open() throws Exception {
		// Points the program's data directory at the temporary folder before any page or request
		// reads it.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// The debug database host and SID given here are the same host and SID that connect()
		// reaches over JDBC, so the program and the test's own queries see the same data.
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "starttest";
		try (Connection con = connect()) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, accgrpid) values (1, '新账套', 0)");
			st.executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 1, '人民币', 0, 1, 1)");
			st.executeUpdate("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, accountstage,"
					+ " direction, usestatus, fmid, cashflag) values (11, 1, '1001', '库存现金', '库存现金', 1, 1, 1, 1, 1, 1)");
			// the capital that balances it, as 总账.科目期初余额 keeps it
			st.executeUpdate("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, accountstage,"
					+ " direction, usestatus, fmid) values (12, 1, '4001', '实收资本', '实收资本', 1, 1, 2, 1, 1)");
			// Opening balance of 500 on the capital account (12), direction 2; test a_ expects the
			// cash opening to give the cash account (11) the matching 500.
			st.executeUpdate("insert into t_gl_accountbalance (seqid, accountsetid, accyear, accmonth, accountid, fmid, direction,"
					+ " beginbalance, endbalance, fmbeginbalance, fmendbalance) values (1, 1, 2026, 1, 12, 1, 2, 500, 500, 500, 500)");
			// Cash account 01 is tied to ledger account 11, which is how its opening reaches the
			// ledger in test a_.
			st.executeUpdate("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid,"
					+ " usestatus) values (1, 1, '01', '现金', 0, 11, 1, 1)");
			// the cash opening, as 出纳期初 keeps it (no period)
			st.executeUpdate("insert into t_cm_balance (seqid, accountsetid, cashaccid, acctype, fmid, initflag, beginbalance, fmbeginbalance,"
					+ " endbalance, fmendbalance) values (1, 1, 1, 0, 1, 1, 500, 500, 500, 500)");
			// a goods' stock at the business start, as 存货初始化 keeps it
			st.executeUpdate("insert into t_sk_rem_init (accountsetid, accyear, accmonth, goodsid, storeid, batchid, goodsunitid,"
					+ " beginqty, beginmoney, endqty, endmoney) values (1, 2026, 12, 1, 1, 0, 1, 10, 100, 10, 100)");
			// an opening asset card with its department share, as 固定资产.期初卡片 keeps it (no period yet)
			st.executeUpdate("insert into t_fa_card (cardid, gdzcid, accountsetid, gdzccode, gdzcname, initflag, usestatus, depremethodid,"
					+ " originalvalue, alreadyvalue, netvalue, netmoney, remainrate, estimatevalue, estimatemonth, monthcount, startdate)"
					+ " values (1, 1, 1, 'A01', '车床', 1, 0, 10, 12000, 3000, 9000, 9000, 5, 600, 60, 24, date '2024-01-01')");
			// The asset card's single department row, taking the whole share.
			st.executeUpdate("insert into t_fa_card_dept (seqid, cardid, accountsetid, deptid, assignscale) values (1, 1, 1, 1, 100)");
			// the start periods, as 基础数据.系统参数 sets them
			String[][] params = { { "GL.01", "2026" }, { "GL.02", "1" }, { "FA.01", "2026" }, { "FA.02", "1" }, { "CM.01", "2026" },
					{ "CM.02", "1" }, { "BUSI.01", "2026" }, { "BUSI.02", "12" }, { "BUSI.04", "1" } };
			// paramid runs 1 to 9, one per code/value pair, each value stored as a quoted string.
			for (int i = 0; i < params.length; i++)
				st.executeUpdate("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, " + (i + 1)
						+ ", '" + params[i][0] + "', '" + params[i][1] + "')");
			con.commit();
		}
		// the periods, as the administration's 会计期间 page makes them
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// One number column per period setting; values below is matched to these columns by index.
		for (String name : new String[] { "startyear", "startmonth", "iscommonperiod", "isthirteenperiod", "startdate" })
			cols.add(new DBColumnDisplayInfo(name, "number"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		// Each value goes to the column at the same position, e.g. "2026" to startyear and "1" to
		// startmonth.
		String[] values = { "2026", "1", "1", "12", "1" };
		for (int i = 0; i < values.length; i++)
			dm.setItemValue(0, cols.get(i).getColname(), values[i]);
		// The request carries the one-row model as data and the account set id as a parameter; the
		// server must answer "+OK" or setup fails before any page opens.
		ClientRequest req = new ClientRequest("SYS:会计期间初始化");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", "1");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		// Logged in only after the periods exist.
		PagefactoryTest.loginAdmin();

		// Polls every visible window every 100 ms for as long as the JVM runs; an interrupt is the
		// only way the loop ends.
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w.isVisible())
							answer(w);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so it does not keep the JVM alive after the tests finish.
		answerer.setDaemon(true);
		answerer.start();
	}

	/**
	 * Called from the polling thread. Each case that touches Swing state is handed to the event
	 * thread, and each re-checks visibility there, because the window may close between the poll
	 * and the run.
	 */
	static void answer(final Window w) {
		if (w instanceof BeginCloseDlg) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (w.isVisible())
						((BeginCloseDlg) w).onOk();
				}
			});
		} else if (w instanceof com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (w.isVisible())
						BasePagesOnDisplayTest.click(w, "确定");
				}
			});
		} else if (w instanceof WaitingDialog) {
			// A waiting box is read only after it allows closing, i.e. once its job has ended;
			// before that it is left alone and looked at again on the next poll.
			if (((WaitingDialog) w).isCanClose()) {
				try {
					Thread.sleep(300); // the last message is appended on the event thread
				} catch (InterruptedException e) {
				}
				// Its text is recorded before disposing, so messages from jobs started by open or
				// press end up in said.
				said.add(text(w));
				w.dispose();
			}
		} else if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
			// A JDialog whose first content component is a JOptionPane is treated as a message or
			// question box.
			final JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			// answered once shown (seen on two rounds) and not answered yet
			if (!seen.add(w) && p.getValue() == JOptionPane.UNINITIALIZED_VALUE)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						said.add(String.valueOf(p.getMessage()));
						p.setValue(JOptionPane.OK_OPTION);
					}
				});
		} else if (w instanceof Dialog) {
			// Any other dialog is recorded and closed at once, from this polling thread.
			said.add(text(w));
			w.dispose();
		}
	}

	/**
	 * Joins the text of every JTextArea under c, depth first in component order. A text area's own
	 * children are not walked, since the JTextArea check comes before the Container check.
	 */
	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea)
				sb.append(((JTextArea) child).getText());
			else if (child instanceof Container)
				sb.append(text((Container) child));
		}
		return sb.toString();
	}

	/**
	 * Same host and SID as DefaultNPParam.debugdbip and debugdbsid set in setup.
	 */
	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:starttest", "tfn", "tfn");
	}

	/**
	 * First column of the first row as text, or "" when the query returns no rows;
	 * bc_theCashMonthClosesAndReopens relies on "" to show a balance row was removed.
	 */
	static String value(String sql) throws Exception {
		try (Connection con = connect()) {
			DBTableModel dm = TfnDbprocess.select(con, sql);
			return dm.getRowCount() == 0 ? "" : dm.getItemValue(0, 0);
		}
	}

	/** Opens a page as the main window does, on the event thread; a start page runs its dialog and job while it opens. */
	static void open(final String pagename) throws Exception {
		// Cleared first, so said holds only what this page's start dialog and job reported.
		said.clear();
		DocumentPlatformTest.step(new Runnable() {
			public void run() {
				Pagefactory.createPage(pagename).getSplitpane().afterInit();
			}
		});
	}

	/** A toolbar button of the page pressed, on the event thread as the program presses it. */
	static void press(final Pagedefine page, String key) throws Exception {
		said.clear();
		// The same command event the toolbar sends, with 事件名 naming the button; the page's
		// component manager dispatches it on the event thread.
		final CompEventDefine event = new CompEventDefine("命令:发送请求");
		event.setParamvalue("事件名", key);
		DocumentPlatformTest.step(new Runnable() {
			public void run() {
				page.getCompmanager().fireCommandEvent(event, "");
			}
		});
	}

	/** 出纳管理.出纳期初: 生成总账 sends the cash openings to the ledger's opening balances (TAccountBalanceGenProc). */
	@Test
	public void a_openingsAreSentToTheLedger() throws Exception {
		Pagedefine page = Pagefactory.createPage("出纳管理.出纳期初");
		page.getSplitpane().afterInit();
		press(page, "生成总账");
		// The said contents are the failure message, so a failed run shows what the dialogs said.
		assertTrue(said.toString(), said.toString().contains("处理完成"));
		assertEquals("500", value("select beginbalance from t_gl_accountbalance where accountsetid = 1 and accountid = 11"
				+ " and accyear = 2026 and accmonth = 1"));
	}

	/** Each system starts from its page; the business start refused (unapproved stock openings) shows why. */
	@Test
	public void b_eachSystemStartsFromItsPage() throws Exception {
		open("总账.启用财务系统");
		// Each start page, opened through open, runs its job while it opens; its checkout flag in
		// t_sys_accountset is read back once the page is built.
		assertEquals("1", value("select glcheckout from t_sys_accountset where accountsetid = 1"));
		open("固定资产.启用固定资产系统");
		assertEquals("1", value("select facheckout from t_sys_accountset where accountsetid = 1"));
		open("出纳管理.启用出纳系统");
		assertEquals("1", value("select cmcheckout from t_sys_accountset where accountsetid = 1"));
		assertTrue(said.toString(), said.toString().contains("出纳期初结账完成"));

		// An unapproved (usestatus 0) stock opening is added, so the business start is refused
		// with the message checked next.
		try (Connection con = connect()) {
			con.createStatement().executeUpdate("insert into t_st_io_init (initid, accountsetid, usestatus) values (1, 1, 0)");
			con.commit();
		}
		open("初始化.启用业务系统");
		assertTrue(said.toString(), said.toString().contains("库存初始化有未审核的期初数据"));
		try (Connection con = connect()) {
			con.createStatement().executeUpdate("delete from t_st_io_init");
			con.commit();
		}
		open("初始化.启用业务系统");
		assertEquals("1", value("select busicheckout from t_sys_accountset where accountsetid = 1"));
		// One business period row is expected for 2026, matching the business start month 12 set
		// in t_sys_param.
		assertEquals("1", value("select count(*) from t_busi_period_checkout where accountsetid = 1"));
	}

	/** 初始化.启用业务系统 opened once started undoes the start (反启用), refused while a business document names its product. */
	@Test
	public void bb_theBusinessStartIsUndoneUntilDocumentsAreEntered() throws Exception {
		try (Connection con = connect()) {
			// A purchase document row for the account set is what makes the undo refuse.
			con.createStatement().executeUpdate("insert into t_su_con (conid, accountsetid) values (1, 1)");
			con.commit();
		}
		open("初始化.启用业务系统");
		assertTrue(said.toString(), said.toString().contains("采购管理已经产生数据，不能反启用"));
		assertEquals("1", value("select busicheckout from t_sys_accountset where accountsetid = 1"));
		try (Connection con = connect()) {
			con.createStatement().executeUpdate("delete from t_su_con");
			con.commit();
		}
		// With the purchase row gone, opening the same page a second time undoes the start and
		// removes its business period rows.
		open("初始化.启用业务系统");
		assertEquals(said.toString(), "0", value("select busicheckout from t_sys_accountset where accountsetid = 1"));
		assertEquals("0", value("select count(*) from t_busi_period_checkout where accountsetid = 1"));
		// Opened a third time, the page starts the business system again, so the tests after this
		// one find it started.
		open("初始化.启用业务系统");
		assertEquals("1", value("select busicheckout from t_sys_accountset where accountsetid = 1"));
	}

	/** 固定资产: once the system is started, 计提折旧 depreciates the opening card and 资产增减表 shows its opening value and depreciation. */
	@Test
	public void ba_theAssetReportShowsTheStartedCards() throws Exception {
		com.callebex.np.auth.TUserinfo.getCurrentoperator().setAccmonth("1"); // logged in to the start month, as 计提折旧 asks
		Pagedefine page = Pagefactory.createPage("固定资产.计提折旧");
		page.getSplitpane().afterInit();
		press(page, "计提折旧");
		page = Pagefactory.createPage("固定资产.资产增减表");
		page.getSplitpane().afterInit();
		Component report = ((com.callebex.tpexp.tpclient.component.Compbase) page.getComp("固定资产.资产增减表元件")).getEditcomp();
		// The query button is clicked directly here, not through DocumentPlatformTest.step.
		StockPagesOnDisplayTest.find(report, javax.swing.JButton.class, "查询").doClick();
		DBTableModel rows = (DBTableModel) StockPagesOnDisplayTest.find(report, javax.swing.JTable.class, null).getModel();
		assertEquals("固定资产期初原值", rows.getItemValue(0, "item"));
		assertEquals(12000, Double.parseDouble(rows.getItemValue(0, "money")), 0);
		assertEquals("本年累计折旧总额", rows.getItemValue(3, "item"));
		// 3000 already depreciated on the opening card plus 233.33 for January gives 3233.33.
		assertEquals(3233.33, Double.parseDouble(rows.getItemValue(3, "money")), 0.001);
		// 计提转财务查询 lists the card depreciated, not the opening card it was carried from
		Pagedefine query = Pagefactory.createPage("固定资产.计提转财务查询");
		query.getSplitpane().afterInit();
		DocumentPlatformTest.step(() -> query.getCompmanager().onToolbarcommand("查询", "命令:查询"));
		DBTableModel depre = query.getComp("固定资产.计提转财务_table").getDbmodel();
		assertEquals(1, depre.getRowCount());
		// 233.33 is the same monthly amount as the January part of the 3233.33 total above.
		assertEquals("233.33", depre.getItemValue(0, "monthdeprevalue"));
		// Restored to month 12, the month the other tests work in.
		com.callebex.np.auth.TUserinfo.getCurrentoperator().setAccmonth("12");
	}

	/** 出纳管理.出纳结账: 出纳结账 closes the start month, carrying the journal's balance into the next; 出纳反结账 reopens it. */
	@Test
	public void bc_theCashMonthClosesAndReopens() throws Exception {
		try (Connection con = connect()) {
			// One January cash debit of 100 on account 1, marked as vouchered.
			con.createStatement().executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate,"
					+ " accyear, accmonth, fmid, exchangerate, fmdebit, debit, voucherflag) values (1, 1, 1, 1, 0, date '2026-01-10', 2026, 1, 1, 1, 100, 100, 1)");
			con.commit();
		}
		Pagedefine page = Pagefactory.createPage("出纳管理.出纳结账");
		page.getSplitpane().afterInit();
		press(page, "出纳结账");
		assertTrue(said.toString(), said.toString().contains("出纳期末结账完成"));
		assertEquals("1", value("select checkout from t_cm_checkout where accountsetid = 1 and accyear = 2026 and accmonth = 1"));
		// 500 opening plus the 100 debit gives the 600 carried into February.
		assertEquals("600", value("select beginbalance from t_cm_balance where accountsetid = 1 and cashaccid = 1 and accyear = 2026"
				+ " and accmonth = 2"));
		// Two rows after closing; one again after the reopen below.
		assertEquals(2, page.getComp("出纳管理.出纳结账_table").getRowcount());
		press(page, "出纳反结账");
		assertEquals("0", value("select checkout from t_cm_checkout where accountsetid = 1 and accyear = 2026 and accmonth = 1"));
		// value returns "" here because the reopen leaves no February balance row.
		assertEquals("", value("select beginbalance from t_cm_balance where accountsetid = 1 and accyear = 2026 and accmonth = 2"));
		assertEquals(1, page.getComp("出纳管理.出纳结账_table").getRowcount());
	}

	/** A book's condition card (the condpane field of base) filled with the values typed, then its 查询 pressed. */
	static void query(java.awt.Container book, Class<?> base, String... typed) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, which is why the class
		// that declares condpane is passed as base rather than the book's own class.
		java.lang.reflect.Field field = base.getDeclaredField("condpane");
		field.setAccessible(true);
		com.callebex.ide.designpanel.DesignablePanel cond = (com.callebex.ide.designpanel.DesignablePanel) field.get(book);
		DocumentPlatformTest.step(() -> {
			// typed holds name/value pairs, e.g. "cashaccid", "1"; an odd count would index past
			// the end.
			for (int i = 0; i < typed.length; i += 2)
				cond.getDbmodel().setItemValue(0, typed[i], typed[i + 1]);
			// Copies the model values into the form before 查询 is clicked, so the query reads them
			// from the form.
			cond.dbmodel2form();
			StockPagesOnDisplayTest.find(book, javax.swing.AbstractButton.class, "查询").doClick();
		});
	}

	/** 出纳管理.现金日记账查询: the month's cash journal lists its line after the opening, with the running balance and the month's total. */
	@Test
	public void be_theCashJournalReportListsTheMonth() throws Exception {
		Pagedefine page = Pagefactory.createPage("出纳管理.现金日记账查询");
		page.getSplitpane().afterInit();
		com.callebex.tfn.cm.book.CashbookComp book = (com.callebex.tfn.cm.book.CashbookComp) page.getComp("出纳管理.现金日记账查询元件");
		// Account 1 (cash) for January 2026, the month that holds the 100 debit from the cash
		// closing test.
		query(book, com.callebex.tfn.common.component.CondtableBaseComp.class, "cashaccid", "1", "cashacccode", "01", "cashaccname", "现金",
				"begindate", "2026-01-01", "enddate", "2026-01-31");
		DBTableModel rows = book.getDbmodel();
		// Three rows: the opening, the one journal line, and the month's total.
		assertEquals(3, rows.getRowCount());
		assertEquals("期初余额 500.00", rows.getItemValue(0, "summary") + " " + rows.getItemValue(0, "balance"));
		// 500 opening plus 100 gives the running balance of 600.00.
		assertEquals("100 600.00", rows.getItemValue(1, "fmdebit") + " " + rows.getItemValue(1, "balance"));
		assertEquals("本期合计 100.00 600.00", rows.getItemValue(2, "summary") + " " + rows.getItemValue(2, "fmdebit") + " "
				+ rows.getItemValue(2, "balance"));
	}

	/** 出纳管理.余额调节表查询: a bank account's month, one pair of lines reconciled and one journal line not, adjusts to one balance on both sides. */
	@Test
	public void bd_theBankAdjustmentAgreesAfterReconciling() throws Exception {
		try (Connection con = connect()) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, accountstage,"
					+ " direction, usestatus, fmid, cashflag) values (13, 1, '1002', '银行存款', '银行存款', 1, 1, 1, 1, 1, 2)");
			st.executeUpdate("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus,"
					+ " standard) values (2, 1, '02', '工行', 2, 13, 1, 1, 1)");
			st.executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth,"
					+ " fmid, exchangerate, fmdebit, debit, voucherflag, verififlag, verifinum) values (2, 1, 2, 2, 0, date '2026-01-12', 2026, 1, 1, 1, 300, 300, 1, 1, 7)");
			st.executeUpdate("insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth,"
					+ " fmid, exchangerate, fmdebit, debit, voucherflag, summary) values (3, 1, 2, 2, 0, date '2026-01-28', 2026, 1, 1, 1, 50, 50, 1, '存现')");
			st.executeUpdate("insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, accyear, accmonth, fmid, fmdebit, debit,"
					+ " verififlag, verifinum) values (4, 1, 2, date '2026-01-13', 2026, 1, 1, 300, 300, 1, 7)");
			con.commit();
		}
		Pagedefine page = Pagefactory.createPage("出纳管理.余额调节表查询");
		page.getSplitpane().afterInit();
		com.callebex.tfn.cm.book.AdjustableComp adjust = (com.callebex.tfn.cm.book.AdjustableComp) page.getComp("出纳管理.余额调节表元件");
		query(adjust, com.callebex.tfn.common.component.SpanBaseComp.class, "cashaccid", "2", "cashacccode", "02", "cashaccname", "工行",
				"initflag", "0", "enddate", "2026-01-31");
		DBTableModel rows = adjust.getSpanDbmodel();
		// The adjusted balances are on the last row; at least three rows are required before it is
		// read.
		int last = rows.getRowCount() - 1;
		assertTrue(rows.toString(), last >= 2);
		// The journal side is 300 + 50 = 350. The statement side is its 300 plus the 50 the
		// journal holds and the statement lacks, which also gives 350.
		assertEquals("350.00 350.00", rows.getItemValue(last, "journaldebit") + " " + rows.getItemValue(last, "statsdebit"));
	}

	/**
	 * 总账.期间结账 closes January with the assets' month once its depreciation has gone to finance: the card is carried
	 * to February, where 固定资产管理 lists it not yet depreciated and 资产增减表 opens on its value; 反结账 takes it
	 * back, refused while February holds an asset voucher.
	 */
	@Test
	public void bc_theAssetsMonthClosesWithTheLedger() throws Exception {
		com.callebex.np.auth.TUserinfo.getCurrentoperator().setAccmonth("1");
		Pagedefine page = Pagefactory.createPage("总账.期间结账");
		page.getSplitpane().afterInit();
		press(page, "结账");
		// The first close is refused because January's depreciation has not yet been sent to
		// finance.
		assertTrue(said.toString(), said.toString().contains("固定资产计提折旧没有转财务，不能结账"));
		try (Connection con = connect()) { // its voucher made, as 固定资产生成凭证 marks it
			con.createStatement().executeUpdate("update t_fa_card set deprevoucherflag = 1 where accmonth = 1");
			con.commit();
		}
		press(page, "结账");
		assertEquals("1", value("select checkout from t_sys_period_checkout where accountsetid = 1 and accyear = 2026 and accmonth = 1"));
		com.callebex.np.auth.TUserinfo.getCurrentoperator().setAccmonth("2");
		Pagedefine manage = Pagefactory.createPage("固定资产.固定资产管理");
		manage.getSplitpane().afterInit();
		DBTableModel cards = manage.getComp("固定资产.固定资产卡片_table").getDbmodel();
		// The February copy of the card carries the 3233.33 depreciated so far, with its
		// depreciation flag reset to 0.
		assertEquals("2 3233.33 0", cards.getItemValue(0, "accmonth") + " " + cards.getItemValue(0, "alreadyvalue") + " "
				+ cards.getItemValue(0, "depreflag"));
		Pagedefine iad = Pagefactory.createPage("固定资产.资产增减表");
		iad.getSplitpane().afterInit();
		Component report = ((com.callebex.tpexp.tpclient.component.Compbase) iad.getComp("固定资产.资产增减表元件")).getEditcomp();
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find(report, javax.swing.JButton.class, "查询").doClick());
		DBTableModel rows = (DBTableModel) StockPagesOnDisplayTest.find(report, javax.swing.JTable.class, null).getModel();
		assertEquals(12000, Double.parseDouble(rows.getItemValue(0, "money")), 0);
		try (Connection con = connect()) {
			// A February voucher whose internalind is 11 is enough to refuse the reverse close, as
			// the next message shows.
			con.createStatement().executeUpdate("insert into t_gl_voucher (voucherid, accountsetid, accyear, accmonth, serialnum, internalind)"
					+ " values (96, 1, 2026, 2, '0096', 11)");
			con.commit();
		}
		// The same page object created at month 1 is pressed again after the login month was
		// switched to 2.
		press(page, "反结账");
		assertTrue(said.toString(), said.toString().contains("固定资产已经转凭证，不能反结账"));
		try (Connection con = connect()) {
			con.createStatement().executeUpdate("delete from t_gl_voucher where voucherid = 96");
			con.commit();
		}
		press(page, "反结账");
		// The reverse close removes the February card copy and reopens January.
		assertEquals("0", value("select count(*) from t_fa_card where accountsetid = 1 and accmonth = 2"));
		assertEquals("0", value("select checkout from t_sys_period_checkout where accountsetid = 1 and accyear = 2026 and accmonth = 1"));
		com.callebex.np.auth.TUserinfo.getCurrentoperator().setAccmonth("12");
	}

	/** 存货核算.业务期末结账: 结账 closes the business month (12 of a 12-period year) into the next year. */
	@Test
	public void c_theBusinessMonthCloses() throws Exception {
		Pagedefine page = Pagefactory.createPage("存货核算.业务期末结账");
		page.getSplitpane().afterInit();
		press(page, "结账");
		assertTrue(said.toString(), said.toString().contains("业务期末结账完成"));
		assertEquals("1", value("select checkout from t_busi_period_checkout where accountsetid = 1 and accyear = 2026"
				+ " and accmonth = 12"));
		// The stock opening's end quantity of 10 (from t_sk_rem_init at month 12) becomes January
		// 2027's starting quantity.
		assertEquals("10", value("select beginqty from t_sk_rem where accountsetid = 1 and accyear = 2027 and accmonth = 1"));
		// No month 13 rows: the close goes from month 12 straight into the next year.
		assertEquals("0", value("select count(*) from t_sk_rem where accountsetid = 1 and accmonth = 13"));
	}

	/** 总账.期间结账 closing December makes the next year's periods, with their business periods: 业务期末结账 closes January. */
	@Test
	public void d_theNewYearsBusinessMonthCloses() throws Exception {
		try (Connection con = connect()) {
			Statement st = con.createStatement();
			// the ledger closed up to December; the assets' months (not depreciated here) left out of its close
			st.executeUpdate("update t_sys_period_checkout set checkout = 1 where accountsetid = 1");
			// Periods 2 to 12 get seqid 100+m and logicmm 2026mm, e.g. 102 and 202602 for
			// February. Months 2 to 11 are closed and 12 is left open, so the close below closes
			// December.
			for (int m = 2; m <= 12; m++)
				st.executeUpdate("insert into t_sys_period_checkout (seqid, accountsetid, accyear, accmonth, logicmm, checkout) values ("
						+ (100 + m) + ", 1, 2026, " + m + ", " + (202600 + m) + ", " + (m < 12 ? 1 : 0) + ")");
			// Marks the asset system not started, so its depreciation check does not hold up
			// December's close.
			st.executeUpdate("update t_sys_accountset set facheckout = 0 where accountsetid = 1");
			con.commit();
		}
		Pagedefine page = Pagefactory.createPage("总账.期间结账");
		page.getSplitpane().afterInit();
		press(page, "结账");
		// Closing December made twelve business periods for 2027.
		assertEquals("12", value("select count(*) from t_busi_period_checkout where accountsetid = 1 and accyear = 2027"));
		page = Pagefactory.createPage("存货核算.业务期末结账");
		page.getSplitpane().afterInit();
		press(page, "结账");
		assertTrue(said.toString(), said.toString().contains("业务期末结账完成"));
		assertEquals("1", value("select checkout from t_busi_period_checkout where accountsetid = 1 and accyear = 2027 and accmonth = 1"));
		// January 2027's close carries the same 10 units into February.
		assertEquals("10", value("select beginqty from t_sk_rem where accountsetid = 1 and accyear = 2027 and accmonth = 2"));
	}
}
