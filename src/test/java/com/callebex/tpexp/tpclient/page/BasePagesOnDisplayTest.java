/*
 * Exercises the 基础数据 pages and related dialogs end to end on a client logged in with its data in
 * the class's temporary folder. A daemon thread polls all windows every 200 ms and answers any
 * dialog that would block. Yes/no questions get yesnoAnswer, close questions get closeAnswer,
 * option panes get OK and look-ups get picked; most other dialogs are closed, and message texts
 * are recorded in said. Tests set those shared statics and clear said. They then act through
 * commands, toolbar buttons or real Robot input, and check said and the rows
 * FinancePagesTest.select reads back.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.np.utils.YesnoDialog;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs of 基础数据 whose questions need a window: the questions are answered 是 or OK. */
public class BasePagesOnDisplayTest {
	/**
	 * Shared by every test: login keeps the client's data here, and the import and export tests
	 * write their workbooks into it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** What the messages answered said. */
	static final java.util.Vector<String> said = new java.util.Vector<String>();

	@BeforeClass
	public static void login() throws Exception {
		// Login runs before the answerer thread exists, so any window that login opens is not
		// answered by it.
		FinancePagesTest.login(folder.getRoot());
		// Each pass looks at every window and, by its class, queues the answer a user would give.
		// Branch order matters because the checks overlap. The specific dialog classes come before
		// the general case of a JDialog holding a JOptionPane, and the last branch disposes any
		// other visible Dialog except ParamDlg, which the parameter tests drive themselves.
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					// A window still showing at the next pass, 200 ms later, is answered again.
					for (Window w : Window.getWindows())
						if (w instanceof YesnoDialog && w.isVisible())
							later(w, () -> click((Container) w, yesnoAnswer));
						else if (w instanceof com.callebex.tpexp.tpclient.utils.CancloseDialog && w.isVisible())
							later(w, () -> {
								// The close dialog's title is what gets recorded here, for example
								// 是否保存 when a tab with unsaved edits is closed.
								said.add(((JDialog) w).getTitle());
								click((Container) w, closeAnswer);
							});
						else if (w instanceof com.callebex.tfn.base.systemop.company.CompanyDlg && w.isVisible())
							later(w, () -> pickUnit((com.callebex.tfn.base.systemop.company.CompanyDlg) w));
						else if (w instanceof com.callebex.smart.helper.impexcel.SmartImportDlg && w.isVisible())
							later(w, () -> click((Container) w, "确定"));
						else if (w instanceof com.callebex.np.utils.WaitingDialog || w instanceof com.callebex.smart.helper.impexcel.TemplateExcelDlg) {
							// A WaitingDialog is disposed only once isCanClose is true. A
							// TemplateExcelDlg also falls into this branch but is never closed,
							// because the import test looks it up and presses its buttons itself;
							// otherwise the final Dialog branch would dispose it.
							if (w.isVisible() && !(w instanceof com.callebex.smart.helper.impexcel.TemplateExcelDlg)
									&& ((com.callebex.np.utils.WaitingDialog) w).isCanClose())
								later(w, w::dispose);
						}
						else if (w instanceof JDialog && w.isVisible()
								&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							// The option pane is the content pane's first component. Its value
							// stays UNINITIALIZED_VALUE until someone answers it.
							final JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							SuSaPickOnDisplayTest.settle(w); // the answer comes after the shown event that resets its value
							javax.swing.SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Checked again on the event thread. A pane that already has a
									// value, answered in an earlier pass or by the program, is
									// neither recorded nor answered twice.
									if (p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
										said.add(String.valueOf(p.getMessage()));
										// Setting the value is what pressing OK does: the pane's
										// dialog closes when its value changes.
										p.setValue(JOptionPane.OK_OPTION);
									}
								}
							});
						}
						else if (w instanceof com.callebex.tpexp.tpclient.smart.advquery.AdvQryBaseDlg && w.isVisible())
							later(w, () -> click((Container) w, "确定"));
						else if (w instanceof Dialog && w.isVisible() && w.getClass().getName().endsWith("CHovBase$HovDialog"))
							pickRow((Dialog) w);
						else if (w instanceof Dialog && w.isVisible() && !(w instanceof com.callebex.tfn.base.systemop.sysparam.ParamDlg))
							later(w, w::dispose);
					// This is the poll interval. An interrupt ends the thread; as a daemon it also
					// stops with the JVM.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// The thread is a daemon so it does not keep the JVM running after the last test.
		answerer.setDaemon(true);
		answerer.start();
	}

	/** An answer given on the event thread, as a user's click is, while the dialog still shows. */
	static void later(Window w, Runnable answer) {
		// The answer is queued rather than run on the polling thread, so Swing is touched only on
		// the event thread. The visibility check drops an answer whose dialog closed between the
		// poll and the queued run.
		javax.swing.SwingUtilities.invokeLater(() -> {
			if (w.isVisible())
				answer.run();
		});
	}

	static void click(Container c, String text) {
		// Every button in the nested tree whose text equals text is clicked; doClick runs its
		// actions at once. Buttons with the same text in different containers would each be
		// clicked.
		for (Component child : c.getComponents())
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				((AbstractButton) child).doClick();
			else if (child instanceof Container)
				click((Container) child, text);
	}

	/** 部门管理 and 往来单位: a saved department and a saved unit are deleted; the page saves again afterwards. */
	@Test
	public void departmentAndUnitAreDeleted() throws Exception {
		// Each entry is a page, a component stem and a code prefix; 部门管理, for example, uses codes
		// 311 and 312. Two records are added and saved, the page is reopened, the second is
		// deleted, and the first is renamed and saved again.
		for (String[] p : new String[][] { { "部门管理", "部门", "31" }, { "往来单位", "往来单位", "32" } }) {
			Pagedefine page = BasePagesTest.open("基础数据." + p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent table = page.getComp("基础数据." + p[1] + "_table");
			for (String code : new String[] { p[2] + "1", p[2] + "2" }) {
				assertEquals(0, BasePagesTest.command(compmgr, "命令:新增记录"));
				BasePagesTest.type(compmgr, table, table.getRow(), "companycode", code, "companyname", p[1] + code);
			}
			assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
			// The page is reopened so the rows come from the database. On 部门管理 the tree's root 部门
			// is clicked to list the departments in the table.
			page = BasePagesTest.open("基础数据." + p[0]);
			compmgr = page.getCompmanager();
			table = page.getComp("基础数据." + p[1] + "_table");
			if (p[0].equals("部门管理"))
				BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "部门");
			// list is an unchanging copy of table for the lambdas, since table is reassigned in
			// each round.
			ISppaneComponent list = table;
			DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue("companycode", p[2] + "2")));
			assertEquals(0, BasePagesTest.command(compmgr, "命令:删除记录"));
			// The page name is the assertion's message, so a failure shows which round broke.
			assertEquals(p[0], 0, FinancePagesTest.select("pub_company", "companycode", p[2] + "2").getRowCount());
			int row = table.getDbmodel().searchColumnvalue("companycode", p[2] + "1");
			DocumentPlatformTest.step(() -> list.setRow(row));
			BasePagesTest.type(compmgr, table, row, "companyname", "改名");
			assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
			// The rename after the delete reaches the database, so the page can still save once a
			// row has been deleted.
			assertEquals("改名", FinancePagesTest.select("pub_company", "companycode", p[2] + "1").getItemValue(0, "companyname"));
		}
	}

	/** 客户管理 and 供应商管理: a saved customer and a saved supplier are deleted (the row stays current for the check). */
	@Test
	public void customerAndSupplierAreDeleted() throws Exception {
		// Each entry gives a page, a card stem, a column prefix and a table suffix; custom, for
		// example, gives customcode and pub_customer. The delete runs while the just-saved record
		// is still the card's current row, without reopening.
		for (String[] p : new String[][] { { "客户管理", "客户", "custom", "customer" }, { "供应商管理", "供应商", "supply", "supplyer" } }) {
			Pagedefine page = BasePagesTest.open("基础数据." + p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent card = page.getComp("基础数据." + p[1] + "_card");
			// press fires the command on the event thread and returns its result. 0 means the step
			// succeeded.
			assertEquals(0, press(compmgr, "命令:新增记录"));
			BasePagesTest.type(compmgr, card, 0, p[2] + "code", "D9", p[2] + "name", p[1] + "丙");
			assertEquals(p[0], 0, press(compmgr, "命令:保存"));
			assertEquals(0, press(compmgr, "命令:删除记录"));
			assertEquals(p[0], 0, FinancePagesTest.select("pub_" + p[3], p[2] + "code", "D9").getRowCount());
		}
	}

	/** 币别, 项目, 客户管理, 仓库 and 货品管理: a record in use is not deleted, and the refusal says so. */
	@Test
	public void usedRecordsAreNotDeleted() throws Exception {
		// These rows make each record used: the currency by an account, the project by an account
		// balance, the customer by a sales contract, and the store and goods by a sales line.
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 871, '日元', 1, 0.05)",
				"insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fmid) values (872, 1, '1009', '日元户', 871)",
				"insert into pub_project (projectid, accountsetid, projectcode, projectname, usestatus) values (873, 1, 'P873', '一号工程', 1)",
				"insert into t_gl_accountbalance (accountsetid, accountid, projectid, accyear, accmonth) values (1, 872, 873, 2026, 12)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, customflag, usestatus) values (874, 1, 'K874', '老客户', 1, 1)",
				"insert into pub_customer (customid, accountsetid, customcode, customname, usestatus) values (874, 1, 'K874', '老客户', 1)",
				"insert into t_sa_con (conid, accountsetid, customid) values (875, 1, 874)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (878, 1, 'S878', '用过库', '1', 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, usestatus) values (879, 1, 'G879', '用过货', 1)",
				"insert into t_sa_sell_dtl (selldtlid, accountsetid, goodsid, storeid) values (881, 1, 879, 878)");
		// Each entry gives a page, a stem, a table, a key column and key, and the exact refusal
		// text expected in said. The 仓库 text carries its own -Error: prefix.
		String[][] used = { { "币别", "币别", "pub_formoney", "fmid", "871", "该币别已在他处引用，无法删除!" },
				{ "项目", "项目", "pub_project", "projectid", "873", "项目已经被科目余额引用，不能删除！" },
				{ "客户管理", "客户", "pub_customer", "customid", "874", "客户已经被引用，不能删除！" },
				{ "仓库", "仓库", "pub_store", "storeid", "878", "-Error:仓库已经被引用，不允许删除！" },
				{ "货品管理", "货品", "pub_goods", "goodsid", "879", "该货品已经被引用，无法删除！" } };
		for (String[] u : used) {
			Pagedefine page = BasePagesTest.open("基础数据." + u[0]);
			ISppaneComponent list = page.getComp("基础数据." + u[1] + "_table");
			// If the record is not listed, a query with an empty condition is run and the list is
			// polled for up to 5 s (50 × 100 ms).
			if (list.getDbmodel().searchColumnvalue(u[3], u[4]) < 0)
				DocumentPlatformTest.step(() -> page.getCompmanager().getSmartcontroller().execQuery("", list));
			for (int wait = 0; list.getDbmodel().searchColumnvalue(u[3], u[4]) < 0 && wait < 50; wait++)
				Thread.sleep(100);
			DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue(u[3], u[4])));
			// Events from selecting the row are allowed to finish before said is cleared, so
			// messages from earlier steps are not counted.
			DocumentPlatformTest.idle();
			said.clear();
			press(page.getCompmanager(), "命令:删除记录");
			// The refusal reaches said through the answerer thread, so said is polled for up to 3
			// s. Afterwards the record must still be in its table.
			for (int wait = 0; !said.contains(u[5]) && wait < 30; wait++)
				Thread.sleep(100);
			org.junit.Assert.assertTrue(u[0] + " " + said, said.contains(u[5]));
			assertEquals(u[0], 1, FinancePagesTest.select(u[2], u[3], u[4]).getRowCount());
		}
	}

	/** A toolbar command, on the event thread as the program runs it. */
	static int press(final SpcompManager compmgr, final String command) throws Exception {
		// Wraps the command text in a CompEventDefine and fires it through the manager inside
		// DocumentPlatformTest.step, returning the command's result. Tests here expect 0 for
		// success and -1 for a refusal.
		return DocumentPlatformTest.step(() -> compmgr.fireCommandEvent(new com.callebex.tpexp.tpclient.component.CompEventDefine(command), ""));
	}

	/** 往来单位: 停用 disables a unit that is neither customer nor supplier (系统.设置往来单位状态). */
	@Test
	public void plainUnitIsDisabled() throws Exception {
		// This unit has neither the customer nor the supplier flag set.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, usestatus) values (61, 1, 'P1', '物业公司', 1)");
		Pagedefine page = BasePagesTest.open("基础数据.往来单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent units = page.getComp("基础数据.往来单位_table");
		DocumentPlatformTest.step(() -> units.setRow(units.getDbmodel().searchColumnvalue("companyid", "61")));
		// toolbar builds the page's real toolbar, so 停用 is pressed as a button. Afterwards
		// usestatus must read 0.
		press(toolbar(compmgr), "停用");
		assertEquals("0", FinancePagesTest.select("pub_company", "companyid", "61").getItemValue(0, "usestatus"));
	}

	/**
	 * 支票管理's 领取票据: the dialog opens on a note with its type named from CM_NOTETYPE and who bought it (制单人: the
	 * operator NoteAddDlg puts there).
	 */
	@Test
	public void noteToReceiveShowsItsType() throws Exception {
		// An operator, and an unreceived note of type 2 (usestatus 0) that this operator bought.
		ModulePagesTest.sql("insert into t_sys_operator (operatorid, operatorcode, operatorname) values (71, 'qb', '钱八')",
				"insert into t_cm_note (noteid, accountsetid, notetype, ticketnum, purchasedate, purchasemanid, usestatus)"
						+ " values (72, 1, 2, 'No.72', date '2026-12-01', 71, 0)");
		// The dialog is built and packed on the event thread, and it is disposed there at the end.
		com.callebex.tfn.cm.note.NoteReceiveDlg dlg = DocumentPlatformTest.step(() -> new com.callebex.tfn.cm.note.NoteReceiveDlg("领用票据", "72"));
		DocumentPlatformTest.step(dlg::pack);
		com.callebex.np.gui.control.DBTableModel note = dlg.getNoteDbmodel();
		// The type is read through the column's format value, so code 2 must come back as its
		// name.
		assertEquals("转账支票", note.getDBColumnDisplayInfo("notetype").getFormatvalue(note.getItemValue(0, "notetype")));
		// The buyer's name is looked up from purchasemanid, not stored on the note.
		assertEquals("钱八", note.getItemValue(0, "purchasemanname"));
		assertEquals("2026-12-17", note.getItemValue(0, "receivedate"));
		DocumentPlatformTest.step(dlg::dispose);
	}

	/** 部门管理: deleting a department made from a unit (comefrom 1) keeps the unit, as a unit only, with its flags. */
	@Test
	public void departmentFromAUnitLeavesTheUnit() throws Exception {
		// This department came from a unit (comefrom 1), is also a customer, and is already
		// disabled.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, customflag, comefrom,"
				+ " usestatus, isleaf) values (65, 1, 'K65', '合作社', 1, 1, 1, 0, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "部门");
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("companyid", "65")));
		// After the delete the row still exists, with selfflag 0, the customer flag kept and
		// usestatus still 0.
		assertEquals(0, BasePagesTest.command(compmgr, "命令:删除记录"));
		com.callebex.np.gui.control.DBTableModel unit = FinancePagesTest.select("pub_company", "companyid", "65");
		assertEquals("0", unit.getItemValue(0, "selfflag"));
		assertEquals("1", unit.getItemValue(0, "customflag"));
		assertEquals("0", unit.getItemValue(0, "usestatus"));
	}

	/** 选择单位: the row of unit K66 picked, then 确定. */
	static void pickUnit(com.callebex.tfn.base.systemop.company.CompanyDlg dlg) {
		// The answerer calls this for CompanyDlg. If the table is missing or has no K66 row yet,
		// the dialog is left open, so a later pass can try again once it has loaded.
		javax.swing.JTable table = StockPagesOnDisplayTest.find(dlg, javax.swing.JTable.class, null);
		int row = table == null ? -1 : ((com.callebex.np.gui.control.DBTableModel) table.getModel()).searchColumnvalue("companycode", "K66");
		if (row < 0)
			return;
		// The row is selected before 确定, because the dialog takes the selected row as its choice.
		table.setRowSelectionInterval(row, row);
		click(dlg, "确定");
	}

	/** The page's toolbar button of that title pressed on the event thread, as a click does. */
	static void press(final com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar, final String title) throws Exception {
		// Buttons are matched on their component name, not their text. A title that names no
		// button does nothing.
		DocumentPlatformTest.step(() -> {
			for (Component c : toolbar.getComponents())
				if (title.equals(c.getName()))
					((JButton) c).doClick();
			return null;
		});
	}

	/**
	 * Builds a DesignableToolbar, gives it to the manager and has the manager recreate it, so the
	 * toolbar holds the page's buttons named by their titles. This runs on the event thread.
	 */
	static com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar(SpcompManager compmgr) {
		return DocumentPlatformTest.step(() -> {
			com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = new com.callebex.tpexp.tpclient.freepage.DesignableToolbar(compmgr);
			compmgr.setDesignabletoolbar(toolbar);
			compmgr.recreateToolbar();
			return toolbar;
		});
	}

	/** 部门管理 opened again: a stored department clicked in the tree is listed, edited, 停用 and deleted. */
	@Test
	public void storedDepartmentIsClickedEditedDisabledAndDeleted() throws Exception {
		// Parent 81 and its leaf 81.01; clicking 生产部 lists both.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf)"
				+ " values (81, 1, '81', '生产部', 1, 1, 0)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf)"
						+ " values (82, 1, '81.01', '一车间', 1, 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		SpcompManager compmgr = page.getCompmanager();
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = toolbar(compmgr);
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "生产部");
		// Two rows are expected: the clicked department and its child.
		assertEquals(2, table.getRowcount());
		int row = table.getDbmodel().searchColumnvalue("companycode", "81.01");
		DocumentPlatformTest.step(() -> table.setRow(row));
		// The child is renamed and saved, then disabled and deleted through the toolbar, and each
		// change is checked in pub_company.
		BasePagesTest.type(compmgr, table, row, "companyname", "装配车间");
		press(toolbar, "保存");
		assertEquals("装配车间", FinancePagesTest.select("pub_company", "companyid", "82").getItemValue(0, "companyname"));
		// The row is looked up by code again before 停用 and 删除, instead of reusing row.
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("companycode", "81.01")));
		press(toolbar, "停用");
		assertEquals("0", FinancePagesTest.select("pub_company", "companyid", "82").getItemValue(0, "usestatus"));
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("companycode", "81.01")));
		press(toolbar, "删除");
		assertEquals(0, FinancePagesTest.select("pub_company", "companyid", "82").getRowCount());
	}

	/** 部门管理: a department an employee belongs to, clicked in the tree, is not deleted (the table's check runs there too); one with none is. */
	@Test
	public void departmentWithAnEmployeeIsNotDeletedFromTheTree() throws Exception {
		// Department 88 has an employee, so 删除 with the tree focused returns -1 and the answerer
		// records the message.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf)"
				+ " values (88, 1, '88', '销售一组', 1, 1, 1)",
				"insert into pub_employee (employeeid, accountsetid, employeecode, employeename, deptid) values (88, 1, 'E02', '李四', 88)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		ISppaneComponent tree = page.getComp("基础数据.部门_tree");
		BasePagesTest.clickNode(tree, "销售一组");
		// The tree is given the focus, so the command acts on the tree's node.
		BasePagesTest.focus(page.getCompmanager(), tree);
		said.clear();
		assertEquals(-1, press(page.getCompmanager(), "命令:删除记录"));
		for (int wait = 0; said.isEmpty() && wait < 30; wait++)
			Thread.sleep(100);
		assertEquals("[提示:已经有职员归属到此部门，不能删除]", said.toString());
		assertEquals(1, FinancePagesTest.select("pub_company", "companyid", "88").getRowCount());
		// Department 89 has no employee. The page is reopened so the tree lists it, and then it is
		// deleted.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf)"
				+ " values (89, 1, '89', '销售二组', 1, 1, 1)");
		page = BasePagesTest.open("基础数据.部门管理");
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "销售二组");
		BasePagesTest.focus(page.getCompmanager(), page.getComp("基础数据.部门_tree"));
		assertEquals(0, press(page.getCompmanager(), "命令:删除记录"));
		assertEquals(0, FinancePagesTest.select("pub_company", "companyid", "89").getRowCount());
	}

	/** 部门管理: a department 停用 shows 停用 when its node is clicked again, and 启用 enables it. */
	@Test
	public void disabledDepartmentStaysDisabledInTheTree() throws Exception {
		// A leaf department that is disabled and then enabled.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf)"
				+ " values (84, 1, '84', '质检部', 1, 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = toolbar(page.getCompmanager());
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "质检部");
		press(toolbar, "停用");
		// Clicking another node and then 质检部 again reloads its row. The table must still show
		// usestatus 0.
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "部门");
		BasePagesTest.clickNode(page.getComp("基础数据.部门_tree"), "质检部");
		assertEquals("0", table.getItemvalue(table.getRow(), "usestatus"));
		// 启用 must store usestatus 1.
		press(toolbar, "启用");
		assertEquals("1", FinancePagesTest.select("pub_company", "companyid", "84").getItemValue(0, "usestatus"));
	}

	/** The question's button (是 or 否) the answerer clicks. */
	static String yesnoAnswer = "是";

	/**
	 * 部门管理 in its tab: a department typed and not saved, then 查询 answered 否, stays as typed and nothing is stored;
	 * another typed without its code, 查询 answered 是, is refused with the code's message once and nothing is lost; its
	 * code typed, 查询 answered 是 stores both, and the tree shows them from the database, the table the one edited.
	 */
	@Test
	public void queryAnsweredYesSavesTheDepartmentsTypedAndNoKeepsThem() throws Exception {
		// The page runs in a tab of a frame, so keys can press its real buttons with the mouse.
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "基础数据.部门管理");
		SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		ISppaneComponent tree = compmgr.getComp("基础数据.部门_tree"), table = compmgr.getComp("基础数据.部门_table");
		// Each round gives a code (empty means none is typed), a name (null means no new row), the
		// answer to the save question, and the expected text. That text is said, then the stored
		// counts of xzb and wmb, then each tree and table row named xzb or wmb as code, name and
		// row status. In round 3, "[] 11 93xzb0 94wmb0 94wmb0" means both are stored: the tree
		// shows two rows and the table one.
		for (String[] typed : new String[][] { { "93", "xzb", "否", "[] 00 93xzb1 93xzb1" },
				{ "", "wmb", "是", "[必须输入分类代码] 00 93xzb1 wmb1 93xzb1 wmb1" }, { "94", null, "是", "[] 11 93xzb0 94wmb0 94wmb0" } }) {
			if (typed[1] != null)
				keys(tab, "新增", null);
			SuSaPickOnDisplayTest.type(table, table.getRow(), "companyname", null); // a first click has the window back
			if (typed[1] != null)
				SuSaPickOnDisplayTest.type(table, table.getRow(), "companyname", typed[1]);
			if (typed[0].length() > 0)
				SuSaPickOnDisplayTest.type(table, table.getRow(), "companycode", typed[0]);
			said.clear();
			yesnoAnswer = typed[2];
			keys(tab, "查询", null);
			// Waits up to 5 s while a yes/no question shows. In the round without a code, it also
			// waits until the code's message has been recorded.
			for (int wait = 0; wait < 50 && (typed[0].isEmpty() && said.isEmpty() // the question, and the code's message, answered
					|| java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof YesnoDialog && w.isVisible())); wait++)
				Thread.sleep(100);
			DocumentPlatformTest.idle();
			// The answer is reset to 是, so dialogs from later steps and later tests get the
			// default.
			yesnoAnswer = "是";
			String shown = said + " " + FinancePagesTest.select("pub_company", "companyname", "xzb").getRowCount()
					+ FinancePagesTest.select("pub_company", "companyname", "wmb").getRowCount();
			for (ISppaneComponent comp : new ISppaneComponent[] { tree, table })
				for (int r = 0; r < comp.getRowcount(); r++)
					if (comp.getItemvalue(r, "companyname").matches("xzb|wmb"))
						shown += " " + comp.getItemvalue(r, "companycode") + comp.getItemvalue(r, "companyname") + comp.getDbmodel().getdbStatus(r);
			assertEquals(typed[2], typed[3], shown);
		}
		// The tree's row for code 94 carries the companyid the database gave wmb.
		assertEquals(FinancePagesTest.select("pub_company", "companyname", "wmb").getItemValue(0, "companyid"),
				tree.getItemvalue(tree.getDbmodel().searchColumnvalue("companycode", "94"), "companyid"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 部门管理: 02 saved, then 02.01 and 02.02 under it (02's key goes to 02.01), and 02.01 deleted: the tree and the table
	 * show the database's departments, each under its own key; 02 renamed and saved then changes 02 alone.
	 */
	@Test
	public void aChildDeletedLeavesEachDepartmentUnderItsOwnKey() throws Exception {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "基础数据.部门管理");
		SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		ISppaneComponent tree = compmgr.getComp("基础数据.部门_tree"), table = compmgr.getComp("基础数据.部门_table");
		// 02 and 02.02 are each followed by 保存. 02.01 gets none and is still pending when 02.02 is
		// added and saved.
		for (String[] typed : new String[][] { { "02", "sale" }, { "02.01", "salea" }, { "02.02", "saleb" } }) {
			keys(tab, "新增", null);
			SuSaPickOnDisplayTest.type(table, table.getRow(), "companyname", typed[1]);
			SuSaPickOnDisplayTest.type(table, table.getRow(), "companycode", typed[0]);
			if (!typed[0].equals("02.01"))
				keys(tab, "保存", null);
		}
		BasePagesTest.clickNode(tree, "salea");
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("companycode", "02.01")));
		keys(tab, "删除", null);
		// The delete asks a question; the test waits up to 5 s for it to be answered and gone.
		for (int wait = 0; wait < 50 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof YesnoDialog && w.isVisible()); wait++)
			Thread.sleep(100);
		DocumentPlatformTest.idle();
		// The check runs twice: once after the delete with 02 named sale, and again after 02 is
		// renamed sales and saved. Each time the tree and the table must list exactly 02 and
		// 02.02. The row read by each shown companyid must hold the same code and name, and "-"
		// marks an id with no stored row.
		for (String name : new String[] { "sale", "sales" }) {
			if (name.equals("sales")) {
				BasePagesTest.clickNode(tree, "sale");
				int row = table.getDbmodel().searchColumnvalue("companycode", "02");
				SuSaPickOnDisplayTest.type(table, row, "companyname", null); // has the window back from the question first
				SuSaPickOnDisplayTest.type(table, row, "companyname", name);
				keys(tab, "保存", null);
			}
			for (ISppaneComponent comp : new ISppaneComponent[] { tree, table }) {
				String shown = "", stored = " |";
				for (int r = 0; r < comp.getRowcount(); r++)
					if (comp.getItemvalue(r, "companycode").startsWith("02")) {
						com.callebex.np.gui.control.DBTableModel dept = FinancePagesTest.select("pub_company", "companyid", comp.getItemvalue(r, "companyid"));
						shown += " " + comp.getItemvalue(r, "companycode") + comp.getItemvalue(r, "companyname");
						stored += " " + (dept.getRowCount() == 0 ? "-" : dept.getItemValue(0, "companycode") + dept.getItemValue(0, "companyname"));
					}
				// The expected text is the shown rows, a "|", then the stored rows, for example "
				// 02sale 02.02saleb | 02sale 02.02saleb".
				assertEquals(comp.getCompname(), " 02" + name + " 02.02saleb | 02" + name + " 02.02saleb", shown + stored);
			}
		}
		DocumentPlatformTest.step(frame::dispose);
	}

	/** 部门管理 right after 保存: the new department is 停用 and enabled again; a unit made a department by 由单位生成 is saved. */
	@Test
	public void savedDepartmentIsDisabledAndAUnitBecomesADepartment() throws Exception {
		// Unit K66 is a customer but not a department (selfflag 0). The answerer's pickUnit
		// chooses it when 由单位生成 opens the unit dialog.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, customflag, usestatus)"
				+ " values (66, 1, 'K66', '联营厂', 0, 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		SpcompManager compmgr = page.getCompmanager();
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = toolbar(compmgr);
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		press(toolbar, "新增");
		BasePagesTest.type(compmgr, table, table.getRow(), "companycode", "83", "companyname", "仓储部");
		press(toolbar, "保存");
		// The new department's id is read from pub_dept_v. It is used to check 停用 (0) and 启用 (1)
		// in pub_company.
		String id = FinancePagesTest.select("pub_dept_v", "companycode", "83").getItemValue(0, "companyid");
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("companycode", "83")));
		press(toolbar, "停用");
		assertEquals("0", FinancePagesTest.select("pub_company", "companyid", id).getItemValue(0, "usestatus"));
		press(toolbar, "启用");
		assertEquals("1", FinancePagesTest.select("pub_company", "companyid", id).getItemValue(0, "usestatus"));
		press(toolbar, "由单位生成");
		// The current row is now K66's record, id 66. After 保存 the view lists it as a department
		// with comefrom 1, the customer flag and the account set, and no second K66 row exists.
		assertEquals("66", table.getItemvalue(table.getRow(), "companyid"));
		press(toolbar, "保存");
		com.callebex.np.gui.control.DBTableModel unit = FinancePagesTest.select("pub_dept_v", "companyid", "66");
		assertEquals(1, unit.getRowCount());
		assertEquals("1", unit.getItemValue(0, "comefrom"));
		assertEquals("still a customer", "1", unit.getItemValue(0, "customflag"));
		assertEquals("1", unit.getItemValue(0, "accountsetid"));
		assertEquals(1, FinancePagesTest.select("pub_company", "companycode", "K66").getRowCount());
	}

	/**
	 * 基础资料引入: an .xls of employees and one of stores imported through the dialogs, as a user does it: the file
	 * typed, the kind's row chosen, 导入数据, the sheet's titles taken (确定), then 导入 in the sheet's rows (with their
	 * EXCEL行号) and 关闭.
	 */
	@Test
	public void employeesAndStoresAreImportedThroughTheDialog() throws Exception {
		// Department B9 exists. E02 names B8, which does not, so E02 is refused while E01 is
		// stored under B9.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag) values (501, 1, 'B9', '仓储部', 1)");
		Pagedefine page = BasePagesTest.open("基础数据.基础资料引入");
		final com.callebex.tfn.common.component.CondtableBaseComp kinds = (com.callebex.tfn.common.component.CondtableBaseComp) page
				.getComp("系统.基础资料引入");
		// Each sheet is a header row of column titles followed by its data rows. Sheet names drop
		// the first five characters of the kind, so 基础数据.职员 gives 职员.
		String[][][] sheets = { { { "职员编码", "职员姓名", "部门编码" }, { "E01", "王五", "B9" }, { "E02", "赵六", "B8" } },
				{ { "仓库编码", "仓库名称" }, { "C01", "原料库" } } };
		String[] kindnames = { "基础数据.职员", "基础数据.仓库" };
		for (int k = 0; k < 2; k++) {
			org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
			org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet(kindnames[k].substring(5));
			for (int r = 0; r < sheets[k].length; r++) {
				org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < sheets[k][r].length; c++)
					row.createCell(c).setCellValue(sheets[k][r][c]);
			}
			java.io.File xls = folder.newFile("kind" + k + ".xls");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(xls)) {
				wb.write(out);
			}
			// The path is set in the condition model and pushed to the form with dbmodel2form, as
			// if typed.
			DocumentPlatformTest.step(() -> kinds.getCondpane().getDbmodel().setItemValue(0, "path", xls.getPath()));
			DocumentPlatformTest.step(() -> kinds.getCondpane().dbmodel2form());
			String kind = kindnames[k];
			DocumentPlatformTest.step(() -> kinds.setRow(kinds.getDbmodel().searchColumnvalue("baseinfoname", kind)));
			// 导入数据 is queued without waiting, so this thread is free to look for the dialog it
			// opens.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					StockPagesOnDisplayTest.find(kinds.getEditcomp(), JButton.class, "导入数据").doClick();
				}
			});
			com.callebex.smart.helper.impexcel.TemplateExcelDlg rows = null;
			// Polls for up to 20 s for the visible TemplateExcelDlg, which the answerer leaves
			// alone.
			for (int wait = 0; rows == null && wait < 200; wait++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof com.callebex.smart.helper.impexcel.TemplateExcelDlg && w.isVisible())
						rows = (com.callebex.smart.helper.impexcel.TemplateExcelDlg) w;
			final com.callebex.smart.helper.impexcel.TemplateExcelDlg dlg = rows;
			final com.callebex.np.gui.control.DBTableModel shown = (com.callebex.np.gui.control.DBTableModel) StockPagesOnDisplayTest.find(dlg,
					javax.swing.JTable.class, null).getModel();
			// EXCEL行号 counts sheet rows from 1, header included. The last data row, model index
			// length - 2, is numbered length: 3 for the employees' three-row sheet.
			assertEquals("the last row's", String.valueOf(sheets[k].length), shown.getItemValue(sheets[k].length - 2, "EXCEL行号"));
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					click(dlg, "导入");
				}
			});
			// Waits up to 20 s for the first row's 导入标记 to be filled, then closes the dialog on
			// the event thread.
			for (int wait = 0; shown.getItemValue(0, "导入标记").length() == 0 && wait < 200; wait++)
				Thread.sleep(100);
			press(dlg, "关闭");
		}
		com.callebex.np.gui.control.DBTableModel saved = FinancePagesTest.select("pub_employee_v", "employeecode", "E01");
		assertEquals("仓储部", saved.getItemValue(0, "deptname"));
		assertEquals("1", saved.getItemValue(0, "usestatus"));
		// E02 names department B8, which does not exist, so no E02 row may be stored.
		assertEquals("refused: no department B8", 0, FinancePagesTest.select("pub_employee", "employeecode", "E02").getRowCount());
		assertEquals("原料库", FinancePagesTest.select("pub_store", "storecode", "C01").getItemValue(0, "storename"));
	}

	/** 基础资料引出: 职员 and 仓库 ticked and 导出数据 write a workbook of a sheet each, the plan's titles over the stored rows. */
	@Test
	public void employeesAndStoresAreExported() throws Exception {
		// A department, an employee in it and a store, each identified by a code to find in the
		// exported sheets.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag) values (561, 1, 'B56', '运输部', 1)",
				"insert into pub_employee (employeeid, accountsetid, deptid, employeecode, employeename) values (562, 1, 561, 'E56', '钱八')",
				"insert into pub_store (storeid, accountsetid, storecode, storename) values (563, 1, 'C56', '辅料库')");
		final com.callebex.tfn.common.component.CondtableBaseComp kinds = (com.callebex.tfn.common.component.CondtableBaseComp) BasePagesTest
				.open("基础数据.基础资料引出").getComp("系统.基础资料引出");
		java.io.File xls = new java.io.File(folder.getRoot(), "out.xls");
		DocumentPlatformTest.step(() -> kinds.getCondpane().getDbmodel().setItemValue(0, "path", xls.getPath()));
		DocumentPlatformTest.step(() -> kinds.getCondpane().dbmodel2form());
		for (String kind : new String[] { "基础数据.职员", "基础数据.仓库" })
			DocumentPlatformTest.step(() -> kinds.getDbmodel().setItemValue(kinds.getDbmodel().searchColumnvalue("baseinfoname", kind), "select", "1"));
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StockPagesOnDisplayTest.find(kinds.getEditcomp(), JButton.class, "导出数据").doClick();
			}
		});
		// Waits up to 10 s for the file to appear, then half a second more before reading it.
		for (int wait = 0; !xls.exists() && wait < 100; wait++)
			Thread.sleep(100);
		Thread.sleep(500);
		org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(xls));
		// Each entry gives a sheet, the code to find in column 0, and the expected text: cell A1
		// followed by that row's first n cells, where n is the word count minus one. The 职员 entry
		// has four words, so three cells follow 职员编码.
		for (String[] kind : new String[][] { { "基础数据.职员", "E56", "职员编码 E56 钱八 B56" }, { "基础数据.仓库", "C56", "仓库编码 C56 辅料库" } }) {
			org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.getSheet(kind[0]);
			String shown = sheet.getRow(0).getCell(0).getStringCellValue();
			for (int r = 1; r <= sheet.getLastRowNum(); r++)
				if (kind[1].equals(sheet.getRow(r).getCell(0).getStringCellValue()))
					for (int c = 0; c < kind[2].split(" ").length - 1; c++)
						shown += " " + sheet.getRow(r).getCell(c).getStringCellValue();
			assertEquals(kind[2], shown);
		}
	}

	/** A dialog's button pressed on the event thread. */
	static void press(final Container dlg, final String text) throws Exception {
		// Clicks the dialog's button by its text inside step, so it runs on the event thread.
		DocumentPlatformTest.step(() -> click(dlg, text));
	}

	/** 系统参数's 业务参数: BUSI.02 and BUSI.04 picked in their drop-downs are saved by 确定 and shown when the page opens again. */
	@Test
	public void businessParametersArePickedAndShownAgain() throws Exception {
		// The first round picks index 3 in both drop-downs and saves with 确定. The second (null)
		// opens the page again, expects those items shown, cancels and leaves the loop.
		for (String[] picked : new String[][] { { "03", "先进先出" }, null }) {
			// the page's start waits in the dialog, and answers -100 when it is cancelled
			javax.swing.SwingUtilities.invokeLater(() -> Pagefactory.createPage("系统管理.系统参数").getSplitpane().afterInit());
			com.callebex.tfn.base.systemop.sysparam.ParamDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.base.systemop.sysparam.ParamDlg.class);
			com.callebex.tfn.base.systemop.sysparam.pane.TabBUSIPane pane = StockPagesOnDisplayTest.find(dlg,
					com.callebex.tfn.base.systemop.sysparam.pane.TabBUSIPane.class, null);
			// Each field is found by its parameter code through the pane's compinfo. Its edit
			// component is the combo box.
			javax.swing.JComboBox<?> month = (javax.swing.JComboBox<?>) ((com.callebex.ide.designpanel.EditField) pane.getCompinfo("BUSI.02").realcomp).getEditcomp();
			javax.swing.JComboBox<?> costing = (javax.swing.JComboBox<?>) ((com.callebex.ide.designpanel.EditField) pane.getCompinfo("BUSI.04").realcomp).getEditcomp();
			if (picked == null) {
				assertEquals("03", String.valueOf(month.getSelectedItem()));
				assertEquals("先进先出", String.valueOf(costing.getSelectedItem()));
				javax.swing.SwingUtilities.invokeAndWait(() -> click(dlg, "取消"));
				break;
			}
			// The picks and the assertions run in one event-thread task, so they see the combo
			// state the picks set.
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				month.setSelectedIndex(3);
				costing.setSelectedIndex(3);
				assertEquals(picked[0], String.valueOf(month.getSelectedItem()));
				assertEquals(picked[1], String.valueOf(costing.getSelectedItem()));
			});
			javax.swing.SwingUtilities.invokeAndWait(() -> click(dlg, "确定"));
			// Both parameters are stored as the index picked, 3, not as the item text.
			assertEquals("3", FinancePagesTest.select("t_sys_param", "paramcode", "BUSI.02").getItemValue(0, "paramvalue"));
			assertEquals("3", FinancePagesTest.select("t_sys_param", "paramcode", "BUSI.04").getItemValue(0, "paramvalue")); // FIFO to the stock servers
		}
	}

	/** 系统参数's 采购参数: SU.01 ticked and saved by 确定 reaches the 采购进货 opened after it, whose buyer is the operator's employee. */
	@Test
	public void aParameterSavedInTheDialogReachesTheDocuments() throws Exception {
		// Sets the starting state: the account set is marked checked out, and BUSI.01 and BUSI.02
		// are stored. started[1] is reused at the end to remove them again.
		String[] started = { "update t_sys_accountset set busicheckout = 1", "delete from t_sys_param where paramcode like 'BUSI.0_'",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 87, 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 88, 'BUSI.02', '12')" };
		ModulePagesTest.sql(started);
		// An employee whose operatorid is -1. Once SU.01 is saved, 采购进货 must show this employee as
		// the buyer.
		ModulePagesTest.sql("insert into pub_employee (employeeid, accountsetid, employeecode, employeename, operatorid) values (87, 1, 'E87', '周八', -1)");
		SysparamManager.getInstance("1").freeMemery(); // read again, as MainTitlebar has them read on a change of account set
		// The document page is opened once before the change, and again after it.
		BasePagesTest.open("采购管理.采购进货");
		javax.swing.SwingUtilities.invokeLater(() -> Pagefactory.createPage("系统管理.系统参数").getSplitpane().afterInit());
		com.callebex.tfn.base.systemop.sysparam.ParamDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.base.systemop.sysparam.ParamDlg.class);
		com.callebex.tfn.base.systemop.sysparam.pane.TabSUPane pane = StockPagesOnDisplayTest.find(dlg,
				com.callebex.tfn.base.systemop.sysparam.pane.TabSUPane.class, null);
		javax.swing.JCheckBox box = (javax.swing.JCheckBox) ((com.callebex.ide.designpanel.EditField) pane.getCompinfo("SU.01").realcomp).getEditcomp();
		// The tick and 确定 both run on the event thread and are waited for, so the parameter is
		// stored before the page opens again.
		javax.swing.SwingUtilities.invokeAndWait(() -> box.doClick());
		javax.swing.SwingUtilities.invokeAndWait(() -> click(dlg, "确定"));
		assertEquals("周八", BasePagesTest.open("采购管理.采购进货").getComp("采购管理.采购进货_tail").getItemvalue(0, "buyername"));
		// Restores the account set, removes the BUSI and SU parameters, and clears the cache again
		// for the tests that follow.
		ModulePagesTest.sql("update t_sys_accountset set busicheckout = null", started[1], "delete from t_sys_param where paramcode like 'SU.%'");
		SysparamManager.getInstance("1").freeMemery();
	}

	/** 系统参数 on a networked client whose server has stopped: the failed read of the saved parameters is what is told. */
	@Test
	public void parametersNotReadAreToldAsAFailedQuery() throws Exception {
		com.callebex.auth.client.enginer.ClientRegistAuthMenu.getInstance(); // the main window's menus, made at the start
		// The URL is kept, to be restored in finally along with single = 1, so later tests run
		// locally again.
		String url = com.callebex.np.utils.DefaultNPParam.defaultappsvrurl;
		com.callebex.np.utils.DefaultNPParam.single = 0;
		com.callebex.np.utils.DefaultNPParam.defaultappsvrurl = "http://127.0.0.1:9/nfn/clientrequest.do";
		// The handler's lambda fills an array slot, because a plain local could not be assigned
		// from inside it.
		final Throwable[] thrown = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e); // the program's handler shows what is thrown
		try {
			javax.swing.SwingUtilities.invokeLater(() -> Pagefactory.createPage("系统管理.系统参数").getSplitpane().afterInit());
			DocumentPlatformTest.idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			com.callebex.np.utils.DefaultNPParam.single = 1;
			com.callebex.np.utils.DefaultNPParam.defaultappsvrurl = url;
		}
		// thrown[0] holds the last exception the event thread did not catch. Its message must be
		// the failed query's text.
		assertEquals("查询失败：Connection refused", thrown[0].getMessage());
	}

	/** 单据编号规则: a rule whose type has documents is not deleted, and the refusal names its prefix. */
	@Test
	public void usedBillnoRuleIsRefusedWithItsMessage() throws Exception {
		// Rule 81 has prefix CF, and an invoice whose billno starts with CF makes the rule used.
		ModulePagesTest.sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (81, 1, 5, 'CF', '4')",
				"insert into t_su_invoice (invoiceid, accountsetid, billno) values (82, 1, 'CF2026120001')");
		Pagedefine page = BasePagesTest.open("基础数据.单据编号规则");
		ISppaneComponent table = page.getComp("基础数据.单据编号规则_table");
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("ruleid", "81")));
		said.clear();
		assertEquals(-1, press(page.getCompmanager(), "命令:删除记录"));
		// The refusal names the prefix, and the rule stays stored.
		assertEquals("[CF已经发生业务数据，不能删除]", said.toString());
		assertEquals(1, FinancePagesTest.select("t_busi_billno_rule", "ruleid", "81").getRowCount());
	}

	/** The value a look-up's row is chosen by. */
	static String picked = "";

	/** In a look-up, the row showing picked is chosen and 确定 pressed; 取消 when no row shows it. */
	static void pickRow(final Dialog dlg) {
		// Runs on the event thread. It scans every cell for the text in picked, selects that row
		// and presses 确定(F10); with no match it presses 取消(ESC). The isVisible check stops the
		// scan once the dialog has closed.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				javax.swing.JTable list = StockPagesOnDisplayTest.find(dlg, javax.swing.JTable.class, null);
				for (int r = 0; dlg.isVisible() && r < list.getRowCount(); r++)
					for (int c = 0; c < list.getColumnCount(); c++)
						if (picked.equals(String.valueOf(list.getValueAt(r, c)))) {
							list.setRowSelectionInterval(r, r);
							click(dlg, "确定(F10)");
							return;
						}
				click(dlg, "取消(ESC)");
			}
		});
	}

	/**
	 * 货品管理: the store look-up opened on a stored goods' field showing 成品库 lists the stores, and 备件库 is picked;
	 * 采购价格: 箱 typed into a price's unit field (个) is looked up among the unit names, the list showing it; the basic
	 * card's 生产厂家 look-up offers the manufacturers and 华东厂 is picked. All are saved.
	 */
	@Test
	public void storedStoreAndUnitAreChangedThroughTheirLookups() throws Exception {
		// A unit group of 个 and 箱 (a 箱 is 12 个), two stores, and a goods item in 成品库 that uses 个
		// throughout. There are also a supplier, a price in 个 and a manufacturer.
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (95, 1, 'U95', '个箱')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (96, 95, 1, '个', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (97, 95, 1, '箱', 12, 0)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (91, 1, 'S91', '成品库', '1', 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (92, 1, 'S92', '备件库', '1', 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitsid, unitid, stunitid, saunitid, suunitid, storeid, accmode, usestatus)"
						+ " values (93, 1, 'G93', '螺母', 95, 96, 96, 96, 96, 91, 1, 1)",
				"insert into pub_supplyer (supplyid, accountsetid, supplycode, supplyname) values (99, 1, 'S99', '东方工厂')",
				"insert into t_su_price (priceid, accountsetid, supplyid, goodsid, goodsuseunitid, beginuseqty, enduseqty, useprice, usestatus)"
						+ " values (98, 1, 99, 93, 96, 1, 100, 2, 1)",
				"insert into t_busi_factory (factoryid, accountsetid, factorycode, factoryname) values (94, 1, 'F94', '华东厂')");
		// Each row gives a page, a list, a key column and id, a card, a field, the text shown
		// before the look-up and the text picked. It then gives the table, the key column changed
		// and its expected id; the first row, for example, picks 备件库 and expects storeid 92 on
		// goods 93.
		String[][] looks = { { "基础数据.货品管理", "基础数据.货品_table", "goodsid", "93", "基础数据.货品核算_card", "storename", "成品库", "备件库", "pub_goods", "storeid", "92" },
				{ "基础数据.采购价格", "基础数据.采购价格_table", "priceid", "98", "基础数据.采购价格_card", "goodsuseunit", "箱", "箱", "t_su_price", "goodsuseunitid", "97" },
				{ "基础数据.货品管理", "基础数据.货品_table", "goodsid", "93", "基础数据.货品基本_card", "factoryname", "", "华东厂", "pub_goods", "factoryid", "94" } };
		for (String[] l : looks) {
			Pagedefine page = BasePagesTest.open(l[0]);
			ISppaneComponent list = page.getComp(l[1]);
			// The list is queried with an empty condition and polled for up to 10 s for the
			// record.
			DocumentPlatformTest.step(() -> page.getCompmanager().getSmartcontroller().execQuery("", list));
			for (int wait = 0; list.getDbmodel().searchColumnvalue(l[2], l[3]) < 0 && wait < 100; wait++)
				Thread.sleep(100);
			int row = list.getDbmodel().searchColumnvalue(l[2], l[3]);
			for (int wait = 0; list.getRow() != row && wait < 20; wait++) // clicked until it is the current row
				DocumentPlatformTest.step(() -> list.setRow(row));
			picked = l[7];
			// look opens the field's look-up from the shown text, and the answerer's pickRow
			// chooses picked.
			StockPagesOnDisplayTest.look(page.getComp(l[4]), l[5], l[6]);
			assertEquals(l[0], l[10], list.getItemvalue(row, l[9]));
			// the name picked as typed is the list's too
			assertEquals(l[0], l[7], list.getItemvalue(row, l[5]));
			said.clear();
			// said is the assertion's message, so a refused save shows its reason.
			assertEquals(said.toString(), 0, press(page.getCompmanager(), "命令:保存"));
			assertEquals(l[0], l[10], FinancePagesTest.select(l[8], l[2], l[3]).getItemValue(0, l[9]));
		}
	}

	/** 仓库: 查询 with no condition lists the stores, the first current and its type checked, with no error. */
	@Test
	public void storesAreQueried() throws Exception {
		// Two stores; the 查询 below must list them without error.
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (101, 1, 'S101', '东库', '1', 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (102, 1, 'S102', '西库', '1', 1)");
		Pagedefine page = BasePagesTest.open("基础数据.仓库");
		ISppaneComponent stores = page.getComp("基础数据.仓库_table");
		said.clear();
		final Throwable[] thrown = new Throwable[1];
		// The default handler is swapped to catch anything thrown on the event thread by the
		// query. It is restored in finally even if the command fails.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		try {
			assertEquals(0, press(page.getCompmanager(), "命令:查询"));
			DocumentPlatformTest.idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals("[]", said.toString());
		org.junit.Assert.assertNull(thrown[0]);
		// After the query, row 0 is current and S102 is among the rows.
		assertEquals(0, stores.getRow());
		org.junit.Assert.assertNotEquals(-1, stores.getDbmodel().searchColumnvalue("storecode", "S102"));
	}

	/** 计量单位: 查询 with no condition lists a group of basic units only (the query dialog's unticked check boxes ask nothing). */
	@Test
	public void unitGroupsAreQueried() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (131, 1, 'U131', '只')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (132, 131, 1, '只', 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.计量单位");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		// The group inserted above must be listed even though the query dialog's boxes are left
		// unticked.
		org.junit.Assert.assertNotEquals(-1, page.getComp("基础数据.计量单位组_table").getDbmodel().searchColumnvalue("unitscode", "U131"));
	}

	/** 计量单位: 查询 with a unit's cell being edited leaves the page working: the group's units show and 保存 stores them as shown. */
	@Test
	public void unitsAreQueriedWhileAUnitsCellIsEdited() throws Exception {
		// Group 191 holds 千克 (basic) and 吨 (1000).
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (191, 1, 'U191', '重量')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (192, 191, 1, '千克', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (193, 191, 1, '吨', 1000, 0)");
		Pagedefine page = BasePagesTest.open("基础数据.计量单位");
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		DocumentPlatformTest.step(() -> groups.setRow(groups.getDbmodel().searchColumnvalue("unitsid", "191")));
		com.callebex.np.gui.control.CEditableTable table = ((com.callebex.tpexp.tpclient.component.TablecompBase) units).getTable();
		// 吨's unit cell is put into edit with text X. The second 查询 then runs with the editor
		// still open.
		DocumentPlatformTest.step(() -> {
			org.junit.Assert.assertTrue(table.editCellAt(units.getDbmodel().searchColumnvalue("unitid", "193"), "unit"));
			((javax.swing.text.JTextComponent) table.getEditorComponent()).setText("X");
		});
		said.clear();
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		DocumentPlatformTest.step(() -> groups.setRow(groups.getDbmodel().searchColumnvalue("unitsid", "191")));
		// The reloaded group still has two units and 吨 keeps its stored name, so X never reached
		// the row. 保存 then stores 吨 with no message.
		assertEquals("2 吨", units.getRowcount() + " " + units.getItemvalue(units.getDbmodel().searchColumnvalue("unitid", "193"), "unit"));
		assertEquals(0, press(page.getCompmanager(), "命令:保存"));
		assertEquals("[]", said.toString());
		assertEquals("吨", FinancePagesTest.select("t_busi_units_dtl", "unitid", "193").getItemValue(0, "unit"));
	}

	/**
	 * 计量单位 in a window: a unit's rate ended with Return (the lines' editor then on its 基本单位 box), then Down on the
	 * groups, is stored as 保存 stores it and the next group is current; a saved unit's rate ended with Return is then
	 * stored by 保存. The basic unit unticked, 保存 is refused.
	 */
	@Test
	public void aRateEndedWithReturnIsStoredByAMoveAndBySave() throws Exception {
		// Group 201 holds 米 (basic) and 厘米 (0.1, isbasic left unset). Group 204 holds 个.
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (201, 1, 'U201', '长度')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (202, 201, 1, '米', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate) values (203, 201, 1, '厘米', 0.1)",
				"insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (204, 1, 'U204', '数量')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (205, 204, 1, '个', 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.计量单位");
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		javax.swing.JFrame frame = new javax.swing.JFrame(); // showing, as the keys need
		try {
			DocumentPlatformTest.step(() -> {
				frame.add(page.getSplitpane());
				frame.setBounds(0, 0, 900, 600);
				frame.setVisible(true);
			});
			assertEquals(0, press(page.getCompmanager(), "命令:查询"));
			javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) groups).getTable();
			int one = groups.getDbmodel().searchColumnvalue("unitsid", "201");
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(one, 0, false), 0));
			assertEquals(0, BasePagesTest.button(page.getCompmanager(), "增行"));
			// The first click may only bring the new window forward. The second puts the cell in
			// edit for mm.
			SuSaPickOnDisplayTest.type(units, 2, "unit", null); // a first click may only bring the new window forward
			SuSaPickOnDisplayTest.type(units, 2, "unit", "mm");
			SuSaPickOnDisplayTest.type(units, 2, "converrate", "0.001");
			said.clear();
			// The arrow key is sent straight to the groups grid: Down when group one is row 0,
			// otherwise Up, so the move lands on an existing row. The expected row is computed the
			// same way.
			DocumentPlatformTest.step(() -> grid.dispatchEvent(new java.awt.event.KeyEvent(grid, java.awt.event.KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, one == 0 ? java.awt.event.KeyEvent.VK_DOWN : java.awt.event.KeyEvent.VK_UP, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
			assertEquals("[]", said.toString());
			assertEquals(one == 0 ? 1 : one - 1, groups.getRow());
			// Moving off the group stored the mm line with rate 0.001, with no message.
			assertEquals(0.001, Double.parseDouble(FinancePagesTest.select("t_busi_units_dtl", "unit", "mm").getItemValue(0, "converrate")), 0);
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(one, 0, false), 0));
			// The saved 厘米 line's rate is changed to 0.01 and stored by 保存.
			SuSaPickOnDisplayTest.type(units, units.getDbmodel().searchColumnvalue("unitid", "203"), "converrate", "0.01");
			BasePagesTest.button(page.getCompmanager(), "保存");
			assertEquals("[]", said.toString());
			assertEquals(0.01, Double.parseDouble(FinancePagesTest.select("t_busi_units_dtl", "unitid", "203").getItemValue(0, "converrate")), 0);
			SuSaPickOnDisplayTest.type(units, units.getDbmodel().searchColumnvalue("unitid", "202"), "isbasic", null); // 米 unticked
			BasePagesTest.button(page.getCompmanager(), "保存");
			// Both refusal texts are recorded in order, and 米 stays basic in the database.
			assertEquals("[必须有基本单位, 必须指定基本单位！]", said.toString());
			assertEquals("1", FinancePagesTest.select("t_busi_units_dtl", "unitid", "202").getItemValue(0, "isbasic"));
		} finally {
			DocumentPlatformTest.step(frame::dispose);
		}
	}

	/** 计量单位: 删除 of a saved group that no goods use deletes it with its units, the basic one among them. */
	@Test
	public void savedUnitGroupIsDeleted() throws Exception {
		// Group 211 holds 升 (basic) and 桶 (20), and no goods use it.
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (211, 1, 'U211', '体积')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (212, 211, 1, '升', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (213, 211, 1, '桶', 20, 0)");
		Pagedefine page = BasePagesTest.open("基础数据.计量单位");
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		// idle lets the group's units load before 删除.
		DocumentPlatformTest.step(() -> groups.setRow(groups.getDbmodel().searchColumnvalue("unitsid", "211")));
		DocumentPlatformTest.idle();
		said.clear();
		// said is the assertion's message, so an unexpected refusal shows its text.
		assertEquals(said.toString(), 0, BasePagesTest.button(page.getCompmanager(), "删除"));
		assertEquals(0, FinancePagesTest.select("t_busi_units", "unitsid", "211").getRowCount());
		// The group and all its lines are gone, the basic 升 among them.
		assertEquals(0, FinancePagesTest.select("t_busi_units_dtl", "unitsid", "211").getRowCount());
	}

	/** 仓库: 删行 on the place clicked deletes it alone; the store and its other place stay. */
	@Test
	public void storePlaceIsDeletedAlone() throws Exception {
		// A store with two places, A-01 and A-02.
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (151, 1, 'W151', '五库', '1', 1)",
				"insert into t_busi_pos (posid, accountsetid, storeid, posno, postypes, usestatus) values (152, 1, 151, 'A-01', 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, storeid, posno, postypes, usestatus) values (153, 1, 151, 'A-02', 1, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.仓库");
		ISppaneComponent stores = page.getComp("基础数据.仓库_table");
		ISppaneComponent places = page.getComp("基础数据.货位_table");
		DocumentPlatformTest.step(() -> stores.setRow(stores.getDbmodel().searchColumnvalue("storeid", "151")));
		// Selecting the store loads its places; idle waits for that before place 153 is selected.
		DocumentPlatformTest.idle();
		DocumentPlatformTest.step(() -> places.setRow(places.getDbmodel().searchColumnvalue("posid", "153")));
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "删行"));
		// Only A-01 remains, both on the page and in t_busi_pos, and the store itself stays.
		assertEquals("1 A-01", places.getRowcount() + " " + places.getItemvalue(0, "posno"));
		assertEquals("1 152", FinancePagesTest.select("t_busi_pos", "storeid", "151").getRowCount() + " "
				+ FinancePagesTest.select("t_busi_pos", "storeid", "151").getItemValue(0, "posid"));
		assertEquals(1, FinancePagesTest.select("pub_store", "storeid", "151").getRowCount());
	}

	/** 仓库 in a window: a name typed on W03's card, not left by Tab or Return, then W04 clicked in the list, is W03's: stored there, W04 unchanged. */
	@Test
	public void aNameTypedOnTheCardStaysWithItsStoreWhenAnotherIsClicked() throws Exception {
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (241, 1, 'W03', '辅料库', '1', 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (242, 1, 'W04', '成品库', '1', 1)");
		Pagedefine page = BasePagesTest.open("基础数据.仓库");
		ISppaneComponent stores = page.getComp("基础数据.仓库_table");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		// mouseClick shows the page in a frame and clicks W03's code cell, making it current.
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, stores, stores.getDbmodel().searchColumnvalue("storeid", "241"), "storecode", 1);
		Component name = ((com.callebex.ide.designpanel.EditField) StockPagesOnDisplayTest.named(((com.callebex.tpexp.tpclient.component.CardcompBase) page
				.getComp("基础数据.仓库_card")).getPane(), "storename")).getEditcomp();
		java.awt.Robot robot = new java.awt.Robot();
		// The card's storename field gets the focus. End followed by 2 appends 2 without leaving
		// the field.
		DocumentPlatformTest.step(() -> name.requestFocusInWindow());
		for (int key : new int[] { java.awt.event.KeyEvent.VK_END, java.awt.event.KeyEvent.VK_2 }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		robot.waitForIdle();
		// With null, type only clicks W04's code cell, changing the current row while the card's
		// edit is still uncommitted.
		SuSaPickOnDisplayTest.type(stores, stores.getDbmodel().searchColumnvalue("storeid", "242"), "storecode", null);
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "保存"));
		// W03's name becomes 辅料库2 and W04's stays 成品库.
		assertEquals("辅料库2 成品库", FinancePagesTest.select("pub_store", "storeid", "241").getItemValue(0, "storename") + " "
				+ FinancePagesTest.select("pub_store", "storeid", "242").getItemValue(0, "storename"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 仓库 in its tab: a name typed on w71's card, not left by Tab or Return, then 新增 clicked, is stored on w71 as 保存
	 * stores it; the new store's place is stored under it; a code in use typed on w72's card, then 新增, is refused once
	 * with 保存's message and adds no row.
	 */
	@Test
	public void aCardTypedWithoutTabIsSavedByNewOnItsOwnStore() throws Exception {
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (271, 1, 'w71', '七一库', '1', 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (272, 1, 'w72', '七二库', '1', 1)");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "基础数据.仓库");
		SpcompManager compmgr = tab.getSplitpane().getCompmanager();
		ISppaneComponent stores = compmgr.getComp("基础数据.仓库_table");
		com.callebex.ide.designpanel.DesignablePanel card = ((com.callebex.tpexp.tpclient.component.CardcompBase) compmgr.getComp("基础数据.仓库_card")).getPane();
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) stores).getTable();
		// The grid is scrolled to its last row before W71's row is clicked.
		DocumentPlatformTest.step(() -> grid.scrollRectToVisible(grid.getCellRect(grid.getRowCount() - 1, 0, true))); // the stores below
		SuSaPickOnDisplayTest.type(stores, stores.getDbmodel().searchColumnvalue("storeid", "271"), "storecode", null);
		said.clear();
		keys(card, "storename", "wk71");
		keys(tab, "新增", null);
		// 新增 with wk71 still pending stores it on store 271, with no message.
		assertEquals("[] wk71", said + " " + FinancePagesTest.select("pub_store", "storeid", "271").getItemValue(0, "storename"));
		keys(card, "storecode", "w73");
		keys(card, "storename", "wk73");
		// 增行 adds a place for the new store w73, and 保存 must store the place under w73's id.
		keys(tab, "增行", null);
		SuSaPickOnDisplayTest.type(compmgr.getComp("基础数据.货位_table"), 0, "posno", "g-01");
		keys(tab, "保存", null);
		assertEquals(said.toString(), FinancePagesTest.select("pub_store", "storecode", "w73").getItemValue(0, "storeid"),
				FinancePagesTest.select("t_busi_pos", "posno", "g-01").getItemValue(0, "storeid"));
		// The row count is taken before 新增, so the refused 新增 can be shown to add no row.
		int rows = stores.getRowcount();
		SuSaPickOnDisplayTest.type(stores, stores.getDbmodel().searchColumnvalue("storeid", "272"), "storecode", null);
		// w71 is already used by store 271, so the later 新增 is refused with 保存's message.
		keys(card, "storecode", "w71");
		said.clear();
		keys(tab, "新增", null);
		for (int wait = 0; said.isEmpty() && wait < 30; wait++) // the message's window is answered
			Thread.sleep(100);
		DocumentPlatformTest.idle();
		assertEquals("[仓库编码w71已被使用] " + rows, said + " " + stores.getRowcount());
		DocumentPlatformTest.step(frame::dispose);
	}

	/** The card's field of that column given the focus and typed over with the keys, or (keys null) the button of that title clicked. */
	public static void keys(Container c, String name, String keys) throws Exception {
		// With keys null, name is a button's name and the button itself is clicked. Otherwise name
		// finds an EditField, whose edit component is clicked and typed into.
		Component at = StockPagesOnDisplayTest.named(c, name);
		Component field = keys == null ? at : ((com.callebex.ide.designpanel.EditField) at).getEditcomp();
		// The centre is converted to screen coordinates on the event thread, where the component's
		// geometry is read.
		java.awt.Point p = DocumentPlatformTest.step(() -> {
			java.awt.Point centre = new java.awt.Point(field.getWidth() / 2, field.getHeight() / 2);
			javax.swing.SwingUtilities.convertPointToScreen(centre, field);
			return centre;
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		if (keys != null) {
			// Ctrl+A selects the field's text, so the typed keys replace it.
			robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
			robot.keyPress(java.awt.event.KeyEvent.VK_A);
			robot.keyRelease(java.awt.event.KeyEvent.VK_A);
			robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
			for (char k : keys.toCharArray()) {
				// Each character is mapped to its extended key code and pressed without Shift.
				// Only characters from a single unshifted key, such as lower-case letters and
				// digits, come out as given.
				robot.keyPress(java.awt.event.KeyEvent.getExtendedKeyCodeForChar(k));
				robot.keyRelease(java.awt.event.KeyEvent.getExtendedKeyCodeForChar(k));
			}
		}
		// Waits for the Robot's events and then for the program's.
		robot.waitForIdle();
		DocumentPlatformTest.idle();
	}

	/** 计量单位: 删行 deletes a unit that is neither basic nor in use alone; the basic one is refused with its message. */
	@Test
	public void unitLineIsDeletedAloneButNotTheBasicOne() throws Exception {
		// Group 161 holds 千克 (basic) and 克.
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (161, 1, 'U161', '重量')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (162, 161, 1, '千克', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (163, 161, 1, '克', 0.001, 0)");
		Pagedefine page = BasePagesTest.open("基础数据.计量单位");
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		DocumentPlatformTest.step(() -> groups.setRow(groups.getDbmodel().searchColumnvalue("unitsid", "161")));
		DocumentPlatformTest.idle();
		// 克 is deleted first, then 千克 is refused. said is cleared before each 删行, so only the
		// second message remains.
		for (String unitid : new String[] { "163", "162" }) {
			DocumentPlatformTest.step(() -> units.setRow(units.getDbmodel().searchColumnvalue("unitid", unitid)));
			said.clear();
			BasePagesTest.button(page.getCompmanager(), "删行");
		}
		for (int wait = 0; said.isEmpty() && wait < 30; wait++)
			Thread.sleep(100);
		assertEquals("[基本单位不能删除]", said.toString());
		// One line, 千克, is left on the page and in the table, and the group stays.
		assertEquals("1 千克", units.getRowcount() + " " + units.getItemvalue(0, "unit"));
		assertEquals(1, FinancePagesTest.select("t_busi_units_dtl", "unitsid", "161").getRowCount());
		assertEquals(1, FinancePagesTest.select("t_busi_units", "unitsid", "161").getRowCount());
	}

	/** 货品辅助属性: 删除属性 deletes the attribute clicked alone; its class and other attribute stay. */
	@Test
	public void goodsAuxAttributeIsDeletedAlone() throws Exception {
		// Class 181 has attributes S and L.
		ModulePagesTest.sql("insert into pub_goods_auxclass (auxclassid, accountsetid, auxclasscode, auxclassname, usestatus) values (181, 1, 'C181', '尺码', 1)",
				"insert into pub_goods_aux (auxid, auxclassid, accountsetid, auxcode, auxname) values (182, 181, 1, 'S', '小')",
				"insert into pub_goods_aux (auxid, auxclassid, accountsetid, auxcode, auxname) values (183, 181, 1, 'L', '大')");
		Pagedefine page = BasePagesTest.open("基础数据.货品辅助属性");
		ISppaneComponent classes = page.getComp("基础数据.货品辅助属性大类_table");
		ISppaneComponent auxes = page.getComp("基础数据.货品辅助属性_table");
		assertEquals(0, press(page.getCompmanager(), "命令:查询"));
		DocumentPlatformTest.step(() -> classes.setRow(classes.getDbmodel().searchColumnvalue("auxclassid", "181")));
		// The class's attributes load before S is selected.
		DocumentPlatformTest.idle();
		DocumentPlatformTest.step(() -> auxes.setRow(auxes.getDbmodel().searchColumnvalue("auxid", "182")));
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "删除属性"));
		// L alone remains, and the class stays.
		assertEquals("1 L", auxes.getRowcount() + " " + auxes.getItemvalue(0, "auxcode"));
		assertEquals(1, FinancePagesTest.select("pub_goods_aux", "auxclassid", "181").getRowCount());
		assertEquals(1, FinancePagesTest.select("pub_goods_auxclass", "auxclassid", "181").getRowCount());
	}

	/** 数据字典: 删除 of the table picked removes it and its own columns; another table's column, whose seqid is the table's, stays. */
	@Test
	public void dictionaryTableIsDeletedWithItsOwnColumns() throws Exception {
		// Column row seqid 171 belongs to T_KEPT but equals T_GONE's table seqid. The T_KEPT row
		// must survive the delete of T_GONE.
		ModulePagesTest.sql("insert into sys_table_cn (seqid, tablename, cnname) values (171, 'T_GONE', '删除表')",
				"insert into sys_column_cn (seqid, tablename, colname, column_id) values (172, 'T_GONE', 'GONEID', 1)",
				"insert into sys_column_cn (seqid, tablename, colname, column_id) values (173, 'T_GONE', 'GONENAME', 2)",
				"insert into sys_column_cn (seqid, tablename, colname, column_id) values (171, 'T_KEPT', 'KEPTID', 1)");
		Pagedefine page = BasePagesTest.open("系统管理.数据字典");
		ISppaneComponent tables = page.getComp("系统管理.数据字典表_table");
		// The condition's tablename is typed before 查询, so the table list holds T_GONE.
		DocumentPlatformTest.type(page.getComp("系统管理.数据字典_cond"), "tablename", "T_GONE");
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "查询"));
		DocumentPlatformTest.step(() -> tables.setRow(tables.getDbmodel().searchColumnvalue("tablename", "T_GONE")));
		assertEquals(0, BasePagesTest.button(page.getCompmanager(), "删除"));
		assertEquals(0, FinancePagesTest.select("sys_table_cn", "tablename", "T_GONE").getRowCount());
		assertEquals(0, FinancePagesTest.select("sys_column_cn", "tablename", "T_GONE").getRowCount());
		assertEquals("T_KEPT", FinancePagesTest.select("sys_column_cn", "seqid", "171").getItemValue(0, "tablename"));
	}

	/** 仓库 and 计量单位: 删行 of a line just added removes it alone; the saved lines and the line typed before it stay and are saved, with one basic unit. */
	@Test
	public void newLineIsDeletedAloneAndTheOthersSaved() throws Exception {
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (191, 1, 'W191', '六库', '1', 1)",
				"insert into t_busi_pos (posid, accountsetid, storeid, posno, postypes, usestatus) values (192, 1, 191, 'A-01', 1, 1)",
				"insert into t_busi_pos (posid, accountsetid, storeid, posno, postypes, usestatus) values (193, 1, 191, 'A-03', 1, 1)",
				"insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (195, 1, 'U195', '包装')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (196, 195, 1, '个', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (197, 195, 1, '箱', 12, 0)");
		// Each entry gives a page, a head table, a key column and id, a line table, a line column,
		// two new values and the stored table. The first new value is kept and the second deleted.
		for (String[] p : new String[][] { { "基础数据.仓库", "基础数据.仓库_table", "storeid", "191", "基础数据.货位_table", "posno", "A-06", "A-07", "t_busi_pos" },
				{ "基础数据.计量单位", "基础数据.计量单位组_table", "unitsid", "195", "系统管理.计量单位_table", "unit", "包", "打", "t_busi_units_dtl" } }) {
			Pagedefine page = BasePagesTest.open(p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent heads = page.getComp(p[1]);
			ISppaneComponent lines = page.getComp(p[4]);
			assertEquals(0, press(compmgr, "命令:查询"));
			DocumentPlatformTest.step(() -> heads.setRow(heads.getDbmodel().searchColumnvalue(p[2], p[3])));
			DocumentPlatformTest.idle();
			// i takes 6 and 7, the positions of the two new values in p.
			for (int i = 6; i < 8; i++) {
				assertEquals(0, BasePagesTest.button(compmgr, "增行"));
				BasePagesTest.type(compmgr, lines, lines.getRow(), p[5], p[i]);
			}
			assertEquals(0, BasePagesTest.button(compmgr, "删行"));
			// Three lines remain, and the kept new value is at index 2 after the two saved lines.
			assertEquals(p[0], "3 2", lines.getRowcount() + " " + lines.getDbmodel().searchColumnvalue(p[5], p[6]));
			said.clear();
			assertEquals(said.toString(), 0, BasePagesTest.button(compmgr, "保存"));
			com.callebex.np.gui.control.DBTableModel stored = FinancePagesTest.select(p[8], p[2], p[3]);
			assertEquals(p[0], 3, stored.getRowCount());
			// Three rows are stored, and the deleted value is not among them.
			assertEquals(p[0], -1, stored.searchColumnvalue(p[5], p[7]));
		}
		// The kept 包 line is not made basic, so 个 stays the group's one basic unit.
		org.junit.Assert.assertNotEquals("1", FinancePagesTest.select("t_busi_units_dtl", "unit", "包").getItemValue(0, "isbasic"));
	}

	/** 仓库, 货品管理 and 计量单位: a new record with a code already in use is refused with its message; a new code saves. */
	@Test
	public void repeatedCodesAreRefusedWithTheirMessage() throws Exception {
		// Store W01, group U1 with unit 台, and goods G001 are the codes already in use.
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (141, 1, 'W01', '总库', 1, 1)",
				"insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (142, 1, 'U1', '台')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (143, 142, 1, '台', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (144, 1, 'G001', '电机', 143, 142, 1, 1)");
		// Each entry gives a page, a component, the code column, a used code, the code's title for
		// the message, a name column and value, and the table. The refusal must read title + code
		// + 已被使用; the code with 2 appended then saves.
		for (String[] j : new String[][] { { "仓库", "仓库_card", "storecode", "W01", "仓库编码", "storename", "分库", "pub_store" },
				{ "货品管理", "货品基本_card", "goodscode", "G001", "货品编码", "goodsname", "水泵", "pub_goods" },
				{ "计量单位", "计量单位组_table", "unitscode", "U1", "单位组编码", "unitsname", "套", "t_busi_units" } }) {
			Pagedefine page = BasePagesTest.open("基础数据." + j[0]);
			SpcompManager compmgr = page.getCompmanager();
			com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = toolbar(compmgr);
			ISppaneComponent comp = page.getComp("基础数据." + j[1]);
			press(toolbar, "新增");
			BasePagesTest.type(compmgr, comp, comp.getRow(), j[2], j[3], j[5], j[6]);
			// A goods record also needs a unit group and an accounting mode, and a unit group
			// needs a unit line, for the save to get as far as the code check.
			if (j[0].equals("货品管理")) {
				BasePagesTest.type(compmgr, comp, 0, "unitsname", "台", "unitsid", "142");
				BasePagesTest.type(compmgr, page.getComp("基础数据.货品核算_card"), 0, "accmode", "1");
			} else if (j[0].equals("计量单位")) {
				press(toolbar, "增行");
				BasePagesTest.type(compmgr, page.getComp("系统管理.计量单位_table"), 0, "unit", "套");
			}
			said.clear();
			press(toolbar, "保存");
			assertEquals("[" + j[4] + j[3] + "已被使用]", said.toString());
			BasePagesTest.type(compmgr, comp, comp.getRow(), j[2], j[3] + "2");
			press(toolbar, "保存");
			assertEquals(j[0] + said, 1, FinancePagesTest.select(j[7], j[2], j[3] + "2").getRowCount());
		}
	}

	/** 结算方式: the account look-up opened on a stored mode's cell showing 1002 lists the accounts; 6001 is picked and saved. */
	@Test
	public void storedSettlementsAccountIsChangedThroughItsLookup() throws Exception {
		ModulePagesTest.sql("insert into t_sys_ext_settle (extid, accountsetid, extcode, extname, accountid) values (121, 1, 'J121', '电汇', 12)");
		Pagedefine page = BasePagesTest.open("基础数据.结算方式");
		ISppaneComponent modes = page.getComp("基础数据.结算方式_table");
		DocumentPlatformTest.step(() -> page.getCompmanager().getSmartcontroller().execQuery("", modes));
		DocumentPlatformTest.idle();
		DocumentPlatformTest.step(() -> modes.setRow(modes.getDbmodel().searchColumnvalue("extid", "121")));
		picked = "6001";
		// pick opens the accountcode look-up from cell 1002, and the answerer chooses 6001. The
		// test expects accountid 13 on the row and in the table.
		BomBillsOnDisplayTest.pick(modes, "accountcode", "1002");
		assertEquals("13", modes.getItemvalue(modes.getRow(), "accountid"));
		assertEquals(0, press(page.getCompmanager(), "命令:保存"));
		assertEquals("13", FinancePagesTest.select("t_sys_ext_settle", "extid", "121").getItemValue(0, "accountid"));
	}

	/** The close dialog's button the answerer clicks. */
	static String closeAnswer = "取消";

	/**
	 * 仓库 in a tab of the main window, opened as its 功能 menu opens it: a name typed on the card without Tab, then the
	 * tab's × clicked, asks to save, and 取消 keeps the page; a place's cell then typed and left in edit, ×, 保存 stores
	 * both. Opened again, a cell typed and left in edit, ×, 不保存 closes the page and stores nothing.
	 */
	@Test
	public void editsNotLeftAreAskedForWhenTheTabIsClosed() throws Exception {
		// Store W25 (九库) with place A.
		ModulePagesTest.sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (251, 1, 'W25', '九库', '1', 1)",
				"insert into t_busi_pos (posid, accountsetid, storeid, posno, postypes, usestatus) values (252, 1, 251, 'A', 1, 1)");
		com.callebex.tfn.mainframe.TPMainframe frame = mainframe();
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		java.awt.Robot robot = new java.awt.Robot();
		// 取消 and 不保存 open the page through RunFreepageHelper.onRun, as the menu does, while 保存
		// reuses the tab that 取消 left open. 取消 appends 2 to the card's name, and the other rounds
		// type into the place's cell. After 取消 the tab stays and nothing is stored; 保存 stores 九库2
		// and ab; 不保存 closes the tab and leaves those values.
		for (String answer : new String[] { "取消", "保存", "不保存" }) {
			if (!answer.equals("保存"))
				DocumentPlatformTest.step(() -> com.callebex.tfn.common.RunFreepageHelper.onRun("基础数据", "JCSZ", "CK", "基础数据.仓库", false));
			Component tab = tabs.getSelectedComponent();
			SpcompManager compmgr = ((com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) tab).getSplitpane().getCompmanager();
			ISppaneComponent stores = compmgr.getComp("基础数据.仓库_table"), places = compmgr.getComp("基础数据.货位_table");
			int row = stores.getDbmodel().searchColumnvalue("storeid", "251");
			if (!answer.equals("保存")) {
				DocumentPlatformTest.step(() -> ((com.callebex.tpexp.tpclient.component.TablecompBase) stores).getTable().scrollRectToVisible(
						((com.callebex.tpexp.tpclient.component.TablecompBase) stores).getTable().getCellRect(row, 0, true)));
				// Clicking W25's code cell makes it the current store.
				SuSaPickOnDisplayTest.type(stores, row, "storecode", null);
			}
			if (answer.equals("取消")) {
				Component name = ((com.callebex.ide.designpanel.EditField) StockPagesOnDisplayTest.named(((com.callebex.tpexp.tpclient.component.CardcompBase) compmgr
						.getComp("基础数据.仓库_card")).getPane(), "storename")).getEditcomp();
				DocumentPlatformTest.step(() -> name.requestFocusInWindow());
				keys(robot, java.awt.event.KeyEvent.VK_END, java.awt.event.KeyEvent.VK_2);
			} else {
				SuSaPickOnDisplayTest.type(places, 0, "posno", null); // a first click has the window back
				SuSaPickOnDisplayTest.type(places, 0, "posno", null);
				robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL); // the cell's text replaced, whether the clicks began its edit or the keys do
				keys(robot, java.awt.event.KeyEvent.VK_A);
				robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
				// 保存 types ab and 不保存 types ac, so only the saved round's text should reach the
				// database.
				keys(robot, java.awt.event.KeyEvent.VK_A, answer.equals("保存") ? java.awt.event.KeyEvent.VK_B : java.awt.event.KeyEvent.VK_C);
			}
			said.clear();
			// The answerer clicks this button in the close dialog and records its title.
			closeAnswer = answer;
			closeTab(tabs, tab);
			for (int wait = 0; said.isEmpty() && wait < 30; wait++)
				Thread.sleep(100);
			DocumentPlatformTest.idle();
			assertEquals(answer, "[是否保存]", said.toString());
			// The tab stays open only after 取消.
			assertEquals(answer, answer.equals("取消"), tabs.indexOfComponent(tab) >= 0);
			assertEquals(answer, (answer.equals("取消") ? "九库 A" : "九库2 ab"), FinancePagesTest.select("pub_store", "storeid", "251").getItemValue(0, "storename")
					+ " " + FinancePagesTest.select("t_busi_pos", "posid", "252").getItemValue(0, "posno"));
		}
		DocumentPlatformTest.step(frame::dispose);
	}

	/** The main window, shown, whose tabs the pages opened as the 功能 menu opens them go to. */
	public static com.callebex.tfn.mainframe.TPMainframe mainframe() throws Exception {
		// The window is built, packed and shown on the event thread, and tests dispose of it when
		// done.
		return DocumentPlatformTest.step(() -> {
			com.callebex.tfn.mainframe.TPMainframe f = new com.callebex.tfn.mainframe.TPMainframe();
			f.pack();
			f.setVisible(true);
			return f;
		});
	}

	/** The tab's close button (×) clicked by the mouse. */
	public static void closeTab(javax.swing.JTabbedPane tabs, Component tab) throws Exception {
		// Finds, among the pane's NoFocusButtons, the one that is showing, has a width and whose
		// index is the tab's, and returns its screen centre. Returns null when none matches.
		java.awt.Point x = DocumentPlatformTest.step(() -> {
			for (Component c : MainframeMenusOnDisplayTest.all(tabs, com.jidesoft.swing.JideTabbedPane.NoFocusButton.class))
				if (c.isShowing() && c.getWidth() > 0 && ((com.jidesoft.swing.JideTabbedPane.NoFocusButton) c).getIndex() == tabs.indexOfComponent(tab))
					return new java.awt.Point(c.getLocationOnScreen().x + c.getWidth() / 2, c.getLocationOnScreen().y + c.getHeight() / 2);
			return null;
		});
		java.awt.Robot robot = new java.awt.Robot();
		// A real mouse click, so the close takes the same route as a user's.
		robot.mouseMove(x.x, x.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Keys pressed and released on the focused field, as typed. */
	static void keys(java.awt.Robot robot, int... keys) throws Exception {
		for (int key : keys) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// Waits for the Robot and then for the program's events, so focus and edits have settled
		// before the caller checks them.
		robot.waitForIdle();
		DocumentPlatformTest.idle();
	}
}
