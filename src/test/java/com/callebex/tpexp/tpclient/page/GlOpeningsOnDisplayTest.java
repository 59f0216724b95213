package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tfn.base.begin.BeginCloseDlg;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tfn.gl.client.account.AccountImpDlg;
import com.callebex.tfn.gl.client.account.ExtAccountbindDlg;
import com.callebex.tfn.gl.client.beginbalance.BeginBalanceComp;
import com.callebex.tfn.gl.client.beginbalance.accounting.AccountingBaseDlg;
import com.callebex.tfn.gl.server.GlJobsTest;

import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The ledger's set-up on an account set of its own: the chart brought in from 科目管理 (科目引入), its extension items
 * bound (设置扩展), the openings of an account kept by department (its 辅助核算 dialog) and of a dollar account typed,
 * balanced (试算平衡), the ledger started on them (启用财务系统) and the balance book showing them. Dialogs are answered
 * as {@link GlPagesOnDisplayTest} answers them; the openings' dialog gets its department and amount.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GlOpeningsOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The chart 科目引入 picks, the extension type 设置扩展 binds, and the department's opening the 辅助核算 dialog takes. */
	static String chart;
	static String exttype;
	static String deptopening;

	@BeforeClass
	public static void login() throws Exception {
		GlJobsTest.openAccountset(folder, "glopenings");
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype, symbol) values (1, 2, '美元', 1, 7, 0, 'USD')",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 3, '综合本位币', 2, 1, 1)",
				"insert into pub_company (accountsetid, companyid, companycode, companyname, selfflag, usestatus) values (1, 18, '01', '财务部', 1, 1)",
				"insert into t_sys_exttype (accountsetid, typeid, typecode, typename) values (1, 1, '01', '合同')");
		PagefactoryTest.loginAdmin();
		Thread closer = new Thread() {
			HashSet<Window> done = new HashSet<Window>();

			public void run() {
				while (true) {
					try {
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows())
								if (w.isShowing() && w instanceof Dialog && !(w instanceof WaitingDialog) && answer((Dialog) w)) {
								} else if (w instanceof WaitingDialog) {
									if (w.isShowing() && ((WaitingDialog) w).isCanClose() && !done.add(w))
										w.dispose();
								} else if (w.isShowing() && w instanceof Dialog)
									GlPagesOnDisplayTest.answer((Dialog) w);
						});
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/** The module's own dialogs, answered once; false for the others. */
			boolean answer(Dialog w) {
				if (!(w instanceof AccountImpDlg || w instanceof ExtAccountbindDlg || w instanceof AccountingBaseDlg || w instanceof BeginCloseDlg
						|| "选择扩展分类".equals(w.getTitle())))
					return false;
				if (!done.add(w))
					return true;
				if (w instanceof BeginCloseDlg) {
					SwingUtilities.invokeLater(() -> ((BeginCloseDlg) w).onOk());
					return true;
				} else if ("选择扩展分类".equals(w.getTitle())) {
					// the look-up opened on an empty field lists the types, the first chosen
					SwingUtilities.invokeLater(() -> GlPagesOnDisplayTest.click(w, "确定"));
					return true;
				}
				// later, so that the look-ups and messages it opens are answered by the next rounds
				SwingUtilities.invokeLater(() -> {
					try {
						DesignablePanel form = GlPagesOnDisplayTest.formOf(w);
						if (w instanceof AccountImpDlg)
							GlPagesOnDisplayTest.enter(form, "imptype", chart);
						else if (w instanceof ExtAccountbindDlg)
							GlPagesOnDisplayTest.enter(form, "typename1", exttype);
						else {
							// the new line's department picked and its opening typed, as the table takes a cell
							Field f = AccountingBaseDlg.class.getDeclaredField("table");
							f.setAccessible(true);
							CEditableTable grid = (CEditableTable) f.get(w);
							DBTableModel dm = grid.getDbmodel();
							int row = dm.getRowCount() - 1;
							dm.setItemValue(row, "deptid", "18");
							dm.setItemValue(row, "deptname", "财务部");
							grid.setValueAt(deptopening, row, grid.convertColumnIndexToView(dm.getColumnindex("endbalance")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					GlPagesOnDisplayTest.click(w, "确定");
				});
				return true;
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	/** 科目管理: 科目引入 (the question over the accounts there answered with OK) brings in the chart picked in its dialog. */
	@Test
	public void aChartIsBroughtIn() throws Exception {
		Pagedefine page = GlPagesOnDisplayTest.open("总账.科目管理");
		chart = "2007年新会计准则";
		GlPagesOnDisplayTest.press(page, "科目引入", "命令:发送请求");
		Thread.sleep(1000);
		assertEquals(1, FinancePagesTest.select("t_gl_account", "accountcode", "1122").getRowCount());
		assertEquals(0, FinancePagesTest.select("t_gl_account", "accountcode", "6001").getRowCount() - 1);
	}

	/**
	 * 科目管理: 设置扩展 binds the extension type picked to the accounts' first extension item, and the vouchers' and books'
	 * extension columns (read before, unbound) see it.
	 */
	@Test
	public void bExtensionIsBound() throws Exception {
		assertFalse(ExtcolnumHelper.isExtbind("t_gl_account", "t_gl_account_v"));
		GlPagesOnDisplayTest.dialogs.clear();
		Pagedefine page = GlPagesOnDisplayTest.open("总账.科目管理");
		exttype = "";
		GlPagesOnDisplayTest.press(page, "设置扩展", "命令:发送请求");
		Thread.sleep(1000);
		DBTableModel bind = FinancePagesTest.select("t_sys_ext_bind", "tablename", "T_GL_ACCOUNT");
		assertEquals(1, bind.getRowCount());
		assertEquals("1", bind.getItemValue(0, "type1"));
		assertEquals("合同", bind.getItemValue(0, "typename1"));
		assertTrue(ExtcolnumHelper.isExtbind("t_gl_account", "t_gl_account_v"));
	}

	/**
	 * 期初余额 in January (the 累计 columns hidden): a 数量核算 account's quantity and opening typed are saved, its parent
	 * adds them up, and 试算平衡 balances them against the 资本公积 typed beside them.
	 */
	@Test
	public void bQuantityOpeningIsSavedInJanuary() throws Exception {
		ModulePagesTest.sql("update t_gl_account set isleaf = 0 where accountcode = '1403'",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus,"
						+ " fmid, numberaccounting, unitsid) values (1, 9401, '1403.01', '甲材料', '原材料-甲材料', 1, 2, 1, 1, 1, 1, 71)",
				"insert into t_busi_units_dtl (accountsetid, unitsid, unitid, isbasic, unit) values (1, 71, 7, 1, '公斤')");
		Pagedefine page = GlPagesOnDisplayTest.open("总账.科目期初余额");
		BeginBalanceComp comp = (BeginBalanceComp) page.getComp("总账.科目期初余额");
		DBTableModel dm = comp.getDbmodel();
		int row = dm.searchColumnvalue("accountcode", "1403.01");
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, comp, row, "endbalance", 1); // the row's 数量 column shown
		SuSaPickOnDisplayTest.type(comp, row, "endqty", "10");
		SuSaPickOnDisplayTest.type(comp, row, "endbalance", "500");
		SuSaPickOnDisplayTest.type(comp, dm.searchColumnvalue("accountcode", "4002"), "endbalance", "500");
		assertEquals(0, GlPagesOnDisplayTest.press(page, "保存", "命令:保存"));
		DBTableModel saved = FinancePagesTest.select("t_gl_accountbalance", "accountid", "9401");
		assertEquals(1, saved.getRowCount());
		GlPagesOnDisplayTest.assertAmount("10", saved.getItemValue(0, "endqty"));
		GlPagesOnDisplayTest.assertAmount("500", saved.getItemValue(0, "endbalance"));
		int parent = dm.searchColumnvalue("accountcode", "1403");
		GlPagesOnDisplayTest.assertAmount("10", dm.getItemValue(parent, "endqty"));
		GlPagesOnDisplayTest.assertAmount("500", dm.getItemValue(parent, "endbalance"));
		GlPagesOnDisplayTest.labels.clear();
		assertEquals(0, GlPagesOnDisplayTest.press(page, "试算平衡", "命令:发送请求#总账.科目期初余额"));
		assertTrue(GlPagesOnDisplayTest.labels.toString(), GlPagesOnDisplayTest.labels.contains("当前币别试算平衡！"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 期初余额: the department's receivable entered in its 辅助核算 dialog (a double click), the dollar deposit typed in
	 * dollars under 美元 (kept at the rate in yuan), the capital typed; 试算平衡 over 综合本位币 balances, the ledger
	 * starts on them and the balance book shows each opening.
	 */
	@Test
	public void cOpeningsAreEnteredBalancedAndStarted() throws Exception {
		ModulePagesTest.sql("update t_gl_account set deptaccounting = 1 where accountcode = '1122'",
				"update t_gl_account set fmid = 2, foreignaccounting = 1 where accountcode = '1002'");
		Pagedefine page = GlPagesOnDisplayTest.open("总账.科目期初余额");
		BeginBalanceComp comp = (BeginBalanceComp) page.getComp("总账.科目期初余额");
		deptopening = "800";
		int row = comp.getDbmodel().searchColumnvalue("accountcode", "1122");
		BasePagesTest.doubleClick(comp, row).get();
		DBTableModel dept = FinancePagesTest.select("t_gl_accountbalance", "accountid", GlPagesOnDisplayTest.accountid("1122"));
		assertEquals(1, dept.getRowCount());
		assertEquals("18", dept.getItemValue(0, "deptid"));
		GlPagesOnDisplayTest.assertAmount("800", dept.getItemValue(0, "endbalance"));
		GlPagesOnDisplayTest.assertAmount("800", comp.getDbmodel().getItemValue(row, "endbalance"));

		GlPagesOnDisplayTest.type(page.getCompmanager(), comp, comp.getDbmodel().searchColumnvalue("accountcode", "4001"), "endbalance", "1500");
		assertEquals(0, GlPagesOnDisplayTest.press(page, "保存", "命令:保存"));
		DocumentPlatformTest.step(() -> comp.getCondpane().getDbmodel().getColumninfo("fmid").setValue("2"));
		GlPagesOnDisplayTest.type(page.getCompmanager(), comp, comp.getDbmodel().searchColumnvalue("accountcode", "1002"), "fmendbalance", "100");
		assertEquals(0, GlPagesOnDisplayTest.press(page, "保存", "命令:保存"));
		DBTableModel usd = FinancePagesTest.select("t_gl_accountbalance", "accountid", GlPagesOnDisplayTest.accountid("1002"));
		assertEquals(1, usd.getRowCount());
		GlPagesOnDisplayTest.assertAmount("100", usd.getItemValue(0, "fmendbalance"));
		GlPagesOnDisplayTest.assertAmount("700", usd.getItemValue(0, "endbalance"));

		DocumentPlatformTest.step(() -> comp.getCondpane().getDbmodel().getColumninfo("fmid").setValue("3"));
		GlPagesOnDisplayTest.labels.clear();
		assertEquals(0, GlPagesOnDisplayTest.press(page, "试算平衡", "命令:发送请求#总账.科目期初余额"));
		assertTrue(GlPagesOnDisplayTest.labels.toString(), GlPagesOnDisplayTest.labels.contains("当前币别试算平衡！"));

		StartSystemsOnDisplayTest.open("总账.启用财务系统");
		assertEquals("1", FinancePagesTest.select("t_sys_accountset", "accountsetid", "1").getItemValue(0, "glcheckout"));
		DBTableModel book = GlPagesOnDisplayTest.book("GL:查询余额表", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1",
				"eaccyear", "2026", "eaccmonth", "1");
		String[][] openings = { { "1122", "800" }, { "1002", "700" }, { "4001", "1500" } };
		for (String[] opening : openings)
			GlPagesOnDisplayTest.assertAmount(opening[1], book.getItemValue(book.searchColumnvalue("accountcode", opening[0]), "beginbalance"));
	}

	/**
	 * 期初余额 in a set started in March (the ledger's start undone on 启用财务系统): a 数量核算 account's 本年累计借方
	 * without its quantity is refused with the page's message, with it saved; a dollar account keeps its 原币累计借方.
	 */
	@Test
	public void dLaterStartOpeningsKeepTheirYearToDate() throws Exception {
		StartSystemsOnDisplayTest.open("总账.启用财务系统");
		assertEquals("0", FinancePagesTest.select("t_sys_accountset", "accountsetid", "1").getItemValue(0, "glcheckout"));
		ModulePagesTest.sql("update t_sys_param set paramvalue = '3' where paramcode = 'GL.02'",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus,"
						+ " fmid, numberaccounting, unitsid) values (1, 9402, '1403.02', '乙材料', '原材料-乙材料', 1, 2, 1, 1, 1, 1, 71)");
		Pagedefine page = GlPagesOnDisplayTest.open("总账.科目期初余额");
		BeginBalanceComp comp = (BeginBalanceComp) page.getComp("总账.科目期初余额");
		DBTableModel dm = comp.getDbmodel();
		int row = dm.searchColumnvalue("accountcode", "1403.02"), parent = dm.searchColumnvalue("accountcode", "1403");
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, comp, parent, "accountcode", 1);
		// a click on the row first shows its 数量 columns
		String[][] cells = { { "accountcode", null }, { "endbalance", "600" }, { "endqty", "12" }, { "ytddebit", "100" }, { "ytddebitqty", "2" } };
		for (int typed = 4; typed <= 5; typed++) {
			SuSaPickOnDisplayTest.type(comp, parent, "accountcode", null); // the row left, so that the click back shows them after 保存
			for (int i = 0; i < typed; i++)
				SuSaPickOnDisplayTest.type(comp, row, cells[i][0], cells[i][1]);
			GlPagesOnDisplayTest.dialogs.clear();
			GlPagesOnDisplayTest.labels.clear();
			assertEquals(0, GlPagesOnDisplayTest.press(page, "保存", "命令:保存"));
			assertEquals(typed == 4 ? "[保存失败]" : "[]", GlPagesOnDisplayTest.dialogs.toString()); // the message once
			assertEquals(typed == 4, GlPagesOnDisplayTest.labels.contains("科目已经调整属性为数量核算，累计数量借必填！"));
		}
		DBTableModel saved = FinancePagesTest.select("t_gl_accountbalance", "accountid", "9402");
		assertEquals(1, saved.getRowCount());
		GlPagesOnDisplayTest.assertAmount("2", saved.getItemValue(0, "ytddebitqty"));
		GlPagesOnDisplayTest.assertAmount("10", saved.getItemValue(0, "beginqty"));
		DocumentPlatformTest.step(() -> comp.getCondpane().getDbmodel().getColumninfo("fmid").setValue("2"));
		SuSaPickOnDisplayTest.type(comp, dm.searchColumnvalue("accountcode", "1002"), "ytdfmdebit", "30");
		assertEquals(0, GlPagesOnDisplayTest.press(page, "保存", "命令:保存"));
		GlPagesOnDisplayTest.assertAmount("30", FinancePagesTest.select("t_gl_accountbalance", "accountid", GlPagesOnDisplayTest.accountid("1002"))
				.getItemValue(0, "ytdfmdebit"));
		DocumentPlatformTest.step(frame::dispose);
	}
}
