package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every page of 总账, 固定资产, 出纳管理, 存货核算, 报表分析 and 基础数据 opens as the main window opens it:
 * its components are made and 页面初始化后 runs (a page may refuse to open, e.g. when its module is
 * not enabled yet). The messages pages show are closed. A job whose look-up needs a window runs here.
 */
public class FinancePagesOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** Whether the closer answers a question with OK (else it closes it, as a cancel). */
	static volatile boolean confirm = false;

	/** The dialogs the closer leaves open, for a job that works in them. */
	static final java.util.Set<Class<?>> kept = java.util.concurrent.ConcurrentHashMap.newKeySet();

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (confirm && w instanceof JDialog && w.isVisible()
								&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							SuSaPickOnDisplayTest.settle(w); // the answer comes after the dialog's shown event that resets its value
							javax.swing.SwingUtilities.invokeLater(
									() -> ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
						}
						else if (w instanceof Dialog && w.isVisible() && !kept.contains(w.getClass()))
							BasePagesOnDisplayTest.later(w, w::dispose);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	static void collect(File dir, String prefix, Vector<String> names) {
		for (File f : dir.listFiles()) {
			String name = prefix + "." + f.getName().replace(Pagefactory.SUFFIX, "");
			if (f.isDirectory())
				collect(f, name, names);
			else if (f.getName().endsWith(Pagefactory.SUFFIX))
				names.add(name);
		}
	}

	@Test
	public void everyPageOpens() throws Exception {
		Vector<String> names = new Vector<String>();
		for (String module : new String[] { "总账", "固定资产", "出纳管理", "存货核算", "报表分析", "基础数据" })
			collect(new File(Pagefactory.PAGEDIR, module), module, names);
		assertTrue(names.size() > 90);
		for (String name : names)
			DocumentPlatformTest.step(() -> {
				Pagedefine page = Pagefactory.createPage(name);
				assertFalse(name, page.getCompmanager().getComps().isEmpty());
				// 科目预算 opens only from 科目管理's 预算设置 (BudgetDlg), which hands it the account first
				if (!name.equals("总账.科目预算"))
					page.getSplitpane().afterInit();
			});
	}

	/**
	 * 基础数据.职员管理: 变更部门 (系统:职员更换部门方法) moves the employee to the department chosen in the
	 * department look-up (the only one enabled, so the look-up takes it at once) through SYS:职员变更部门.
	 */
	@Test
	public void employeeChangesDepartment() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn")) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus)"
					+ " values (21, 1, '01', '财务部', 1, 0)");
			st.executeUpdate("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus)"
					+ " values (22, 1, '02', '销售部', 1, 1)");
			st.executeUpdate("insert into pub_employee (employeeid, accountsetid, employeecode, employeename, deptid, usestatus)"
					+ " values (31, 1, 'E1', '张三', 21, 1)");
			con.commit();
		}
		Pagedefine page = DocumentPlatformTest.step(() -> Pagefactory.createPage("基础数据.职员管理"));
		SpcompManager compmgr = page.getCompmanager();
		DocumentPlatformTest.step(() -> page.getSplitpane().afterInit());
		ISppaneComponent employees = page.getComp("基础数据.职员_table");
		com.callebex.np.gui.control.DBTableModel stored = FinancePagesTest.select("pub_employee_v", "employeeid", "31");
		DocumentPlatformTest.step(() -> {
			employees.getDbmodel().bindMemds(stored);
			employees.dataChanged();
			employees.setRow(0);
		});
		BasePagesOnDisplayTest.press(BasePagesOnDisplayTest.toolbar(compmgr), "变更部门");
		assertEquals("22", FinancePagesTest.select("pub_employee", "employeeid", "31").getItemValue(0, "deptid"));
		assertEquals(0, employees.getRowcount());
	}

	/** 基础数据.职员管理: 指定用户 (系统:职员管理专属方法) shows the user picked in the look-up beside the employee, and the list gives it again. */
	@Test
	public void employeeShowsTheUserAssigned() throws Exception {
		ModulePagesTest.sql("insert into pub_employee (employeeid, accountsetid, employeecode, employeename, usestatus) values (35, 1, 'E5', '李四', 1)");
		String user = FinancePagesTest.select("t_sys_operator", "operatorid", "-1").getItemValue(0, "operatorname");
		Pagedefine page = FinancePagesTest.open("基础数据.职员管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent employees = page.getComp("基础数据.职员_table");
		DocumentPlatformTest.step(() -> {
			employees.getDbmodel().bindMemds(FinancePagesTest.select("pub_employee_v", "employeeid", "35"));
			employees.dataChanged();
			employees.setRow(0);
			return null;
		});
		BasePagesTest.focus(compmgr, employees); // the employee clicked, as before a toolbar button
		DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(compmgr);
		Class<?> hov = Class.forName("com.callebex.np.gui.control.CHovBase$HovDialog");
		kept.add(hov);
		try {
			javax.swing.SwingUtilities.invokeLater(() -> {
				for (Component c : toolbar.getComponents())
					if ("指定用户".equals(c.getName()))
						((JButton) c).doClick();
			});
			FaCmDialogsOnDisplayTest.click((Window) FaCmDialogsOnDisplayTest.shown(hov), "确定(F10)"); // the user listed first, the only one
			DocumentPlatformTest.idle();
		} finally {
			kept.clear();
		}
		assertEquals(user, employees.getItemvalue(0, "operatorname"));
		assertEquals(user, FinancePagesTest.select("pub_employee_v", "employeeid", "35").getItemValue(0, "operatorname"));
	}

	/**
	 * 基础数据.往来单位: 停用 (系统:设置往来单位状态方法) disables a unit through SYS:设置往来单位状态, which
	 * disables the customer it is as well.
	 */
	@Test
	public void unitIsDisabledWithItsCustomer() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn")) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into pub_company (companyid, accountsetid, companycode, companyname, customflag, usestatus)"
					+ " values (51, 1, 'K1', '东方商行', 1, 1)");
			st.executeUpdate("insert into pub_customer (customid, accountsetid, customcode, customname, usestatus)"
					+ " values (51, 1, 'K1', '东方商行', 1)");
			con.commit();
		}
		Pagedefine page = DocumentPlatformTest.step(() -> Pagefactory.createPage("基础数据.往来单位"));
		SpcompManager compmgr = page.getCompmanager();
		DocumentPlatformTest.step(() -> page.getSplitpane().afterInit());
		ISppaneComponent units = page.getComp("基础数据.往来单位_table");
		DocumentPlatformTest.step(() -> units.setRow(units.getDbmodel().searchColumnvalue("companyid", "51")));
		DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(compmgr);
		confirm = true;
		try {
			BasePagesOnDisplayTest.press(toolbar, "停用");
		} finally {
			confirm = false;
		}
		assertEquals("0", FinancePagesTest.select("pub_company", "companyid", "51").getItemValue(0, "usestatus"));
		assertEquals("0", FinancePagesTest.select("pub_customer", "customid", "51").getItemValue(0, "usestatus"));
		assertEquals("0", units.getItemvalue(units.getRow(), "usestatus"));
	}

	/**
	 * 现金日记账's 编辑数据: the line's edit card (日记账卡片, in JournalEditDlg) opens 对方核算 from its toolbar, the
	 * department given there is saved by 保存 and the list shows it.
	 */
	@Test
	public void journalLineAuxiliaryEditedOnItsCard() throws Exception {
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (91, 1, 'X1', '备用金', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1", "update t_gl_account set deptaccounting = 1 where accountid = 13",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth, accountid,"
						+ " fmid, exchangerate, fmdebit, debit, summary) values (92, 1, 91, 1, 0, date '2026-12-10', 2026, 12, 13, 1, 1, 300, 300, '房租')");
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		Pagedefine page = BasePagesTest.open("出纳管理.现金日记账");
		ISppaneComponent lines = journal(page, "92");
		try {
			com.callebex.tfn.cm.common.JournalEditDlg card = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.cm.common.JournalEditDlg.class);
			javax.swing.SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(card, "对方核算"));
			com.callebex.tfn.cm.common.AmountAuxDlg aux = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.cm.common.AmountAuxDlg.class);
			DocumentPlatformTest.step(() -> {
				aux.getDBModel().setItemValue(0, "deptid", "93");
				aux.getDBModel().setItemValue(0, "deptname", "行政部");
			});
			FaCmDialogsOnDisplayTest.click(aux, "确定");
			FaCmDialogsOnDisplayTest.click(card, "保存");
			FaCmDialogsOnDisplayTest.click(card, "关闭");
			// the list takes the card's row once the card's modal wait has ended, on the event thread after 关闭's click
			javax.swing.SwingUtilities.invokeAndWait(() -> { });
		} finally {
			kept.clear();
		}
		com.callebex.np.gui.control.DBTableModel saved = FinancePagesTest.select("t_cm_journal", "cashaccid", "91");
		assertEquals(1, saved.getRowCount());
		assertEquals("93", saved.getItemValue(0, "vdeptid"));
		assertEquals("93", lines.getItemvalue(lines.getRow(), "vdeptid"));
	}

	/** 现金日记账 queried for December, the line of journalid made current and its card asked for (编辑数据); the card and its 对方核算 stay open. */
	static ISppaneComponent journal(Pagedefine page, String journalid) throws Exception {
		ISppaneComponent query = page.getComp("出纳管理.现金查询条件_card");
		BasePagesTest.type(page.getCompmanager(), query, 0, "begindate", "2026-12-01", "enddate", "2026-12-31");
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.find((Component) query, JButton.class, "查询").doClick());
		ISppaneComponent lines = page.getComp("出纳管理.日记账_table");
		DocumentPlatformTest.step(() -> lines.setRow(lines.getDbmodel().searchColumnvalue("journalid", journalid)));
		DesignableToolbar toolbar = BasePagesOnDisplayTest.toolbar(page.getCompmanager());
		kept.add(com.callebex.tfn.cm.common.JournalEditDlg.class);
		kept.add(com.callebex.tfn.cm.common.AmountAuxDlg.class);
		javax.swing.SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(toolbar, "编辑数据"));
		return lines;
	}

	/** 现金日记账: the department given on a line's 对方核算 is shown again when the line's 对方核算 is opened after 查询. */
	@Test
	public void journalLineAuxiliaryShownAgainAfterQuery() throws Exception {
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (94, 1, 'X9', '备用金二', 1, 11, 1, 1)", "update t_sys_accountset set cmcheckout = 1",
				"update t_sys_period set logicmm = 202612 where accountsetid = 1", "update t_gl_account set deptaccounting = 1 where accountid = 13",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag) values (95, 1, 'D95', '后勤部', 1)",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, journaltype, initflag, busidate, accyear, accmonth, accountid,"
						+ " fmid, exchangerate, fmdebit, debit, summary, vdeptid) values (96, 1, 94, 1, 0, date '2026-12-11', 2026, 12, 13, 1, 1, 200, 200, '水费', 95)");
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		Pagedefine page = BasePagesTest.open("出纳管理.现金日记账");
		ISppaneComponent lines = journal(page, "96");
		try {
			com.callebex.tfn.cm.common.JournalEditDlg card = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.cm.common.JournalEditDlg.class);
			javax.swing.SwingUtilities.invokeLater(() -> BasePagesOnDisplayTest.click(card, "对方核算"));
			com.callebex.tfn.cm.common.AmountAuxDlg aux = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.cm.common.AmountAuxDlg.class);
			assertEquals("后勤部", aux.getDBModel().getItemValue(0, "deptname"));
			FaCmDialogsOnDisplayTest.click(aux, "取消");
			FaCmDialogsOnDisplayTest.click(card, "保存");
			FaCmDialogsOnDisplayTest.click(card, "关闭");
			javax.swing.SwingUtilities.invokeAndWait(() -> { });
		} finally {
			kept.clear();
		}
	}

	/** 分析设置, as 资产负债表分析 opens it on its scheme: a report column double-clicked becomes the current item's logic. */
	@Test
	public void reportColumnDoubleClickedBecomesTheItemsLogic() throws Exception {
		ModulePagesTest.sql("insert into t_als_case_def (accountsetid, alsid, anaflag, reportid) values (1, 9, 1, 93)",
				"insert into t_als_case_item (accountsetid, alsid, itemid, itemname, itemstage, genmode, ordernum) values (1, 9, 91, '货币资金', 1, 1, 0)",
				"insert into t_als_report_col (accountsetid, anaflag, colid, reportid, rptcolname) values (1, 1, 92, 93, '货币资金期末')");
		Pagedefine page = BasePagesTest.open("报表分析.分析设置");
		com.callebex.tfn.als.config.AnalysisConfigController controller = (com.callebex.tfn.als.config.AnalysisConfigController) page.getCompmanager()
				.getSmartcontroller();
		com.callebex.np.gui.control.DBTableModel scheme = FinancePagesTest.select("t_als_case_def", "alsid", "9");
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			controller.setCaseinfo(scheme);
			controller.onRefreshItem();
		});
		BasePagesTest.doubleClick(page.getComp("报表分析.报表列_table"), 0).get();
		assertEquals("货币资金期末", page.getComp("报表分析.报表分析项目_table").getItemvalue(0, "genlogic"));
	}

	/**
	 * The page shown in a window and the mouse clicked (clicks times, 2 a double click), as a user clicks, on the table's
	 * cell of that row and column, scrolled into view (an editable one: the first click starts its editor); the window is
	 * handed back.
	 */
	static javax.swing.JFrame mouseClick(Pagedefine page, ISppaneComponent table, int row, String colname, int clicks) throws Exception {
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) table).getTable();
		javax.swing.JFrame frame = new javax.swing.JFrame();
		java.awt.Point at = DocumentPlatformTest.step(() -> {
			frame.add(page.getSplitpane());
			frame.setBounds(0, 0, 900, 600);
			frame.setVisible(true);
			frame.validate();
			java.awt.Rectangle cell = grid.getCellRect(row, grid.convertColumnIndexToView(table.getDbmodel().getColumnindex(colname)), false);
			grid.scrollRectToVisible(cell);
			java.awt.Point p = new java.awt.Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
			javax.swing.SwingUtilities.convertPointToScreen(p, grid);
			return p;
		});
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x, at.y);
		robot.waitForIdle();
		for (int click = 0; click < clicks; click++) {
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.waitForIdle(); // the click taken, as a user's next step follows it
		DocumentPlatformTest.idle();
		return frame;
	}

	/**
	 * 指标分析设置 and 杜邦分析设置 in a window: the mouse double-clicked on an item's logic, which the first click starts
	 * editing, opens 取值逻辑 (NormFuncDlg) on it; what 确定 takes there is the item's and is saved.
	 */
	@Test
	public void itemLogicIsWrittenInItsDialogOnADoubleClick() throws Exception {
		ModulePagesTest.sql("insert into t_als_norm_item (accountsetid, normid, normname, normtype, genmode, genlogic, ordernum) values (1, 94, '流动比率', '1', 1, '[1|A]', 0)",
				"insert into t_als_dupont_item (accountsetid, seqid, dupontitem, genmode, genlogic, ordernum) values (1, 95, '净利润', 1, '[1|A]', 0)");
		kept.add(com.callebex.tfn.als.norm.NormFuncDlg.class);
		try {
			for (String[] item : new String[][] { { "指标分析设置", "t_als_norm_item", "normid", "94" }, { "杜邦分析设置", "t_als_dupont_item", "seqid", "95" } }) {
				Pagedefine page = BasePagesTest.open("报表分析." + item[0]);
				ISppaneComponent items = page.getComp("报表分析." + item[0] + "_table");
				int row = items.getDbmodel().searchColumnvalue("genlogic", "[1|A]");
				javax.swing.JFrame frame = mouseClick(page, items, row, "genlogic", 2);
				com.callebex.tfn.als.norm.NormFuncDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.als.norm.NormFuncDlg.class);
				javax.swing.JTextArea logic = StockPagesOnDisplayTest.find(dlg, javax.swing.JTextArea.class, null);
				assertEquals(item[0], "[1|A]", logic.getText());
				javax.swing.SwingUtilities.invokeAndWait(() -> logic.setText("[1|A]/[1|B]"));
				FaCmDialogsOnDisplayTest.click(dlg, "确定");
				assertEquals(0, BasePagesTest.button(page.getCompmanager(), "保存"));
				assertEquals(item[0], "[1|A]/[1|B]", FinancePagesTest.select(item[1], item[2], item[3]).getItemValue(0, "genlogic"));
				DocumentPlatformTest.onEventThread(frame::dispose);
			}
		} finally {
			kept.clear();
		}
	}
}
