/*
 * Drives the 固定资产 and 出纳管理 pages with their real dialogs on screen. Each test seeds rows by SQL,
 * opens a page, fires its commands or presses its buttons, and then checks both the page's
 * components and the database. A daemon thread, started once for the class, watches every window:
 * it disposes of stray dialogs, or answers a JOptionPane with OK while confirm is set, but it
 * leaves alone the dialog classes the tests work themselves. A button that opens a modal dialog is
 * pressed with invokeLater, so the test thread stays free; shown then waits for the dialog, and
 * click presses its buttons through DocumentPlatformTest.step, which lets the event queue empty
 * before and after.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.cm.cashcheck.CashCheckAddDlg;
import com.callebex.tfn.cm.common.JournalAddDlg;
import com.callebex.tfn.fa.gdzc.CardDeptDlg;
import com.callebex.tfn.fa.gdzc.GdzcCardComp;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The dialogs the 固定资产 and 出纳管理 pages open, used as a user uses them; the messages they show are closed. */
public class FaCmDialogsOnDisplayTest {
	/**
	 * One temporary folder for the whole class, made before login and handed to it as the data
	 * root of the session that every test shares.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Logs in once for the class and starts the window watcher that the dialog-driving tests rely
	 * on.
	 */
	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
		// The watcher loops for as long as the JVM lives, passing over all windows every 200 ms. A
		// message that a page shows while a test waits is therefore closed within a fraction of a
		// second, and never holds the test up.
		Thread closer = new Thread(() -> {
			while (true) {
				// A visible JDialog whose first content component is a JOptionPane is answered OK
				// only while confirm is set. Otherwise any visible Dialog is disposed, except the
				// dialog classes listed here and the look-up windows nested in CHovBase. Those are
				// the ones the tests find with shown and close themselves, so the watcher must
				// leave them open.
				for (Window w : Window.getWindows())
					if (confirm && w.isVisible() && w instanceof javax.swing.JDialog
							&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
						// The option pane is taken from the dialog's content pane, where the first
						// condition has just found it.
						javax.swing.JOptionPane question = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
						// Setting the option pane's value is what a click on its OK button does.
						// The dialogs that JOptionPane's show methods build close on that value
						// change. The call goes through invokeLater because the watcher is not the
						// event thread. A dialog still open on the next pass is answered again.
						SwingUtilities.invokeLater(() -> question.setValue(javax.swing.JOptionPane.OK_OPTION));
					} else if (w.isVisible() && w instanceof java.awt.Dialog && !(w instanceof CardDeptDlg) && !(w instanceof com.callebex.tfn.fa.changed.ChangedDeptDlg) && !(w instanceof com.callebex.tfn.cm.cashcheck.CashCheckBaseDlg) && !(w instanceof JournalAddDlg) && !(w instanceof com.callebex.tfn.cm.common.ImpVoucherDlg)
							&& !(w instanceof com.callebex.tfn.cm.note.NoteInvalidDlg) && !(w instanceof com.callebex.tfn.cm.note.NoteEditDlg) && !(w instanceof com.callebex.tfn.cm.common.JournalEditDlg) && !(w instanceof com.callebex.tfn.cm.reconce.ReconceAutoDlg) && !(w instanceof com.callebex.tfn.cm.reconce.ReconceBackDlg) && !(w instanceof com.callebex.smart.advquery.AdvQryDlg)
							&& w.getClass().getEnclosingClass() != com.callebex.np.gui.control.CHovBase.class)
						w.dispose();
				// The pause between passes keeps the watcher from spinning.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// An interrupt is the only way out of the loop.
					return;
				}
			}
		});
		// Being a daemon, the watcher does not keep the JVM alive once the tests have ended, even
		// though its loop never ends by itself.
		closer.setDaemon(true);
		closer.start();
	}

	/** When set, the questions the pages ask are answered OK rather than closed. */
	static volatile boolean confirm;

	/** The dialog of the given class once it shows (it is modal: the button that opens it runs later on the event thread). */
	static <T> T shown(Class<T> type) throws Exception {
		// Polls up to 100 times, 100 ms apart, which is about ten seconds, over every window that
		// exists. The sleep sits in the loop's update part, so the first check is made at once and
		// the wait comes only after a pass finds nothing. The first visible instance of the class
		// is returned.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isVisible())
					return type.cast(w);
		// Reached only when no visible window of the class appeared within the wait. The class's
		// name in the message tells which dialog failed to open.
		throw new AssertionError(type + " not shown");
	}

	/**
	 * Finds the dialog's button by its title and presses it as a user's step. Because the press
	 * runs through step, whatever the button queues, such as the dialog closing and the page
	 * refreshing, has run before click returns. A button that opens another modal dialog must not
	 * be pressed this way: invokeAndWait would hold the test until that dialog closed.
	 */
	static void click(Window dlg, String title) throws Exception {
		// The button is found before the step, so a missing title fails outside the event thread.
		JButton button = StockPagesOnDisplayTest.find(dlg, JButton.class, title);
		DocumentPlatformTest.step(() -> button.doClick());
	}

	/** 支票管理's 作废票据: a received note voided in its dialog as it opens is listed with who voided it (the operator). */
	@Test
	public void voidedNoteNamesWhoVoidedIt() throws Exception {
		// Note 74 is a received note with usestatus 1. After it is voided, the test expects
		// usestatus 3 together with the operator's name.
		ModulePagesTest.sql("insert into t_cm_note (noteid, accountsetid, notetype, ticketnum, purchasedate, receivedate, usestatus)"
				+ " values (74, 1, 2, 'No.74', date '2026-12-01', date '2026-12-02', 1)");
		Pagedefine page = BasePagesTest.open("出纳管理.支票管理");
		ISppaneComponent notes = page.getComp("出纳管理.支票管理_table");
		// The row is searched in the table's model by noteid. The same index is used both to
		// select the note and to read it back afterwards.
		int row = notes.getDbmodel().searchColumnvalue("noteid", "74");
		// The selection is made in its own step, so the page's selection handling has run before
		// 作废票据 reads the current note.
		DocumentPlatformTest.step(() -> notes.setRow(row));
		// invokeLater, because 作废票据 opens the modal NoteInvalidDlg. Pressed through invokeAndWait,
		// it would hold the test thread until the dialog closed, and then nothing would press 确定.
		SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "作废票据"));
		click(shown(com.callebex.tfn.cm.note.NoteInvalidDlg.class), "确定");
		// idle lets whatever the page queued after the dialog closed run, such as reloading the
		// row, before the row is read.
		DocumentPlatformTest.idle();
		// The status and the name are joined into one string, so a failing run shows both at once.
		assertEquals("3 " + com.callebex.np.auth.TUserinfo.getCurrentoperator().getOperatorname(),
				notes.getItemvalue(row, "usestatus") + " " + notes.getItemvalue(row, "invalidmanname"));
	}

	/** 银行对账: the journal's dates typed on the condition card are the statement's too; 查询 then lists the statement lines from them not yet reconciled. */
	@Test
	public void reconciliationTakesTheJournalDatesForTheStatement() throws Exception {
		// Account 79 gets two statement lines: 78 is not reconciled, and 77 carries verififlag 1.
		// A query from 2026-11-01 should list only 78. cmcheckout is set before the page opens.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (79, 1, 'Y9', '工行户', 2, 12, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit) values (78, 1, 79, date '2026-11-20', 1, 500, 500)",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit, verififlag) values (77, 1, 79, date '2026-11-21', 1, 60, 60, 1)");
		Pagedefine page = BasePagesTest.open("出纳管理.银行对账");
		ISppaneComponent card = page.getComp("出纳管理.出纳银行对账查询_card");
		// The two fields and the 查询 press share one step, which runs on the event thread. type
		// therefore sets each value directly instead of nesting a further step, and the queue
		// empties only once everything has been done.
		DocumentPlatformTest.step(() -> {
			DocumentPlatformTest.type(card, "cashaccid", "79");
			DocumentPlatformTest.type(card, "begindate", "2026-11-01");
			// Any AbstractButton titled 查询 inside the card is found and clicked.
			StockPagesOnDisplayTest.find((java.awt.Component) card, javax.swing.AbstractButton.class, "查询").doClick();
		});
		assertEquals(1, page.getComp("出纳管理.出纳银行对账单元件").getRowcount());
	}

	/** 银行对账's 手工对账: the first journal and statement lines, double-clicked and reconciled, show their number and are no longer pending. */
	@Test
	public void manualReconciliationNumbersTheFirstLines() throws Exception {
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus, standard)"
				+ " values (91, 1, 'Y91', '农行户', 2, 12, 1, 1, '1')", "update t_sys_accountset set cmcheckout = 1",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit, journaltype, initflag) values (92, 1, 91, date '2026-11-20', 1, 500, 500, 2, 0)",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit) values (93, 1, 91, date '2026-11-20', 1, 500, 500)");
		Pagedefine page = BasePagesTest.open("出纳管理.银行对账");
		ISppaneComponent card = page.getComp("出纳管理.出纳银行对账查询_card");
		ISppaneComponent journal = page.getComp("出纳管理.银行日记账对账元件"), stats = page.getComp("出纳管理.出纳银行对账单元件");
		DocumentPlatformTest.step(() -> {
			DocumentPlatformTest.type(card, "cashaccid", "91");
			DocumentPlatformTest.type(card, "begindate", "2026-11-01");
			StockPagesOnDisplayTest.find((java.awt.Component) card, javax.swing.AbstractButton.class, "查询").doClick();
		});
		// A double click on row 0 of each side marks that row; the assertion that follows expects
		// verififlag 1 on both before 手工对账 is pressed.
		for (ISppaneComponent side : new ISppaneComponent[] { journal, stats })
			BasePagesTest.doubleClick(side, 0);
		assertEquals("1 1", journal.getItemvalue(0, "verififlag") + " " + stats.getItemvalue(0, "verififlag"));
		// press runs inside invokeAndWait, so it runs on the event thread. Its checked exceptions
		// are wrapped because a Runnable cannot throw them; invokeAndWait passes them back wrapped
		// in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				SuSaPickOnDisplayTest.press(page, "手工对账");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The number is read from the database and must not be empty. It is then compared with
		// what both sides of the page show.
		String number = FinancePagesTest.select("t_cm_journal", "journalid", "92").getItemValue(0, "verifinum");
		assertTrue(number.length() > 0);
		// Besides the number, the journal row's getdbStatus must read 0 once the reconciliation is
		// stored.
		assertEquals(number + " 0", journal.getItemvalue(0, "verifinum") + " " + journal.getDbmodel().getdbStatus(0));
		assertEquals(number, stats.getItemvalue(0, "verifinum"));
	}

	/** 支票管理: a double click on a note opens 编辑票据 on it; the number changed there is saved by 确定 and listed. */
	@Test
	public void noteIsEditedOnItsDoubleClick() throws Exception {
		// Note 75 is inserted with usestatus 0 and ticket number No.75. The dialog changes the
		// number to No.76.
		ModulePagesTest.sql("insert into t_cm_note (noteid, accountsetid, notetype, ticketnum, purchasedate, usestatus) values (75, 1, 2, 'No.75', date '2026-12-01', 0)");
		Pagedefine page = BasePagesTest.open("出纳管理.支票管理");
		ISppaneComponent notes = page.getComp("出纳管理.支票管理_table");
		int row = notes.getDbmodel().searchColumnvalue("noteid", "75");
		// The double click's handling comes back as a FutureTask, so the test can go on to find
		// the dialog it opens. handled.get() then blocks until the handling has finished after 确定,
		// and rethrows any failure wrapped in an ExecutionException.
		java.util.concurrent.FutureTask<Object> handled = BasePagesTest.doubleClick(notes, row);
		com.callebex.tfn.cm.note.NoteEditDlg dlg = shown(com.callebex.tfn.cm.note.NoteEditDlg.class);
		// The new number is entered into the dialog's form on the event thread. Exceptions are
		// wrapped, as invokeAndWait's Runnable cannot throw checked ones.
		SwingUtilities.invokeAndWait(() -> {
			try {
				GlPagesOnDisplayTest.enter(GlPagesOnDisplayTest.formOf(dlg), "ticketnum", "No.76");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		click(dlg, "确定");
		handled.get();
		// Checked both in the database and in the listed row, so the page must have reloaded the
		// row after the save.
		assertEquals("No.76", FinancePagesTest.select("t_cm_note", "noteid", "75").getItemValue(0, "ticketnum"));
		assertEquals("No.76", notes.getItemvalue(row, "ticketnum"));
	}

	/** 现金日记账, 银行日记账 and 银行对账单: a double click on a listed line opens its edit card (JournalEditDlg). */
	@Test
	public void journalLinesOpenTheirCardOnADoubleClick() throws Exception {
		// Two accounts, cash 111 and bank 112, get one journal line each in December 2026, and 112
		// also gets one statement line. Each of the three pages should then list exactly one line
		// for its account. logicmm is set to 202612 to match that period.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (111, 1, 'X111', '零用金', 1, 11, 1, 1)", "insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname,"
				+ " acctype, accountid, fmid, usestatus) values (112, 1, 'Y112', '招行户', 2, 12, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth, accountid, fmid,"
						+ " exchangerate, fmdebit, debit, summary) values (113, 1, 111, 1, 0, date '2026-12-10', 2026, 12, 13, 1, 1, 30, 30, '零用')",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth, accountid, fmid,"
						+ " exchangerate, fmdebit, debit, summary) values (114, 1, 112, 2, 0, date '2026-12-10', 2026, 12, 13, 1, 1, 40, 40, '货款')",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit) values (115, 1, 112, date '2026-12-10', 1, 40, 40)");
		// Each entry holds the page, its query card, its lines' table, and the cash account that
		// the query asks for.
		String[][] pages = { { "现金日记账", "现金查询条件_card", "日记账_table", "111" }, { "银行日记账", "单据查询条件_card", "日记账_table", "112" },
				{ "银行对账单", "单据查询条件_card", "对账单_table", "112" } };
		for (String[] p : pages) {
			Pagedefine page = BasePagesTest.open("出纳管理." + p[0]);
			ISppaneComponent query = page.getComp("出纳管理." + p[1]);
			// The account and the December range are typed into the query card before 查询.
			BasePagesTest.type(page.getCompmanager(), query, 0, "cashaccid", p[3], "begindate", "2026-12-01", "enddate", "2026-12-31");
			// 查询 is pressed through invokeAndWait, and the row count is checked right after it
			// returns.
			SwingUtilities.invokeAndWait(() -> StockPagesOnDisplayTest.find((java.awt.Component) query, JButton.class, "查询").doClick());
			ISppaneComponent lines = page.getComp("出纳管理." + p[2]);
			assertEquals(p[0], 1, lines.getRowcount());
			// The double click's handling is kept as a task. 关闭 closes JournalEditDlg, and get()
			// waits for the handling to end before the next page is opened.
			java.util.concurrent.FutureTask<Object> handled = BasePagesTest.doubleClick(lines, 0);
			click(shown(com.callebex.tfn.cm.common.JournalEditDlg.class), "关闭");
			handled.get();
		}
	}

	/** 期初卡片's 使用部门: the share CardDeptDlg offers (the whole card) given a department; the card saved with it. */
	@Test
	public void openingCardSharesAreGivenInTheirDialog() throws Exception {
		// Class 5 has coderule JQ*** and change type 71 is a purchase. The saved card is looked up
		// later by JQ001, the code the test expects the first card of class 5 to get.
		ModulePagesTest.sql("insert into t_fa_class (classid, accountsetid, classcode, classname, coderule, depremethodid, estimatemonth,"
				+ " remainrate, gdzcaccountid, depreaccountid) values (5, 1, '05', '机器', 'JQ***', 10, 60, 5, 12, 13)",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (71, 1, '71', '购入', 1)");
		Pagedefine page = BasePagesTest.open("固定资产.期初卡片");
		SpcompManager compmgr = page.getCompmanager();
		GdzcCardComp asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		BasePagesTest.type(compmgr, asset, 0, "classname", "机器", "classid", "5", "gdzcname", "车床", "changetypeid", "71",
				"originalvalue", "12000", "alreadyvalue", "3000", "monthcount", "24", "startdate", "2024-01-01");
		// 使用部门 is a button inside the card's edit component, not a toolbar item.
		JButton shares = StockPagesOnDisplayTest.find(asset.getEditcomp(), JButton.class, "使用部门");
		// invokeLater, because the button opens the modal CardDeptDlg.
		SwingUtilities.invokeLater(() -> shares.doClick());
		CardDeptDlg dlg = shown(CardDeptDlg.class);
		DBTableModel dept = dlg.getDbtablemodel();
		// With no department chosen yet, the dialog offers one share row covering 100 of the card.
		assertEquals(100, Double.parseDouble(dept.getItemValue(0, "assignscale")), 0);
		// The department fields are set in a step, so the model's listeners run on the event
		// thread, as they do when the look-up fills the fields.
		DocumentPlatformTest.step(() -> {
			dept.setItemValue(0, "deptid", "10"); // as the department look-up fills it
			dept.setItemValue(0, "deptname", "生产部");
		});
		click(dlg, "确定");
		DocumentPlatformTest.step(() -> {
		}); // the button's press returns once the dialog has closed
		// The card's usedept shows the department's name and its share.
		assertEquals("生产部,100%", asset.getItemvalue(0, "usedept"));
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// The card is found by code JQ001, and its single share row must hold department 10.
		String cardid = FinancePagesTest.select("t_fa_card", "gdzccode", "JQ001").getItemValue(0, "cardid");
		assertEquals("10", FinancePagesTest.select("t_fa_card_dept", "cardid", cardid).getItemValue(0, "deptid"));
	}

	/** 编辑卡片's 使用部门 on a saved card: the shares read back show their department and depreciation account. */
	@Test
	public void savedCardSharesShowDepartmentAndAccount() throws Exception {
		// Department 15 and saved card 95 are seeded. The card has one share row of 100 with
		// depreaccountid 13, and the dialog should read those back.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (15, 1, 'D15', '维修部')",
				"insert into t_fa_card (cardid, accountsetid, gdzccode, gdzcname, initflag, usestatus) values (95, 1, 'V95', '钻床', 1, 0)",
				"insert into t_fa_card_dept (seqid, cardid, accountsetid, deptid, depreaccountid, assignscale) values (95, 95, 1, 15, 13, 100)");
		Pagedefine page = BasePagesTest.open("固定资产.编辑卡片");
		GdzcCardComp asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		// onBindData("95") loads card 95 into the 编辑卡片 page. It runs in a step, so the card is
		// filled before the button is looked for.
		DocumentPlatformTest.step(() -> ((com.callebex.tfn.fa.gdzc.CardEditController) page.getCompmanager().getSmartcontroller()).onBindData("95"));
		JButton shares = StockPagesOnDisplayTest.find(asset.getEditcomp(), JButton.class, "使用部门");
		SwingUtilities.invokeLater(() -> shares.doClick());
		CardDeptDlg dlg = shown(CardDeptDlg.class);
		DBTableModel dept = dlg.getDbtablemodel();
		assertEquals("维修部", dept.getItemValue(0, "deptname"));
		// The account name the dialog shows is the one the test expects for depreaccountid 13.
		assertEquals("主营业务收入", dept.getItemValue(0, "accountname"));
		click(dlg, "确定");
		DocumentPlatformTest.step(() -> {
		});
		// For a saved card, usedept also carries the account code: department, code, share.
		assertEquals("维修部,6001,100%", asset.getItemvalue(0, "usedept"));
	}

	/**
	 * 现金日记账's 新增数据 page (日记账表格, as JournalAddDlg sets it up): the line's 对方科目 picked through its look-up of
	 * leaf accounts is saved with it, and its voucher is made as 生成凭证 sends it.
	 */
	@Test
	public void journalLineTakesItsCounterAccountFromTheLookup() throws Exception {
		// Cash account 84 is seeded. cmcheckout and logicmm open December 2026 for journal
		// entries.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (84, 1, 'X4', '零用金', 1, 12, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1");
		Pagedefine page = FinancePagesTest.open("出纳管理.日记账表格");
		com.callebex.tfn.cm.journal.CnglEditController controller = (com.callebex.tfn.cm.journal.CnglEditController) page.getCompmanager()
				.getSmartcontroller();
		// The controller is set up as JournalAddDlg sets it up: journal type 1, not an opening
		// journal, then bound to null. Each call runs in its own step.
		DocumentPlatformTest.step(() -> controller.setJournaltype("1"));
		DocumentPlatformTest.step(() -> controller.setInitjournal(false));
		DocumentPlatformTest.step(() -> controller.bind(null));
		// Adds the first line as 新增记录 would, and creates the row that is typed into next.
		controller.doAdded(controller.getComp(), new CompEventDefine("命令:新增记录"));
		ISppaneComponent lines = page.getComp("出纳管理.日记账_table");
		BasePagesTest.type(page.getCompmanager(), lines, 0, "cashacccode", "X4", "cashaccname", "零用金", "cashaccid", "84", "cashaccountid",
				"12", "busidate", "2026-12-10", "summary", "收房租", "fmdebit", "500");
		com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.Tablecomp) lines).getTable();
		// The accountcode cell must be editable, or the look-up used next could not be opened on
		// it.
		assertEquals(true, grid.isCellEditable(0, grid.getColumnviewindex("accountcode")));
		// Picking code 6001 in the look-up must fill both accountid and accountname in the line,
		// as the next two checks expect.
		pick(grid, 0, "accountcode", "6001");
		assertEquals("13", lines.getItemvalue(0, "accountid"));
		assertEquals("主营业务收入", lines.getItemvalue(0, "accountname"));
		// doSave is called directly and must answer 0, as the commands do elsewhere. The saved
		// line is then read back for its accountid.
		assertEquals(0, controller.doSave());
		DBTableModel saved = FinancePagesTest.select("t_cm_journal", "cashaccid", "84");
		assertEquals("13", saved.getItemValue(0, "accountid"));
		// Builds the request that 生成凭证 sends: one command with the voucher's date, type and
		// genmode, and a second naming the saved journal line by its id.
		com.callebex.np.communicate.ParamCommand pc = new com.callebex.np.communicate.ParamCommand();
		pc.addParam("credate", "2026-12-10");
		pc.addParam("vouchertypeid", "1");
		pc.addParam("genmode", "1");
		com.callebex.np.communicate.ParamCommand cmpc = new com.callebex.np.communicate.ParamCommand();
		cmpc.addParam("journalid_0", saved.getItemValue(0, "journalid"));
		com.callebex.np.communicate.ClientRequest gen = new com.callebex.np.communicate.ClientRequest("CM:出纳日记账生成财务凭证");
		gen.addCommand(pc);
		gen.addCommand(cmpc);
		// The job must answer +OK, and the journal line then carries voucherflag 1.
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(gen).getCommand());
		assertEquals("1", FinancePagesTest.select("t_cm_journal", "cashaccid", "84").getItemValue(0, "voucherflag"));
	}

	/**
	 * 出纳期初: a bank account whose statement opening differs from its journal opening is balanced by an unreconciled
	 * item on each side, each added by 新增 in the dialog 企业未达项 or 银行未达项 opens and saved there; 平衡检查 and the
	 * cash system's start then pass.
	 */
	@Test
	public void openingItemsBalanceTheStatementOpening() throws Exception {
		// Bank account 86 has two opening balances, 8000 and 8500, which differ by 500. The two
		// items, 700 and 200, also differ by 500: 8000 + 700 - 200 = 8500. cmcheckout is 0, so the
		// cash system has not started yet.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus,"
				+ " standard) values (86, 1, 'Y6', '招行户', 2, 12, 1, 1, 1)",
				"insert into t_cm_balance (seqid, accountsetid, cashaccid, acctype, initflag, fmid, fmendbalance, endbalance) values (87, 1, 86, 1, 1, 1, 8000, 8000)",
				"insert into t_cm_balance (seqid, accountsetid, cashaccid, acctype, initflag, fmid, fmendbalance, endbalance) values (88, 1, 86, 2, 1, 1, 8500, 8500)",
				"update t_sys_accountset set cmcheckout = 0");
		Pagedefine page = BasePagesTest.open("出纳管理.出纳期初");
		// Each side is given as the event name the page's 发送请求 carries and the amount of its item.
		String[][] sides = { { "企业未达项", "700" }, { "银行未达项", "200" } };
		for (String[] side : sides) {
			// The request is fired with invokeLater, because its handling opens the modal
			// JournalAddDlg.
			SwingUtilities.invokeLater(() -> {
				CompEventDefine event = new CompEventDefine("命令:发送请求");
				event.setParamvalue("事件名", side[0]);
				page.getCompmanager().fireCommandEvent(event, "");
			});
			JournalAddDlg dlg = shown(JournalAddDlg.class);
			// The dialog's page is read by reflection. Its first component is the list of items.
			Pagedefine items = pageOf(dlg);
			ISppaneComponent lines = items.getCompmanager().getComps().get(0);
			click(dlg, "新增");
			// 新增 on the empty list must leave exactly one row, the one that is typed into next.
			assertEquals(1, lines.getRowcount());
			BasePagesTest.type(items.getCompmanager(), lines, 0, "cashaccid", "86", "cashacccode", "Y6", "cashaccname", "招行户", "busidate",
					"2026-11-20", "summary", side[0], "fmid", "1", "exchangerate", "1", "fmdebit", side[1]);
			// 保存 stores the item, and 关闭 closes the dialog before the loop opens the other side.
			click(dlg, "保存");
			click(dlg, "关闭");
		}
		// The 700 of 企业未达项 is stored as a statement line, and the 200 of 银行未达项 as a journal line.
		assertEquals("700", com.callebex.np.utils.DecimalHelper.trimZero(FinancePagesTest.select("t_cm_stats", "cashaccid", "86")
				.getItemValue(0, "fmdebit")));
		assertEquals("200", com.callebex.np.utils.DecimalHelper.trimZero(FinancePagesTest.select("t_cm_journal", "cashaccid", "86")
				.getItemValue(0, "fmdebit")));
		// With both items stored, the balance check of the opening (initflag 1) must answer +OK.
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(com.callebex.tfn.gl.server.GlJobsTest.request(
				"CM:余额表平衡检查", "initflag", "1")).getCommand());
		// Two parameters are set to the same year and month as the start request carries, before
		// that request is sent.
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 903, 'CM.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 904, 'CM.02', '12')");
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(com.callebex.tfn.gl.server.GlJobsTest.request(
				"CM:出纳期初结账", "isstart", "1", "accountsetid", "1", "accyear", "2026", "accmonth", "12")).getCommand());
	}

	/** Presses the page's 新增数据, which opens JournalAddDlg. */
	static JournalAddDlg addData(Pagedefine page) throws Exception {
		// invokeLater, because the event opens the modal JournalAddDlg. The method returns once
		// the dialog is visible.
		SwingUtilities.invokeLater(() -> {
			CompEventDefine event = new CompEventDefine("命令:发送请求");
			event.setParamvalue("事件名", "新增数据");
			page.getCompmanager().fireCommandEvent(event, "");
		});
		return shown(JournalAddDlg.class);
	}

	/** The page a dialog shows. */
	static Pagedefine pageOf(VisiablepageDlg dlg) throws Exception {
		// Reads VisiablepageDlg's private field page by reflection. It works for any dialog class
		// assignable to VisiablepageDlg, and throws NoSuchFieldException if that field is not
		// there.
		java.lang.reflect.Field field = VisiablepageDlg.class.getDeclaredField("page");
		field.setAccessible(true);
		return (Pagedefine) field.get(dlg);
	}

	/** 现金日记账's 新增数据: a second line added by 新增 in its dialog is saved with the first, from the first's account. */
	@Test
	public void journalEntryOfTwoLinesMadeInOneDialog() throws Exception {
		// Cash account 89 is seeded, with cmcheckout and logicmm opening December 2026.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (89, 1, 'X9', '找零金', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1");
		Pagedefine page = BasePagesTest.open("出纳管理.现金日记账");
		JournalAddDlg dlg = addData(page);
		Pagedefine add = pageOf(dlg);
		ISppaneComponent lines = add.getComp("出纳管理.日记账_table");
		// The first line is typed complete, with its account and currency.
		BasePagesTest.type(add.getCompmanager(), lines, 0, "cashaccid", "89", "cashacccode", "X9", "cashaccname", "找零金", "busidate",
				"2026-12-10", "summary", "收款", "fmid", "1", "exchangerate", "1", "fmdebit", "50");
		click(dlg, "新增");
		// The second line gets only a date, a summary and a credit. The check below finds it under
		// cashaccid 89, so it must take its account from the first line when saved.
		BasePagesTest.type(add.getCompmanager(), lines, 1, "busidate", "2026-12-10", "summary", "付款", "fmcredit", "20");
		click(dlg, "保存");
		click(dlg, "关闭");
		DBTableModel saved = FinancePagesTest.select("t_cm_journal", "cashaccid", "89");
		// Two rows for the account; the one summarised 付款 holds a credit of 20 once trailing zeros
		// are trimmed.
		assertEquals(2, saved.getRowCount());
		assertEquals("20", com.callebex.np.utils.DecimalHelper.trimZero(saved.getItemValue(saved.searchColumnvalue("summary", "付款"),
				"fmcredit")));
	}

	/**
	 * 银行对账单's 新增数据: a statement line typed in its dialog is saved and listed by 查询 with every column the list
	 * shows filled but the credit side and the reconciliation's number (statements carry no 业务类型).
	 */
	@Test
	public void statementLineAddedAndListed() throws Exception {
		// Bank account 87 is seeded, and December 2026 is opened for entries.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (87, 1, 'Y7', '建行户', 2, 12, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1");
		Pagedefine page = BasePagesTest.open("出纳管理.银行对账单");
		JournalAddDlg dlg = addData(page);
		Pagedefine add = pageOf(dlg);
		// Every field the list shows is typed, settleno included. Only the credit side is left
		// empty, and verifinum has no entry.
		BasePagesTest.type(add.getCompmanager(), add.getComp("出纳管理.对账单_table"), 0, "cashaccid", "87", "cashacccode", "Y7", "cashaccname",
				"建行户", "busidate", "2026-12-10", "summary", "收款", "settleno", "S1", "fmid", "1", "exchangerate", "1", "fmdebit", "50");
		click(dlg, "保存");
		click(dlg, "关闭");
		ISppaneComponent query = page.getComp("出纳管理.单据查询条件_card");
		// The account is set straight in the query card's column info before 查询 is pressed.
		query.getDbmodel().getColumninfo("cashaccid").setValue("87");
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find((java.awt.Component) query, JButton.class, "查询").doClick());
		DBTableModel list = page.getComp("出纳管理.对账单_table").getDbmodel();
		assertEquals(1, list.getRowCount());
		// Goes over every column of the listed row, skipping hidden ones and exempting credit,
		// fmcredit and verifinum. Any other shown column that is empty fails the test with its
		// name.
		for (int c = 0; c < list.getColumnCount(); c++) {
			String name = list.getColumnDBName(c);
			if (!list.getDBColumnDisplayInfo(name).isHide() && !java.util.Arrays.asList("credit", "fmcredit", "verifinum").contains(name))
				org.junit.Assert.assertTrue(name, list.getItemValue(0, name).length() > 0);
		}
	}

	/** Opens the look-up of the grid's column in row row (F12) and picks the row offered with that value in the column. */
	static void pick(com.callebex.np.gui.control.CEditableTable grid, int row, String colname, String value) throws Exception {
		// The row is selected in a step first, so that the look-up opens on it.
		DocumentPlatformTest.step(() -> grid.setRow(row));
		// invokeLater, because showHov opens the modal look-up window.
		SwingUtilities.invokeLater(() -> new com.callebex.np.gui.control.CEditableTable.Hovhandle(grid).showHov(grid.getDbmodel()
				.getColumninfo(colname)));
		// Polls up to 100 times, 100 ms apart, for a visible window whose class is nested in
		// CHovBase. The watcher uses the same test to spare look-ups.
		Window hov = null;
		for (int i = 0; i < 100 && hov == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isVisible() && w.getClass().getEnclosingClass() == com.callebex.np.gui.control.CHovBase.class)
					hov = w;
		// The look-up's grid is found without a title.
		com.callebex.np.gui.control.CEditableTable offered = StockPagesOnDisplayTest.find(hov, com.callebex.np.gui.control.CEditableTable.class,
				null);
		// The offered row is the one whose colname column holds value. It is selected as a click
		// would select it, and then 确定 is pressed.
		int found = offered.getDbmodel().searchColumnvalue(colname, value);
		DocumentPlatformTest.step(() -> offered.setRowSelectionInterval(found, found));
		click(hov, "确定");
		// An empty step just lets the queue empty twice, so the look-up's filling of the grid's
		// row has run before pick returns.
		DocumentPlatformTest.step(() -> {
		});
	}

	/** 固定资产管理's 查看凭证: a card added this period opens its addition voucher on 查看单页凭证. */
	@Test
	public void managedCardShowsItsAdditionVoucher() throws Exception {
		// Fixed assets is started, and an open December 2026 period is added. Voucher 96 is the
		// addition voucher of card 96, which is flagged as having one.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into t_gl_voucher (voucherid, accountsetid, accyear, accmonth, serialnum) values (96, 1, 2026, 12, '0096')",
				"insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, addvoucherflag, addvoucherid)"
						+ " values (96, 1, 2026, 12, 'N96', '铣床', 1, 1, 96)");
		// A main frame is shown, because the tests read the opened page from its tabs through
		// MainTabbedPaneManager.
		DocumentPlatformTest.step(() -> {
			com.callebex.tfn.mainframe.TPMainframe frame = new com.callebex.tfn.mainframe.TPMainframe();
			frame.pack();
			frame.setVisible(true);
		});
		Pagedefine page = BasePagesTest.open("固定资产.固定资产管理");
		ISppaneComponent cards = page.getComp("固定资产.固定资产卡片_table");
		DocumentPlatformTest.step(() -> cards.setRow(cards.getDbmodel().searchColumnvalue("cardid", "96")));
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("查看凭证"), ""));
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		// The tab in front must be titled 查看单页凭证.
		assertEquals("查看单页凭证", tabs.getTitleAt(tabs.getSelectedIndex()));
	}

	/** 查看单页凭证's 查看业务单据 on a bank journal's voucher opens 银行日记账 with its line, while 现金日记账 is open on its own tab. */
	@Test
	public void bankJournalVoucherOpensTheBankJournal() throws Exception {
		ModulePagesTest.sql("insert into t_gl_voucher (voucherid, accountsetid, accyear, accmonth, serialnum, internalind) values (97, 1, 2026, 12, '0097', 20)",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, busidate, accyear, accmonth, fmid, fmdebit, debit, journaltype, initflag, voucherid)"
						+ " values (97, 1, 97, date '2026-12-10', 2026, 12, 1, 80, 80, 2, 0, 97)", "update t_sys_accountset set cmcheckout = 1");
		DocumentPlatformTest.step(() -> {
			com.callebex.tfn.mainframe.TPMainframe frame = new com.callebex.tfn.mainframe.TPMainframe();
			frame.pack();
			frame.setVisible(true);
		});
		// 现金日记账 is opened on its own tab first. The test then shows that the bank journal's page
		// is brought to the front rather than the cash journal that is already open.
		DocumentPlatformTest.step(() -> com.callebex.tfn.common.RunFreepageHelper.onRun("3", "CNGL", "XJRJZ", "出纳管理.现金日记账"));
		Pagedefine page = BasePagesTest.open("总账.查看单页凭证");
		// The voucher component shows voucher 97 before 查看业务单据 is fired.
		DocumentPlatformTest.step(() -> ((com.callebex.tfn.gl.client.voucher.component.VoucherReadComp) page.getComp("总账.凭证查看元件")).setSingleVoucher("97"));
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send("查看业务单据"), ""));
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		assertEquals("银行日记账", tabs.getTitleAt(tabs.getSelectedIndex()));
	}

	/** 工作量管理: the month's work typed for a card of 工作量法 is saved; 计提折旧 then depreciates the card by it. */
	@Test
	public void workloadEnteredIsDepreciated() throws Exception {
		// Card 98 has a value of 100000, 10000 already depreciated, and 5000 estimated at the end.
		// It has worked 20000 of its 200000 hours, and the month brings 3000 more.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, depreflag, depremethodid,"
						+ " originalvalue, alreadyvalue, estimatevalue, netvalue, netmoney, estimatework, alreadywork, workunit, monthcount,"
						+ " estimatemonth) values (98, 1, 2026, 12, 'W98', '吊车', 2, 0, 50, 100000, 10000, 5000, 90000, 90000, 200000, 20000, '小时', 12, 60)");
		Pagedefine page = BasePagesTest.open("固定资产.工作量管理");
		ISppaneComponent work = page.getComp("固定资产.工作量_table");
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.Tablecomp) work).getTable();
		// An open editor could write its own value over the model when it stops. Cancelling it
		// means the 3000 typed into the model is what gets saved.
		DocumentPlatformTest.step(() -> {
			if (grid.isEditing()) // the cell the page opens is left, as the test types into the model
				grid.getCellEditor().cancelCellEditing();
		});
		// The row is found by cardid 98 in the page's model.
		BasePagesTest.type(page.getCompmanager(), work, work.getDbmodel().searchColumnvalue("cardid", "98"), "localwork", "3000");
		assertEquals(0, BasePagesTest.command(page.getCompmanager(), "命令:保存"));
		assertEquals("3000", FinancePagesTest.select("t_fa_work", "cardid", "98").getItemValue(0, "localwork"));
		Pagedefine depre = BasePagesTest.open("固定资产.计提折旧");
		// The 计提折旧 command is fired in a step, so it has finished before the card is read.
		DocumentPlatformTest.step(() -> depre.getCompmanager().fireCommandEvent(ModulePagesTest.send("计提折旧"), ""));
		// (100000 - 10000 - 5000) / (200000 - 20000) * 3000
		assertEquals(1416.67, Double.parseDouble(FinancePagesTest.select("t_fa_card", "cardid", "98").getItemValue(0, "monthdeprevalue")), 0);
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 0"); // as the other cases find it
	}

	/** 变动方式: a type's 对应科目 picked through the account look-up is saved by its id and shown by code when it is queried again. */
	@Test
	public void changeTypeTakesItsAccountFromTheLookup() throws Exception {
		Pagedefine page = BasePagesTest.open("固定资产.变动方式");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("固定资产.变动方式_table");
		// A new row is added, and the current row is taken as the one to fill.
		assertEquals(0, BasePagesTest.command(compmgr, "命令:新增记录"));
		int row = types.getRow();
		BasePagesTest.type(compmgr, types, row, "changetypecode", "81", "changetypename", "盘盈", "typeflag", "1");
		// The look-up of accountcode picks 6001, which fills the account of the new type.
		pick(((com.callebex.tpexp.tpclient.component.Tablecomp) types).getTable(), row, "accountcode", "6001");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// The account is stored by id, as changetypeaccountid 13.
		assertEquals("13", FinancePagesTest.select("t_fa_changetype", "changetypecode", "81").getItemValue(0, "changetypeaccountid"));
		// The page is opened again, so what is shown comes from the database and not from the row
		// just edited.
		page = BasePagesTest.open("固定资产.变动方式");
		types = page.getComp("固定资产.变动方式_table");
		// page and types are reassigned above, so the lambda needs copies that are effectively
		// final.
		Pagedefine reopened = page;
		ISppaneComponent listed = types;
		// The query condition 1=1 lists every change type.
		DocumentPlatformTest.step(() -> reopened.getCompmanager().getSmartcontroller().execQuery("1=1", listed));
		row = types.getDbmodel().searchColumnvalue("changetypecode", "81");
		// The id stored is shown back as code 6001 with its name.
		assertEquals("6001", types.getItemvalue(row, "accountcode"));
		assertEquals("主营业务收入", types.getItemvalue(row, "accountname"));
	}

	/** 现金盘点表's 新增: CashCheckAddDlg starts a count on 现金盘点编辑; the count entered there is saved by 保存盘点. */
	@Test
	public void cashCountIsAddedFromTheList() throws Exception {
		// Cash account 82 is seeded, and cmcheckout opens the cash system.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (82, 1, 'X2', '备用金', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1");
		Pagedefine page = FinancePagesTest.open("出纳管理.现金盘点表");
		SpcompManager compmgr = page.getCompmanager();
		// invokeLater, because 新增 opens the modal CashCheckAddDlg.
		SwingUtilities.invokeLater(() -> {
			CompEventDefine event = new CompEventDefine("命令:发送请求");
			event.setParamvalue("事件名", "新增");
			compmgr.fireCommandEvent(event, "");
		});
		CashCheckAddDlg dlg = shown(CashCheckAddDlg.class);
		Pagedefine edit = pageOf(dlg);
		ISppaneComponent head = edit.getComp("出纳管理.现金盘点表_card");
		ISppaneComponent items = edit.getComp("出纳管理.现金盘点明细_table");
		// The count's head gets the account, the currency and the memo.
		BasePagesTest.type(edit.getCompmanager(), head, 0, "cashacccode", "X2", "cashaccname", "备用金", "cashaccid", "82",
				"accountid", "11", "fmid", "1", "memo", "月末盘点");
		// 3 on the first item line; the test expects that line's total to be 300.
		BasePagesTest.type(edit.getCompmanager(), items, 0, "qty", "3");
		click(dlg, "保存盘点");
		click(dlg, "关闭");
		// The view returns the count's memo and checkid, which then leads to its item lines.
		DBTableModel saved = FinancePagesTest.select("t_cm_cashcheck_v", "cashaccid", "82");
		assertEquals("月末盘点", saved.getItemValue(0, "memo"));
		assertEquals(300, Double.parseDouble(FinancePagesTest.select("t_cm_cashcheck_dtl", "checkid", saved.getItemValue(0, "checkid"))
				.getItemValue(0, "total")), 0);
	}

	/** 现金盘点表's 编辑: a saved count's 50元 quantity changed on 现金盘点编辑 is stored by 保存盘点, with its 金额 and the total. */
	@Test
	public void savedCashCountIsChanged() throws Exception {
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (111, 1, 'X111', '保险柜', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1");
		Pagedefine page = FinancePagesTest.open("出纳管理.现金盘点表");
		// The first pass makes a count with 新增 and lists it. The second opens it with 编辑 and
		// changes the 50元 line. Each pass ends with 查询, so 编辑 acts on the count that is listed.
		for (String cmd : new String[] { "新增", "编辑" }) {
			// invokeLater, because both commands open a modal dialog. shown matches any
			// CashCheckBaseDlg instance.
			SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), cmd));
			com.callebex.tfn.cm.cashcheck.CashCheckBaseDlg dlg = shown(com.callebex.tfn.cm.cashcheck.CashCheckBaseDlg.class);
			Pagedefine edit = pageOf(dlg);
			ISppaneComponent items = edit.getComp("出纳管理.现金盘点明细_table");
			if (cmd.equals("新增")) {
				BasePagesTest.type(edit.getCompmanager(), edit.getComp("出纳管理.现金盘点表_card"), 0, "cashacccode", "X111", "cashaccname", "保险柜",
						"cashaccid", "111", "accountid", "11", "fmid", "1");
				// Only on 新增: the head, and 20 on the first item line.
				BasePagesTest.type(edit.getCompmanager(), items, 0, "qty", "20");
			}
			// The second item line gets 3 on 新增 and 5 on 编辑. Only the 5 must remain after the
			// edit.
			BasePagesTest.type(edit.getCompmanager(), items, 1, "qty", cmd.equals("新增") ? "3" : "5");
			click(dlg, "保存盘点");
			click(dlg, "关闭");
			ISppaneComponent query = page.getComp("出纳管理.现金盘点表查询_card");
			BasePagesTest.type(page.getCompmanager(), query, 0, "cashaccid", "111");
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find((java.awt.Component) query, JButton.class, "查询").doClick());
		}
		DBTableModel lines = FinancePagesTest.select("t_cm_cashcheck_dtl", "checkid", FinancePagesTest.select("t_cm_cashcheck", "cashaccid", "111").getItemValue(0, "checkid"));
		// The count is stored with 11 item lines.
		assertEquals(11, lines.getRowCount());
		int fifty = lines.searchColumnvalue("itemid", "2");
		// The 50元 line holds 5, giving 250.
		assertEquals("5 250", com.callebex.np.utils.DecimalHelper.trimZero(lines.getItemValue(fifty, "qty")) + " "
				+ com.callebex.np.utils.DecimalHelper.trimZero(lines.getItemValue(fifty, "total")));
		// The first line's 3 gave 300 above, so its 20 gives 2000. With the 250: 2000 + 250 =
		// 2250.
		assertEquals(2250, Double.parseDouble(lines.getItemValue(lines.searchColumnvalue("itemid", "99"), "total")), 0);
	}

	/** 现金日记账's 引入凭证: the posted voucher's cash entry of the period, asked for in ImpVoucherDlg, becomes a journal line; 回退引入 takes it back. */
	@Test
	public void voucherEntryIsImportedAndTakenBack() throws Exception {
		// Cash account 95 uses accountid 11, the same account as voucher entry 97: a debit of 40
		// in posted voucher 96 (记0096), dated inside the period.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (95, 1, 'X95', '零用金', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1",
				"insert into t_gl_voucher (voucherid, accountsetid, accyear, accmonth, serialnum, ispost, credate) values (96, 1, 2026, 12, '记0096', 1, date '2026-12-08')",
				"insert into t_gl_voucherentry (voucherentryid, voucherid, accountsetid, accountid, businessdate, explanation, fmid, exchangerate, debit, fmdebit)"
						+ " values (97, 96, 1, 11, date '2026-12-08', '零星收款', 1, 1, 40, 40)");
		Pagedefine page = BasePagesTest.open("出纳管理.现金日记账");
		// invokeLater, because 引入凭证 opens the modal ImpVoucherDlg.
		SwingUtilities.invokeLater(() -> {
			CompEventDefine event = new CompEventDefine("命令:发送请求");
			event.setParamvalue("事件名", "引入凭证");
			page.getCompmanager().fireCommandEvent(event, "");
		});
		com.callebex.tfn.cm.common.ImpVoucherDlg dlg = shown(com.callebex.tfn.cm.common.ImpVoucherDlg.class);
		// The account and currency are set in the dialog pane's model. dbmodel2form is then called
		// on the pane before 确定 is pressed.
		DocumentPlatformTest.step(() -> {
			com.callebex.ide.designpanel.DesignablePanel pane = StockPagesOnDisplayTest.find(dlg, com.callebex.ide.designpanel.DesignablePanel.class, null);
			for (String[] v : new String[][] { { "cashaccid", "95" }, { "cashacccode", "X95" }, { "cashaccname", "零用金" }, { "fmid", "1" } })
				pane.getDbmodel().setItemValue(0, v[0], v[1]);
			pane.dbmodel2form();
		});
		click(dlg, "确定");
		DBTableModel journal = FinancePagesTest.select("t_cm_journal_v", "cashaccid", "95");
		assertEquals(1, journal.getRowCount());
		// The journal line takes the entry's explanation and the voucher's serial number. Its
		// comefrom must be 2.
		assertEquals("零星收款 记0096 2", journal.getItemValue(0, "summary") + " " + journal.getItemValue(0, "serialnum") + " "
				+ journal.getItemValue(0, "comefrom"));
		// The entry is marked iscmimp 1 once imported; 回退引入 must set it back to 0.
		assertEquals("1", FinancePagesTest.select("t_gl_voucherentry", "voucherentryid", "97").getItemValue(0, "iscmimp"));
		ISppaneComponent query = page.getComp("出纳管理.现金查询条件_card");
		BasePagesTest.type(page.getCompmanager(), query, 0, "cashaccid", "95", "begindate", "2026-12-01", "enddate", "2026-12-31");
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find((java.awt.Component) query, JButton.class, "查询").doClick());
		ISppaneComponent lines = page.getComp("出纳管理.日记账_table");
		assertEquals("记0096", lines.getItemvalue(0, "serialnum"));
		// The row selection and the 回退引入 press share one step, so the button acts on the imported
		// line.
		DocumentPlatformTest.step(() -> {
			((com.callebex.tpexp.tpclient.component.Tablecomp) lines).getTable().setRowSelectionInterval(0, 0);
			BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "回退引入");
		});
		// Afterwards both the page's list and the database hold no line for the account.
		assertEquals(0, lines.getRowcount());
		assertEquals(0, FinancePagesTest.select("t_cm_journal", "cashaccid", "95").getRowCount());
		assertEquals("0", FinancePagesTest.select("t_gl_voucherentry", "voucherentryid", "97").getItemValue(0, "iscmimp"));
	}

	/**
	 * 银行对账's 自动对账: a journal line and a statement line of one amount three days apart are reconciled under the
	 * dialog's default condition (dates up to 12 days apart); 反对账 on the journal line's number, as its dialog offers it, undoes both.
	 */
	@Test
	public void automaticReconciliationIsUndoneByItsNumber() throws Exception {
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus, standard)"
				+ " values (101, 1, 'Y101', '交行户', 2, 12, 1, 1, '1')", "update t_sys_accountset set cmcheckout = 1",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit, journaltype, initflag) values (102, 1, 101, date '2026-11-17', 1, 700, 700, 2, 0)",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, fmid, fmdebit, debit) values (103, 1, 101, date '2026-11-20', 1, 700, 700)");
		Pagedefine page = BasePagesTest.open("出纳管理.银行对账");
		ISppaneComponent card = page.getComp("出纳管理.出纳银行对账查询_card");
		ISppaneComponent journal = page.getComp("出纳管理.银行日记账对账元件"), stats = page.getComp("出纳管理.出纳银行对账单元件");
		DocumentPlatformTest.step(() -> {
			DocumentPlatformTest.type(card, "cashaccid", "101");
			DocumentPlatformTest.type(card, "begindate", "2026-11-01");
			StockPagesOnDisplayTest.find((java.awt.Component) card, javax.swing.AbstractButton.class, "查询").doClick();
		});
		// invokeLater, because 自动对账 opens the modal ReconceAutoDlg.
		SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "自动对账"));
		com.callebex.tfn.cm.reconce.ReconceAutoDlg auto = shown(com.callebex.tfn.cm.reconce.ReconceAutoDlg.class);
		click(auto, "确定");
		// The empty step lets the reconciliation and the page's refresh finish before the numbers
		// are read.
		DocumentPlatformTest.step(() -> { });
		String number = FinancePagesTest.select("t_cm_journal", "journalid", "102").getItemValue(0, "verifinum");
		assertTrue(number.length() > 0);
		assertEquals(number, FinancePagesTest.select("t_cm_stats", "statsid", "103").getItemValue(0, "verifinum"));
		assertEquals(number + " " + number, journal.getItemvalue(0, "verifinum") + " " + stats.getItemvalue(0, "verifinum"));
		// The journal row is selected, so that 反对账 offers its number.
		DocumentPlatformTest.step(() -> journal.setRow(0));
		// invokeLater, because 反对账 opens the modal ReconceBackDlg.
		SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "反对账"));
		com.callebex.tfn.cm.reconce.ReconceBackDlg back = shown(com.callebex.tfn.cm.reconce.ReconceBackDlg.class);
		click(back, "确定");
		DocumentPlatformTest.step(() -> { });
		// Undone on both sides: the statement's flag is 0, and the journal's number is empty in
		// the database and on the page.
		assertEquals("0", FinancePagesTest.select("t_cm_stats", "statsid", "103").getItemValue(0, "verififlag"));
		assertEquals("", FinancePagesTest.select("t_cm_journal", "journalid", "102").getItemValue(0, "verifinum"));
		assertEquals("", journal.getItemvalue(0, "verifinum") + stats.getItemvalue(0, "verifinum"));
	}

	/** 固定资产管理's toolbar button pressed on the card of the given id (the list loses its selection as it changes). */
	static void press(Pagedefine page, String cardid, String key) throws Exception {
		// Selecting and firing happen in separate steps. The page's handling of the new selection
		// runs before the command reads the current card.
		ISppaneComponent cards = page.getComp("固定资产.固定资产卡片_table");
		DocumentPlatformTest.step(() -> cards.setRow(cards.getDbmodel().searchColumnvalue("cardid", cardid)));
		DocumentPlatformTest.step(() -> page.getCompmanager().fireCommandEvent(ModulePagesTest.send(key), ""));
	}

	/** The page on the main window's tab in front. */
	static SpcompManager front() {
		// Front-tab lookup: the tab in front is cast to SplitpagerunJpane, so it throws
		// ClassCastException if the front tab is not a page run that way.
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		return ((com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) tabs.getSelectedComponent()).getSplitpane().getCompmanager();
	}

	/**
	 * 固定资产管理 in the month after the start: 暂停计提 and 恢复计提 set the card's flag; 变动卡片 moves part of it
	 * to another department and changes its method, saved and listed by 变动记录 with both shares in its 使用部门;
	 * 计提折旧 then depreciates it by the new method.
	 */
	@Test
	public void changedCardTakesItsSharesAndMethod() throws Exception {
		// Card 30 is worth 12000, with an estimated end value of 600. It has used 24 of its 60
		// months and belongs wholly to 销售部. Its change row holds the card as the month's
		// carry-over keeps it.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname) values (31, 1, 'D31', '销售部')",
				"insert into pub_company (companyid, accountsetid, companycode, companyname) values (32, 1, 'D32', '仓储部')",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (39, 1, '39', '部门调拨', 3)",
				"insert into t_fa_card (cardid, gdzcid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, depreflag, depremethodid,"
						+ " classid, changetypeid, originalvalue, alreadyvalue, netvalue, netmoney, remainrate, estimatevalue, estimatemonth,"
						+ " monthcount, startdate, usedept, gdzcaccountid, depreaccountid) values (30, 30, 1, 2026, 12, 'M30', '磨床', 2, 0, 10, 5,"
						+ " 71, 12000, 3000, 9000, 9000, 5, 600, 60, 24, date '2024-01-01', '销售部,100%', 12, 13)",
				"insert into t_fa_card_dept (seqid, cardid, accountsetid, deptid, depreaccountid, assignscale) values (30, 30, 1, 31, 13, 100)",
				"insert into t_fa_changed (changeid, cardid, accountsetid, accyear, accmonth, changenum, changeflag, usestatus, originalvalue, alreadyvalue)"
						+ " values (30, 30, 1, 2026, 12, 1, 0, 2, 12000, 3000)"); // the card as the month's carry-over keeps it
		DocumentPlatformTest.step(() -> {
			com.callebex.tfn.mainframe.TPMainframe frame = new com.callebex.tfn.mainframe.TPMainframe();
			frame.pack();
			frame.setVisible(true);
		});
		Pagedefine page = BasePagesTest.open("固定资产.固定资产管理");
		// While confirm is set, the watcher answers the questions that 暂停计提 and 恢复计提 ask with OK.
		// The finally block clears it, so dialogs are disposed again afterwards.
		confirm = true;
		try {
			press(page, "30", "暂停计提");
			// depreflag 2 after 暂停计提, and 0 again after 恢复计提.
			assertEquals("2", FinancePagesTest.select("t_fa_card", "cardid", "30").getItemValue(0, "depreflag"));
			press(page, "30", "恢复计提");
			assertEquals("0", FinancePagesTest.select("t_fa_card", "cardid", "30").getItemValue(0, "depreflag"));
		} finally {
			confirm = false;
		}
		// 变动卡片 opens its page on a new front tab, which front() then returns.
		press(page, "30", "变动卡片");
		SpcompManager change = front();
		GdzcCardComp asset = (GdzcCardComp) change.getComp("固定资产.固定资产卡片_card");
		// The change type and the new method are picked by their names.
		FaCmPagesTest.pick(asset, "changetypeid", "部门调拨");
		FaCmPagesTest.pick(asset, "depremethodid", "年数总和法");
		JButton shares = StockPagesOnDisplayTest.find(asset.getEditcomp(), JButton.class, "使用部门");
		// invokeLater, because the button opens the modal CardDeptDlg.
		SwingUtilities.invokeLater(() -> shares.doClick());
		CardDeptDlg dlg = shown(CardDeptDlg.class);
		DBTableModel dept = dlg.getDbtablemodel();
		// The first share is cut to 60 and a second row gives 仓储部 40, so the shares still add up
		// to 100.
		DocumentPlatformTest.step(() -> dept.setItemValue(0, "assignscale", "60"));
		DocumentPlatformTest.step(() -> dept.appendRow());
		String[] share = { "deptid", "32", "deptname", "仓储部", "assignscale", "40", "depreaccountid", "13" }; // as the look-ups fill them
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < share.length; i += 2)
				dept.setItemValue(1, share[i], share[i + 1]);
		});
		click(dlg, "确定");
		DocumentPlatformTest.step(() -> {
		});
		assertEquals(0, BasePagesTest.command(change, "命令:保存"));
		// The method is stored as id 40, and the card now has two share rows.
		assertEquals("40", FinancePagesTest.select("t_fa_card", "cardid", "30").getItemValue(0, "depremethodid"));
		assertEquals(2, FinancePagesTest.select("t_fa_card_dept", "cardid", "30").getRowCount());

		// 变动记录 opens on the front tab. It holds one change, whose usedept lists 仓储部,40%.
		press(page, "30", "变动记录");
		SpcompManager record = front();
		ISppaneComponent changes = record.getComp("固定资产.变动记录_table");
		assertEquals(1, changes.getRowcount());
		assertTrue(changes.getItemvalue(0, "usedept").contains("仓储部,40%"));
		DocumentPlatformTest.step(() -> changes.setRow(0));
		// invokeLater, because 使用部门 opens the modal ChangedDeptDlg. The watcher spares that class,
		// so the test takes its model and disposes of it itself.
		SwingUtilities.invokeLater(() -> record.fireCommandEvent(ModulePagesTest.send("使用部门"), ""));
		com.callebex.tfn.fa.changed.ChangedDeptDlg shown = shown(com.callebex.tfn.fa.changed.ChangedDeptDlg.class);
		DBTableModel listed = shown.getDbtablemodel();
		DocumentPlatformTest.step(() -> shown.dispose());
		assertEquals("主营业务收入", listed.getItemValue(listed.searchColumnvalue("deptname", "仓储部"), "accountname"));

		Pagedefine depre = BasePagesTest.open("固定资产.计提折旧");
		// Worked number: 60 months make 5 years, with digits summing to 1 + 2 + 3 + 4 + 5 = 15. 24
		// months used leaves 3 years. (12000 - 600) × 3 / 15 = 2280 a year, and 2280 / 12 = 190.
		DocumentPlatformTest.step(() -> depre.getCompmanager().fireCommandEvent(ModulePagesTest.send("计提折旧"), ""));
		// 年数总和法: (12000 - 600) * 3 years left / 15 / 12
		assertEquals(190, Double.parseDouble(FinancePagesTest.select("t_fa_card", "cardid", "30").getItemValue(0, "monthdeprevalue")), 0);
		// Fixed assets is set back to not started for the other tests.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 0");
	}

	/** 资产增减表 lists a card disposed of this month under its 变动方式; 固定资产管理's 回退清理 brings the card back with its value. */
	@Test
	public void disposalIsReportedAndUndone() throws Exception {
		// Card 36 is worth 5000, with 1000 depreciated. Change type 37 is 出售, and the card is
		// disposed of in December under it.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (37, 1, '37', '出售', 2)",
				"insert into t_fa_card (cardid, gdzcid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, depreflag, originalvalue,"
						+ " alreadyvalue, netvalue, netmoney) values (36, 36, 1, 2026, 12, 'P36', '刨床', 2, 1, 5000, 1000, 4000, 4000)",
				"insert into t_fa_changed (changeid, cardid, accountsetid, accyear, accmonth, changenum, changeflag, usestatus, originalvalue, alreadyvalue)"
						+ " values (36, 36, 1, 2026, 12, 1, 0, 2, 5000, 1000)");
		// GdzcClearDlg's 清理, as it sends it
		assertEquals("+OK", com.callebex.np.utils.SendHelper.sendRequest(com.callebex.tfn.gl.server.GlJobsTest.request("FA:固定资产清理",
				"cardid", "36", "cleardate", "2026-12-28", "changetypeid", "37", "clearflag", "1")).getCommand());
		// The report's 查询 button sits inside its component, and the rows are read from the
		// JTable's model.
		Pagedefine iad = BasePagesTest.open("固定资产.资产增减表");
		java.awt.Component report = ((com.callebex.tpexp.tpclient.component.Compbase) iad.getComp("固定资产.资产增减表元件")).getEditcomp();
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find(report, JButton.class, "查询").doClick());
		DBTableModel rows = (DBTableModel) StockPagesOnDisplayTest.find(report, javax.swing.JTable.class, null).getModel();
		// The row for 出售 must name the reduction of original value and carry the card's 5000.
		int row = rows.searchColumnvalue("change", "出售");
		assertEquals("固定资产原值减少 5000", rows.getItemValue(row, "item") + " " + com.callebex.np.utils.DecimalHelper.trimZero(rows.getItemValue(row, "money")));
		Pagedefine page = BasePagesTest.open("固定资产.固定资产管理");
		// After 回退清理, the card is back with usestatus 2 and its original value of 5000.
		press(page, "36", "回退清理");
		DBTableModel card = FinancePagesTest.select("t_fa_card", "cardid", "36");
		assertEquals("2 5000", card.getItemValue(0, "usestatus") + " " + com.callebex.np.utils.DecimalHelper.trimZero(card.getItemValue(0, "originalvalue")));
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 0");
	}

	/** The page's 查询 pressed, the name typed in its dialog's 资产名称 (none when empty) and 确定 pressed. */
	static void queryByName(Pagedefine page, String name) throws Exception {
		// invokeLater, because 查询 opens the modal AdvQryDlg.
		SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(BasePagesOnDisplayTest.toolbar(page.getCompmanager()), "查询"));
		com.callebex.smart.advquery.AdvQryDlg dlg = shown(com.callebex.smart.advquery.AdvQryDlg.class);
		// The condition lines are in the private field mcond, declared on AdvQryBaseDlg and read
		// from the dialog by reflection.
		java.lang.reflect.Field f = com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg.class.getDeclaredField("mcond");
		f.setAccessible(true);
		// Only the gdzcname line gets the value. The others keep what the dialog offers.
		for (com.callebex.np.gui.ste.Querycondline line : (com.callebex.np.gui.ste.Querycond) f.get(dlg))
			if (line.getColname().equals("gdzcname"))
				line.setValue(name); // typed in the dialog
		click(dlg, "确定");
		// idle lets the query that 确定 starts fill the list before queryByName returns.
		DocumentPlatformTest.idle();
	}

	/**
	 * 固定资产生成凭证's 查询 asks among the rows the page lists as it opens (the period's new cards and changes of
	 * value, not a 部门调拨): a new card by its name; 刷新数据 lists them all again.
	 */
	@Test
	public void voucherPageQueriesTheRowsItLists() throws Exception {
		// Cards 85 (小轿车) and 86 (挖掘机) are new in December. Card 86 also has a change row with
		// changeflag 1.
		String card = "insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus) values ";
		ModulePagesTest.sql(card + "(85, 1, 2026, 12, 'K85', '小轿车', 1)", card + "(86, 1, 2026, 12, 'K86', '挖掘机', 1)",
				"insert into t_fa_changed (changeid, cardid, accountsetid, accyear, accmonth, gdzcname, changeflag) values (86, 86, 1, 2026, 12, '挖掘机', 1)",
				"update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)");
		try {
			Pagedefine page = BasePagesTest.open("固定资产.固定资产生成凭证");
			ISppaneComponent rows = page.getComp("固定资产.变动转财务_table");
			// The count listed when the page opens is kept, so the check after 刷新数据 can compare
			// with it.
			int listed = rows.getRowcount();
			queryByName(page, "小轿车");
			assertEquals(1, rows.getRowcount());
			assertEquals("85", rows.getItemvalue(0, "cardid"));
			BasePagesTest.button(page.getCompmanager(), "刷新数据");
			assertEquals(listed, rows.getRowcount());
		} finally {
			// Reset in finally, so fixed assets is left unstarted even when a check fails.
			ModulePagesTest.sql("update t_sys_accountset set facheckout = 0");
		}
	}

	/** 初始卡片清单's and 固定资产管理's 查询: the card whose name is typed in the query dialog is listed alone. */
	@Test
	public void cardsAreListedByTheNameAskedFor() throws Exception {
		// Opening cards 97 (刨床) and 98 (镗床), with an open December period.
		ModulePagesTest.sql("insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, initflag, usestatus)"
				+ " values (97, 1, 2026, 12, 'Q97', '刨床', 1, 0)", "insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode,"
				+ " gdzcname, initflag, usestatus) values (98, 1, 2026, 12, 'Q98', '镗床', 1, 0)",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)");
		for (String name : new String[] { "基础数据.初始卡片清单", "固定资产.固定资产管理" }) {
			// 初始卡片清单 is opened with fixed assets not started, and 固定资产管理 with it started.
			ModulePagesTest.sql("update t_sys_accountset set facheckout = " + (name.startsWith("固定资产") ? 1 : 0));
			Pagedefine page = BasePagesTest.open(name);
			queryByName(page, "刨床");
			ISppaneComponent cards = page.getComp("固定资产.固定资产卡片_table");
			assertEquals(name, 1, cards.getRowcount());
			assertEquals(name, "97", cards.getItemvalue(0, "cardid"));
		}
	}

	/** 构成分析表 by 资产类别: a class whose only card was disposed of this month (closing value 0) gets its own subtotal. */
	@Test
	public void compositionGivesADisposedClassItsOwnSubtotal() throws Exception {
		// Card 201 (class 201) is worth 8000 and card 202 (class 202) 6000. For May 2027, 201
		// opens at 8000 with a credit of 8000, so it closes at 0; 202 opens at 6000 with nothing
		// out.
		String card = "insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, classid, usestatus, originalvalue) values ";
		String balance = "insert into t_fa_balance (seqid, accountsetid, accyear, accmonth, cardid, beginoldvalue, oldvaluecredit) values ";
		ModulePagesTest.sql(card + "(201, 1, 2026, 12, 'J201', '铣床', 201, 1, 8000)", card + "(202, 1, 2026, 12, 'J202', '钻床', 202, 1, 6000)",
				balance + "(201, 1, 2027, 5, 201, 8000, 8000)", balance + "(202, 1, 2027, 5, 202, 6000, 0)");
		// A plain JFrame hosts the page's tab, and it is disposed of at the end.
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "固定资产.构成分析表");
		// Year and month are typed, and 查询 is pressed by its name.
		BasePagesOnDisplayTest.keys(tab, "accyear", "2027");
		BasePagesOnDisplayTest.keys(tab, "accmonth", "5");
		BasePagesOnDisplayTest.keys(tab, "btn_查询", null);
		DBTableModel rows = (DBTableModel) StockPagesOnDisplayTest.find(tab, javax.swing.JTable.class, null).getModel();
		StringBuilder lines = new StringBuilder();
		// Each row gives its code and closing value. The subtotal and total rows carry their label
		// in gdzccode.
		for (int r = 0; r < rows.getRowCount(); r++)
			lines.append(rows.getItemValue(r, "gdzccode") + " " + com.callebex.np.utils.DecimalHelper.trimZero(rows.getItemValue(r, "endoldvalue")) + ";");
		// Each class has its card and a subtotal: J201 0 and 小计 0, then J202 6000 and 小计 6000. 合计
		// is 0 + 6000.
		assertEquals("J201 0;小计 0;J202 6000;小计 6000;合计 6000;", lines.toString());
		DocumentPlatformTest.step(frame::dispose);
	}

	/** 构成分析表 by 使用部门: each department's 占固定资产比例 is of the whole total, the month's new card included. */
	@Test
	public void compositionByDepartmentCountsTheNewCardsInTheTotal() throws Exception {
		String card = "insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, originalvalue) values ";
		String share = "insert into t_fa_card_dept (seqid, cardid, accountsetid, deptid, assignscale) values ";
		// 货车 (140000) and 客车 (123000) are balanced in March 2027. 机床 (174000) is new that month,
		// with no balance row. 货车 and 机床 belong to 生产部, 客车 to 行政部.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (191, 1, 'D191', '生产部')",
				"insert into pub_company (companyid, accountsetid, companycode, companyname) values (192, 1, 'D192', '行政部')",
				card + "(191, 1, 2026, 12, 'H191', '货车', 1, 140000)", card + "(192, 1, 2026, 12, 'H192', '客车', 1, 123000)",
				card + "(193, 1, 2027, 3, 'H193', '机床', 1, 174000)", share + "(191, 191, 1, 191, 100)", share + "(192, 192, 1, 192, 100)",
				share + "(193, 193, 1, 191, 100)", "insert into t_fa_balance (seqid, accountsetid, accyear, accmonth, cardid, beginoldvalue)"
						+ " values (191, 1, 2027, 3, 191, 140000)", "insert into t_fa_balance (seqid, accountsetid, accyear, accmonth, cardid,"
						+ " beginoldvalue) values (192, 1, 2027, 3, 192, 123000)");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "固定资产.构成分析表");
		BasePagesOnDisplayTest.keys(tab, "accyear", "2027");
		BasePagesOnDisplayTest.keys(tab, "accmonth", "3");
		BasePagesOnDisplayTest.keys(tab, "item", null); // 构成项目 opened and 使用部门 picked by the keys
		// The Robot presses Down three times and then Enter on the opened 构成项目 list, which needs a
		// real screen and keyboard focus.
		BasePagesOnDisplayTest.keys(new java.awt.Robot(), java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.VK_DOWN,
				java.awt.event.KeyEvent.VK_ENTER);
		BasePagesOnDisplayTest.keys(tab, "btn_查询", null);
		DBTableModel rows = (DBTableModel) StockPagesOnDisplayTest.find(tab, javax.swing.JTable.class, null).getModel();
		// Worked numbers: 140000 / 437000 = 32.04, 174000 / 437000 = 39.82, subtotal 71.86. 123000
		// / 437000 rounds to 28.15, but the total must stay 100.00, so the last row shows 28.14.
		StringBuilder rates = new StringBuilder();
		// replaceAll removes a card's code, which starts with H, leaving its name. A subtotal's
		// label in gdzccode is kept.
		for (int r = 0; r < rows.getRowCount(); r++)
			rates.append(rows.getItemValue(r, "gdzcname") + rows.getItemValue(r, "gdzccode").replaceAll("H.*", "") + " " + rows.getItemValue(r, "gdzcrate") + ";");
		// 140000, 174000 and 123000 of 437000; the last row takes the rounding
		assertEquals("货车 32.04;机床 39.82;小计 71.86;客车 28.14;小计 28.14;合计 100.00;", rates.toString());
		// The frame is disposed in a step, so the windows it closes are gone before the next test.
		DocumentPlatformTest.step(frame::dispose);
	}
}
