package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pick dialogs of 采购管理, 销售管理 and 应收应付 as a user runs them from a document: its button opens the
 * first-commit dialog over the pick page, the user ticks rows and types quantities or amounts, presses OK, and the
 * controller binds the ticked rows into the document, which then saves.
 */
public class SuSaPickOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The messages shown, closed as they appear. */
	static Vector<String> messages = new Vector<String>();

	static Connection con;

	@BeforeClass
	public static void login() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "picktest";
		con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:picktest", "tfn", "tfn");
		sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout) values (1, '测试账套', 1)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values (1, 2026, 12, date '2026-12-01', date '2026-12-31')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramcode, paramvalue) values (1, 'BUSI.02', '12')",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (1, 1, 1, 'JH', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (2, 1, 2, 'XS', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (7, 1, 7, 'SK', 4)",
				"insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (8, 1, 8, 'FK', 4)",
				"insert into pub_store (storeid, accountsetid, storename, storetype) values (31, 1, '总库', 1)",
				"insert into t_busi_units_dtl (unitid, accountsetid, unit, converrate, isbasic) values (41, 1, '个', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid) values (11, 1, 'G01', '螺钉', 31)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, storeid) values (12, 1, 'G02', '螺母', 31)",
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange) values (1, 1, '人民币', 0, 1)",
				"insert into pub_customer (accountsetid, customid, customcode, customname) values (1, 21, 'C01', '东方商行')",
				"insert into pub_supplyer (accountsetid, supplyid, supplycode, supplyname) values (1, 22, 'S01', '南方工厂')");
		PagefactoryTest.loginAdmin();
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible() && !(w instanceof VisiablepageDlg)) {
							Object pane = ((JDialog) w).getContentPane().getComponentCount() == 0 ? null
									: ((JDialog) w).getContentPane().getComponent(0);
							messages.add(pane instanceof JOptionPane ? String.valueOf(((JOptionPane) pane).getMessage())
									: ((JDialog) w).getTitle());
							w.dispose();
						}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	@Before
	public void clearMessages() {
		messages.clear();
	}

	static void sql(String... statements) throws Exception {
		for (String s : statements)
			con.createStatement().executeUpdate(s);
		con.commit();
	}

	/** The rows the last pick dialog offered. */
	static DBTableModel offered;

	/**
	 * Answers the next pick dialog as the user does: once it shows, {@code tick} fills its table, then OK is
	 * pressed.
	 */
	static void pick(final Consumer<DBTableModel> tick) {
		offered = null;
		Thread t = new Thread() {
			public void run() {
				for (int k = 0; k < 300; k++) {
					for (final Window w : Window.getWindows())
						if (w instanceof VisiablepageDlg && w.isVisible()) {
							try {
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										try {
											Field f = VisiablepageDlg.class.getDeclaredField("page");
											f.setAccessible(true);
											Pagedefine page = (Pagedefine) f.get(w);
											offered = page.getCompmanager().getComps().get(0).getDbmodel();
											tick.accept(offered);
											Method ok = w.getClass().getDeclaredMethod("onOK");
											ok.setAccessible(true);
											ok.invoke(w);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Opens a document page with its head filled as typed. */
	static Pagedefine open(String pagename, String headname, String... values) throws Exception {
		Pagedefine page = Pagefactory.createPage(pagename);
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp(headname);
		for (int i = 0; i < values.length; i += 2)
			head.setItemvalue(0, values[i], values[i + 1]);
		head.dataChanged(0);
		return page;
	}

	/** Presses one of the page's buttons that its controller answers. */
	static void press(Pagedefine page, String button) throws Exception {
		Object controller = page.getCompmanager().getSmartcontroller();
		Class<?> c = controller.getClass();
		Method m = null;
		while (m == null)
			try {
				m = c.getDeclaredMethod("onKeycmdHandler", String.class);
			} catch (NoSuchMethodException e) {
				c = c.getSuperclass();
			}
		m.setAccessible(true);
		m.invoke(controller, button);
	}

	static void save(Pagedefine page) {
		int r = page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), "");
		assertEquals(messages.toString(), 0, r);
	}

	static void tick(DBTableModel dm, int row, String column, String value) {
		dm.setItemValue(row, "checkflag", "1");
		dm.setItemValue(row, column, value);
	}

	static double number(String value) {
		return value.length() == 0 ? 0 : Double.parseDouble(value);
	}

	static DBTableModel select(String view, String column, String value) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper(view);
		rsh.addparam(column, value);
		return rsh.select();
	}

	/**
	 * 采购进货 → 选择采购订单: the order lines offer what is not yet received (10 less 4, and 5), the ticked
	 * quantities become the receipt's lines, and saving the receipt records them against the order lines.
	 */
	@Test
	public void aReceiptTakesWhatIsLeftOfAnOrder() throws Exception {
		sql("insert into t_su_con (conid, accountsetid, billno, supplyid, fmid, usestatus) values (101, 1, 'DD101', 22, 1, 1)",
				"insert into t_su_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice, orders)"
						+ " values (102, 101, 1, 11, 10, 10, 41, 41, 2, 4)",
				"insert into t_su_con_dtl (condtlid, conid, accountsetid, goodsid, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, useprice)"
						+ " values (103, 101, 1, 12, 5, 5, 41, 41, 3)",
				"insert into t_su_pur_to_con (seqid, accountsetid, condtlid, purchasedtlid, goodsqty) values (104, 1, 102, 105, 4)");
		Pagedefine page = open("采购管理.采购进货", "采购管理.采购进货_head", "supplyid", "22", "supplyname", "南方工厂", "fmid", "1",
				"billtypes", "1", "invoicetype", "1", "settlemode", "1");
		pick(dm -> {
			tick(dm, 0, "tickuseqty", "6");
			tick(dm, 1, "tickuseqty", "2");
		});
		press(page, "选择采购订单");
		assertEquals(6, number(offered.getItemValue(0, "remuseqty")), 0);
		assertEquals(5, number(offered.getItemValue(1, "remuseqty")), 0);
		ISppaneComponent body = page.getComp("采购管理.采购进货_table");
		assertEquals(2, body.getRowcount());
		assertEquals("6", body.getItemvalue(0, "goodsuseqty"));
		assertEquals("103", body.getItemvalue(1, "sourceid"));
		save(page);
		assertEquals(10, number(select("t_su_con_dtl", "condtlid", "102").getItemValue(0, "orders")), 0);
		assertEquals(2, number(select("t_su_con_dtl", "condtlid", "103").getItemValue(0, "orders")), 0);
	}
}
