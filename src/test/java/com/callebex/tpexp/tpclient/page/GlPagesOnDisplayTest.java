package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.als.dupont.DupontComp;
import com.callebex.tfn.gl.client.voucher.cashflowset.VoucherCashflowSetDlg;
import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObjectHelper;
import com.callebex.tfn.gl.client.voucher.comusevoucher.ComuseVouAddDlg;
import com.callebex.tfn.gl.client.voucher.comusevoucher.ComusevouChooseDlg;
import com.callebex.tfn.gl.client.vouchermgr.VouchermgrBatchDlg;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.rpt.server.RptJobsTest;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.QueryEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tfn.rpt.client.report.nreport.store.DefaultReportStore;
import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * General-ledger and analysis jobs run from their pages on a new account set with the 2007 chart, behind the login:
 * the opening balances (entered before the ledger starts, so this test runs first), the voucher list's approval and
 * posting, batch posting, common vouchers, the chart's new accounts, the period close, the indicators and the DuPont
 * page. The dialogs the jobs open are answered as a user would: questions with OK, a common voucher named and ticked, the
 * newest common voucher and the batch posting chosen, a long job's progress closed once it is done, the others closed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GlPagesOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The titles of the dialogs the closer answered, and the texts of their labels. */
	static Vector<String> dialogs = new Vector<String>();
	static Vector<String> labels = new Vector<String>();
	/** The balance list 由余额表生成 showed. */
	static ISppaneComponent balance;
	/** The report 我的报表 opens and 保存 names, and the file a file chooser picks. */
	static String report;
	static java.io.File file;
	/** The cash lines 现金流量 listed. */
	static DBTableModel cashline;
	/** The items 现金流量项目指定 showed for a saved voucher's cash lines. */
	static DBTableModel cashitems;
	/** The fields a test types into the next 新增数据 (编辑数据) card, column then value, before its 增加 (保存) is pressed once. */
	static String[] card;
	/** The next card is then closed with 关闭, as a user closes it, once its 增加 (保存) has ended. */
	static boolean cardClosed;
	/** The text typed into the next input box. */
	static String input = "待补";
	/** The function the next 指定所属功能 picks; null clears the functions picked. */
	static String printpage = "总账.科目管理";

	@BeforeClass
	public static void login() throws Exception {
		GlJobsTest.openAccountset(folder, "glpages");
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("update t_sys_accountset set isthirteenperiod = 12");
		st.executeUpdate("delete from t_gl_accounttype");
		st.executeUpdate("delete from t_gl_account");
		con.commit();
		con.close();
		ClientRequest req = new ClientRequest("GL:导入缺省科目");
		req.addCommand(new StringCommand("2007年新会计准则"));
		req.addCommand(new StringCommand("1"));
		assertEquals("+OK", GlJobsTest.sendNotClose(req).getCommand());
		PagefactoryTest.loginAdmin();
		TUserinfo.getCurrentoperator().setAccmonth("1");
		TUserinfo.getCurrentoperator().setOperatordate("2026-01-15");
		Thread closer = new Thread() {
			java.util.HashSet<Window> done = new java.util.HashSet<Window>();

			public void run() {
				while (true) {
					try {
						// on the event thread, as a user's answer comes, so that no window closes while it is being shown
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows())
								if (w instanceof WaitingDialog) {
									// closed once it has shown its end for a round, so that its modal wait has begun
									if (w.isShowing() && ((WaitingDialog) w).isCanClose() && !done.add(w))
										w.dispose();
								} else if (w instanceof Dialog && w.isShowing())
									answer((Dialog) w);
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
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

	@AfterClass
	public static void removeFiles() throws Exception {
		RptJobsTest.removeFiles();
	}

	static void answer(Dialog w) {
		if (w instanceof com.callebex.tfn.gl.client.account.BudgetDlg)
			return; // 科目预算 is worked by its test
		if (w instanceof com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg)
			return; // 设置核算多栏 is worked by its test
		dialogs.add(w.getTitle());
		collect(w);
		try {
			if (w instanceof com.callebex.tpexp.tpclient.freepage.Selecthelpdlg) {
				click(w, "确定"); // a look-up takes the one row that matches the text typed
			} else if (w instanceof ComusevouChooseDlg) {
				Field f = ComusevouChooseDlg.class.getDeclaredField("comp");
				f.setAccessible(true);
				((ISppaneComponent) f.get(w)).setRow(((ISppaneComponent) f.get(w)).getRowcount() - 1);
				Method ok = ComusevouChooseDlg.class.getDeclaredMethod("onOK");
				ok.setAccessible(true);
				ok.invoke(w);
			} else if (w instanceof ComuseVouAddDlg) {
				DesignablePanel form = ((ComuseVouAddDlg) w).getPane();
				form.getDbmodel().getColumninfo("vouchercode").setValue("02");
				form.getDbmodel().getColumninfo("vouchername").setValue("转存");
				form.getDbmodel().getColumninfo("money").setValue("1");
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.gl.client.voucherarrange.VoucherAdjustDialog) {
				// 手工整理: the new number and date typed
				DesignablePanel form = formOf(w);
				form.getDbmodel().setItemValue(0, "newvoucherno", "0005");
				form.getDbmodel().setItemValue(0, "newdate", "2026-03-10");
				form.dbmodel2form();
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.gl.client.checkout.CheckoutDlg) {
				((com.callebex.tfn.gl.client.checkout.CheckoutDlg) w).getTable().setRow(0);
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.gl.client.cashflow.TcashAccount.TcashSelectflowitemDlg) {
				// the item 销售收到的现金, found under 流入 in the items' tree
				Field f = com.callebex.tfn.gl.client.cashflow.TcashAccount.TcashSelectflowitemDlg.class.getDeclaredField("page");
				f.setAccessible(true);
				Pagedefine items = (Pagedefine) f.get(w);
				com.callebex.tpexp.tpclient.component.TreeComp tree = (com.callebex.tpexp.tpclient.component.TreeComp) items.getComp("总账.现金流量项目_tree");
				tree.onNodeselected(tree.getDbmodel().searchColumnvalue("cashflowcode", "CI1.01"));
				ISppaneComponent table = items.getComp("总账.现金流量项目_table");
				table.setRow(table.getDbmodel().searchColumnvalue("cashflowcode", "CI1.01.01"));
				click(w, "确定");
			} else if (w instanceof VoucherCashflowSetDlg) {
				if (byhand)
					return;
				// the cash line's counterpart picked from its list and the item's code typed (the look-up fills its id and name)
				VoucherCashflowSetDlg d = (VoucherCashflowSetDlg) w;
				cashline = d.getDocdm();
				if (d.getDdtldm().getRowCount() > 0) { // a saved voucher's items, shown only
					cashitems = d.getDdtldm();
					click(w, "取消");
					return;
				}
				click(w, "新增");
				com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) FaCmDialogsOnDisplayTest.pageOf(d)
						.getComp("总账.现金流量项目设置细单_table")).getTable();
				DBTableModel counterparts = d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel();
				int counterpart = grid.convertColumnIndexToView(grid.getDbmodel().getColumnindex("toaccountname"));
				if (grid.isCellEditable(0, counterpart))
					grid.setValueAt(counterparts.getItemValue(counterparts.getRowCount() - 1, 0), 0, counterpart);
				DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
				d.getDdtldm().setItemValue(0, "cashflowid", item.getItemValue(0, "cashflowid"));
				d.getDdtldm().setItemValue(0, "cashflowname", item.getItemValue(0, "cashflowname"));
				grid.setValueAt("CI1.01.01", 0, grid.convertColumnIndexToView(grid.getDbmodel().getColumnindex("cashflowcode")));
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.gl.client.voucher.balance.AccBalanceToVoucherDlg) {
				// the balance's row picked and taken
				Field f = com.callebex.tfn.gl.client.voucher.balance.AccBalanceToVoucherDlg.class.getDeclaredField("comp");
				f.setAccessible(true);
				balance = (ISppaneComponent) f.get(w);
				balance.setRow(0);
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputBaseDlg) {
				// the line's department and foreign amount typed
				com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputBaseDlg aux = (com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputBaseDlg) w;
				aux.pane.getDbmodel().setItemValue(0, "deptid", "18");
				aux.pane.getDbmodel().setItemValue(0, "deptname", "财务部");
				aux.pane.getDbmodel().setItemValue(0, "fmmoney", "100");
				aux.pane.dbmodel2form();
				aux.onOk();
			} else if (w instanceof com.callebex.tfn.rpt.client.report.nreport.ui.OpenDlg && report != null) {
				// 我的报表: the report named picked and opened
				Field f = com.callebex.tfn.rpt.client.report.nreport.ui.OpenDlg.class.getDeclaredField("table");
				f.setAccessible(true);
				com.callebex.tfn.rpt.client.report.nreport.ui.MyReportTable t = (com.callebex.tfn.rpt.client.report.nreport.ui.MyReportTable) f.get(w);
				Field g = com.callebex.tfn.rpt.client.report.nreport.ui.MyReportTable.class.getDeclaredField("model");
				g.setAccessible(true);
				int row = ((DBTableModel) g.get(t)).searchColumnvalue("reportName", report);
				Field h = com.callebex.tfn.rpt.client.report.nreport.ui.MyReportTable.class.getDeclaredField("table");
				h.setAccessible(true);
				((javax.swing.JTable) h.get(t)).setRowSelectionInterval(row, row);
				click(w, "打开");
			} else if (w instanceof com.callebex.tfn.rpt.client.report.nreport.ui.ImpRptdlg) {
				// a local file when one is named, else the chart's templates
				com.callebex.tfn.rpt.client.report.nreport.ui.ImpRptdlg imp = (com.callebex.tfn.rpt.client.report.nreport.ui.ImpRptdlg) w;
				if (file == null)
					imp.getJr1().doClick();
				Field f = com.callebex.tfn.rpt.client.report.nreport.ui.ImpRptdlg.class.getDeclaredField("panel");
				f.setAccessible(true);
				DesignablePanel form = (DesignablePanel) f.get(w);
				if (file != null) {
					form.getDbmodel().setItemValue(0, "secectlocrpttex", file.getPath());
					form.dbmodel2form();
				}
				imp.onOk();
			} else if (w instanceof com.callebex.tfn.rpt.client.report.editor.NewDlg) {
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.rpt.client.report.nreport.ui.SaveDlg) {
				Field f = com.callebex.tfn.rpt.client.report.nreport.ui.SaveDlg.class.getDeclaredField("txt");
				f.setAccessible(true);
				((javax.swing.JTextField) f.get(w)).setText(report);
				click(w, "确定");
			} else if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser) {
				javax.swing.JFileChooser fc = (javax.swing.JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				fc.setSelectedFile(file);
				fc.approveSelection();
			} else if (card != null && w.getTitle().matches("新增数据|编辑数据")) {
				// the card's fields typed, then 增加 (保存) pressed once its messages can be answered (the next rounds close the card)
				DesignablePanel form = formOf(w);
				String[] typed = card;
				card = null;
				for (int i = 0; i < typed.length; i += 2)
					enter(form, typed[i], typed[i + 1]);
				boolean closed = cardClosed;
				cardClosed = false;
				SwingUtilities.invokeLater(() -> {
					click(w, w.getTitle().equals("新增数据") ? "增加" : "保存");
					if (closed)
						click(w, "关闭");
				});
			} else if (w instanceof com.callebex.np.anyprint.NewplanDlg) {
				Field f = com.callebex.np.anyprint.NewplanDlg.class.getDeclaredField("txtname");
				f.setAccessible(true);
				((javax.swing.JTextField) f.get(w)).setText("科目清单");
				click(w, "确定");
			} else if (w instanceof com.callebex.tfn.print.printplan.SetPrintPageDlg) {
				// 指定所属功能: printpage picked, or every function cleared, once
				Field f = com.callebex.tfn.print.printplan.SetPrintPageDlg.class.getDeclaredField("table");
				f.setAccessible(true);
				com.callebex.np.gui.control.CEditableTable t = (com.callebex.np.gui.control.CEditableTable) f.get(w);
				int r = printpage == null ? -1 : t.getDbmodel().searchColumnvalue("pagename", printpage);
				if (r < 0 ? t.getSelectedRowCount() > 0 : !t.isRowSelected(r)) {
					if (r < 0)
						t.clearSelection();
					else
						t.getSelectionModel().addSelectionInterval(r, r);
					SwingUtilities.invokeLater(() -> click(w, "确定"));
				}
			} else if (w instanceof com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDlg) {
				// 往来单位 C17 to C17 picked
				Field f = com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDlg.class.getDeclaredField("auxpane");
				f.setAccessible(true);
				DesignablePanel aux = (DesignablePanel) f.get(w);
				aux.getDbmodel().setItemValue(0, "companyflag", "1");
				aux.getDbmodel().setItemValue(0, "scompanycode", "C17");
				aux.getDbmodel().setItemValue(0, "ecompanycode", "C17");
				aux.dbmodel2form();
				click(w, "确定");
			} else if (w instanceof VouchermgrBatchDlg) {
				click(w, "记账");
				click(w, "确定");
			} else if ("是否保存".equals(w.getTitle())) { // the close question: 保存 is 是, 不保存 否, 取消 closes it
				((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(java.util.Arrays.asList("保存", "不保存").indexOf(BasePagesOnDisplayTest.closeAnswer));
			} else if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				if (pane.getWantsInput())
					pane.setInputValue(input);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
				w.dispose();
			}
		} catch (Exception e) {
			w.dispose();
		}
	}

	static void collect(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel)
				labels.add(((javax.swing.JLabel) k).getText());
			if (k instanceof Container)
				collect((Container) k);
		}
	}

	static DesignablePanel formOf(Container c) {
		for (Component k : c.getComponents()) {
			DesignablePanel form = k instanceof DesignablePanel ? (DesignablePanel) k : k instanceof Container ? formOf((Container) k) : null;
			if (form != null)
				return form;
		}
		return null;
	}

	/**
	 * A value entered in a card's field as a user does: a box ticked, an item picked, a text ended with Enter, or typed
	 * and its look-up opened (F12), which takes the only row that matches.
	 */
	static void enter(DesignablePanel form, String colname, String value) throws Exception {
		javax.swing.JComponent field = form.getDbmodel().getColumninfo(colname).getEditComponent();
		assertTrue(colname, field.isShowing() && field.isEnabled());
		if (form.getDbmodel().getColumninfo(colname).isUsehov()) {
			((javax.swing.JTextField) field).setText(value);
			Method hov = DesignablePanel.class.getDeclaredMethod("showHov", com.callebex.np.gui.control.DBColumnDisplayInfo.class);
			hov.setAccessible(true);
			hov.invoke(form, form.getDbmodel().getColumninfo(colname));
		} else if (field instanceof javax.swing.JCheckBox)
			((AbstractButton) field).doClick();
		else if (field instanceof javax.swing.JComboBox)
			form.getDbmodel().getColumninfo(colname).setValue(value);
		else {
			assertTrue(colname, ((javax.swing.JTextField) field).isEditable());
			((javax.swing.JTextField) field).setText(value);
			((javax.swing.JTextField) field).postActionEvent();
		}
	}

	static void click(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				((AbstractButton) k).doClick();
			else if (k instanceof Container)
				click((Container) k, text);
		}
	}

	static String accountid(String accountcode) throws Exception {
		return FinancePagesTest.select("t_gl_account", "accountcode", accountcode).getItemValue(0, "accountid");
	}

	static void assertAmount(String expected, String actual) {
		assertEquals(actual, 0, new BigDecimal(expected).compareTo(new BigDecimal(actual)));
	}

	static Pagedefine open(String pagename) {
		return DocumentPlatformTest.step(() -> {
			Pagedefine page = Pagefactory.createPage(pagename);
			page.getSplitpane().afterInit();
			return page;
		});
	}

	static String voucher(String debitcode, String creditcode, String money) throws Exception {
		return GlJobsTest.saveVoucher(accountid(debitcode), accountid(creditcode), money);
	}

	interface Step {
		void run() throws Exception;
	}

	/** The steps taken by another operator, 审核员 of January (a voucher is approved by someone other than its maker). */
	static void asApprover(Step steps) throws Exception {
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		TUserinfo approver = new TUserinfo("5", "审核员");
		approver.setAccountsetid("1");
		approver.setAccyear("2026");
		approver.setAccmonth("1");
		TUserinfo.setCurrentoperator(approver);
		try {
			steps.run();
		} finally {
			TUserinfo.setCurrentoperator(preparer);
		}
	}

	/** January's vouchers approved by 审核员 (GL:凭证批量审核) and posted (GL:凭证批量记账). */
	static void approveAndPostJanuary() throws Exception {
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		String cmd = GlJobsTest.sendNotClose(GlJobsTest.request("GL:凭证批量审核", "accountsetid", "1", "accyear", "2026", "accmonth",
				"1", "vouchertypeid", "", "anti", "0", "nofoot", "1")).getCommand();
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", cmd);
		assertEquals("+OK", GlJobsTest.sendNotClose(GlJobsTest.request("GL:凭证批量记账", "accountsetid", "1", "accyear", "2026",
				"accmonth", "1", "vouchertypeid", "", "anti", "0")).getCommand());
	}

	/** A toolbar button pressed: on the event thread, as the program runs it. */
	static int press(Pagedefine page, String title, String command) throws Exception {
		return DocumentPlatformTest.step(() -> page.getCompmanager().onToolbarcommand(title, command));
	}

	/** A book's query as BookBaseComp sends it: the condition row; answers the book's rows. */
	static DBTableModel book(String command, String... cond) throws Exception {
		ClientRequest req = new ClientRequest(command);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(GlJobsTest.conditions(cond));
		req.addCommand(dc);
		return ((DataCommand) SendHelper.sendRequest(req).commandAt(2)).getDbmodel();
	}

	/** Types a value into a cell and tells the page, as the table does. */
	static void type(SpcompManager compmgr, ISppaneComponent comp, int row, String colname, String value) {
		DocumentPlatformTest.step(() -> {
			comp.setItemvalue(row, colname, value);
			CompEventDefine changed = new CompEventDefine("数据项已修改后");
			changed.setParamvalue("行", String.valueOf(row));
			changed.setParamvalue("列名", colname);
			changed.setParamvalue("值", value);
			return compmgr.fireCompEvent(comp, changed);
		});
	}

	/**
	 * 科目期初余额 in a window: a click on 1001's 期初余额 opens its editor (the row change clears the selection), the
	 * opening typed there is stored by 保存.
	 */
	@Test
	public void aAnOpeningIsTypedInTheCellClicked() throws Exception {
		Pagedefine page = open("总账.科目期初余额");
		ISppaneComponent comp = page.getComp("总账.科目期初余额");
		int row = comp.getDbmodel().searchColumnvalue("accountcode", "1001");
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, comp, row, "endbalance", 1);
		java.awt.Robot robot = new java.awt.Robot();
		for (int key : new int[] { java.awt.event.KeyEvent.VK_3, java.awt.event.KeyEvent.VK_0, java.awt.event.KeyEvent.VK_0, java.awt.event.KeyEvent.VK_ENTER }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		robot.waitForIdle();
		DocumentPlatformTest.idle();
		assertEquals(0, press(page, "保存", "命令:保存"));
		assertAmount("300", FinancePagesTest.select("t_gl_accountbalance", "accountid", accountid("1001")).getItemValue(0, "endbalance"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 科目期初余额: the openings typed and saved twice keep one keyed row an account and balance (试算平衡); the ledger
	 * starts on them and a posted voucher moves the cash account on from its opening in the balance book (the page adds them up).
	 */
	@Test
	public void aOpeningBalancesAreKeyedAndCarriedIntoTheBooks() throws Exception {
		Pagedefine page = open("总账.科目期初余额");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent comp = page.getComp("总账.科目期初余额");
		String[][] openings = { { "1001", "4100" }, { "4001", "4200" }, { "1001", "4200" } };
		for (String[] opening : openings) {
			type(compmgr, comp, comp.getDbmodel().searchColumnvalue("accountcode", opening[0]), "endbalance", opening[1]);
			assertEquals(0, press(page, "保存", "命令:保存"));
		}
		assertEquals(0, press(page, "试算平衡", "命令:发送请求#总账.科目期初余额"));
		assertTrue(labels.toString(), labels.contains("当前币别试算平衡！"));
		DBTableModel saved = FinancePagesTest.select("t_gl_accountbalance", "accountid", accountid("1001"));
		assertEquals(1, saved.getRowCount());
		assertTrue(saved.getItemValue(0, "seqid").length() > 0);
		assertEquals("+OK", GlJobsTest.beginClose("GL:总账期初结账", "1"));
		RptJobsTest.approveAndPost(voucher("1001", "6001", "500"));
		DBTableModel book = book("GL:查询余额表", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1",
				"eaccyear", "2026", "eaccmonth", "1");
		int row = book.searchColumnvalue("accountcode", "1001");
		assertAmount("4200", book.getItemValue(row, "beginbalance"));
		assertAmount("500", book.getItemValue(row, "debit"));
	}

	/** T型账户: 查询 lists the cash account's counterpart accounts by code and name, each with its amount (the cash flow data view). */
	@Test
	public void bCashTAccountListsItsCounterparts() throws Exception {
		com.callebex.tfn.gl.client.cashflow.TcashAccount.TcashAccountComp comp = (com.callebex.tfn.gl.client.cashflow.TcashAccount.TcashAccountComp) open(
				"总账.T型账户").getComp("总账.T型账户");
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = comp.doQuery());
		assertEquals(0, r[0]);
		int row = comp.getDbmodel().searchColumnvalue("creditaccountname", "6001-主营业务收入");
		assertTrue(row >= 0);
		assertAmount("500", comp.getDbmodel().getItemValue(row, "credit"));
	}

	/**
	 * 现金流量表: the item typed on 现金流量项目 under 经营活动现金流入 (the statement's main and 附表 items came with the
	 * chart), saved while the table holds the focus as a leaf with its full name, is given to the sales receipt on
	 * T型账户 (选择现金项目, the item picked from the tree and list of 现金流量项目), and the statement shows the
	 * posted receipt on it (t_gl_reportcashflow_v's ispost) and the period's cash end, 4700, as
	 * 期末现金及现金等价物余额 (the opening plus the net increase, once that is summed).
	 */
	@Test
	public void bCashTAccountSplitMakesTheCashFlowStatement() throws Exception {
		Pagedefine items = open("总账.现金流量项目");
		ISppaneComponent tree = items.getComp("总账.现金流量项目_tree"), table = items.getComp("总账.现金流量项目_table");
		assertTrue(tree.getDbmodel().searchColumnvalue("cashflowcode", "CI5.02") >= 0);
		BasePagesTest.clickNode(tree, "经营活动现金流入");
		assertEquals(0, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:新增记录"));
		BasePagesTest.type(items.getCompmanager(), table, table.getRow(), "cashflowcode", "CI1.01.01", "cashflowname", "销售收到的现金");
		BasePagesTest.focus(items.getCompmanager(), table);
		assertEquals(0, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:保存"));
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		assertEquals("1", item.getItemValue(0, "isleaf"));
		assertEquals("经营活动产生的现金流量.经营活动现金流入.销售收到的现金", item.getItemValue(0, "cashflowfullname"));
		Pagedefine account = open("总账.T型账户");
		com.callebex.tfn.common.component.CondtableBaseComp tcash = (com.callebex.tfn.common.component.CondtableBaseComp) account.getComp("总账.T型账户");
		DocumentPlatformTest.step(() -> {
			tcash.doQuery();
			tcash.getTable().setRow(tcash.getDbmodel().searchColumnvalue("creditaccountname", "6001-主营业务收入"));
		});
		labels.clear();
		press(account, "选择现金项目", "命令:发送请求");
		assertTrue(labels.toString(), labels.contains("现金流量项目指定成功，请重新查询后查看已经指定的项目!"));
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) open("总账.现金流量表")
				.getComp("总账.现金流量表");
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = comp.doQuery());
		assertEquals(0, r[0]);
		DBTableModel rows = comp.getDbmodel();
		assertAmount("500", rows.getItemValue(rows.searchColumnvalue("cashflowcode", "CI1.01.01"), "cost"));
		assertAmount("4700", rows.getItemValue(rows.searchColumnvalue("cashflowcode", "MAIN.SUB3"), "cost"));
	}

	/**
	 * 现金流量表 with a main item of its own at the top level (CI6, no 流入/流出 under it): the statement still opens
	 * with 经营活动产生的现金流量, lists CI6, and its period's cash end is still 4700.
	 */
	@Test
	public void bCashTAccountSplitMakesTheCashFlowStatementWithAMainItemOfItsOwn() throws Exception {
		ModulePagesTest.sql("insert into t_gl_cashflowitem (accountsetid, cashflowcode, cashflowid, cashflowname, isatt, isleaf, cashflowfullname)"
				+ " values (1, 'CI6', 9601, '其他现金流量', 0, 1, '其他现金流量')");
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) open("总账.现金流量表")
				.getComp("总账.现金流量表");
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = comp.doQuery());
		ModulePagesTest.sql("delete from t_gl_cashflowitem where cashflowid = 9601");
		assertEquals(0, r[0]);
		DBTableModel rows = comp.getDbmodel();
		assertEquals("CI1", rows.getItemValue(0, "cashflowcode"));
		assertTrue(rows.searchColumnvalue("cashflowcode", "CI6") > 0);
		assertAmount("4700", rows.getItemValue(rows.searchColumnvalue("cashflowcode", "MAIN.SUB3"), "cost"));
	}

	/**
	 * 现金流量表: an opening of 100 on 销售收到的现金 (现金流量初始化) is added to January's statement, the ledger's first
	 * month, and not to February's queried next on the same page.
	 */
	@Test
	public void bCashTAccountSplitMakesTheCashFlowStatementWithItsOpeningInTheFirstMonthOnly() throws Exception {
		String item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01").getItemValue(0, "cashflowid");
		ModulePagesTest.sql("insert into t_gl_cashflow_init (accountsetid, fmid, cashflowid, foramount, amount) values (1, 1, " + item + ", 100, 100)");
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) open("总账.现金流量表")
				.getComp("总账.现金流量表");
		DBTableModel rows = comp.getDbmodel();
		String[] costs = new String[2];
		DocumentPlatformTest.step(() -> {
			assertEquals(0, comp.doQuery());
			costs[0] = rows.getItemValue(rows.searchColumnvalue("cashflowcode", "CI1.01.01"), "cost");
			comp.getCondpane().getDbmodel().setItemValue(0, "saccmonth", "2");
			comp.getCondpane().getDbmodel().setItemValue(0, "eaccmonth", "2");
			comp.getCondpane().dbmodel2form();
			assertEquals(0, comp.doQuery());
			costs[1] = rows.getItemValue(rows.searchColumnvalue("cashflowcode", "CI1.01.01"), "cost");
		});
		ModulePagesTest.sql("delete from t_gl_cashflow_init");
		assertAmount("600", costs[0]);
		assertEquals("", costs[1]);
	}

	/**
	 * 现金流量项目: an item typed under 经营活动现金流入 and saved with the focus in the tree (its node clicked) is kept as a
	 * leaf with its full name, as from the table: the table's three-level check sees the rows typed, not the parent the
	 * tree's leaf marks touch.
	 */
	@Test
	public void bCashflowItemSavedWithTheFocusInTheTree() throws Exception {
		Pagedefine items = open("总账.现金流量项目");
		ISppaneComponent tree = items.getComp("总账.现金流量项目_tree"), table = items.getComp("总账.现金流量项目_table");
		BasePagesTest.clickNode(tree, "经营活动现金流入");
		assertEquals(0, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:新增记录"));
		BasePagesTest.type(items.getCompmanager(), table, table.getRow(), "cashflowcode", "CI1.01.03", "cashflowname", "收到的税费返还");
		BasePagesTest.clickNode(tree, "经营活动现金流入");
		BasePagesTest.focus(items.getCompmanager(), tree);
		assertEquals(0, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:保存"));
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.03");
		assertEquals("1", item.getItemValue(0, "isleaf"));
		assertEquals("经营活动产生的现金流量.经营活动现金流入.收到的税费返还", item.getItemValue(0, "cashflowfullname"));
	}

	/**
	 * 现金流量项目: a level-2 item typed under 经营活动产生的现金流量 is refused by 保存 after a node of another branch is
	 * clicked, as before it: the table keeps the rows typed when a node refills it, so its three-level check sees them.
	 */
	@Test
	public void bLevelTwoCashflowItemIsRefusedAfterAnotherBranchIsClicked() throws Exception {
		Pagedefine items = open("总账.现金流量项目");
		ISppaneComponent tree = items.getComp("总账.现金流量项目_tree"), table = items.getComp("总账.现金流量项目_table");
		BasePagesTest.clickNode(tree, "经营活动产生的现金流量");
		assertEquals(0, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:新增记录"));
		BasePagesTest.type(items.getCompmanager(), table, table.getRow(), "cashflowcode", "CI1.03", "cashflowname", "其他");
		BasePagesTest.clickNode(tree, "投资活动产生的现金流量");
		BasePagesTest.focus(items.getCompmanager(), tree);
		labels.clear();
		assertEquals(-1, BasePagesOnDisplayTest.press(items.getCompmanager(), "命令:保存"));
		assertTrue(labels.toString(), labels.contains("只能录入三级和三级以上的现金流量项目"));
		assertEquals(0, FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.03").getRowCount());
	}

	/**
	 * 凭证管理: 查询 fills the list (产品:查询元件逻辑控制方法); a voucher of it is approved on 凭证审核 by another
	 * operator, signed by the cashier (复核), and posted and unposted on 凭证记账页面, each page handed the list as the
	 * page's methods hand it.
	 */
	@Test
	public void bVoucherApprovedAndPostedFromTheList() throws Exception {
		String voucherid = voucher("1001", "6001", "80");
		Pagedefine page = open("总账.凭证管理");
		ISppaneComponent list = page.getComp("总账.凭证管理_table");
		((Compbase) page.getComp("总账.凭证管理_querycard")).fireEvent(new QueryEvent());
		DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue("voucherid", voucherid)));
		assertTrue(list.getRow() >= 0);
		Pagedefine approve = open("总账.凭证审核");
		((VoucherComp) approve.getComp("总账.凭证审核元件")).setVoucherMgrcomp(list);
		asApprover(() -> assertEquals(0, press(approve, "审核", "命令:发送请求")));
		assertEquals("1", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "isapprove"));
		assertEquals(0, press(page, "复核", "命令:发送请求#总账:凭证管理复核方法"));
		assertEquals("1", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "iscash"));
		Pagedefine post = open("总账.凭证记账页面");
		((VoucherComp) post.getComp("总账.凭证记账元件")).setVoucherMgrcomp(list);
		assertEquals(0, press(post, "记账", "命令:发送请求"));
		assertEquals("1", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "ispost"));
		assertEquals("1", list.getItemvalue(list.getRow(), "ispost"));
		DBTableModel signed = FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid); // the names the list and the foot show
		String preparer = TUserinfo.getCurrentoperator().getOperatorname();
		assertEquals("审核员 " + preparer + " " + preparer,
				signed.getItemValue(0, "approver") + " " + signed.getItemValue(0, "cashier") + " " + signed.getItemValue(0, "poster"));
		assertEquals(0, press(post, "反记账", "命令:发送请求"));
		assertEquals("0", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "ispost"));
	}

	/** 凭证记账: 批处理 (总账:凭证管理批量处理方法, 设置=1) posts the approved vouchers of the period the card names. */
	@Test
	public void cApprovedVouchersPostedInABatch() throws Exception {
		String voucherid = voucher("1001", "6001", "90");
		TUserinfo preparer = TUserinfo.getCurrentoperator();
		TUserinfo.setCurrentoperator(new TUserinfo("5", "审核员"));
		String cmd = SendHelper.sendRequest(GlJobsTest.request("GL:凭证审核处理", "voucherid", voucherid, "anti", "0", "nofoot", "1")).getCommand();
		TUserinfo.setCurrentoperator(preparer);
		assertEquals("+OK", cmd);
		Pagedefine page = open("总账.凭证记账");
		ISppaneComponent list = page.getComp("总账.凭证记账_table");
		assertTrue(list.getDbmodel().searchColumnvalue("voucherid", voucherid) >= 0);
		assertEquals(0, press(page, "批处理", "命令:发送请求#总账:凭证管理批量处理方法"));
		assertEquals("1", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "ispost"));
	}

	/** 凭证整理: 自动整理 closes the gap a deleted voucher of March left, 凭证后移 and 凭证前移 move a voucher's number by one. */
	@Test
	public void cVouchersRenumberedOnTheirPage() throws Exception {
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel mdm = new com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel();
			assertEquals("+OK", GlJobsTest.sendVoucher(mdm, "1", "2026-03-10", accountid("1001"), accountid("6001"), "5").getCommand());
			ids[i] = FinancePagesTest.select("t_gl_voucher", "accmonth", "3").getItemValue(i, "voucherid");
		}
		assertEquals(0, com.callebex.tfn.gl.client.voucher.save.VoucherSaveHelper.onDeleteVoucher(ids[0], false));
		Pagedefine page = open("总账.凭证整理");
		ISppaneComponent list = page.getComp("总账.凭证整理_table");
		ISppaneComponent query = page.getComp("总账.凭证整理_querycard");
		String[] cond = { "accyear", "2026", "accmonth", "3", "vouchertypeid", "1" };
		for (int i = 0; i < cond.length; i += 2)
			query.getDbmodel().getColumninfo(cond[i]).setValue(cond[i + 1]);
		assertEquals(0, press(page, "查询", "命令:查询"));
		assertEquals(1, list.getRowcount());
		assertEquals("记账凭证", list.getItemvalue(0, "vouchertypename"));
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = new com.callebex.tpexp.tpclient.freepage.DesignableToolbar(page.getCompmanager());
		page.getCompmanager().setDesignabletoolbar(toolbar);
		page.getCompmanager().recreateToolbar();
		String[][] steps = { { "自动整理", "1" }, { "凭证后移", "2" }, { "凭证前移", "1" } };
		for (String[] step : steps) {
			DocumentPlatformTest.step(() -> {
				list.setRow(0);
				for (Component c : toolbar.getComponents())
					if (step[0].equals(c.getName()))
						((AbstractButton) c).doClick();
			});
			assertEquals(step[0], step[1], FinancePagesTest.select("t_gl_voucher", "voucherid", ids[1]).getItemValue(0, "voucherno").replaceFirst("^0+", ""));
		}
		// 手工整理 to the number typed, with its leading zeros
		DocumentPlatformTest.step(() -> {
			list.setRow(0);
			for (Component c : toolbar.getComponents())
				if ("手工整理".equals(c.getName()))
					((AbstractButton) c).doClick();
		});
		assertEquals(labels.toString(), "0005", FinancePagesTest.select("t_gl_voucher", "voucherid", ids[1]).getItemValue(0, "voucherno"));
	}

	/** 凭证整理: 手工整理 given a new number but its date emptied is refused with a message, and the dialog stays open. */
	@Test
	public void cVoucherNumberedByHandWithoutADateIsRefused() throws Exception {
		String voucherid = voucher("1012", "1012", "5");
		Pagedefine page = open("总账.凭证整理");
		ISppaneComponent list = page.getComp("总账.凭证整理_table");
		ISppaneComponent query = page.getComp("总账.凭证整理_querycard");
		String[] cond = { "accyear", "2026", "accmonth", "1", "vouchertypeid", "1" };
		for (int i = 0; i < cond.length; i += 2)
			query.getDbmodel().getColumninfo(cond[i]).setValue(cond[i + 1]);
		assertEquals(0, press(page, "查询", "命令:查询"));
		int row = list.getDbmodel().searchColumnvalue("voucherid", voucherid);
		com.callebex.tfn.gl.client.voucherarrange.VoucherAdjustDialog dlg = DocumentPlatformTest.step(() -> {
			com.callebex.tfn.gl.client.voucherarrange.VoucherAdjustDialog d = new com.callebex.tfn.gl.client.voucherarrange.VoucherAdjustDialog(list, row);
			d.pack();
			return d;
		});
		labels.clear();
		DocumentPlatformTest.step(() -> {
			DesignablePanel form = formOf(dlg.getContentPane());
			form.getDbmodel().setItemValue(0, "newvoucherno", form.getDbmodel().getItemValue(0, "oldvoucherno"));
			form.getDbmodel().setItemValue(0, "newdate", "");
			form.dbmodel2form();
			dlg.onOk();
		});
		assertTrue(labels.toString(), labels.contains("请输入正确的新凭证日期"));
		assertFalse(dlg.isOk());
		DocumentPlatformTest.step(dlg::dispose);
		ModulePagesTest.sql("delete from t_gl_voucherentry where voucherid = " + voucherid, "delete from t_gl_voucher where voucherid = " + voucherid); // the later tests' lists
	}

	/** 科目管理: 新增 with no account type picked in the tree offers the chart's leaf types. */
	@Test
	public void dAccountAddedWithNoTypePicked() throws Exception {
		Pagedefine page = open("总账.科目管理");
		DocumentPlatformTest.step(() -> page.getComp("总账.科目类型_tree").setRow(-1));
		assertEquals(0, press(page, "新增", "命令:新增记录"));
		assertTrue(dialogs.contains("新增数据"));
	}

	/**
	 * 常用凭证: a common voucher saved with its accounts only by id is listed by 查询 on 常用凭证查询, and 调用常用凭证 on
	 * 凭证录入 fills a new voucher with its accounts, explanations and amounts, saved with today's date and the next number.
	 */
	@Test
	public void eCommonVoucherUsedOnVoucherEntry() throws Exception {
		Pagedefine choose = open("总账.常用凭证查询");
		int before = choose.getComp("总账.常用凭证_table").getRowcount();
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_gl_voucher_comuse (masterid, accountsetid, vouchercode, vouchername, vouchertypeid, usestatus)"
				+ " values (77, 1, '01', '收现', 1, 1)");
		String entry = "insert into t_gl_voucherentry_comuse (voucherentryid, masterid, accountsetid, accountid, explanation, debit,"
				+ " credit, fmid, exchangerate, commodityid) values ";
		st.executeUpdate(entry + "(1, 77, 1, " + accountid("1002") + ", '收现金', 300, 0, 1, 1, 1)");
		st.executeUpdate(entry + "(2, 77, 1, " + accountid("1012") + ", '收现金', 0, 300, 1, 1, 2)");
		con.commit();
		con.close();
		assertEquals(0, press(choose, "查询", "命令:查询全部#TP:查询所有记录"));
		assertEquals(before + 1, choose.getComp("总账.常用凭证_table").getRowcount());
		Pagedefine page = open("总账.凭证录入");
		assertEquals(0, press(page, "调用常用凭证", "命令:发送请求"));
		Thread.sleep(500);
		DocumentPlatformTest.step(() -> {
		});
		Field f = VoucherBaseComp.class.getDeclaredField("maineditor");
		f.setAccessible(true);
		DBTableModel entries = ((VoucherMainEditor) f.get(page.getComp("总账.凭证编辑"))).getVoucherObject().getVoucherentrydbmodel();
		String[][] expected = { { "1002", "debit" }, { "1012", "credit" } };
		for (int r = 0; r < expected.length; r++) {
			assertEquals(expected[r][0], entries.getItemValue(r, "accountcode"));
			assertEquals("收现金", entries.getItemValue(r, "explanation"));
			assertAmount("300", entries.getItemValue(r, expected[r][1]));
		}
		String next = VoucherObjectHelper.queryNextSerialnum(((VoucherMainEditor) f.get(page.getComp("总账.凭证编辑"))).getVoucherObject(), "1");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		DBTableModel saved = FinancePagesTest.select("t_gl_voucher", "voucherno", next);
		assertEquals(1, saved.getRowCount());
		assertTrue(saved.getItemValue(0, "credate"), saved.getItemValue(0, "credate").startsWith("2026-01-15"));
	}

	/** A common voucher stored with two lines, the amount on 1012's debit and 1002's credit, their ids entryid and the next. */
	static void comuse(int masterid, String code, String name, int entryid, String explanation, int amount) throws Exception {
		String entry = "insert into t_gl_voucherentry_comuse (voucherentryid, masterid, accountsetid, accountid, explanation, debit,"
				+ " credit, fmid, exchangerate, commodityid) values (";
		ModulePagesTest.sql("insert into t_gl_voucher_comuse (masterid, accountsetid, vouchercode, vouchername, vouchertypeid, usestatus)"
				+ " values (" + masterid + ", 1, '" + code + "', '" + name + "', 1, 1)",
				entry + entryid + ", " + masterid + ", 1, " + accountid("1012") + ", '" + explanation + "', " + amount + ", 0, 1, 1, 1)",
				entry + (entryid + 1) + ", " + masterid + ", 1, " + accountid("1002") + ", '" + explanation + "', 0, " + amount + ", 1, 1, 2)");
	}

	/**
	 * 常用凭证管理 in a window: a saved common voucher's 名称, clicked in the grid while its lines show, takes what is typed and
	 * 保存 stores it; emptied after that 保存, it is refused with ComuseMethod's message and the stored name stays.
	 */
	@Test
	public void eCommonVoucherRenamedInTheGrid() throws Exception {
		comuse(78, "03", "付现", 3, "付现金", 50);
		Pagedefine page = open("总账.常用凭证管理");
		ISppaneComponent heads = page.getComp("总账.常用凭证_table");
		int row = heads.getDbmodel().searchColumnvalue("masterid", "78");
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, heads, row, "debittotal", 1);
		java.awt.Robot robot = new java.awt.Robot();
		assertEquals(2, page.getComp("总账.常用凭证分录_table").getRowcount());
		javax.swing.JTable grid = ((TablecompBase) heads).getTable();
		java.awt.Rectangle name = grid.getCellRect(row, grid.convertColumnIndexToView(heads.getDbmodel().getColumnindex("vouchername")), false);
		// typed at the caret the click at the cell's left put before the name: "ab" added, then the four letters deleted
		for (int[] keys : new int[][] { { java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.VK_B }, { java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.VK_DELETE } }) {
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, name, 0));
			for (int key : keys) {
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			robot.keyPress(java.awt.event.KeyEvent.VK_ENTER);
			robot.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
			robot.waitForIdle();
			DocumentPlatformTest.idle();
			labels.clear();
			press(page, "保存", "命令:保存#TP:总单细单编辑");
			assertEquals("ab付现", FinancePagesTest.select("t_gl_voucher_comuse", "masterid", "78").getItemValue(0, "vouchername"));
		}
		assertTrue(labels.toString(), labels.contains("方案 第" + (row + 1) + "行，信息项【凭证名称】不能为空!"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 常用凭证管理 as the main window shows it: 保存 clicked while the 名称 typed is still in its editor (no Return) checks
	 * what it shows: emptied, it is refused with ComuseMethod's message and the stored name stays; typed again, it is stored.
	 */
	@Test
	public void eCommonVoucherNameStillBeingTypedIsSaved() throws Exception {
		comuse(79, "04", "K2", 5, "转", 9);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "总账.常用凭证管理");
		ISppaneComponent heads = tab.getSplitpane().getCompmanager().getComp("总账.常用凭证_table");
		javax.swing.JTable grid = ((TablecompBase) heads).getTable();
		int row = heads.getDbmodel().searchColumnvalue("masterid", "79");
		java.awt.Rectangle name = grid.getCellRect(row, grid.convertColumnIndexToView(heads.getDbmodel().getColumnindex("vouchername")), false);
		java.awt.Point[] at = DocumentPlatformTest.step(() -> new java.awt.Point[] {
				grid.getCellRect(row, grid.convertColumnIndexToView(heads.getDbmodel().getColumnindex("debittotal")), false).getLocation(),
				new java.awt.Point() });
		DocumentPlatformTest.step(() -> {
			SwingUtilities.convertPointToScreen(at[0], grid);
			SwingUtilities.convertPointToScreen(at[1], StockPagesOnDisplayTest.named(tab, "保存"));
		});
		java.awt.Robot robot = new java.awt.Robot();
		java.util.function.Consumer<java.awt.Point> click = p -> {
			robot.mouseMove(p.x + 5, p.y + 5);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
		};
		// the row clicked, its 名称 clicked at its left and emptied (then typed k3), no Return, and 保存 clicked
		for (int[] keys : new int[][] { { java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.VK_DELETE }, { java.awt.event.KeyEvent.VK_K, java.awt.event.KeyEvent.VK_3 } }) {
			click.accept(at[0]);
			DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, name, 0));
			BasePagesOnDisplayTest.keys(robot, keys);
			assertTrue(grid.isEditing());
			labels.clear();
			click.accept(at[1]);
			for (int wait = 0; wait < 50 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing()); wait++)
				Thread.sleep(100);
			boolean refused = keys[0] == java.awt.event.KeyEvent.VK_DELETE;
			assertEquals(refused ? "K2" : "k3", FinancePagesTest.select("t_gl_voucher_comuse", "masterid", "79").getItemValue(0, "vouchername"));
			assertEquals(labels.toString(), refused, labels.contains("方案 第" + (row + 1) + "行，信息项【凭证名称】不能为空!"));
		}
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 总账.凭证查看: 打印 previews the voucher with the plan a new installation holds: its type, number and date, its
	 * lines and their totals.
	 */
	@Test
	public void fVoucherPrintPreviewed() throws Exception {
		String voucherid = voucher("1001", "6001", "70");
		Pagedefine page = open("总账.凭证查看");
		((VoucherComp) page.getComp("总账.凭证查看元件")).setSingleVoucher(voucherid);
		dialogs.clear();
		assertEquals(0, press(page, "打印", "命令:发送请求"));
		assertTrue(dialogs.toString(), dialogs.contains("打印预览"));
		Field f = com.callebex.tfn.print.printbase.PrintBaseComp.class.getDeclaredField("plan");
		f.setAccessible(true);
		com.callebex.np.anyprint.impl.Parts parts = ((com.callebex.np.anyprint.Printplan) f.get(null)).getParts();
		String voucherno = FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "voucherno");
		assertEquals("[记账凭证, 凭证字：记, 凭证号：" + voucherno + ", 日期：2026-01-15]", texts(parts, parts.getHead(), -1));
		assertEquals(2, parts.getData().getRowCount());
		String[] lines = { texts(parts, parts.getBody(), 0), texts(parts, parts.getBody(), 1) };
		java.util.Arrays.sort(lines);
		assertEquals("[收现金, 主营业务收入, 0, 70][收现金, 库存现金, 70, 0]", lines[0] + lines[1]);
		assertEquals("[合计, 70, 70]", texts(parts, parts.getTablefoot(), -1));
	}

	/**
	 * 系统管理.打印方案设置: a plan made with 新建 (科目清单) is given a function listed in 指定所属功能 (总账.科目管理), and is then
	 * the plan that function prints with; with its functions cleared in 指定所属功能 it serves none.
	 */
	@Test
	public void fPrintPlanGivenAFunction() throws Exception {
		Pagedefine page = open("系统管理.打印方案设置");
		assertEquals(0, press(page, "新建", "命令:发送请求"));
		assertEquals(0, press(page, "指定所属功能", "命令:发送请求"));
		assertEquals("科目清单", new com.callebex.tfn.print.printbase.SelectPrintPlan("总账.科目管理").getplanname());
		printpage = null;
		try {
			assertEquals(0, press(page, "指定所属功能", "命令:发送请求"));
		} finally {
			printpage = "总账.科目管理";
		}
		assertEquals("", new com.callebex.tfn.print.printbase.SelectPrintPlan("总账.科目管理").getplanname());
	}

	/** 系统管理.打印方案设置: 方案设置 opens the plan picked in the list (记账凭证) in the designer beside it. */
	@Test
	public void fPrintPlanOpenedFromItsList() throws Exception {
		Pagedefine page = open("系统管理.打印方案设置");
		ISppaneComponent list = page.getComp("系统管理.打印方案查询_table");
		DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue("planname", "记账凭证")));
		assertEquals(0, press(page, "方案设置", "命令:发送请求"));
		Field f = com.callebex.tfn.print.printbase.PrintBaseComp.class.getDeclaredField("plan");
		f.setAccessible(true);
		com.callebex.np.anyprint.Printplan plan = (com.callebex.np.anyprint.Printplan) f.get(null);
		assertEquals("记账凭证", plan.getPlanname());
		assertTrue(plan.getParts().getBody().getCells().size() > 0);
	}

	/** The texts a part of a print plan shows for a row. */
	static String texts(com.callebex.np.anyprint.impl.Parts parts, com.callebex.np.anyprint.impl.Part part, int row) {
		Vector<String> texts = new Vector<String>();
		for (com.callebex.np.anyprint.impl.Cellbase c : part.getCells())
			texts.add(c.getText(parts, row));
		return texts.toString();
	}

	/**
	 * 科目预算, as 科目管理's 预算设置 opens it for a leaf account (BudgetDlg): 新增 adds the year's budget with its months
	 * (总账:科目预算专属方法), and 保存 stores them.
	 */
	@Test
	public void gAccountBudgetAddedAndSaved() throws Exception {
		Pagedefine page = Pagefactory.createPage("总账.科目预算");
		com.callebex.tfn.gl.client.budget.YBudgetComp year = (com.callebex.tfn.gl.client.budget.YBudgetComp) page.getComp("总账.科目预算.年预算_table");
		DBTableModel accounts = FinancePagesTest.select("t_gl_account_v", "accountcode", "6602");
		year.setInfo(new com.callebex.tfn.gl.client.budget.BudgetInfo(accounts, 0));
		year.init();
		page.getSplitpane().afterInit();
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, press(page, "新增", "命令:新增记录"));
		ISppaneComponent months = page.getComp("总账.科目预算.月预算_table");
		assertEquals(12, months.getRowcount());
		type(compmgr, year, year.getRow(), "maxbudget", "12000");
		type(compmgr, months, 0, "maxdebit", "1000");
		assertEquals(0, press(page, "保存", "命令:保存"));
		DBTableModel saved = FinancePagesTest.select("t_gl_ybudget", "accountid", accounts.getItemValue(0, "accountid"));
		assertAmount("12000", saved.getItemValue(0, "maxbudget"));
		assertAmount("1000", FinancePagesTest.select("t_gl_mbudget", "ybudgetid", saved.getItemValue(0, "ybudgetid")).getItemValue(0, "maxdebit"));
	}

	/**
	 * 期间结账: once the month's vouchers are approved and posted, 重算发生额 sums the month's postings again, 结账 closes January (the question about unclosed
	 * profit and loss answered with OK) and February opens with the cash account's January end; 反结账 reopens it.
	 */
	@Test
	public void hPeriodClosedAndReopenedOnItsPage() throws Exception {
		approveAndPostJanuary();
		Pagedefine page = open("总账.期间结账");
		ISppaneComponent periods = page.getComp("总账.期间结账_table");
		Connection con = new RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate("update t_gl_accountbalance set debit = 0 where accmonth = 1 and accountid = " + accountid("1001"));
		con.commit();
		con.close();
		assertEquals(0, press(page, "重算发生额", "命令:发送请求#总账.期间结账_table"));
		DBTableModel book = book("GL:查询余额表", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1", "eaccyear", "2026",
				"eaccmonth", "1");
		assertAmount("740", book.getItemValue(book.searchColumnvalue("accountcode", "1001"), "debit"));
		assertEquals(0, press(page, "结账", "命令:发送请求#总账.期间结账_table"));
		assertEquals("1", periods.getItemvalue(periods.getDbmodel().searchColumnvalue("accmonth", "1"), "checkout"));
		book = book("GL:查询余额表", "accountsetid", "1", "saccyear", "2026", "saccmonth", "2", "eaccyear", "2026",
				"eaccmonth", "2");
		assertAmount("4940", book.getItemValue(book.searchColumnvalue("accountcode", "1001"), "beginbalance"));
		assertEquals(0, press(page, "反结账", "命令:发送请求#总账.期间结账_table"));
		assertEquals("0", periods.getItemvalue(periods.getDbmodel().searchColumnvalue("accmonth", "1"), "checkout"));
	}

	/**
	 * 期间结账: 试算平衡 shows the trial balance of the period it would close, balanced, and unbalanced once an end
	 * balance is off.
	 */
	@Test
	public void hTrialBalanceOfThePeriodToClose() throws Exception {
		Pagedefine page = open("总账.期间结账");
		labels.clear();
		assertEquals(0, press(page, "试算平衡", "命令:发送请求#总账.期间结账_table"));
		assertTrue(labels.toString(), labels.contains("当前币别试算平衡！"));
		String off = "update t_gl_accountbalance set endbalance = endbalance + %d where accmonth = 1 and accountid = " + accountid("1001");
		Connection con = new RequestProcessorAdapter().getConnection();
		con.createStatement().executeUpdate(String.format(off, 1));
		con.commit();
		try {
			labels.clear();
			assertEquals(0, press(page, "试算平衡", "命令:发送请求#总账.期间结账_table"));
			assertTrue(labels.toString(), labels.contains("当前币别试算不平衡,请检查！"));
		} finally {
			con.createStatement().executeUpdate(String.format(off, -1));
			con.commit();
			con.close();
		}
	}

	/**
	 * 指标分析 and 杜邦分析 read the month's calculated balance sheet and income statement: with stock below zero the
	 * quick ratio subtracts a negative figure, and the DuPont page lays its tree out from its form.
	 */
	@Test
	public void iAnalysisPagesComputeFromTheStatements() throws Exception {
		RptJobsTest.approveAndPost(voucher("1001", "2202", "1300"));
		RptJobsTest.approveAndPost(voucher("1001", "1405", "6000"));
		DefaultReportStore store = new DefaultReportStore();
		RptJobsTest.calculate(store.getReportId("资产负债表"), "资产负债表");
		RptJobsTest.calculate(store.getReportId("利润表"), "利润表");
		// current assets 6240 (cash 12240, stock -6000), current liabilities 1300
		DBTableModel norms = open("报表分析.指标分析").getComp("报表分析.指标分析元件").getDbmodel();
		assertAmount("9.42", norms.getItemValue(norms.searchColumnvalue("normname", "速动比率"), "alsvalue"));
		DupontComp dupont = (DupontComp) open("报表分析.杜邦分析").getComp("报表分析.杜邦分析元件");
		assertEquals("20.83%", dupont.getDbmodel().getItemValue(0, "amount_c_zcfzl"));
		assertAmount("6240", dupont.getDbmodel().getItemValue(0, "amount_d_zcze"));
		DesignablePanel pane = dupont.getPane();
		pane.doLayout();
		Vector<java.awt.Rectangle> placed = new Vector<java.awt.Rectangle>();
		for (Component c : pane.getComponents())
			if ("amount_a_jzcsyl".equals(c.getName()))
				placed.add(c.getBounds());
		assertEquals("[" + new java.awt.Rectangle(797, 34, 190, 22) + "]", placed.toString());
		// an account set of the 2001 chart gets its own tree (alsdupontacctrade1pane), laid out and filled
		Connection con = new RequestProcessorAdapter().getConnection();
		java.sql.PreparedStatement trade = con.prepareStatement("update t_sys_accountset set acctrade = ? where accountsetid = 1");
		trade.setString(1, "2001年企业会计制度");
		trade.executeUpdate();
		con.commit();
		try {
			Pagedefine page = open("报表分析.杜邦分析");
			dupont = (DupontComp) page.getComp("报表分析.杜邦分析元件");
			assertAmount("12240", dupont.getDbmodel().getItemValue(0, "amount_f2_hbzj"));
			assertEquals(0, press(page, "明细", "命令:发送请求"));
			dupont.getPane().doLayout();
			placed.clear();
			for (Component c : dupont.getPane().getComponents())
				if ("amount_f2_dqtz".equals(c.getName()))
					placed.add(c.getBounds());
			assertEquals("[" + new java.awt.Rectangle(645, 536, 185, 22) + "]", placed.toString());
		} finally {
			trade.setString(1, "2007年新会计准则");
			trade.executeUpdate();
			con.commit();
			con.close();
		}
	}

	/** 结转损益: the month's revenue carried to 本年利润 by a voucher of the type and way picked (GL:期间损益自动结转). */
	@Test
	public void jProfitAndLossCarriedOnItsPage() throws Exception {
		Pagedefine page = open("总账.结转损益");
		DesignablePanel conditions = ((com.callebex.tfn.common.component.CondtableBaseComp) page.getComp("总账.结转损益元件")).getCondpane();
		DocumentPlatformTest.step(() -> conditions.getDbmodel().setItemValue(0, "vouchertypeid", "1"));
		DocumentPlatformTest.step(() -> conditions.getDbmodel().setItemValue(0, "busitype", "1"));
		conditions.dbmodel2form();
		assertEquals(0, press(page, "结转损益", "命令:发送请求"));
		DBTableModel made = FinancePagesTest.select("t_gl_voucher", "internalind", "2");
		assertEquals(1, made.getRowCount());
		DBTableModel entries = FinancePagesTest.select("t_gl_voucherentry", "voucherid", made.getItemValue(0, "voucherid"));
		assertAmount("740", entries.getItemValue(entries.searchColumnvalue("accountid", accountid("6001")), "debit"));
	}
	/** 凭证分录查询 lists the typed lines and 结转损益's (made above) with their accounts' code and name. */
	@Test
	public void kEntriesListedWithTheirAccounts() throws Exception {
		Pagedefine page = open("总账.凭证分录查询");
		ISppaneComponent entries = page.getComp("总账.凭证分录查询_table");
		page.getCompmanager().getSmartcontroller().execQuery("1=1",
				entries);
		for (String explanation : new String[] { "转存", null }) {
			int row = explanation == null ? entries.getDbmodel().searchColumnvalue("accountid", accountid("6001"))
					: entries.getDbmodel().searchColumnvalue("explanation", explanation);
			assertTrue(explanation, row >= 0);
			String code = entries.getItemvalue(row, "accountcode");
			assertEquals(accountid(code), entries.getItemvalue(row, "accountid"));
			assertEquals(FinancePagesTest.select("t_gl_account", "accountcode", code).getItemValue(0, "accountname"),
					entries.getItemvalue(row, "accountname"));
		}
	}

	/** The voucher editor of a voucher page. */
	static VoucherMainEditor editor(Pagedefine page, String compname) throws Exception {
		Field f = VoucherBaseComp.class.getDeclaredField("maineditor");
		f.setAccessible(true);
		return (VoucherMainEditor) f.get(page.getComp(compname));
	}

	/** Types a voucher line into the entry grid as its cell editors commit: 摘要, 科目, then the amount. */
	static void typeLine(VoucherMainEditor editor, int row, String accountcode, String column, String money) throws Exception {
		DocumentPlatformTest.step(() -> {
			com.callebex.np.gui.control.CEditableTable left = editor.getEditor().getVouchertable().getLefttable();
			com.callebex.np.gui.control.CEditableTable right = editor.getEditor().getVouchertable().getRighttable();
			left.setValueAt("转存", row, left.convertColumnIndexToView(left.getDbmodel().getColumnindex("explanation")));
			left.setValueAt(accountcode, row, left.convertColumnIndexToView(left.getDbmodel().getColumnindex("accountcode")));
			right.setValueAt(money, row, right.convertColumnIndexToView(right.getDbmodel().getColumnindex(column)));
		});
	}

	/** 凭证录入: each typed line's 摘要 and 科目 are drawn inside their cells of the entry grid, from the third line too. */
	@Test
	public void eTypedLinesDrawnInTheirCells() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1002", "debit", "30");
		typeLine(editor, 1, "1012", "credit", "20");
		typeLine(editor, 2, "1012", "credit", "10");
		com.callebex.np.gui.control.CEditableTable left = editor.getEditor().getVouchertable().getLefttable();
		DocumentPlatformTest.step(() -> left.setSize(left.getPreferredSize()));
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(left.getWidth(), left.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		DocumentPlatformTest.step(() -> left.paint(image.getGraphics()));
		for (int row = 0; row < 3; row++)
			for (String column : new String[] { "explanation", "accountcode" }) {
				java.awt.Rectangle cell = left.getCellRect(row, left.convertColumnIndexToView(left.getDbmodel().getColumnindex(column)), false);
				int dark = 0;
				for (int x = cell.x; x < cell.x + cell.width; x++)
					for (int y = cell.y; y < cell.y + cell.height; y++)
						if ((image.getRGB(x, y) & 0xff) < 128)
							dark++;
				assertTrue(row + " " + column, dark > 20);
			}
	}

	/** 凭证录入: the panels under the entry grid show their names in two rows, not the ids they carry (their form layouts). */
	@Test
	public void eAuxPanelsShowNamesNotIds() throws Exception {
		com.callebex.tfn.gl.client.voucher.table.VoucherEntryTable grid = editor(open("总账.凭证录入"), "总账.凭证编辑").getEditor().getVouchertable();
		for (DesignablePanel panel : new DesignablePanel[] { grid.getExttabPanel(), grid.getExtbotPanel() })
			DocumentPlatformTest.step(() -> {
				panel.setSize(panel.getPreferredSize());
				panel.doLayout();
			});
		DBTableModel bottom = grid.getExtbotPanel().getDbmodel();
		assertTrue(bottom.getColumninfo("deptname").getEditComponent().isVisible());
		assertFalse(bottom.getColumninfo("deptid").getEditComponent().isVisible());
		assertFalse(grid.getExttabPanel().getDbmodel().getColumninfo("handledbyid").getEditComponent().isVisible());
		assertTrue(grid.getExtbotPanel().getPreferredSize().height < 60);
	}

	/**
	 * 凭证录入: 生成常用凭证 on a typed voucher not yet saved stores the common voucher's lines with the account set, so
	 * 常用凭证查询 shows them, and 调用常用凭证 fills a new voucher with them that is saved.
	 */
	@Test
	public void eTypedVoucherMadeCommonBeforeItsSave() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1002", "debit", "40");
		typeLine(editor, 1, "1012", "credit", "40");
		assertEquals(0, press(page, "生成常用凭证", "命令:发送请求"));
		Pagedefine choose = open("总账.常用凭证查询");
		ISppaneComponent common = choose.getComp("总账.常用凭证_table");
		int row = common.getDbmodel().searchColumnvalue("vouchercode", "02");
		DocumentPlatformTest.step(() -> common.setRow(row));
		assertEquals(2, choose.getComp("总账.常用凭证分录_table").getRowcount());
		// the list shows the voucher's type, summary and totals
		assertEquals(FinancePagesTest.select("t_gl_vouchertype", "vouchertypeid", common.getItemvalue(row, "vouchertypeid")).getItemValue(0,
				"vouchertypename"), common.getItemvalue(row, "vouchertypename"));
		assertEquals("转存", common.getItemvalue(row, "entrysummary"));
		assertAmount("40", common.getItemvalue(row, "debittotal"));
		assertAmount("40", common.getItemvalue(row, "credittotal"));
		page = open("总账.凭证录入");
		assertEquals(0, press(page, "调用常用凭证", "命令:发送请求"));
		DocumentPlatformTest.step(() -> {
		});
		DBTableModel entries = editor(page, "总账.凭证编辑").getVoucherObject().getVoucherentrydbmodel();
		assertEquals("1012", entries.getItemValue(1, "accountcode"));
		assertAmount("40", entries.getItemValue(1, "credit"));
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor(page, "总账.凭证编辑").getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		assertEquals(2, FinancePagesTest.select("t_gl_voucherentry", "voucherid", voucherid).getRowCount());
	}

	/**
	 * 凭证录入: 由余额表生成 lists the line's account balance with every shown column filled, its currency by name, and
	 * the line takes the end balance on the account's side.
	 */
	@Test
	public void eLineTakesItsAccountBalance() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "credit", "0");
		DocumentPlatformTest.step(() -> editor.getEditor().getVouchertable().setRow(0));
		assertEquals(0, press(page, "由余额表生成", "命令:发送请求"));
		DBTableModel shown = balance.getDbmodel();
		com.callebex.np.gui.control.CEditTableRowindicate table = ((com.callebex.tfn.common.component.CondtableBaseComp) balance).getTable();
		for (int c = 0; c < table.getColumnCount(); c++)
			assertTrue(table.getColumnName(c), String.valueOf(table.getValueAt(0, c)).length() > 0);
		assertEquals("人民币", shown.getDBColumnDisplayInfo("fmid").getFormatvalue(shown.getItemValue(0, "fmid")));
		assertAmount(shown.getItemValue(0, "endbalance"), editor.getVoucherObject().getVoucherentrydbmodel().getItemValue(0, "debit"));
	}

	/** 凭证录入: 暂存 keeps the typed voucher as a draft, which 暂存凭证 lists with its lines' 摘要 and totals. */
	@Test
	public void eTypedVoucherKeptAsADraft() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1002", "debit", "70");
		typeLine(editor, 1, "1012", "credit", "70");
		assertEquals(0, press(page, "暂存", "命令:发送请求"));
		ISppaneComponent drafts = open("总账.暂存凭证").getComp("总账.暂存凭证_table");
		int row = drafts.getDbmodel().searchColumnvalue("voucherreference", "待补");
		assertEquals("转存", drafts.getItemvalue(row, "entrysummary"));
		assertAmount("70", drafts.getItemvalue(row, "debittotal"));
		assertAmount("70", drafts.getItemvalue(row, "credittotal"));
	}

	/**
	 * 凭证录入: a voucher typed and saved stores its lines with the account set, so that, approved and posted by
	 * another operator, they show in 明细分类账; 首张 right after the save asks nothing.
	 */
	@Test
	public void eTypedVoucherShowsInTheDetailLedger() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1002", "debit", "60");
		typeLine(editor, 1, "1012", "credit", "60");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		assertEquals("1", FinancePagesTest.select("t_gl_voucherentry", "voucherid", voucherid).getItemValue(0, "accountsetid"));
		dialogs.clear();
		assertEquals(0, press(page, "首张", "命令:发送请求"));
		assertEquals("[]", dialogs.toString());
		RptJobsTest.approveAndPost(voucherid);
		ClientRequest req = GlJobsTest.request("GL:查询单页明细分类账", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1",
				"eaccyear", "2026", "eaccmonth", "1", "accountid", accountid("1002"), "accountcode", "1002", "isleaf", "1");
		req.addCommand(new com.callebex.np.communicate.ParamCommand());
		DBTableModel lines = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		assertAmount("60", lines.getItemValue(lines.searchColumnvalue("voucherid", voucherid), "debit"));
	}

	/**
	 * 凭证修改: a voucher production made (生产领料, internalind 52), opened from 凭证管理 with both its entries deleted,
	 * is refused on each 凭证保存 (没有分录 → the deletion refused) and keeps its entries and totals. Its two lines are on
	 * one account, so the later tests' balances stay.
	 */
	@Test
	public void eMachineVoucherWithoutEntriesRefusedOnEachSave() throws Exception {
		String voucherid = voucher("1012", "1012", "97.95");
		ModulePagesTest.sql("update t_gl_voucher set internalind = 52 where voucherid = " + voucherid);
		Pagedefine list = open("总账.凭证管理");
		ISppaneComponent vouchers = list.getComp("总账.凭证管理_table");
		((Compbase) list.getComp("总账.凭证管理_querycard")).fireEvent(new QueryEvent());
		DocumentPlatformTest.step(() -> vouchers.setRow(vouchers.getDbmodel().searchColumnvalue("voucherid", voucherid)));
		Pagedefine page = open("总账.凭证修改");
		DocumentPlatformTest.step(() -> ((VoucherComp) page.getComp("总账.凭证修改元件")).setVoucherMgrcomp(vouchers));
		VoucherMainEditor editor = editor(page, "总账.凭证修改元件");
		for (int i = 0; i < 2; i++) {
			DocumentPlatformTest.step(() -> editor.getEditor().getVouchertable().setRow(0));
			assertEquals(0, press(page, "删除分录", "命令:发送请求"));
		}
		for (int i = 0; i < 2; i++) {
			labels.clear();
			assertEquals(-1, press(page, "凭证保存", "命令:发送请求"));
			assertTrue(labels.toString(), labels.toString().contains("机制凭证(生产领料)不能直接删除"));
		}
		assertEquals(2, FinancePagesTest.select("t_gl_voucherentry", "voucherid", voucherid).getRowCount());
		assertAmount("97.95", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "debittotal"));
	}

	/**
	 * 凭证修改: the voucher 业务生成凭证 made of a 生产领料单 of two lines (merged into one entry a side, 1012 on both) takes
	 * 120 typed on both sides and 凭证保存 stores it.
	 */
	@Test
	public void eMachineVoucherOfTwoLinesTakesANewAmount() throws Exception {
		ModulePagesTest.sql("insert into t_busi_voutemplate_doc (accountsetid, seqid, typeid, tempno, vouchertypeid, businocol, defaultflag) values (1, 951, 23, 'T23', 1, 'billno', 1)",
				"insert into t_busi_voutemplate_dtl (accountsetid, seqid, seqdtlid, dr, accountsource, accountid, costsource, summsource) values (1, 951, 952, 1, 1, " + accountid("1012") + ", 'costmoney', '领料')",
				"insert into t_busi_voutemplate_dtl (accountsetid, seqid, seqdtlid, dr, accountsource, accountid, costsource, summsource) values (1, 951, 953, 2, 1, " + accountid("1012") + ", 'costmoney', '领料')",
				"insert into t_pd_pick (pickid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (955, 1, 'RW955', 1, date '2026-01-10', 2026, 1, 1)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, accountsetid, costmoney) values (956, 955, 1, 40)",
				"insert into t_pd_pick_dtl (pickdtlid, pickid, accountsetid, costmoney) values (957, 955, 1, 57.95)");
		ClientRequest req = new ClientRequest("SK:业务生成凭证");
		ParamCommand pc = new ParamCommand();
		String[] params = { "typeid", "23", "credate", "2026-01-15", "genmode", "1", "view", "t_pd_pick_gen_vou_v", "tmpid", "", "defaultflag", "0",
				"accyear", "2026", "accmonth", "1" };
		for (int i = 0; i < params.length; i += 2)
			pc.addParam(params[i], params[i + 1]);
		ParamCommand ids = new ParamCommand();
		ids.addParam("955", "1");
		req.addCommand(pc);
		req.addCommand(ids);
		assertEquals("+OK", GlJobsTest.sendNotClose(req).getCommand());
		String voucherid = FinancePagesTest.select("t_pd_pick", "pickid", "955").getItemValue(0, "voucherid");
		Pagedefine list = open("总账.凭证管理");
		ISppaneComponent vouchers = list.getComp("总账.凭证管理_table");
		((Compbase) list.getComp("总账.凭证管理_querycard")).fireEvent(new QueryEvent());
		DocumentPlatformTest.step(() -> vouchers.setRow(vouchers.getDbmodel().searchColumnvalue("voucherid", voucherid)));
		Pagedefine page = open("总账.凭证修改");
		DocumentPlatformTest.step(() -> ((VoucherComp) page.getComp("总账.凭证修改元件")).setVoucherMgrcomp(vouchers));
		VoucherMainEditor editor = editor(page, "总账.凭证修改元件");
		com.callebex.np.gui.control.CEditableTable right = editor.getEditor().getVouchertable().getRighttable();
		for (String[] typed : new String[][] { { "0", "debit" }, { "1", "credit" } })
			DocumentPlatformTest.step(() -> right.setValueAt("120", Integer.parseInt(typed[0]), right.convertColumnIndexToView(right.getDbmodel().getColumnindex(typed[1]))));
		labels.clear();
		int saved = press(page, "凭证保存", "命令:发送请求");
		assertEquals(labels.toString(), 0, saved);
		DBTableModel entries = FinancePagesTest.select("t_gl_voucherentry", "voucherid", voucherid);
		for (int row = 0; row < entries.getRowCount(); row++)
			assertAmount("120", DecimalHelper.add(entries.getItemValue(row, "debit"), entries.getItemValue(row, "credit"), 2));
		assertAmount("120", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "credittotal"));
	}

	/**
	 * 自动摊销: a scheme of 300 over 3 periods, credited to 1801 and debited 30/70 to 6601/6602, is added and saved on its
	 * page (refused while it has no 凭证字, though the focus is in its lines), found by its code, fixed (确定) and amortised for
	 * the period: its voucher holds a third of it; 回退凭证 takes the voucher back.
	 */
	@Test
	public void lAmortisationSchemeMakesAndTakesBackItsVoucher() throws Exception {
		Pagedefine page = open("总账.自动摊销");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent schemes = page.getComp("总账.自动摊销总单_table");
		ISppaneComponent lines = page.getComp("总账.自动摊销明细_table");
		assertEquals(0, press(page, "新增", "命令:新增记录#TP:单表格编辑"));
		assertEquals("0", schemes.getItemvalue(0, "amortstats"));
		String[] values = { "amortzatecode", "01", "voucherreference", "摊销房租", "amortmonth", "3" };
		for (int i = 0; i < values.length; i += 2)
			type(compmgr, schemes, 0, values[i], values[i + 1]);
		String[][] accounts = { { "1", "1801", "amortizemoney", "300" }, { "2", "6601", "amortizerate", "30" },
				{ "2", "6602", "amortizerate", "70" } };
		for (int r = 0; r < accounts.length; r++) {
			assertEquals(0, press(page, "新增明细", "命令:新增记录#TP:单表格编辑.1"));
			type(compmgr, lines, r, "amortizetype", accounts[r][0]);
			type(compmgr, lines, r, "accountid", accountid(accounts[r][1]));
			String[] account = accounts[r];
			int line = r;
			DocumentPlatformTest.step(() -> lines.setItemvalue(line, "accountcode", account[1]));
			type(compmgr, lines, r, accounts[r][2], accounts[r][3]);
		}
		assertEquals("1", lines.getItemvalue(0, "fmid"));
		// the lines' table has the focus, as when the user has just typed them
		Field active = SpcompManager.class.getDeclaredField("activecomp");
		active.setAccessible(true);
		active.set(compmgr, lines);
		labels.clear();
		assertEquals(-1, press(page, "保存", "命令:保存#TP:总单细单编辑"));
		assertTrue(labels.toString(), labels.contains("第1行，信息项【凭证字】不能为空!"));
		type(compmgr, schemes, 0, "vouchertypeid", "1");
		assertEquals(0, press(page, "保存", "命令:保存#TP:总单细单编辑"));
		String masterid = schemes.getItemvalue(0, "masterid");
		ISppaneComponent query = page.getComp("总账.自动摊销查询_querycard");
		query.getDbmodel().getColumninfo("amortzatecode").setValue("01");
		((Compbase) query).fireEvent(new QueryEvent());
		assertEquals(1, schemes.getRowcount());
		assertEquals(masterid, schemes.getItemvalue(0, "masterid"));
		assertEquals(3, FinancePagesTest.select("t_gl_amortize_dtl_v", "masterid", masterid).getRowCount());
		press(page, "确定", "命令:发送请求#总账:自动摊销专属方法");
		press(page, "自动摊销", "命令:发送请求#总账:自动摊销专属方法");
		assertEquals("2", schemes.getItemvalue(0, "amortstats"));
		DBTableModel made = FinancePagesTest.select("t_gl_voucher", "voucheroriginid", masterid);
		assertEquals(1, made.getRowCount());
		DBTableModel entries = FinancePagesTest.select("t_gl_voucherentry", "voucherid", made.getItemValue(0, "voucherid"));
		assertEquals(3, entries.getRowCount());
		assertAmount("100", entries.getItemValue(entries.searchColumnvalue("accountid", accountid("1801")), "credit"));
		assertAmount("30", entries.getItemValue(entries.searchColumnvalue("accountid", accountid("6601")), "debit"));
		assertAmount("70", entries.getItemValue(entries.searchColumnvalue("accountid", accountid("6602")), "debit"));
		press(page, "回退凭证", "命令:发送请求#总账:自动摊销专属方法");
		assertEquals(0, FinancePagesTest.select("t_gl_voucher", "voucheroriginid", masterid).getRowCount());
		assertEquals("1", schemes.getItemvalue(0, "amortstats"));
		assertAmount("0", FinancePagesTest.select("t_gl_amortize_dtl", "masterid", masterid).getItemValue(0, "alreadymoney"));
	}

	/**
	 * 期末调汇: a bank balance of 100 dollars booked at 7 is revalued at the rate typed, 7.2: 汇兑损益 makes a voucher
	 * (internalind 1) that adds 20 to the bank account against 财务费用, and keeps the rates for 期末调汇历史记录.
	 */
	@Test
	public void mForeignBalanceRevaluedAtTheTypedRate() throws Exception {
		String bank = accountid("1002");
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 2, '美元', 1, 7, 0)",
				"update t_gl_account set foreignaccounting = 1, transferexchange = 1, fmid = 2 where accountid = " + bank);
		String voucherid = voucher("1002", "6001", "700");
		ModulePagesTest.sql("update t_gl_voucherentry set fmid = 2, fmdebit = 100, fmmoney = 100, exchangerate = 7 where accountid = " + bank);
		RptJobsTest.approveAndPost(voucherid);
		Pagedefine page = open("总账.期末调汇");
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) page.getComp("总账.期末调汇元件");
		DocumentPlatformTest.step(() -> comp.getDbmodel().setItemValue(comp.getDbmodel().searchColumnvalue("fmid", "2"), "adjustexchange", "7.2"));
		DBTableModel cond = comp.getCondpane().getDbmodel();
		String account6603 = accountid("6603");
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "accountid", account6603));
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "accountname", "财务费用"));
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "vouchertypeid", "1"));
		comp.getCondpane().dbmodel2form();
		assertEquals(0, press(page, "汇兑损益", "命令:发送请求"));
		DBTableModel made = FinancePagesTest.select("t_gl_voucher", "internalind", "1");
		DBTableModel entries = FinancePagesTest.select("t_gl_voucherentry", "voucherid", made.getItemValue(0, "voucherid"));
		assertAmount("20", entries.getItemValue(entries.searchColumnvalue("accountid", bank), "debit"));
		assertAmount("-20", entries.getItemValue(entries.searchColumnvalue("accountid", accountid("6603")), "debit"));
		DBTableModel kept = FinancePagesTest.select("t_gl_exadjustment", "accountid", bank);
		assertAmount("720", kept.getItemValue(0, "afterbalance"));
	}

	/**
	 * 往来核销: a customer's sale and its receipt on 应收账款 (往来 kept by unit) are listed on their two sides; each
	 * ticked, its open 300 is this time's, and 手工核销 settles both lines in full. The label under a list names its first
	 * row's 往来单位 after each 查询.
	 */
	@Test
	public void nReceivableSettledByItsReceipt() throws Exception {
		String receivable = accountid("1122");
		String sale = voucher("1122", "6001", "300");
		String receipt = voucher("1002", "1122", "300");
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (17, 1, 'C17', '华光')",
				"update t_gl_account set companyaccounting = 1, busiaccounting = 1 where accountid = " + receivable,
				"update t_gl_voucherentry set companyid = 17, businessno = 'B1', businessdate = date '2026-01-15' where accountid = " + receivable);
		RptJobsTest.approveAndPost(sale);
		RptJobsTest.approveAndPost(receipt);
		Pagedefine page = open("总账.往来核销");
		com.callebex.tfn.gl.client.verificate.VerificateComp comp = (com.callebex.tfn.gl.client.verificate.VerificateComp) page.getComp("总账.往来核销元件");
		com.callebex.tfn.gl.client.verificate.VerificateMainEditor editor = (com.callebex.tfn.gl.client.verificate.VerificateMainEditor) comp.getEditcomp();
		DBTableModel cond = ((DesignablePanel) field(editor, "condpane")).getDbmodel();
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "accountid", receivable));
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "accountcode", "1122"));
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "sbusidate", "2026-01-01"));
		DocumentPlatformTest.step(() -> comp.onQueryVerificate());
		// 查询 again after the counterparty was renamed: the label under the list shows the first row's new name
		javax.swing.JLabel sumlab = (javax.swing.JLabel) field(editor, "sumlab");
		assertTrue(sumlab.getText(), sumlab.getText().contains("华光"));
		ModulePagesTest.sql("update pub_company set companyname = '华新' where companyid = 17");
		DocumentPlatformTest.step(() -> comp.onQueryVerificate());
		assertTrue(sumlab.getText(), sumlab.getText().contains("华新"));
		ModulePagesTest.sql("update pub_company set companyname = '华光' where companyid = 17");
		DocumentPlatformTest.step(() -> comp.onQueryVerificate());
		for (String side : new String[] { "sumtable", "veritable" }) {
			com.callebex.np.gui.control.CEditableTable table = (com.callebex.np.gui.control.CEditableTable) field(editor, side);
			assertEquals("华光", table.getDbmodel().getItemValue(0, "companyname"));
			DocumentPlatformTest.step(() -> table.setValueAt("1", 0, table.convertColumnIndexToView(table.getDbmodel().getColumnindex("isselect"))));
			assertAmount("300", table.getDbmodel().getItemValue(0, "thismoney"));
		}
		assertEquals(0, press(page, "手工核销", "命令:发送请求"));
		DBTableModel lines = FinancePagesTest.select("t_gl_voucherentry", "accountid", receivable);
		for (int r = 0; r < lines.getRowCount(); r++) {
			assertEquals("2", lines.getItemValue(r, "moneyverififlag"));
			assertAmount("300", lines.getItemValue(r, "vericurmoney"));
		}
		// two open sales of one date, 华光's B9 entered before 西山's B4: 查询 lists them by date and number, and the label names 西山
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (16, 1, 'C16', '西山')",
				"update t_gl_account set companyaccounting = 0 where accountid = " + receivable);
		String[] sales = { voucher("1122", "6001", "50"), voucher("1122", "6001", "60") };
		for (int i = 0; i < 2; i++)
			ModulePagesTest.sql("update t_gl_voucherentry set companyid = " + (17 - i) + ", businessno = 'B" + (9 - 5 * i) + "', businessdate = date '2026-01-15' where accountid = "
					+ receivable + " and voucherid = " + sales[i], "update t_gl_voucher set ispost = 1 where voucherid = " + sales[i]);
		ModulePagesTest.sql("update t_gl_account set companyaccounting = 1 where accountid = " + receivable);
		DocumentPlatformTest.step(() -> comp.onQueryVerificate());
		ModulePagesTest.sql("delete from t_gl_voucherentry where voucherid in (" + sales[0] + ", " + sales[1] + ")", // the books of the later tests
				"delete from t_gl_voucher where voucherid in (" + sales[0] + ", " + sales[1] + ")", "delete from pub_company where companyid = 16");
		assertEquals("B4", ((com.callebex.np.gui.control.CEditableTable) field(editor, "sumtable")).getDbmodel().getItemValue(0, "businessno"));
		assertTrue(sumlab.getText(), sumlab.getText().contains("西山"));
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * 凭证录入: 现金流量 on a typed and saved cash receipt lists the cash line with its amount and the counterpart line;
	 * the item given there is saved with the voucher, with the amount, and shown again with the counterpart's code
	 * on 现金流量 (现金流量项目指定) of the saved voucher; 现金流量查询 shows it (last: the voucher stays unposted).
	 */
	/**
	 * 账龄分析: the accounts kept by counterparty are listed beside the book; the one picked is the book's account, and
	 * its query ages a receivable of 1122 not yet settled (nor posted, 含未记账 ticked) in the scheme's first period.
	 */
	@Test
	public void nSettledReceivableLeftOutOfTheAgingOfItsAccount() throws Exception {
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 91, 'AG.01', '6')", // as the default parameters give it
				"insert into t_gl_aging_case (accountsetid, caseid, casename, casetype, isdefault) values (1, 91, '三十天', 0, 1)",
				"insert into t_gl_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, endnum, memo) values (1, 91, 1, 1, 3, '30', 0, 30, '1天至30天')",
				"insert into t_gl_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, memo) values (2, 91, 2, 1, 3, '---', 31, '31天以上')");
		String receivable = accountid("1122");
		ModulePagesTest.sql("update t_gl_account set companyaccounting = 0 where accountid = " + receivable);
		String sale = voucher("1122", "6001", "250");
		ModulePagesTest.sql("update t_gl_account set companyaccounting = 1 where accountid = " + receivable,
				"update t_gl_voucherentry set companyid = 17, businessno = 'B2', businessdate = date '2026-01-10' where voucherid = " + sale + " and accountid = " + receivable);
		Pagedefine page = open("总账.账簿.账龄分析");
		DocumentPlatformTest.idle();
		TablecompBase accounts = (TablecompBase) page.getComp("总账.账簿.账龄分析科目_table");
		com.callebex.tfn.gl.client.book.analysis.AnalysisComp book = (com.callebex.tfn.gl.client.book.analysis.AnalysisComp) page.getComp("总账.账簿.账龄分析元件");
		book.getInputcondpane().getDbmodel().setItemValue(0, "caseid", "91");
		book.getInputcondpane().getDbmodel().setItemValue(0, "cbunrec", "1");
		book.getInputcondpane().dbmodel2form();
		int[] r = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			accounts.setRow(accounts.getDbmodel().searchColumnvalue("accountcode", "1122"));
			r[0] = book.doquery();
		});
		DocumentPlatformTest.idle();
		assertEquals(labels.toString(), 0, r[0]);
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		DBTableModel aged = (DBTableModel) f.get(book);
		StringBuilder got = new StringBuilder();
		for (int i = 0; i < aged.getRowCount(); i++)
			got.append(aged.getItemValue(i, "item") + " " + aged.getItemValue(i, "balance") + " " + aged.getItemValue(i, "aging1") + " " + aged.getItemValue(i, "aging2") + ";");
		ModulePagesTest.sql("delete from t_gl_voucherentry where voucherid = " + sale, "delete from t_gl_voucher where voucherid = " + sale); // the books of the later tests
		assertEquals(" 250.00 250.00 0.00;合计 250.00 250.00 0.00;百分比 100 100.00 0.00;", got.toString());
	}

	/**
	 * T型账户: 按核算项目展开 on the receipt's counterpart line (1122), 往来单位 C17 picked in its dialog, shows the line's amount
	 * under that counterparty.
	 */
	@Test
	public void nTAccountLineExpandedByItsCounterparty() throws Exception {
		Pagedefine page = open("总账.T型账户");
		com.callebex.tfn.common.component.CondtableBaseComp tcash = (com.callebex.tfn.common.component.CondtableBaseComp) page.getComp("总账.T型账户");
		SwingUtilities.invokeAndWait(() -> {
			tcash.doQuery();
			tcash.getTable().setRow(tcash.getDbmodel().searchColumnvalue("creditaccountname", "1122-应收账款"));
		});
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = new com.callebex.tpexp.tpclient.freepage.DesignableToolbar(page.getCompmanager());
		page.getCompmanager().setDesignabletoolbar(toolbar);
		page.getCompmanager().recreateToolbar();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : toolbar.getComponents())
				if ("按核算项目展开".equals(c.getName()))
					((JButton) c).doClick();
		});
		DocumentPlatformTest.idle();
		int row = tcash.getDbmodel().searchColumnvalue("creditaccountname", "1122-应收账款");
		assertEquals("1122-应收账款(C17-华光) 300.00", tcash.getDbmodel().getItemValue(row + 1, "creditaccountname").trim() + " "
				+ tcash.getDbmodel().getItemValue(row + 1, "credit"));
	}

	/**
	 * T型账户: 选择现金项目 on a posted cash payment's counterpart parent row (6699 above 6699.01) is refused with the
	 * page's message, and the payment's cash flow keeps no item.
	 */
	@Test
	public void rTAccountParentRowRefusedACashFlowItem() throws Exception {
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, usestatus, fmid, direction, accountstage, accounttypeid)"
				+ " select 9901, accountsetid, '6699', '其他费用', '其他费用', 0, 1, fmid, direction, 1, accounttypeid from t_gl_account where accountcode = '6603'",
				"insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, usestatus, fmid, direction, accountstage, accounttypeid)"
						+ " select 9902, accountsetid, '6699.01', '杂费', '其他费用-杂费', 1, 1, fmid, direction, 2, accounttypeid from t_gl_account where accountcode = '6603'");
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		RptJobsTest.approveAndPost(GlJobsTest.saveVoucher("9902", accountid("1001"), "30"));
		Pagedefine page = open("总账.T型账户");
		com.callebex.tfn.common.component.CondtableBaseComp tcash = (com.callebex.tfn.common.component.CondtableBaseComp) page.getComp("总账.T型账户");
		int[] row = new int[1];
		DocumentPlatformTest.step(() -> {
			tcash.doQuery();
			row[0] = tcash.getDbmodel().searchColumnvalue("toaccountcode", "6699");
			tcash.getTable().setRow(row[0]);
		});
		assertEquals("0", tcash.getDbmodel().getItemValue(row[0], "isleaf"));
		labels.clear();
		press(page, "选择现金项目", "命令:发送请求");
		assertTrue(labels.toString(), labels.contains("提示:必须选择明细科目进行指定!"));
		DBTableModel flow = FinancePagesTest.select("t_gl_cashflow", "tovoucherdtlid", tcash.getDbmodel().getItemValue(row[0], "tovoucherdtlid"));
		assertEquals(1, flow.getRowCount());
		assertEquals("", flow.getItemValue(0, "cashflowid"));
	}

	@Test
	public void oTypedCashVoucherGivenItsCashFlowItem() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "90");
		typeLine(editor, 1, "6001", "credit", "90");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		press(page, "现金流量", "命令:发送请求");
		assertAmount("90", cashline.getItemValue(0, "amount"));
		assertEquals("RMB-人民币", cashline.getItemValue(0, "fmname"));
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		DBTableModel flow = FinancePagesTest.select("t_gl_cashflow", "voucherid", voucherid);
		assertAmount("90", flow.getItemValue(0, "amount"));
		assertEquals("2026", flow.getItemValue(0, "accyear"));
		press(page, "现金流量", "命令:发送请求"); // the saved voucher's cash line with its counterpart account and item
		assertEquals("2:6001-主营业务收入", cashitems.getDBColumnDisplayInfo("toaccountname").getFormatvalue(cashitems.getItemValue(0, "toaccountname")));
		assertEquals("6001", cashitems.getItemValue(0, "toaccountcode"));
		assertEquals("CI1.01.01销售收到的现金", cashitems.getItemValue(0, "cashflowname"));
		com.callebex.tfn.common.component.CondtableBaseComp query = (com.callebex.tfn.common.component.CondtableBaseComp) open("总账.现金流量查询")
				.getComp("总账.现金流量查询");
		query.getCondpane().getDbmodel().setItemValue(0, "unrec", "1");
		query.getCondpane().dbmodel2form();
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = query.doQuery());
		assertTrue(query.getDbmodel().searchColumnvalue("voucherid", voucherid) >= 0);
	}

	/** Set while a test takes 现金流量项目指定 through its own steps: the closer leaves that dialog. */
	static volatile boolean byhand;

	/** 现金流量 pressed on 凭证录入; its dialog (现金流量项目指定) taken through the steps given, then 确定. */
	static void cashflow(Pagedefine page, java.util.function.Consumer<VoucherCashflowSetDlg> steps) throws Exception {
		byhand = true;
		SwingUtilities.invokeLater(() -> page.getCompmanager().onToolbarcommand("现金流量", "命令:发送请求"));
		VoucherCashflowSetDlg d = FaCmDialogsOnDisplayTest.shown(VoucherCashflowSetDlg.class);
		DocumentPlatformTest.step(() -> {
			steps.accept(d);
			click(d, "确定");
		});
		byhand = false;
	}

	/** 现金流量项目指定's item grid. */
	static TablecompBase items(VoucherCashflowSetDlg d) {
		try {
			return (TablecompBase) FaCmDialogsOnDisplayTest.pageOf(d).getComp("总账.现金流量项目设置细单_table");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A value typed into a cell of 现金流量项目指定's item grid. */
	static void cell(VoucherCashflowSetDlg d, int row, String colname, String value) {
		com.callebex.np.gui.control.CEditableTable grid = items(d).getTable();
		grid.setValueAt(value, row, grid.convertColumnIndexToView(grid.getDbmodel().getColumnindex(colname)));
	}

	/** A voucher's rows in t_gl_cashflow: seqid and amount of each. */
	static String stored(String voucherid) throws Exception {
		DBTableModel flow = FinancePagesTest.select("t_gl_cashflow", "voucherid", voucherid);
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < flow.getRowCount(); i++)
			rows.add(flow.getItemValue(i, "seqid") + " " + new BigDecimal(flow.getItemValue(i, "amount")).stripTrailingZeros().toPlainString());
		java.util.Collections.sort(rows);
		return rows.toString();
	}

	/**
	 * 凭证录入: 现金流量 (现金流量项目指定) of a saved cash receipt, opened again and confirmed, leaves each item once in
	 * t_gl_cashflow when the voucher is saved: with no change, with 100 moved from one item to the other (the rows
	 * updated), and with an item deleted (gone, the other kept once).
	 */
	@Test
	public void oCashFlowItemsConfirmedAgainAreStoredOnce() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "1000");
		typeLine(editor, 1, "6001", "credit", "600");
		typeLine(editor, 2, "6051", "credit", "400");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		cashflow(page, d -> { // each counterpart line given 销售收到的现金, at the line's amount
			for (int row = 0; row < 2; row++) {
				click(d, "新增");
				cell(d, row, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(row, 0));
				d.getDdtldm().setItemValue(row, "cashflowid", item.getItemValue(0, "cashflowid"));
				d.getDdtldm().setItemValue(row, "cashflowname", item.getItemValue(0, "cashflowname"));
				cell(d, row, "cashflowcode", "CI1.01.01");
			}
		});
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String saved = stored(voucherid);
		assertTrue(saved, saved.matches("\\[\\d+ 600, \\d+ 400\\]"));
		cashflow(page, d -> {
		});
		press(page, "凭证保存", "命令:发送请求"); // 没有修改，不需要保存
		assertEquals(saved, stored(voucherid));
		cashflow(page, d -> {
			cell(d, 0, "foramount", "700");
			cell(d, 1, "foramount", "300");
		});
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		assertEquals(saved.replace(" 600", " 700").replace(" 400", " 300"), stored(voucherid));
		cashflow(page, d -> {
			items(d).setRow(1);
			click(d, "删除"); // 删除后将不可恢复 answered OK
			cell(d, 0, "foramount", "1000");
		});
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		assertEquals(saved.replaceAll(" 600, \\d+ 400", " 1000"), stored(voucherid));
	}

	/** 现金流量项目指定: a main item picked on a new line before its to-account is stored at that entry's amount. */
	@Test
	public void oCashFlowMainItemPickedBeforeTheToAccountIsStored() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "500");
		typeLine(editor, 1, "6001", "credit", "500");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		cashflow(page, d -> {
			click(d, "新增");
			d.getDdtldm().setItemValue(0, "cashflowid", item.getItemValue(0, "cashflowid"));
			d.getDdtldm().setItemValue(0, "cashflowname", item.getItemValue(0, "cashflowname"));
			cell(d, 0, "cashflowcode", "CI1.01.01");
			cell(d, 0, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(0, 0));
		});
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		assertTrue(stored(voucherid), stored(voucherid).matches("\\[\\d+ 500\\]"));
	}

	/**
	 * 现金流量项目指定 on a sale refunded in cash (6001 debited, 1001 credited): the to-account's own item, 销售收到的现金, filled
	 * in when the line is picked, takes the payment's side, and the item is stored as an inflow of -50.
	 */
	@Test
	public void oCashFlowDefaultItemOfTheToAccountTakesThePaymentsSign() throws Exception {
		ModulePagesTest.sql("update t_gl_account set cashflowid = (select min(cashflowid) from t_gl_cashflowitem where cashflowcode = 'CI1.01.01') where accountcode = '6001'");
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		try {
			Pagedefine page = open("总账.凭证录入");
			VoucherMainEditor editor = editor(page, "总账.凭证编辑");
			typeLine(editor, 0, "6001", "debit", "50");
			typeLine(editor, 1, "1001", "credit", "50");
			assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
			String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
			cashflow(page, d -> {
				click(d, "新增");
				cell(d, 0, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(0, 0));
			});
			assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
			assertTrue(stored(voucherid), stored(voucherid).matches("\\[\\d+ -50\\]"));
		} finally {
			ModulePagesTest.sql("update t_gl_account set cashflowid = null where accountcode = '6001'");
			com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		}
	}

	/**
	 * 现金流量项目指定 of a voucher with 1001 on both sides: the debit line's item typed down to 50 of its 60, the credit line
	 * picked is refused and the item stays shown at 50; typed back to 60 it is stored.
	 */
	@Test
	public void oCashFlowItemsNotAddingUpKeepTheirLine() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "60");
		typeLine(editor, 1, "1001", "credit", "20");
		typeLine(editor, 2, "6001", "credit", "40");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		String[] kept = new String[1];
		cashflow(page, d -> {
			click(d, "新增");
			cell(d, 0, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(0, 0));
			d.getDdtldm().setItemValue(0, "cashflowid", item.getItemValue(0, "cashflowid"));
			d.getDdtldm().setItemValue(0, "cashflowname", item.getItemValue(0, "cashflowname"));
			cell(d, 0, "cashflowcode", "CI1.01.01");
			cell(d, 0, "foramount", "50");
			TablecompBase lines = (TablecompBase) items(d).getCompmanager().getComp("总账.现金流量项目设置总单_table");
			lines.setRow(1);
			kept[0] = lines.getRow() + " " + d.getDdtldm().getRowCount() + " " + new BigDecimal(d.getDdtldm().getItemValue(0, "amount")).stripTrailingZeros().toPlainString();
			cell(d, 0, "foramount", "60");
		});
		assertEquals("0 1 50", kept[0]);
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		assertTrue(stored(voucherid), stored(voucherid).matches("\\[\\d+ 60\\]"));
	}

	/**
	 * 现金流量项目指定 of two 1001 debits in 人民币, merged into one line, and a third in 美元: the 美元 line's item is not
	 * shown under the merged line, each line keeps its own item when left, and 确定 hands the voucher the two items once.
	 */
	@Test
	public void oCashFlowMergedLineKeepsToItsCurrency() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "60");
		typeLine(editor, 1, "1001", "debit", "40");
		typeLine(editor, 2, "1001", "debit", "50");
		typeLine(editor, 3, "6001", "credit", "150");
		DocumentPlatformTest.step(() -> editor.getVoucherObject().getVoucherentrydbmodel().setItemValue(2, "fmid", "2")); // the third line in 美元
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		String[] shown = new String[1];
		cashflow(page, d -> {
			TablecompBase lines = (TablecompBase) items(d).getCompmanager().getComp("总账.现金流量项目设置总单_table");
			shown[0] = "";
			for (int line : new int[] { 1, 0 }) {
				lines.setRow(line);
				shown[0] += d.getDdtldm().getRowCount() + " ";
				click(d, "新增");
				int row = d.getDdtldm().getRowCount() - 1;
				cell(d, row, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(0, 0));
				d.getDdtldm().setItemValue(row, "cashflowid", item.getItemValue(0, "cashflowid"));
				d.getDdtldm().setItemValue(row, "cashflowname", item.getItemValue(0, "cashflowname"));
				cell(d, row, "cashflowcode", "CI1.01.01");
			}
			lines.setRow(1);
			shown[0] += d.getDdtldm().getRowCount();
		});
		assertEquals("0 0 1", shown[0]);
		assertEquals(2, editor.getVoucherObject().getCashflowDm().getRowCount());
	}

	/**
	 * 现金流量项目指定 of two 1001 debits merged into one line, its item given before the voucher's first save (stored on
	 * the first entry): opened again and confirmed, it hands the voucher that item once.
	 */
	@Test
	public void oCashFlowItemOfAMergedLineConfirmedAgainOnce() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "60");
		typeLine(editor, 1, "1001", "debit", "40");
		typeLine(editor, 2, "6001", "credit", "100");
		DBTableModel item = FinancePagesTest.select("t_gl_cashflowitem", "cashflowcode", "CI1.01.01");
		cashflow(page, d -> {
			click(d, "新增");
			cell(d, 0, "toaccountname", d.getDdtldm().getDBColumnDisplayInfo("toaccountname").getCbdbmodel().getItemValue(0, 0));
			d.getDdtldm().setItemValue(0, "cashflowid", item.getItemValue(0, "cashflowid"));
			d.getDdtldm().setItemValue(0, "cashflowname", item.getItemValue(0, "cashflowname"));
			cell(d, 0, "cashflowcode", "CI1.01.01");
		});
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		cashflow(page, d -> {
		});
		assertEquals(1, editor.getVoucherObject().getCashflowDm().getRowCount());
	}

	/**
	 * 凭证录入: a line on an account kept by department in 港币 asks its department and foreign amount, and the saved
	 * voucher keeps them with the rate; 凭证管理 lists it with its type's short name and title, and 复核/反复核 there
	 * and 审核/反审核 on 凭证审核 set and clear its flags.
	 */
	@Test
	public void pAuxAndForeignLineTypedThenReviewedAndApproved() throws Exception {
		String other = accountid("1221");
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, extype, convertype) values (1, 3, '港币', 1, 0.9, 0, 0)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname) values (18, 1, 'D18', '财务部')",
				"update t_gl_account set deptaccounting = 1, foreignaccounting = 1, fmid = 3 where accountid = " + other);
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		com.callebex.tfn.manager.foreignmoney.FormoneyManager.getInstance("1").reset();
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1221", "debit", "90");
		typeLine(editor, 1, "6001", "credit", "90");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		DBTableModel saved = FinancePagesTest.select("t_gl_voucherentry", "accountid", other);
		assertEquals("3 18", saved.getItemValue(0, "fmid") + " " + saved.getItemValue(0, "deptid"));
		assertAmount("100", saved.getItemValue(0, "fmdebit"));
		assertAmount("0.9", saved.getItemValue(0, "exchangerate"));
		assertAmount("90", saved.getItemValue(0, "debit"));
		Pagedefine mgr = open("总账.凭证管理");
		ISppaneComponent list = mgr.getComp("总账.凭证管理_table");
		((Compbase) mgr.getComp("总账.凭证管理_querycard")).fireEvent(new QueryEvent());
		DocumentPlatformTest.step(() -> list.setRow(list.getDbmodel().searchColumnvalue("voucherid", voucherid)));
		assertEquals("记 记账凭证", list.getItemvalue(list.getRow(), "shortname") + " " + list.getItemvalue(list.getRow(), "title"));
		assertEquals(0, press(mgr, "复核", "命令:发送请求#总账:凭证管理复核方法"));
		assertEquals(0, press(mgr, "反复核", "命令:发送请求#总账:凭证管理复核方法.1"));
		assertEquals("0", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "iscash"));
		Pagedefine approve = open("总账.凭证审核");
		((VoucherComp) approve.getComp("总账.凭证审核元件")).setVoucherMgrcomp(list);
		asApprover(() -> {
			assertEquals(0, press(approve, "审核", "命令:发送请求"));
			assertEquals("1", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "isapprove"));
			assertEquals(0, press(approve, "反审核", "命令:发送请求"));
			assertEquals("0", FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "isapprove"));
		});
	}
	/**
	 * 多栏账: a scheme on the department-kept 港币 account, its columns set on 设置核算多栏 (港币 ticked, one department
	 * column added) and saved; the book of the period shows the posted line in 港币 and in the base currency under the
	 * department's column, and the totals add up.
	 */
	@Test
	public void qMultiColumnBookByDepartment() throws Exception {
		Pagedefine page = open("总账.凭证录入");
		VoucherMainEditor editor = editor(page, "总账.凭证编辑");
		typeLine(editor, 0, "1221", "debit", "90");
		typeLine(editor, 1, "6001", "credit", "90");
		assertEquals(0, press(page, "凭证保存", "命令:发送请求"));
		RptJobsTest.approveAndPost(editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid"));
		Pagedefine schemes = open("总账.账簿.多栏账方案");
		ISppaneComponent table = schemes.getComp("总账.账簿.多栏账方案_table");
		assertEquals(0, BasePagesOnDisplayTest.press(schemes.getCompmanager(), "命令:新增记录"));
		int row = table.getRowcount() - 1;
		DocumentPlatformTest.step(() -> table.setItemvalue(row, "multiplename", "部门多栏"));
		DocumentPlatformTest.step(() -> table.setItemvalue(row, "accountcode", "1221"));
		String account1221 = accountid("1221");
		DocumentPlatformTest.step(() -> table.setItemvalue(row, "accountid", account1221));
		type(schemes.getCompmanager(), table, row, "accountid", accountid("1221"));
		assertEquals(0, schemes.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		Pagedefine set = Pagefactory.createPage("总账.账簿.设置核算多栏");
		ISppaneComponent card = set.getComp("总账.账簿.多栏账核算方案_card");
		card.getDbmodel().bindDbmodel(table.getDbmodel(), row, 0);
		DocumentPlatformTest.step(() -> card.dataChanged());
		set.getSplitpane().afterInit();
		ISppaneComponent fms = set.getComp("总账.账簿.多栏账币别_table");
		DocumentPlatformTest.step(() -> fms.getDbmodel().setItemValue(fms.getDbmodel().searchColumnvalue("fmname", "港币"), "istrue", "1"));
		ISppaneComponent cols = set.getComp("总账.账簿.多栏账核算栏_table");
		assertEquals(0, press(set, "新增", "命令:新增记录#TP:单表格编辑"));
		DocumentPlatformTest.step(() -> cols.setItemvalue(0, "deptid", "18"));
		DocumentPlatformTest.step(() -> cols.setItemvalue(0, "deptcode", "D18"));
		assertEquals(0, press(set, "保存", "命令:发送请求"));
		com.callebex.tfn.gl.client.book.multiplebook.MultBookComp book = (com.callebex.tfn.gl.client.book.multiplebook.MultBookComp) open(
				"总账.账簿.多栏账").getComp("总账.账簿.多栏账元件");
		DBTableModel cond = book.getInputcondpane().getDbmodel();
		DocumentPlatformTest.step(() -> cond.setItemValue(0, "caseid", cond.getDBColumnDisplayInfo("caseid").getCbdbmodel().getItemValue(0, "key")));
		book.getInputcondpane().dbmodel2form();
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = book.doquery());
		assertEquals(0, r[0]);
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		DBTableModel lines = (DBTableModel) f.get(book);
		int line = lines.searchColumnvalue("explanation", "转存");
		assertAmount("100", lines.getItemValue(line, "item18m3"));
		assertAmount("90", lines.getItemValue(line, "item18m"));
		assertAmount("90", lines.getItemValue(line, "endbalance"));
		assertAmount("90", lines.getItemValue(lines.searchColumnvalue("explanation", "合计"), "debit"));
	}

	/**
	 * 多栏账方案 in its tab: a scheme on 1221 typed and saved, 设置方案 opens 设置核算多栏, where a click on 港币's 选用 ticks it
	 * and another unticks it; 保存 with none ticked is refused once, then 港币 ticked and a 财务部 column (code typed, F12)
	 * are stored. 多栏账 on that scheme shows the posted 1221 line under the department's columns.
	 */
	@Test
	public void qMultiColumnCurrencyTickedByAClickOnItsSchemeDialog() throws Exception {
		ModulePagesTest.sql("update pub_company set selfflag = 1, usestatus = 1 where companyid = 18"); // 财务部, a department in use
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg dlg = newSchemeDialog(frame, "dept2", "1221");
		String masterid = FinancePagesTest.select("t_gl_multiple_doc", "multiplename", "dept2").getItemValue(0, "masterid");
		Pagedefine set = FaCmDialogsOnDisplayTest.pageOf(dlg);
		ISppaneComponent fms = set.getComp("总账.账簿.多栏账币别_table");
		int hk = fms.getDbmodel().searchColumnvalue("fmname", "港币");
		SuSaPickOnDisplayTest.type(fms, hk, "istrue", null);
		String ticks = fms.getItemvalue(hk, "istrue");
		SuSaPickOnDisplayTest.type(fms, hk, "istrue", null);
		assertEquals("1 ", ticks + " " + fms.getItemvalue(hk, "istrue"));
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("至少要选择一种币别"); wait++)
			Thread.sleep(100);
		assertEquals(labels.toString(), 1, java.util.Collections.frequency(labels, "至少要选择一种币别"));
		SuSaPickOnDisplayTest.type(fms, hk, "istrue", null);
		ISppaneComponent cols = set.getComp("总账.账簿.多栏账核算栏_table");
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		pickByLookUp(cols, "deptcode", "D18", "deptid");
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		assertEquals("18", FinancePagesTest.select("t_gl_multiple_auxdtl", "masterid", masterid).getItemValue(0, "deptid"));
		DBTableModel fm = FinancePagesTest.select("t_gl_multiple_fmdtl", "masterid", masterid);
		assertEquals("1", fm.getItemValue(fm.searchColumnvalue("fmid", "3"), "istrue"));
		for (int wait = 0; wait < 50 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w != dlg && w instanceof JDialog && w.isVisible()); wait++)
			Thread.sleep(100); // 保存完成！ answered
		int rmb = fms.getDbmodel().searchColumnvalue("fmname", "人民币"); // ticked and saved again in the same dialog
		for (int click = 0; click < 3 && !fms.getItemvalue(rmb, "istrue").equals("1"); click++)
			SuSaPickOnDisplayTest.type(fms, rmb, "istrue", null); // clicked again when a first click only had the window back
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		fm = FinancePagesTest.select("t_gl_multiple_fmdtl_v", "masterid", masterid);
		assertEquals("1", fm.getItemValue(fm.searchColumnvalue("fmname", "人民币"), "istrue"));
		DocumentPlatformTest.step(dlg::dispose);
		DocumentPlatformTest.step(frame::dispose);
		DBTableModel lines = multiColumnBook(masterid, "转存");
		int line = lines.searchColumnvalue("explanation", "转存");
		assertAmount("100", lines.getItemValue(line, "item18m3"));
		assertAmount("90", lines.getItemValue(line, "item18m"));
	}

	/** 多栏账方案 in the frame: a scheme of the name on the account typed and saved, and its 设置方案 dialog, put where the robot's clicks find it. */
	static com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg newSchemeDialog(javax.swing.JFrame frame, String name, String accountcode) throws Exception {
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "总账.账簿.多栏账方案");
		ISppaneComponent table = tab.getSplitpane().getCompmanager().getComp("总账.账簿.多栏账方案_table");
		BasePagesOnDisplayTest.keys(tab, "新增", null);
		SuSaPickOnDisplayTest.type(table, table.getRow(), "multiplename", name);
		pickByLookUp(table, "accountcode", accountcode, "accountid");
		BasePagesOnDisplayTest.keys(tab, "保存", null);
		BasePagesOnDisplayTest.keys(tab, "设置方案", null);
		com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg.class);
		DocumentPlatformTest.step(() -> dlg.setLocation(1, 1));
		new java.awt.Robot().waitForIdle();
		return dlg;
	}

	/** The cell clicked, its code typed and its look-up opened (F12), which takes the one row that matches. */
	static void pickByLookUp(ISppaneComponent comp, String colname, String code, String idcolname) throws Exception {
		java.awt.Robot robot = new java.awt.Robot();
		SuSaPickOnDisplayTest.type(comp, comp.getRow(), colname, null);
		for (char c : code.toCharArray())
			BasePagesOnDisplayTest.keys(robot, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c));
		BasePagesOnDisplayTest.keys(robot, java.awt.event.KeyEvent.VK_F12);
		for (int wait = 0; wait < 30 && comp.getItemvalue(comp.getRow(), idcolname).isEmpty(); wait++)
			Thread.sleep(100);
		DocumentPlatformTest.idle();
	}

	/** 多栏账 in a window of its own on the scheme: its lines once the line of the explanation shows. */
	static DBTableModel multiColumnBook(String masterid, String explanation) throws Exception {
		javax.swing.JFrame books = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiplebook.MultBookComp book = (com.callebex.tfn.gl.client.book.multiplebook.MultBookComp) SuSaPickOnDisplayTest
				.inTab(books, "总账.账簿.多栏账").getSplitpane().getCompmanager().getComp("总账.账簿.多栏账元件");
		DocumentPlatformTest.step(() -> {
			enter(book.getInputcondpane(), "caseid", masterid);
			return null;
		});
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		DBTableModel lines = null;
		for (int click = 0; click < 3 && (lines == null || lines.searchColumnvalue("explanation", explanation) < 0); click++) {
			BasePagesOnDisplayTest.keys(book.getInputcondpane(), "btn_查询", null); // clicked again when a first click only had the new window back
			lines = (DBTableModel) f.get(book);
		}
		DocumentPlatformTest.step(books::dispose);
		return lines;
	}

	/**
	 * 多栏账方案 on an account kept by 职员: 设置方案 opens 设置核算多栏 on 人员, where a column's 职员 code typed and its
	 * look-up opened (F12) fills the column's employee; 保存 stores it, and 多栏账 shows the posted line under that column.
	 */
	@Test
	public void qMultiColumnEmployeeColumnPickedByItsLookUp() throws Exception {
		ModulePagesTest.sql("insert into pub_employee (employeeid, accountsetid, employeecode, employeename, usestatus) values (961, 1, 'E961', '出差员', 1)",
				"insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, usestatus, fmid, direction, accountstage, accounttypeid)"
						+ " select 9803, accountsetid, '6603.96', '差旅补助', '差旅补助', 1, 1, fmid, direction, 2, accounttypeid from t_gl_account where accountcode = '6603'");
		String voucherid = GlJobsTest.saveVoucher("9803", accountid("1001"), "60"); // saved before the account is kept by 职员, its line then given the employee
		ModulePagesTest.sql("update t_gl_voucherentry set employeeid = 961 where accountid = 9803", "update t_gl_account set manaccounting = 1 where accountid = 9803");
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		RptJobsTest.approveAndPost(voucherid);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg dlg = newSchemeDialog(frame, "emp", "6603.96");
		String masterid = FinancePagesTest.select("t_gl_multiple_doc", "multiplename", "emp").getItemValue(0, "masterid");
		Pagedefine set = FaCmDialogsOnDisplayTest.pageOf(dlg);
		ISppaneComponent fms = set.getComp("总账.账簿.多栏账币别_table"), cols = set.getComp("总账.账簿.多栏账核算栏_table");
		SuSaPickOnDisplayTest.type(fms, fms.getDbmodel().searchColumnvalue("fmname", "人民币"), "istrue", null);
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		pickByLookUp(cols, "employeecode", "E961", "employeeid");
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		DBTableModel saved = FinancePagesTest.select("t_gl_multiple_auxdtl", "masterid", masterid);
		assertEquals("961 E961 出差员", saved.getItemValue(0, "employeeid") + " " + saved.getItemValue(0, "employeecode") + " " + saved.getItemValue(0, "employeename"));
		for (int wait = 0; wait < 50 && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w != dlg && w instanceof JDialog && w.isVisible()); wait++)
			Thread.sleep(100); // 保存完成！ answered, else its modal wait blocks the clicks on 多栏账's 查询
		DocumentPlatformTest.step(dlg::dispose);
		DocumentPlatformTest.step(frame::dispose);
		DBTableModel lines = multiColumnBook(masterid, "收现金");
		assertEquals("出差员", lines.getColumninfo("item961m1").getTitle());
		assertAmount("60", lines.getItemValue(lines.searchColumnvalue("explanation", "收现金"), "item961m1"));
	}

	/**
	 * 多栏账方案 on the scheme set above: 设置方案 shows its saved 财务部 column and its ticked 港币; 美元 ticked there and the
	 * column's 方向 set to 贷 are stored by 保存; 删除方案, answered 是, deletes the scheme with its item columns and currencies.
	 */
	@Test
	public void qMultiColumnSchemeDeletedWithItsColumns() throws Exception {
		String masterid = FinancePagesTest.select("t_gl_multiple_doc", "multiplename", "dept2").getItemValue(0, "masterid");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "总账.账簿.多栏账方案");
		ISppaneComponent table = tab.getSplitpane().getCompmanager().getComp("总账.账簿.多栏账方案_table");
		SuSaPickOnDisplayTest.type(table, table.getDbmodel().searchColumnvalue("masterid", masterid), "fullname", null);
		BasePagesOnDisplayTest.keys(tab, "设置方案", null);
		com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg dlg = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg.class);
		Pagedefine set = FaCmDialogsOnDisplayTest.pageOf(dlg);
		ISppaneComponent cols = set.getComp("总账.账簿.多栏账核算栏_table"), fms = set.getComp("总账.账簿.多栏账币别_table");
		DocumentPlatformTest.idle();
		assertEquals("1 D18 财务部 1", cols.getRowcount() + " " + cols.getItemvalue(0, "deptcode") + " " + cols.getItemvalue(0, "deptname") + " "
				+ fms.getItemvalue(fms.getDbmodel().searchColumnvalue("fmname", "港币"), "istrue"));
		SuSaPickOnDisplayTest.type(fms, fms.getDbmodel().searchColumnvalue("fmname", "美元"), "istrue", null);
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) cols).getTable();
		BasePagesTest.pick(grid, 0, grid.convertColumnIndexToView(cols.getDbmodel().getColumnindex("direction")), "贷");
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("保存完成！"); wait++)
			Thread.sleep(100);
		DBTableModel fm = FinancePagesTest.select("t_gl_multiple_fmdtl_v", "masterid", masterid);
		assertEquals("1 2", fm.getItemValue(fm.searchColumnvalue("fmname", "美元"), "istrue") + " "
				+ FinancePagesTest.select("t_gl_multiple_auxdtl", "masterid", masterid).getItemValue(0, "direction"));
		DocumentPlatformTest.step(dlg::dispose);
		BasePagesOnDisplayTest.keys(tab, "删除方案", null);
		for (int wait = 0; wait < 30 && FinancePagesTest.select("t_gl_multiple_doc", "masterid", masterid).getRowCount() > 0; wait++)
			Thread.sleep(100);
		assertEquals(-1, table.getDbmodel().searchColumnvalue("masterid", masterid));
		for (String t : new String[] { "t_gl_multiple_doc", "t_gl_multiple_auxdtl", "t_gl_multiple_fmdtl" })
			assertEquals(t, 0, FinancePagesTest.select(t, "masterid", masterid).getRowCount());
		DocumentPlatformTest.step(frame::dispose);
	}

	/** 多栏账方案 on 1001, an account kept by no item: 设置核算多栏 offers no item, and 保存 with 人民币 ticked stores it. */
	@Test
	public void qMultiColumnSchemeOfAnAccountWithoutItemsSaved() throws Exception {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiple.MultiplebaseDlg dlg = newSchemeDialog(frame, "cash", "1001");
		String masterid = FinancePagesTest.select("t_gl_multiple_doc", "multiplename", "cash").getItemValue(0, "masterid");
		ISppaneComponent fms = FaCmDialogsOnDisplayTest.pageOf(dlg).getComp("总账.账簿.多栏账币别_table");
		SuSaPickOnDisplayTest.type(fms, fms.getDbmodel().searchColumnvalue("fmname", "人民币"), "istrue", null);
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("保存完成！"); wait++)
			Thread.sleep(100);
		DBTableModel fm = FinancePagesTest.select("t_gl_multiple_fmdtl_v", "masterid", masterid);
		assertEquals("1", fm.getItemValue(fm.searchColumnvalue("fmname", "人民币"), "istrue"));
		DocumentPlatformTest.step(dlg::dispose);
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 多栏账 含未记账, January to February, on a scheme of 2241 (a credit account): credited 50 and debited 20 in January,
	 * debited 100 and credited 10 in February. Each line's 余额 carries the side of the line before it, past January's 小计,
	 * and changes side where it crosses zero.
	 */
	@Test
	public void qMultiColumnBookCarriesACreditBalanceIntoTheNextMonth() throws Exception {
		String account = accountid("2241"), bank = accountid("1002");
		ModulePagesTest.sql("insert into t_gl_multiple_doc (masterid, accountsetid, multiplename, fullname, accountid, accountcode, mulipletype) values (900, 1, '其他应付', '其他应付款', "
				+ account + ", '2241', 1)", "insert into t_gl_multiple_accdtl (masterid, accountsetid, seqid, accountid, direction) values (900, 1, 1, " + account + ", 2)",
				"insert into t_gl_multiple_fmdtl (masterid, fmid, istrue, accountsetid) values (900, 1, 1, 1)");
		String[][] vouchers = { { "2026-01-10", bank, account, "50" }, { "2026-01-20", account, bank, "20" }, { "2026-02-10", account, bank, "100" },
				{ "2026-02-20", bank, account, "10" } };
		for (String[] v : vouchers)
			assertEquals("+OK", GlJobsTest.sendVoucher(new com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel(), "1", v[0], v[1], v[2], v[3]).getCommand());
		javax.swing.JFrame books = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiplebook.MultBookComp book = (com.callebex.tfn.gl.client.book.multiplebook.MultBookComp) SuSaPickOnDisplayTest
				.inTab(books, "总账.账簿.多栏账").getSplitpane().getCompmanager().getComp("总账.账簿.多栏账元件");
		DocumentPlatformTest.step(() -> {
			enter(book.getInputcondpane(), "caseid", "900");
			enter(book.getInputcondpane(), "eaccmonth", "2");
			return null;
		});
		javax.swing.JCheckBox unrec = (javax.swing.JCheckBox) book.getInputcondpane().getDbmodel().getColumninfo("cbunrec").getEditComponent();
		for (int click = 0; click < 3 && !unrec.isSelected(); click++)
			BasePagesOnDisplayTest.keys(book.getInputcondpane(), "cbunrec", null); // clicked again when a first click only had the new window back
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		String shown = "";
		for (int click = 0; click < 3 && shown.isEmpty(); click++) {
			BasePagesOnDisplayTest.keys(book.getInputcondpane(), "btn_查询", null);
			DBTableModel lines = (DBTableModel) f.get(book);
			for (int row = 0; row < lines.getRowCount(); row++)
				if (lines.getItemValue(row, "explanation").equals("收现金"))
					shown += new BigDecimal(lines.getItemValue(row, "endbalance1")).stripTrailingZeros().toPlainString() + lines.getItemValue(row, "dc") + " ";
		}
		assertEquals("50贷 30贷 70借 60借 ", shown);
		DocumentPlatformTest.step(books::dispose);
	}

	/**
	 * 多栏账 含未记账 on a scheme of 2231 (a credit account) that lists only the lines on its own side (onlydc): of a credit
	 * of 50 and a debit of 20, only the credit is listed.
	 */
	@Test
	public void qMultiColumnBookListsOnlyTheLinesOnItsSide() throws Exception {
		String account = accountid("2231");
		ModulePagesTest.sql("insert into t_gl_multiple_doc (masterid, accountsetid, multiplename, fullname, accountid, accountcode, mulipletype, onlydc) values (901, 1, '应付利息', '应付利息', "
				+ account + ", '2231', 1, 1)", "insert into t_gl_multiple_accdtl (masterid, accountsetid, seqid, accountid, direction) values (901, 1, 1, " + account + ", 2)",
				"insert into t_gl_multiple_fmdtl (masterid, fmid, istrue, accountsetid) values (901, 1, 1, 1)");
		String[] vouchers = { voucher("1002", "2231", "50"), voucher("2231", "1002", "20") };
		javax.swing.JFrame books = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.multiplebook.MultBookComp book = (com.callebex.tfn.gl.client.book.multiplebook.MultBookComp) SuSaPickOnDisplayTest
				.inTab(books, "总账.账簿.多栏账").getSplitpane().getCompmanager().getComp("总账.账簿.多栏账元件");
		DocumentPlatformTest.step(() -> {
			enter(book.getInputcondpane(), "caseid", "901");
			return null;
		});
		javax.swing.JCheckBox unrec = (javax.swing.JCheckBox) book.getInputcondpane().getDbmodel().getColumninfo("cbunrec").getEditComponent();
		for (int click = 0; click < 3 && !unrec.isSelected(); click++)
			BasePagesOnDisplayTest.keys(book.getInputcondpane(), "cbunrec", null);
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		String shown = "";
		for (int click = 0; click < 3 && shown.isEmpty(); click++) {
			BasePagesOnDisplayTest.keys(book.getInputcondpane(), "btn_查询", null);
			DBTableModel lines = (DBTableModel) f.get(book);
			for (int row = 0; row < lines.getRowCount(); row++)
				if (lines.getItemValue(row, "explanation").equals("收现金"))
					shown += lines.getItemValue(row, "debit1") + "/" + lines.getItemValue(row, "credit1") + " ";
		}
		DocumentPlatformTest.step(books::dispose);
		for (String v : vouchers) // the books of the later tests
			ModulePagesTest.sql("delete from t_gl_voucherentry where voucherid = " + v, "delete from t_gl_voucher where voucherid = " + v);
		assertEquals("0/50 ", shown);
	}

	/**
	 * 余额表 in 综合本位币 with its 核算项目 condition (BookAuxDlg: 部门 ticked, a code range typed): 财务部 shows the
	 * posted 1221 line under its department, 销售部 shows none.
	 */
	@Test
	public void rBalanceBookFilteredByDepartment() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (19, 1, 'D19', '销售部')");
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg.class.getDeclaredField("auxpane");
		f.setAccessible(true);
		Field lines = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		lines.setAccessible(true);
		for (String dept : new String[] { "D18", "D19" }) {
			com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp book = (com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp) open(
					"总账.账簿.余额表").getComp("总账.账簿.余额表查询元件");
			com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg dlg = new com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg(book.getAuxdb());
			DocumentPlatformTest.step(() -> dlg.pack());
			DesignablePanel aux = (DesignablePanel) f.get(dlg);
			DocumentPlatformTest.step(() -> aux.getDbmodel().setItemValue(0, "deptflag", "1"));
			DocumentPlatformTest.step(() -> aux.getDbmodel().setItemValue(0, "sdeptcode", dept));
			DocumentPlatformTest.step(() -> aux.getDbmodel().setItemValue(0, "edeptcode", dept));
			aux.dbmodel2form();
			DocumentPlatformTest.step(() -> dlg.onOk());
			book.getInputcondpane().getDbmodel().setItemValue(0, "fmid", com.callebex.tfn.manager.foreignmoney.FormoneyManager.getInstance("1").getCom_fmid());
			book.getInputcondpane().dbmodel2form();
			int[] r = new int[1];
			DocumentPlatformTest.step(() -> r[0] = book.doquery());
			assertEquals(0, r[0]);
			DBTableModel dm = (DBTableModel) lines.get(book);
			int row = dm.searchColumnvalue("accountcode", "1221");
			if (dept.equals("D18")) {
				assertEquals("财务部", dm.getItemValue(row, "deptname"));
				assertAmount("90", dm.getItemValue(row, "endbalance"));
			} else
				assertEquals(-1, row);
		}
	}

	/**
	 * 余额表's years typed: a start year cleared takes the end year with it; one before the account set's first year is
	 * put back, and the end year follows the year kept.
	 */
	@Test
	public void rBalanceBookYearsTyped() throws Exception {
		javax.swing.JFrame books = new javax.swing.JFrame();
		com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp book = (com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp) SuSaPickOnDisplayTest
				.inTab(books, "总账.账簿.余额表").getSplitpane().getCompmanager().getComp("总账.账簿.余额表查询元件");
		DBTableModel cond = book.getInputcondpane().getDbmodel();
		DocumentPlatformTest.step(() -> {
			enter(book.getInputcondpane(), "saccyear", "");
			return null;
		});
		assertEquals("", cond.getItemValue(0, "eaccyear"));
		DocumentPlatformTest.step(() -> {
			enter(book.getInputcondpane(), "saccyear", "2020");
			return null;
		});
		assertEquals("2026", cond.getItemValue(0, "saccyear"));
		assertEquals("2026", cond.getItemValue(0, "eaccyear"));
		DocumentPlatformTest.step(books::dispose);
	}

	/** 科目日报表 含未记账 with 数量核算: a line of 1.125 of 1403 ends at 1.125, at the quantity decimals (6). */
	@Test
	public void rDailyBookEndsAQuantityAtItsDecimals() throws Exception {
		String voucherid = voucher("1403", "1002", "100");
		ModulePagesTest.sql("update t_gl_voucherentry set debitqty = 1.125 where voucherid = " + voucherid + " and accountid = " + accountid("1403"));
		com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp book = (com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp) open(
				"总账.账簿.科目日报表").getComp("总账.账簿.科目日报表查询元件");
		book.getInputcondpane().getDbmodel().setItemValue(0, "cbqty", "1");
		book.getInputcondpane().getDbmodel().setItemValue(0, "cbunrec", "1");
		book.getInputcondpane().dbmodel2form();
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = book.doquery());
		Field f = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		f.setAccessible(true);
		DBTableModel dm = (DBTableModel) f.get(book);
		String end = dm.getItemValue(dm.searchColumnvalue("accountcode", "1403"), "endqty");
		ModulePagesTest.sql("delete from t_gl_voucherentry where voucherid = " + voucherid, "delete from t_gl_voucher where voucherid = " + voucherid); // the books of the later tests
		assertEquals(0, r[0]);
		assertAmount("1.125", end);
	}

	/** The designer as the main window's 自定义报表 tab places it, in a frame. */
	static RptMainPanel designer() throws Exception {
		RptMainPanel[] panel = new RptMainPanel[1];
		DocumentPlatformTest.step(() -> {
			panel[0] = new RptMainPanel();
			panel[0].initlayout();
			new javax.swing.JFrame().add(panel[0]);
		});
		return panel[0];
	}

	/** A menu item of the designer chosen, on the event thread. */
	static void command(RptMainPanel panel, String cmd) throws Exception {
		DocumentPlatformTest.step(() -> panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, cmd)));
	}

	/** 打开: the report named picked in 我的报表 (which is not modal); answers the designer's report once it is open. */
	static ReportModel openReport(RptMainPanel panel, String name) throws Exception {
		report = name;
		command(panel, "打开");
		for (int i = 0; i < 100 && !name.equals(ClientContext.getModel().getName()); i++)
			Thread.sleep(100);
		assertEquals(name, ClientContext.getModel().getName());
		return ClientContext.getModel();
	}

	/** 报表计算: the value the calculation (on its own thread) shows at a cell. */
	static String calculated(RptMainPanel panel, ReportModel model, int row, int col) throws Exception {
		model.getValues().clear();
		command(panel, "报表计算");
		for (int i = 0; i < 100 && model.getShowValue(Cell.getMapKey(row + "", col + "")).isEmpty(); i++)
			Thread.sleep(100);
		return model.getShowValue(Cell.getMapKey(row + "", col + ""));
	}

	/** An account's January end in 余额表, in all its currencies: opening plus debit less credit. */
	static BigDecimal januaryEnd(String accountcode) throws Exception {
		DBTableModel book = book("GL:查询余额表", "accountsetid", "1", "saccyear", "2026", "saccmonth", "1", "eaccyear", "2026", "eaccmonth", "1");
		BigDecimal end = BigDecimal.ZERO;
		for (int row = 0; row < book.getRowCount(); row++)
			if (accountcode.equals(book.getItemValue(row, "accountcode")))
				end = end.add(new BigDecimal(book.getItemValue(row, "beginbalance"))).add(new BigDecimal(book.getItemValue(row, "debit")))
						.subtract(new BigDecimal(book.getItemValue(row, "credit")));
		return end;
	}

	/**
	 * 自定义报表: the chart's 资产负债表 opened from 我的报表 and calculated (报表计算) shows 货币资金 and 交易性金融资产 as the
	 * accounts' January ends in 余额表.
	 */
	@Test
	public void sBalanceSheetOpenedAndCalculatedInTheDesigner() throws Exception {
		RptJobsTest.approveAndPost(voucher("1101", "1001", "200"));
		RptMainPanel panel = designer();
		ReportModel model = openReport(panel, "资产负债表");
		assertAmount(januaryEnd("1001").add(januaryEnd("1002")).add(januaryEnd("1012")).toString(), calculated(panel, model, 4, 1));
		assertAmount(januaryEnd("1101").toString(), model.getShowValue(Cell.getMapKey("5", "1")));
	}

	/**
	 * 自定义报表: a new report with a formula typed in B2 is saved under a name (保存), opened again from 我的报表 and
	 * calculated; 引出报表模板 and 引出报表 write its .rpt and .xls files, and 引入文件模板 reads the .rpt back (the local
	 * file) or restores the chart's reports (按科目行业).
	 */
	@Test
	public void tUserReportSavedOpenedCalculatedExportedAndImported() throws Exception {
		RptMainPanel panel = designer();
		command(panel, "新建");
		ClientContext.getModel().getReport().setSelectedinfo(1, 1, 1, 1);
		Field f = com.callebex.tfn.rpt.client.report.editor.ToolBarPanel.class.getDeclaredField("funcpanel");
		f.setAccessible(true);
		Field t = com.callebex.tfn.rpt.client.report.editor.ToolBarFunc.class.getDeclaredField("txtValue");
		t.setAccessible(true);
		Field e = RptMainPanel.class.getDeclaredField("editor");
		e.setAccessible(true);
		javax.swing.JTextField typed = (javax.swing.JTextField) t.get(f.get(((com.callebex.tfn.rpt.client.report.editor.FullEditor) e.get(panel)).getToobar()));
		DocumentPlatformTest.step(() -> typed.setText("=ACCT(\"1001\",\"Y\",\"\",\"\",\"\",\"\",\"\")*2"));
		command(panel, "点绿勾按钮");
		report = "现金两倍表";
		command(panel, "保存");
		assertTrue(new DefaultReportStore().getReportId("现金两倍表").length() > 0);
		command(panel, "新建");
		ReportModel model = openReport(panel, "现金两倍表");
		assertAmount(januaryEnd("1001").multiply(new BigDecimal(2)).toString(), calculated(panel, model, 1, 1));
		file = new java.io.File(folder.getRoot(), "现金两倍表");
		command(panel, "引出报表模板");
		command(panel, "引出报表");
		assertTrue(new java.io.File(folder.getRoot(), "现金两倍表.xls").isFile());
		file = new java.io.File(folder.getRoot(), "现金两倍表.rpt");
		command(panel, "新建");
		command(panel, "引入文件模板");
		assertEquals("=ACCT(\"1001\",\"Y\",\"\",\"\",\"\",\"\",\"\")*2", ClientContext.getModel().getReport().getCell(1, 1).getValue());
		file = null;
		labels.clear();
		command(panel, "引入文件模板");
		assertTrue(labels.toString(), labels.contains("导入操作结束！系统恢复缺省报表和报表分析设置！请重新登录系统！"));
	}

	/**
	 * 明细分类账 for the accounts 1001 to 1101 of January: one page an account, 最后 turning to 1101's; an unposted
	 * voucher's lines show on both only with 含未记账 ticked.
	 */
	@Test
	public void uDetailLedgerByAccountRangeWithUnpostedLines() throws Exception {
		String unposted = voucher("1101", "1001", "30");
		Field lines = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		lines.setAccessible(true);
		for (String unrec : new String[] { "0", "1" }) {
			Pagedefine page = open("总账.账簿.明细分类账");
			com.callebex.tfn.gl.client.book.mxledger.MxbookComp book = (com.callebex.tfn.gl.client.book.mxledger.MxbookComp) page.getComp("总账.账簿.明细分类账查询元件");
			DBTableModel cond = book.getInputcondpane().getDbmodel();
			DocumentPlatformTest.step(() -> cond.setItemValue(0, "saccountcode", "1001"));
			String account1001 = accountid("1001");
			DocumentPlatformTest.step(() -> cond.setItemValue(0, "saccountid", account1001));
			DocumentPlatformTest.step(() -> cond.setItemValue(0, "eaccountcode", "1101"));
			String account1101 = accountid("1101");
			DocumentPlatformTest.step(() -> cond.setItemValue(0, "eaccountid", account1101));
			DocumentPlatformTest.step(() -> cond.setItemValue(0, "cbunrec", unrec));
			book.getInputcondpane().dbmodel2form();
			int[] r = new int[1];
			DocumentPlatformTest.step(() -> r[0] = book.doquery());
			assertEquals(0, r[0]);
			DBTableModel dm = (DBTableModel) lines.get(book);
			assertEquals(unrec.equals("1"), dm.searchColumnvalue("voucherid", unposted) >= 0);
			assertEquals(0, press(page, "最后", "命令:发送请求"));
			dm = (DBTableModel) lines.get(book);
			int line = dm.searchColumnvalue("voucherid", unposted);
			assertEquals(unrec.equals("1"), line >= 0);
			if (line >= 0)
				assertAmount("30", dm.getItemValue(line, "debit" + cond.getItemValue(0, "fmid")));
		}
	}

	/**
	 * 明细分类账 of 1121 with 无余额不显示: the line that brings the balance to 0 is left out, and the line after it shows
	 * the balance built on that 0.
	 */
	@Test
	public void uDetailLedgerWithoutZeroBalancesBuildsOnTheLinesLeftOut() throws Exception {
		String in = voucher("1121", "1001", "50");
		voucher("1001", "1121", "50");
		String again = voucher("1121", "1001", "10");
		voucher("1001", "1121", "10");
		Field lines = com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp.class.getDeclaredField("accountdbmodel");
		lines.setAccessible(true);
		Pagedefine page = open("总账.账簿.明细分类账");
		com.callebex.tfn.gl.client.book.mxledger.MxbookComp book = (com.callebex.tfn.gl.client.book.mxledger.MxbookComp) page.getComp("总账.账簿.明细分类账查询元件");
		DBTableModel cond = book.getInputcondpane().getDbmodel();
		String account = accountid("1121");
		for (String[] v : new String[][] { { "saccountcode", "1121" }, { "saccountid", account }, { "eaccountcode", "1121" },
				{ "eaccountid", account }, { "cbunrec", "1" }, { "cbnorem", "1" } })
			DocumentPlatformTest.step(() -> cond.setItemValue(0, v[0], v[1]));
		book.getInputcondpane().dbmodel2form();
		int[] r = new int[1];
		DocumentPlatformTest.step(() -> r[0] = book.doquery());
		assertEquals(0, r[0]);
		DBTableModel dm = (DBTableModel) lines.get(book);
		String end = "endbalance" + cond.getItemValue(0, "fmid");
		assertAmount("50", dm.getItemValue(dm.searchColumnvalue("voucherid", in), end));
		assertAmount("10", dm.getItemValue(dm.searchColumnvalue("voucherid", again), end));
	}

	/**
	 * 期间结账 with a 港币 line of 财务部 posted: 结账 carries it into February with its department and foreign amount,
	 * 反结账 takes February's row away.
	 */
	@Test
	public void vPeriodWithADepartmentForeignLineClosedAndReopened() throws Exception {
		if (FinancePagesTest.select("pub_formoney", "fmid", "3").getRowCount() == 0)
			ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, extype, convertype) values (1, 3, '港币', 1, 0.9, 0, 0)",
					"insert into pub_company (companyid, accountsetid, companycode, companyname) values (18, 1, 'D18', '财务部')",
					"update t_gl_account set deptaccounting = 1, foreignaccounting = 1, fmid = 3 where accountid = " + accountid("1221"));
		com.callebex.tfn.manager.account.TAccountManager.getInstance("1").reset();
		com.callebex.tfn.manager.foreignmoney.FormoneyManager.getInstance("1").reset();
		Pagedefine entry = open("总账.凭证录入");
		VoucherMainEditor editor = editor(entry, "总账.凭证编辑");
		typeLine(editor, 0, "1221", "debit", "90");
		typeLine(editor, 1, "6001", "credit", "90");
		assertEquals(0, press(entry, "凭证保存", "命令:发送请求"));
		approveAndPostJanuary();
		BigDecimal end = januaryEnd("1221");
		Pagedefine page = open("总账.期间结账");
		ISppaneComponent periods = page.getComp("总账.期间结账_table");
		assertEquals(0, press(page, "结账", "命令:发送请求#总账.期间结账_table"));
		assertEquals("1", periods.getItemvalue(periods.getDbmodel().searchColumnvalue("accmonth", "1"), "checkout"));
		DBTableModel bal = FinancePagesTest.select("t_gl_accountbalance", "accountid", accountid("1221"));
		int feb = bal.searchColumnvalue("accmonth", "2");
		assertEquals("18 3", bal.getItemValue(feb, "deptid") + " " + bal.getItemValue(feb, "fmid"));
		assertAmount(end.toString(), bal.getItemValue(feb, "beginbalance"));
		assertAmount(bal.getItemValue(bal.searchColumnvalue("accmonth", "1"), "fmendbalance"), bal.getItemValue(feb, "fmbeginbalance"));
		assertEquals(0, press(page, "反结账", "命令:发送请求#总账.期间结账_table"));
		assertEquals("0", periods.getItemvalue(periods.getDbmodel().searchColumnvalue("accmonth", "1"), "checkout"));
		assertEquals(-1, FinancePagesTest.select("t_gl_accountbalance", "accountid", accountid("1221")).searchColumnvalue("accmonth", "2"));
	}

	/**
	 * 科目管理: 新增 under 管理费用 opens the card with the next child code and its parent's settings; the name typed, 部门 and
	 * 职员 核算 ticked, 港币 picked with 外币核算, a unit group (its basic unit taken) with 数量核算, and 增加 saves the account with them.
	 */
	@Test
	public void wAccountAddedUnderItsParentWithItsAccountings() throws Exception {
		if (FinancePagesTest.select("pub_formoney", "fmid", "3").getRowCount() == 0)
			ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, extype, convertype) values (1, 3, '港币', 1, 0.9, 0, 0)");
		com.callebex.tfn.manager.foreignmoney.FormoneyManager.getInstance("1").reset();
		ModulePagesTest.sql("insert into t_busi_units (accountsetid, unitsid, unitscode, unitsname) values (1, 71, 'U71', '重量')",
				"insert into t_busi_units_dtl (accountsetid, unitsid, unitid, unit, isbasic, converrate) values (1, 71, 72, '千克', 1, 1)");
		Pagedefine page = open("总账.科目管理");
		ISppaneComponent table = page.getComp("总账.科目管理_table");
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("accountcode", "6602")));
		labels.clear();
		card = new String[] { "accountname", "差旅费", "deptaccounting", "1", "manaccounting", "1", "foreignaccounting", "1", "fmid", "3",
				"numberaccounting", "1", "unitsname", "U71" };
		assertEquals(0, press(page, "新增", "命令:新增记录"));
		Thread.sleep(1000);
		DocumentPlatformTest.step(() -> {
		});
		DBTableModel saved = FinancePagesTest.select("t_gl_account", "accountcode", "6602.01");
		assertEquals(labels.toString(), 1, saved.getRowCount());
		String[] cols = { "accountname", "deptaccounting", "manaccounting", "foreignaccounting", "fmid", "numberaccounting", "unitsid", "unitid",
				"accounttypeid" };
		StringBuilder got = new StringBuilder();
		for (String col : cols)
			got.append(saved.getItemValue(0, col)).append(' ');
		assertEquals("差旅费 1 1 1 3 1 71 72 " + FinancePagesTest.select("t_gl_account", "accountcode", "6602").getItemValue(0, "accounttypeid") + " ",
				got.toString());
	}

	/**
	 * 科目管理: the account added above renamed on its card (a double click opens 编辑数据, 保存 saves it), 停用 and 启用
	 * (总账:科目状态处理, the question answered with OK); once a balance of it is kept, 删除 is refused.
	 */
	@Test
	public void xAccountEditedDisabledAndDeleted() throws Exception {
		Pagedefine page = open("总账.科目管理");
		TablecompBase table = (TablecompBase) page.getComp("总账.科目管理_table");
		String accountid = accountid("6602.01");
		card = new String[] { "accountname", "出差费" };
		BasePagesTest.doubleClick(table, table.getDbmodel().searchColumnvalue("accountcode", "6602.01")).get();
		assertEquals("出差费", FinancePagesTest.select("t_gl_account", "accountid", accountid).getItemValue(0, "accountname"));
		String[][] steps = { { "停用", "0" }, { "启用", "1" } };
		for (String[] step : steps) {
			DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("accountcode", "6602.01")));
			assertEquals(step[0], 0, press(page, step[0], "命令:发送请求#总账:科目状态处理" + (step[0].equals("启用") ? ".1" : "")));
			assertEquals(step[0], step[1], FinancePagesTest.select("t_gl_account", "accountid", accountid).getItemValue(0, "usestatus"));
		}
		ModulePagesTest.sql("insert into t_gl_accountbalance (seqid, accountsetid, accountid, accyear, accmonth, fmid, deptid, endbalance) values (9901, 1, "
				+ accountid + ", 2026, 1, 3, 18, 10)");
		labels.clear();
		DocumentPlatformTest.step(() -> table.setRow(table.getDbmodel().searchColumnvalue("accountcode", "6602.01")));
		press(page, "删除", "命令:删除记录");
		assertTrue(labels.toString(), labels.contains("科目被引用，不能删除！"));
		assertEquals(1, FinancePagesTest.select("t_gl_account", "accountid", accountid).getRowCount());
	}

	/** 科目管理: a card renamed to another account's name is refused by 保存, and 关闭 then asks before the name typed is dropped. */
	@Test
	public void xAccountRenamedToATakenNameIsAskedForWhenClosed() throws Exception {
		Pagedefine page = open("总账.科目管理");
		TablecompBase table = (TablecompBase) page.getComp("总账.科目管理_table");
		labels.clear();
		card = new String[] { "accountname", "银行存款" };
		cardClosed = true;
		BasePagesTest.doubleClick(table, table.getDbmodel().searchColumnvalue("accountcode", "1001")).get();
		assertTrue(labels.toString(), labels.contains("科目名称银行存款重复，请重新输入！"));
		assertTrue(labels.toString(), labels.contains("当前界面数据未保存，是否继续关闭？"));
		assertEquals("库存现金", FinancePagesTest.select("t_gl_account", "accountcode", "1001").getItemValue(0, "accountname"));
	}

	/**
	 * 凭证录入: 上一张 and 下一张 show under the grid the 币别 and 汇率 of the first line of the voucher each brings up (a
	 * 港币 voucher before a 人民币 one, made once the other tests have run).
	 */
	/**
	 * 科目管理: 搜索 asks for a code and goes to the next account whose code holds it; it asks nothing of 停用 or 启用 (the
	 * buttons that address 总账:科目状态处理), and the account stays enabled.
	 */
	@Test
	public void xAccountSearchedByItsCode() throws Exception {
		Pagedefine page = open("总账.科目管理");
		TablecompBase table = (TablecompBase) page.getComp("总账.科目管理_table");
		labels.clear();
		input = "1122";
		try {
			SwingUtilities.invokeAndWait(() -> {
				table.setRow(0);
				try {
					assertEquals(0, BasePagesTest.button(page.getCompmanager(), "搜索"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} finally {
			input = "待补";
		}
		DocumentPlatformTest.idle();
		assertEquals("1122", table.getDbmodel().getItemValue(table.getRow(), "accountcode"));
		assertFalse(labels.toString(), labels.contains("是否禁用科目?") || labels.contains("是否启用用科目?"));
		assertEquals("1", FinancePagesTest.select("t_gl_account", "accountcode", "1122").getItemValue(0, "usestatus"));
	}

	@Test
	public void yVoucherEntryPanelShowsTheLineOfEachVoucherBroughtUp() throws Exception {
		String hkd = voucher("1002", "6001", "9");
		voucher("1001", "6001", "10");
		ModulePagesTest.sql("update t_gl_voucherentry set fmid = 3, exchangerate = 0.9 where voucherid = " + hkd);
		Pagedefine page = open("总账.凭证录入");
		DBTableModel shown = editor(page, "总账.凭证编辑").getEditor().getVouchertable().getExtbotPanel().getDbmodel();
		String[] steps = { "上一张", "人民币 1", "上一张", "港币 0.9", "下一张", "人民币 1" };
		for (int i = 0; i < steps.length; i += 2) {
			assertEquals(0, press(page, steps[i], "命令:发送请求"));
			DocumentPlatformTest.idle();
			assertEquals(steps[i], steps[i + 1], ((javax.swing.text.JTextComponent) shown.getColumninfo("fmname").getEditComponent()).getText()
					+ " " + ((javax.swing.text.JTextComponent) shown.getColumninfo("exchangerate").getEditComponent()).getText());
		}
	}

	/**
	 * 凭证管理: the list has a line a voucher entry; a voucher typed on 凭证录入 draws on its first line its date, 凭证字,
	 * number and 审核/记账 ticks, and leaves them blank on its second (VouchermgrTableCellrender).
	 */
	@Test
	public void yVoucherListDrawsEachVoucherOnItsFirstLine() throws Exception {
		Pagedefine entry = open("总账.凭证录入");
		VoucherMainEditor editor = editor(entry, "总账.凭证编辑");
		typeLine(editor, 0, "1001", "debit", "11");
		typeLine(editor, 1, "6001", "credit", "11");
		assertEquals(0, press(entry, "凭证保存", "命令:发送请求"));
		String voucherid = editor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		approveAndPostJanuary();
		Pagedefine page = open("总账.凭证管理");
		TablecompBase list = (TablecompBase) page.getComp("总账.凭证管理_table");
		((Compbase) page.getComp("总账.凭证管理_querycard")).fireEvent(new QueryEvent());
		DocumentPlatformTest.idle();
		int row = list.getDbmodel().searchColumnvalue("voucherid", voucherid);
		String voucherno = FinancePagesTest.select("t_gl_voucher", "voucherid", voucherid).getItemValue(0, "voucherno");
		String[] columns = { "credate", "vouchertypename", "voucherno", "isapprove", "ispost" };
		for (int line = 0; line < 2; line++) {
			StringBuilder drawn = new StringBuilder();
			for (String column : columns) {
				int r = row + line, c = list.getTable().convertColumnIndexToView(list.getDbmodel().getColumnindex(column));
				javax.swing.JLabel[] cell = new javax.swing.JLabel[1];
				DocumentPlatformTest.step(() -> cell[0] = (javax.swing.JLabel) list.getTable().prepareRenderer(list.getTable().getCellRenderer(r, c), r, c));
				drawn.append(cell[0].getText()).append(' ');
			}
			assertEquals(line == 0 ? "2026-01-15 记账凭证 " + voucherno + " √ √ " : "     ", drawn.toString());
		}
		// each line shows its entry
		assertEquals("1001 6001", list.getItemvalue(row, "accountcode") + " " + list.getItemvalue(row + 1, "accountcode"));
		assertAmount("11", list.getItemvalue(row, "debit"));
		assertAmount("11", list.getItemvalue(row + 1, "credit"));
	}

	/** 自动转账: 复制 on a saved template, its new name typed, makes a copy with the template's lines, which 保存 stores. */
	@Test
	public void zTransferTemplateCopiedWithItsLines() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_gl_transfertemplate (transferid, accountsetid, transfername, usestatus, vouchertypeid, periodrange,"
				+ " rangeinfo) values (91, 1, '结转管理费用', 1, 1, '1', '1')");
		String line = "insert into t_gl_transfertemplate_dtl (transferdtlid, transferid, accountsetid, commodityid, accountid, fmid, transdc,"
				+ " transmode, transrate) values ";
		st.executeUpdate(line + "(92, 91, 1, 1, " + accountid("6602") + ", 1, 2, 3, 0)");
		st.executeUpdate(line + "(93, 91, 1, 2, " + accountid("4103") + ", 1, 1, 1, 100)");
		con.commit();
		con.close();
		Pagedefine page = open("总账.自动转账");
		ISppaneComponent templates = page.getComp("总账.自动转账总单_table");
		DocumentPlatformTest.step(() -> templates.setRow(templates.getDbmodel().searchColumnvalue("transferid", "91")));
		input = "结转管理费用二";
		assertEquals(0, press(page, "复制", "命令:发送请求#总账:自动转账模板复制方法"));
		assertEquals(0, press(page, "保存", "命令:保存#TP:总单细单编辑"));
		String copy = FinancePagesTest.select("t_gl_transfertemplate", "transfername", "结转管理费用二").getItemValue(0, "transferid");
		assertEquals(2, FinancePagesTest.select("t_gl_transfertemplate_dtl", "transferid", copy).getRowCount());
	}

	/**
	 * 账龄方案 in a window: a click on the 缺省方案 of a case with 分段 (not the first) ticks it and leaves it current with its
	 * 分段 shown, the case ticked before is cleared, a 方案名称 typed on it is taken, and 保存 stores both on that case alone.
	 */
	@Test
	public void zAgingCaseTickedDefaultByAClick() throws Exception {
		ModulePagesTest.sql("insert into t_gl_aging_case (accountsetid, caseid, casename, casetype, isdefault) values (1, 97, '账龄97', 0, 1)",
				"insert into t_gl_aging_case (accountsetid, caseid, casename, casetype) values (1, 98, '账龄98', 0)",
				"insert into t_gl_aging_scheme (seqid, caseid, accountsetid, periodtype, periodnum, startnum, endnum) values (981, 98, 1, 3, '30', 1, 30)");
		Pagedefine page = open("总账.账龄方案");
		ISppaneComponent cases = page.getComp("总账.账龄方案_table");
		int row = cases.getDbmodel().searchColumnvalue("caseid", "98");
		assertTrue(row > 0);
		javax.swing.JFrame frame = FinancePagesOnDisplayTest.mouseClick(page, cases, row, "isdefault", 1);
		java.awt.Robot robot = new java.awt.Robot();
		assertEquals(row + " 1", cases.getRow() + " " + page.getComp("总账.账龄分段_table").getRowcount());
		assertEquals("1", cases.getItemvalue(row, "isdefault"));
		assertEquals("", cases.getItemvalue(cases.getDbmodel().searchColumnvalue("caseid", "97"), "isdefault"));
		javax.swing.JTable grid = ((TablecompBase) cases).getTable();
		DocumentPlatformTest.step(() -> StockPagesOnDisplayTest.click(grid, grid.getCellRect(row, grid.convertColumnIndexToView(cases.getDbmodel().getColumnindex("casename")), false), 0));
		for (int key : new int[] { java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.VK_B, java.awt.event.KeyEvent.VK_ENTER }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		robot.waitForIdle();
		DocumentPlatformTest.idle();
		// the click at the cell's left put the caret before the name
		assertEquals("ab账龄98", cases.getItemvalue(row, "casename"));
		assertEquals(0, press(page, "保存", "命令:保存#TP:总单细单编辑"));
		DBTableModel ticked = FinancePagesTest.select("t_gl_aging_case", "isdefault", "1");
		assertEquals(1, ticked.getRowCount());
		assertEquals("98 ab账龄98", ticked.getItemValue(0, "caseid") + " " + ticked.getItemValue(0, "casename"));
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 自动转账: an ordinary operator's 删除 leaves a saved template until 权限管理 grants him 总账系统.自动转账.能否删除 (the
	 * item TransfertemplateMethod builds from the page name); then the template goes with its lines.
	 */
	@Test
	public void zTransferTemplateDeletedOnceItsRightIsGranted() throws Exception {
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password) values (8, 'z', '会计', 'p')");
		st.executeUpdate("insert into t_gl_transfertemplate (transferid, accountsetid, transfername, usestatus, vouchertypeid, periodrange,"
				+ " rangeinfo) values (95, 1, '结转财务费用', 1, 1, '1', '1')");
		st.executeUpdate("insert into t_gl_transfertemplate_dtl (transferdtlid, transferid, accountsetid, commodityid, accountid, fmid,"
				+ " transdc, transmode, transrate) values (96, 95, 1, 1, " + accountid("6603") + ", 1, 2, 3, 0)");
		con.commit();
		con.close();
		TUserinfo admin = TUserinfo.getCurrentoperator();
		TUserinfo user = new TUserinfo("8", "会计");
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("1");
		TUserinfo.setCurrentoperator(user);
		// what the client loads at his login
		com.callebex.auth.client.enginer.ClientRegistAuthMenu.getInstance().setsystemoperflag();
		com.callebex.auth.client.enginer.ClientauthManager.getInstance().load();
		try {
			Pagedefine page = open("总账.自动转账");
			ISppaneComponent templates = page.getComp("总账.自动转账总单_table");
			DocumentPlatformTest.step(() -> templates.setRow(templates.getDbmodel().searchColumnvalue("transferid", "95")));
			press(page, "删除", "命令:发送请求#总账:凭证自动转账模板专属方法");
			assertEquals(1, FinancePagesTest.select("t_gl_transfertemplate", "transferid", "95").getRowCount());

			// 权限管理 offers the item (SYS:查询全部操作授权) and saves it ticked for the operator
			NewAccountsetPagesTest.grant(admin, user, "总账系统.自动转账.能否删除");

			com.callebex.auth.client.enginer.ClientauthManager.getInstance().load();
			press(page, "删除", "命令:发送请求#总账:凭证自动转账模板专属方法");
			assertEquals(0, FinancePagesTest.select("t_gl_transfertemplate", "transferid", "95").getRowCount());
			assertEquals(0, FinancePagesTest.select("t_gl_transfertemplate_dtl", "transferid", "95").getRowCount());
			assertEquals(-1, templates.getDbmodel().searchColumnvalue("transferid", "95"));
		} finally {
			TUserinfo.setCurrentoperator(admin);
			com.callebex.auth.client.enginer.ClientRegistAuthMenu.getInstance().setsystemoperflag();
			com.callebex.auth.client.enginer.ClientauthManager.getInstance().load();
		}
	}

	/**
	 * 账龄方案 in its tab: a new case with its 分段 ticked 缺省方案 (which clears, so changes, the saved default), then 保存:
	 * the 分段 are stored on the new case, numbered, and the saved case keeps its own with its tick cleared.
	 */
	@Test
	public void zAgingNewCaseTickedDefaultKeepsItsNewPeriods() throws Exception {
		ModulePagesTest.sql("insert into t_gl_aging_case (accountsetid, caseid, casename, casetype, isdefault) values (1, 93, '账龄93', 0, 1)",
				"insert into t_gl_aging_scheme (seqid, caseid, commodityid, accountsetid, periodtype, periodnum, startnum, endnum) values (931, 93, 1, 1, 3, '30', 0, 30)");
		javax.swing.JFrame frame = new javax.swing.JFrame();
		com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane tab = SuSaPickOnDisplayTest.inTab(frame, "总账.账龄方案");
		ISppaneComponent cases = tab.getSplitpane().getCompmanager().getComp("总账.账龄方案_table");
		BasePagesOnDisplayTest.keys(tab, "新增", null);
		int row = cases.getRow();
		SuSaPickOnDisplayTest.type(cases, row, "casename", "c8");
		BasePagesOnDisplayTest.keys(tab, "新增分段", null);
		SuSaPickOnDisplayTest.type(tab.getSplitpane().getCompmanager().getComp("总账.账龄分段_table"), 0, "periodnum", "45");
		SuSaPickOnDisplayTest.type(cases, row, "isdefault", null);
		BasePagesOnDisplayTest.keys(tab, "保存", null);
		DBTableModel ticked = FinancePagesTest.select("t_gl_aging_case", "isdefault", "1");
		assertEquals("1c8", ticked.getRowCount() + ticked.getItemValue(0, "casename"));
		StringBuilder stored = new StringBuilder();
		for (String caseid : new String[] { ticked.getItemValue(0, "caseid"), "93" }) {
			DBTableModel lines = FinancePagesTest.select("t_gl_aging_scheme", "caseid", caseid);
			lines.sort("commodityid:asc");
			for (int r = 0; r < lines.getRowCount(); r++)
				stored.append(lines.getItemValue(r, "commodityid")).append(':').append(lines.getItemValue(r, "periodnum")).append(' ');
		}
		assertEquals("1:45 2:--- 1:30 ", stored.toString());
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 现金流量项目 in a tab of the main window, opened as its 功能 menu opens it: an item's 名称 typed in the table, its editor
	 * still open, then the tab's × asks to save; 取消 keeps the page with the edit, 保存 stores it. Opened again, typed, 不保存
	 * closes the page and stores nothing.
	 */
	@Test
	public void zCashflowItemNameNotLeftIsAskedForWhenTheTabIsClosed() throws Exception {
		ModulePagesTest.sql("insert into t_gl_cashflowitem (cashflowid, accountsetid, cashflowcode, cashflowname, isleaf, isatt) values (990, 1, 'CI1.01.09', '测试', 1, 0)");
		com.callebex.tfn.mainframe.TPMainframe frame = BasePagesOnDisplayTest.mainframe();
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		String typed = null; // the name the cell's editor shows when 取消 is answered
		for (String answer : new String[] { "取消", "保存", "不保存" }) {
			if (!answer.equals("保存"))
				DocumentPlatformTest.step(() -> com.callebex.tfn.common.RunFreepageHelper.onRun("总账系统", "CWCL", "XJLLXM", "总账.现金流量项目", false));
			Component tab = tabs.getSelectedComponent();
			SpcompManager compmgr = ((com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) tab).getSplitpane().getCompmanager();
			ISppaneComponent table = compmgr.getComp("总账.现金流量项目_table");
			if (!answer.equals("保存")) {
				BasePagesTest.clickNode(compmgr.getComp("总账.现金流量项目_tree"), "经营活动现金流入");
				int row = table.getDbmodel().searchColumnvalue("cashflowid", "990");
				SuSaPickOnDisplayTest.type(table, row, "cashflowname", null); // a first click has the window back
				SuSaPickOnDisplayTest.type(table, row, "cashflowname", null);
				BasePagesOnDisplayTest.keys(new java.awt.Robot(), answer.equals("取消") ? java.awt.event.KeyEvent.VK_B : java.awt.event.KeyEvent.VK_C);
				javax.swing.JTable grid = ((TablecompBase) table).getTable();
				assertTrue(grid.isEditing());
				if (answer.equals("取消"))
					typed = DocumentPlatformTest.step(() -> ((javax.swing.text.JTextComponent) grid.getEditorComponent()).getText());
			}
			closeAsked(tabs, tab, answer);
			assertEquals(answer, answer.equals("取消") ? "测试 " + typed : typed, FinancePagesTest.select("t_gl_cashflowitem", "cashflowid", "990").getItemValue(0, "cashflowname")
					+ (answer.equals("取消") ? " " + table.getItemvalue(table.getDbmodel().searchColumnvalue("cashflowid", "990"), "cashflowname") : ""));
		}
		BasePagesOnDisplayTest.closeAnswer = "取消";
		DocumentPlatformTest.step(frame::dispose);
	}

	/**
	 * 常用凭证管理 in a tab of the main window, opened as its 功能 menu opens it: a line's 摘要 typed, then the tab's × asks
	 * once; 取消 keeps the page with the edit, 保存 stores it. Opened again, typed, 不保存 closes the page and stores nothing.
	 */
	@Test
	public void zCommonVoucherLineEditedIsAskedForOnceWhenTheTabIsClosed() throws Exception {
		comuse(80, "05", "K5", 7, "转", 9);
		com.callebex.tfn.mainframe.TPMainframe frame = BasePagesOnDisplayTest.mainframe();
		javax.swing.JTabbedPane tabs = com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager.getInstance().getTablepanel();
		for (String answer : new String[] { "取消", "保存", "不保存" }) {
			if (!answer.equals("保存"))
				DocumentPlatformTest.step(() -> com.callebex.tfn.common.RunFreepageHelper.onRun("总账系统", "CWCL", "CYPZGL", "总账.常用凭证管理", false));
			Component tab = tabs.getSelectedComponent();
			SpcompManager compmgr = ((com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane) tab).getSplitpane().getCompmanager();
			ISppaneComponent lines = compmgr.getComp("总账.常用凭证分录_table");
			if (!answer.equals("保存")) {
				ISppaneComponent heads = compmgr.getComp("总账.常用凭证_table");
				int row = heads.getDbmodel().searchColumnvalue("masterid", "80");
				SuSaPickOnDisplayTest.type(heads, row, "debittotal", null); // a first click has the window back
				SuSaPickOnDisplayTest.type(heads, row, "debittotal", null);
				SuSaPickOnDisplayTest.type(lines, 0, "explanation", answer.equals("取消") ? "ab" : "cd");
			}
			closeAsked(tabs, tab, answer);
			assertEquals(answer, answer.equals("取消") ? "转 ab" : "ab", FinancePagesTest.select("t_gl_voucherentry_comuse", "voucherentryid", "7").getItemValue(0, "explanation")
					+ (answer.equals("取消") ? " " + lines.getItemvalue(0, "explanation") : ""));
		}
		BasePagesOnDisplayTest.closeAnswer = "取消";
		DocumentPlatformTest.step(frame::dispose);
	}

	/** The tab's × clicked: the close question comes once, is answered with answer, and only 取消 keeps the tab. */
	static void closeAsked(javax.swing.JTabbedPane tabs, Component tab, String answer) throws Exception {
		dialogs.clear();
		BasePagesOnDisplayTest.closeAnswer = answer;
		BasePagesOnDisplayTest.closeTab(tabs, tab);
		for (int wait = 0; !dialogs.contains("是否保存") && wait < 30; wait++)
			Thread.sleep(100);
		DocumentPlatformTest.idle();
		assertEquals(answer, "[是否保存]", dialogs.toString());
		assertEquals(answer, answer.equals("取消"), tabs.indexOfComponent(tab) >= 0);
	}

	/**
	 * 科目管理's 预算设置 on an account kept by 部门 and 往来单位: the dialog shows those two items; each is typed and picked
	 * by its look-up (F2), and once both are filled last year's budget for them shows in the 上年 columns. A new row with
	 * no items is refused at 保存; with them, the year's and a month's budget then typed, it is stored under the items,
	 * and opened again it shows their names; a second row given the same items is refused at 保存 as a repeat.
	 */
	@Test
	public void zBudgetOfAnAccountKeptByDepartmentAndUnitIsStoredUnderItsItems() throws Exception {
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, usestatus, fmid, direction, accountstage, accounttypeid, deptaccounting, companyaccounting)"
				+ " select 9801, accountsetid, '6603.98', '预算费', '预算费', 1, 1, fmid, direction, 2, accounttypeid, 1, 1 from t_gl_account where accountcode = '6603'",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus) values (981, 1, '9801', '预算部', 1, 1)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus) values (983, 1, '9803', '预算客户', 0, 1)",
				"insert into t_gl_ybudget (ybudgetid, accountsetid, accountid, accyear, fmid, deptid, companyid, maxbudget) select 9811, 1, 9801, 2025, fmid, 981, 983, 500 from t_gl_account where accountid = 9801",
				"insert into t_gl_mbudget (mbudgetid, ybudgetid, accountsetid, accyear, accmonth, maxdebit) values (9812, 9811, 1, 2025, 1, 40)");
		Pagedefine accounts = open("总账.科目管理");
		com.callebex.tfn.gl.client.account.BudgetDlg dlg = budgetDialog(accounts, "6603.98");
		Pagedefine page = FaCmDialogsOnDisplayTest.pageOf(dlg);
		TablecompBase year = (TablecompBase) page.getComp("总账.科目预算.年预算_table");
		ISppaneComponent months = page.getComp("总账.科目预算.月预算_table");
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("科目核算信息不能为空！"); wait++)
			Thread.sleep(100);
		assertTrue(labels + " " + dialogs + " rows " + year.getRowcount(), labels.contains("科目核算信息不能为空！"));
		budgetItems(year, 0);
		assertEquals("981 预算部 983 预算客户 500 40", year.getItemvalue(0, "deptid") + " " + year.getItemvalue(0, "deptname") + " " + year.getItemvalue(0, "companyid")
				+ " " + year.getItemvalue(0, "companyname") + " " + new BigDecimal(year.getItemvalue(0, "lastmaxbudget")).stripTrailingZeros().toPlainString() + " "
				+ new BigDecimal(months.getItemvalue(0, "lastmaxdebit")).stripTrailingZeros().toPlainString());
		assertEquals(-1, year.getTable().getColumnviewindex("employeename"));
		SuSaPickOnDisplayTest.type(year, 0, "maxbudget", null); // a first click has the window back from the look-up
		SuSaPickOnDisplayTest.type(year, 0, "maxbudget", "800");
		SuSaPickOnDisplayTest.type(months, 0, "maxdebit", "70");
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		DBTableModel saved = FinancePagesTest.select("t_gl_ybudget", "accountid", "9801");
		int row = saved.searchColumnvalue("accyear", "2026");
		assertEquals("981 983", saved.getItemValue(row, "deptid") + " " + saved.getItemValue(row, "companyid"));
		assertAmount("800", saved.getItemValue(row, "maxbudget"));
		DBTableModel stored = FinancePagesTest.select("t_gl_mbudget", "ybudgetid", saved.getItemValue(row, "ybudgetid"));
		assertEquals(12, stored.getRowCount());
		assertAmount("70", stored.getItemValue(stored.searchColumnvalue("accmonth", "1"), "maxdebit"));
		DocumentPlatformTest.step(dlg::dispose);
		dlg = budgetDialog(accounts, "6603.98");
		ISppaneComponent again = FaCmDialogsOnDisplayTest.pageOf(dlg).getComp("总账.科目预算.年预算_table");
		assertEquals("预算部 预算客户", again.getItemvalue(0, "deptname") + " " + again.getItemvalue(0, "companyname"));
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		budgetItems(again, again.getRow());
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("第2行与第1行的数据重复，请检查！"); wait++)
			Thread.sleep(100);
		assertTrue(labels.toString(), labels.contains("第2行与第1行的数据重复，请检查！"));
		assertEquals(2, FinancePagesTest.select("t_gl_ybudget", "accountid", "9801").getRowCount());
		DocumentPlatformTest.step(dlg::dispose);
	}

	/**
	 * 预算设置 on the account kept by 部门 and 往来单位 above, its budget saved under its items: a second row added
	 * without them is refused at 保存 with the same message as a first one, and nothing is stored.
	 */
	@Test
	public void zBudgetOfAnAccountKeptByDepartmentAndUnitRefusesASecondRowWithoutItsItems() throws Exception {
		com.callebex.tfn.gl.client.account.BudgetDlg dlg = budgetDialog(open("总账.科目管理"), "6603.98");
		TablecompBase year = (TablecompBase) FaCmDialogsOnDisplayTest.pageOf(dlg).getComp("总账.科目预算.年预算_table");
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		assertEquals(1, year.getRow());
		SuSaPickOnDisplayTest.type(year, 1, "maxbudget", "900");
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		for (int wait = 0; wait < 30 && !labels.contains("科目核算信息不能为空！"); wait++)
			Thread.sleep(100);
		assertTrue(labels.toString(), labels.contains("科目核算信息不能为空！"));
		assertEquals(2, FinancePagesTest.select("t_gl_ybudget", "accountid", "9801").getRowCount());
		DocumentPlatformTest.step(dlg::dispose);
	}

	/**
	 * 预算设置's 新增 while the new row's months are unsaved is refused once: no row is added and the month typed stays, so
	 * 保存 stores it under the row shown, with no empty year row.
	 */
	@Test
	public void zBudgetAddedAgainWhileTheNewRowsMonthsAreUnsavedIsRefused() throws Exception {
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, usestatus, fmid, direction, accountstage, accounttypeid)"
				+ " select 9802, accountsetid, '6603.97', '预算杂费', '预算杂费', 1, 1, fmid, direction, 2, accounttypeid from t_gl_account where accountcode = '6603'");
		com.callebex.tfn.gl.client.account.BudgetDlg dlg = budgetDialog(open("总账.科目管理"), "6603.97");
		TablecompBase year = (TablecompBase) FaCmDialogsOnDisplayTest.pageOf(dlg).getComp("总账.科目预算.年预算_table");
		ISppaneComponent months = FaCmDialogsOnDisplayTest.pageOf(dlg).getComp("总账.科目预算.月预算_table");
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		SuSaPickOnDisplayTest.type(year, 0, "maxbudget", "700");
		SuSaPickOnDisplayTest.type(months, 0, "maxdebit", "70");
		labels.clear();
		BasePagesOnDisplayTest.keys(dlg, "新增", null);
		String refused = "月预算有数据没有保存，请先保存再点击其它记录";
		for (int wait = 0; wait < 30 && !labels.contains(refused); wait++)
			Thread.sleep(100);
		DocumentPlatformTest.idle();
		assertEquals(labels.toString(), 1, labels.stream().filter(refused::equals).count());
		assertEquals("1 70", year.getRowcount() + " " + new BigDecimal(months.getItemvalue(0, "maxdebit")).stripTrailingZeros().toPlainString());
		BasePagesOnDisplayTest.keys(dlg, "保存", null);
		DBTableModel saved = FinancePagesTest.select("t_gl_ybudget", "accountid", "9802");
		assertEquals(1, saved.getRowCount());
		assertAmount("700", saved.getItemValue(0, "maxbudget"));
		DBTableModel stored = FinancePagesTest.select("t_gl_mbudget", "ybudgetid", saved.getItemValue(0, "ybudgetid"));
		assertAmount("70", stored.getItemValue(stored.searchColumnvalue("accmonth", "1"), "maxdebit"));
		DocumentPlatformTest.step(dlg::dispose);
	}

	/** 科目管理's 预算设置 for the account of the code, its dialog put where the robot's clicks find it. */
	static com.callebex.tfn.gl.client.account.BudgetDlg budgetDialog(Pagedefine accounts, String code) throws Exception {
		ISppaneComponent chart = accounts.getComp("总账.科目管理_table");
		DocumentPlatformTest.step(() -> chart.setRow(chart.getDbmodel().searchColumnvalue("accountcode", code)));
		SwingUtilities.invokeLater(() -> accounts.getCompmanager().onToolbarcommand("预算设置", "命令:发送请求"));
		com.callebex.tfn.gl.client.account.BudgetDlg shown = FaCmDialogsOnDisplayTest.shown(com.callebex.tfn.gl.client.account.BudgetDlg.class);
		// with no window manager its centred place can be lost
		DocumentPlatformTest.step(() -> shown.setLocation(1, 1));
		new java.awt.Robot().waitForIdle();
		return shown;
	}

	/** 预算设置's 部门 and 往来单位 typed by code on a year row and picked by their look-ups (F2). */
	static void budgetItems(ISppaneComponent year, int row) throws Exception {
		java.awt.Robot robot = new java.awt.Robot();
		for (String[] item : new String[][] { { "deptname", "9801" }, { "companyname", "9803" } }) {
			SuSaPickOnDisplayTest.type(year, row, item[0], null); // a first click has the window back from the look-up
			SuSaPickOnDisplayTest.type(year, row, item[0], null);
			for (char c : item[1].toCharArray())
				BasePagesOnDisplayTest.keys(robot, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c));
			BasePagesOnDisplayTest.keys(robot, java.awt.event.KeyEvent.VK_F2);
			for (int wait = 0; wait < 30 && year.getItemvalue(row, item[0]).equals(item[1]); wait++)
				Thread.sleep(100); // till the look-up is answered
			DocumentPlatformTest.idle();
		}
	}

	/**
	 * 自定义报表: text copied without a line end (1, tab, 2) pasted (粘贴) at B2 fills B2 and C2, and undo (Ctrl+Z) takes
	 * both back.
	 */
	@Test
	public void zReportDesignerPastesTextWithoutALineEndAndUndoesAllItsCells() throws Exception {
		RptMainPanel panel = designer();
		command(panel, "新建");
		com.callebex.tfn.rpt.client.report.model.Report sheet = ClientContext.getModel().getReport();
		sheet.setSelectedinfo(1, 1, 1, 1);
		java.awt.datatransfer.StringSelection copied = new java.awt.datatransfer.StringSelection("1\t2");
		DocumentPlatformTest.step(() -> java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(copied, copied));
		command(panel, "粘贴");
		assertEquals("1 2", sheet.getCell(1, 1).getValue() + " " + sheet.getCell(1, 2).getValue());
		DocumentPlatformTest.step(() -> ClientContext.getCommandFactory().undo());
		assertEquals(" ", sheet.getCell(1, 1).getValue() + " " + sheet.getCell(1, 2).getValue());
	}
}
