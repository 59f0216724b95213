package com.callebex.tfnadmin.adminframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.login.single.TpadminStarter;
import com.callebex.np.utils.WaitingDialog;
import com.callebex.tfn.admin.operator.CommenOperSelectDlg;
import com.callebex.tfn.admin.operator.SelectAccsetDialog;
import com.callebex.tfn.admin.operator.ViewAccsetDialog;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfnadmin.login.AdminLoginDialog;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.BasePagesOnDisplayTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration program as its user runs it (needs a display: xvfb-run): TpadminStarter, the login as the
 * seeded admin, the frame, and the jobs of its pages from their toolbar buttons.
 */
public class AdminMainframeOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/** the messages shown (and closed) */
	static final Vector<String> shown = new Vector<String>();
	/** whether a question is answered yes */
	static volatile boolean yes = true;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					SwingUtilities.invokeLater(() -> close());
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						return;
					}
				}
			}

			void close() {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
								&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							shown.add(String.valueOf(pane.getMessage()));
							if (yes && pane.getOptionType() != JOptionPane.DEFAULT_OPTION)
								pane.setValue(JOptionPane.OK_OPTION);
							w.dispose();
						} else if (w instanceof WaitingDialog && w.isShowing() && ((WaitingDialog) w).isCanClose()) {
							for (Component b : all((Container) w, AbstractButton.class))
								if ("CANCEL".equals(b.getName()))
									((AbstractButton) b).doClick();
						} else if (w instanceof com.callebex.np.utils.YesnoDialog && w.isShowing()) {
							for (Component b : all((Container) w, AbstractButton.class))
								if ((yes ? "是" : "否").equals(((AbstractButton) b).getText()))
									((AbstractButton) b).doClick();
						}
					}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	/** TpadminStarter → the login as admin/admin → the administration frame (the licence queries are refused). */
	@Test
	public void theStartOpensTheFrameBehindTheLogin() throws Exception {
		frame();
		assertTrue(AdminMainframe.tpframe.isShowing());
	}

	/** whether the start has run: once a JVM, as the program builds one frame a process (a second would take over
	 * MainTabbedPaneManager from the pages the first opened) */
	static boolean started;

	/** The frame: the start, run by the first test that needs it. */
	static void frame() throws Exception {
		if (started)
			return;
		started = true;
		SwingUtilities.invokeAndWait(() -> new TpadminStarter().runTfn());
		final AdminLoginDialog login = (AdminLoginDialog) find(AdminLoginDialog.class);
		assertNotNull(login);
		SwingUtilities.invokeLater(() -> {
			for (Component c : all(login.getContentPane(), JComponent.class))
				if ("operatorcode".equals(c.getName()) || "password".equals(c.getName()))
					((JTextField) c).setText("admin");
				else if ("okButton".equals(c.getName()))
					((AbstractButton) c).doClick();
		});
		for (int i = 0; i < 300 && (AdminMainframe.tpframe == null || !AdminMainframe.tpframe.isShowing()); i++)
			Thread.sleep(100);
		assertTrue(AdminMainframe.tpframe.isShowing());
		// put where the robot's clicks find it: with no window manager the first place can be lost
		SwingUtilities.invokeAndWait(() -> AdminMainframe.tpframe.setLocation(1, 1));
		new java.awt.Robot().waitForIdle();
	}

	/** 系统管理.账套: 新增, 保存 twice (one account set, of 12 periods), 引入缺省数据, 删除 without 刷新. */
	@Test
	public void accountsetsAreAddedSavedTwiceAndDeleted() throws Exception {
		frame();
		SplitpagerunJpane page = open("ZTSZ");
		ISppaneComponent table = page.getSplitpane().getCompmanager().getComp("系统管理.账套_table");
		click(page, "刷新");
		int before = table.getRowcount();
		click(page, "新增");
		assertEquals(before + 1, table.getRowcount());
		edt(() -> table.setItemvalue(table.getRow(), "accountsetname", "测试账套"));
		click(page, "保存");
		String id = table.getItemvalue(table.getRow(), "accountsetid");
		assertEquals("12", value("select isthirteenperiod from t_sys_accountset where accountsetid = " + id));
		click(page, "保存");
		assertEquals(before + 1, count("t_sys_accountset"));
		click(page, "引入缺省数据");
		assertTrue(Integer.parseInt(value("select count(*) from t_sys_param where accountsetid = " + id)) > 0);
		click(page, "删除");
		assertEquals(before, count("t_sys_accountset"));
		assertEquals(before, table.getRowcount());
	}

	/** 系统管理.用户: 新增 and 保存 a user, 设置密码 and 清空密码, 选择用户组, 账套授权 and its view. */
	@Test
	public void usersGetPasswordsGroupsAndAccountsets() throws Exception {
		frame();
		SplitpagerunJpane page = open("YHGL");
		ISppaneComponent users = page.getSplitpane().getCompmanager().getComp("系统管理.用户_table");
		click(page, "新增");
		edt(() -> {
			users.setItemvalue(users.getRow(), "operatorcode", "u1");
			users.setItemvalue(users.getRow(), "operatorname", "张三");
			users.setItemvalue(users.getRow(), "usestatus", "1");
		});
		click(page, "保存");
		assertEquals("0", value("select accgrpid from t_sys_operator where operatorcode = 'u1'"));
		click(page, "设置密码", com.callebex.tfn.admin.operator.PasswordDlg.class, w -> {
			for (Component c : all(w, javax.swing.JPasswordField.class))
				if (!"oldpwd".equals(c.getName()))
					((javax.swing.JPasswordField) c).setText("pw1");
			press(w, "确定");
		});
		assertEquals("pw1", value("select password from t_sys_operator where operatorcode = 'u1'"));
		click(page, "清空密码");
		assertEquals(null, value("select password from t_sys_operator where operatorcode = 'u1'"));
		String id = value("select operatorid from t_sys_operator where operatorcode = 'u1'");

		update("insert into t_sys_operator_grp (grpid, groupname, accgrpid, usestatus) values (5, '采购组', 0, 1)");
		click(page, "选择用户组", CommenOperSelectDlg.class, w -> pick(w, "采购组"));
		click(page, "保存");
		assertEquals("5", value("select grpid from t_sys_operator_to_grp where operatorid = " + id));

		update("insert into t_sys_accountset (accountsetid, accountsetname, isthirteenperiod) values (7, '七号账套', 12)");
		click(page, "账套授权", SelectAccsetDialog.class, w -> pick(w, "七号账套"));
		assertEquals("7", value("select accountsetid from t_sys_operator_accountset where operatorid = " + id));
		String[] row = new String[2];
		click(page, "查询帐套授权", ViewAccsetDialog.class, w -> {
			javax.swing.JTable t = all(w, javax.swing.JTable.class).stream().map(c -> (javax.swing.JTable) c).findFirst().get();
			for (int r = 0; r < t.getRowCount(); r++)
				if ("七号账套".equals(t.getValueAt(r, 1)))
					row[0] = (String) t.getValueAt(r, 0);
			press(w, "退出");
		});
		assertEquals("张三", row[0]);

		// 产品授权 lists the licensed products, none here (the licence is refused); a grant as it would store it
		update("insert into t_sys_operator_prod (seqid, operatorid, productid) values (1, " + id + ", 5)");
		update("insert into pub_company (companyid, accountsetid, companycode, companyname, usestatus) values (71, 7, '01', '东方公司', 1)");
		click(page, "查询产品授权", com.callebex.tfn.admin.operator.ViewProductDialog.class, w -> {
			javax.swing.JTable t = (javax.swing.JTable) all(w, javax.swing.JTable.class).get(0);
			row[1] = t.getValueAt(0, 1) + "/" + t.getValueAt(0, 0);
			press(w, "退出");
		});
		assertEquals("采购管理/张三", row[1]);
		// 权限管理 opens on the screen (its operation items come from the licence, refused here) and saves a data right
		java.awt.Rectangle screen = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
		click(page, "权限管理", com.callebex.auth.client.authmanage.AuthManageDialog.class, w -> {
			assertTrue(w.getBounds().toString(), screen.contains(w.getBounds()));
			// the products granted to the user, then the kinds of data rights
			javax.swing.JTable left = (javax.swing.JTable) all(w, javax.swing.JTable.class).get(0);
			assertEquals("采购管理", String.valueOf(left.getValueAt(1, 0)).trim());
			for (int r = 0; r < left.getRowCount(); r++)
				if ("按单位编码授权".equals(String.valueOf(left.getValueAt(r, 0)).trim()))
					left.changeSelection(r, 0, false, false);
			// a data right: the company of the user's account set ticked and saved
			javax.swing.JTable companies = table(w, "companycode");
			companies.changeSelection(0, 0, false, false);
			((com.callebex.np.gui.control.DBTableModel) companies.getModel()).setItemValue(0, "select", "1");
			press(w, "保存");
			press(w, "取消");
		});
		assertTrue(shown.contains("保存成功！"));
		assertEquals("1", value("select count(*) from t_operator_auth where operatorid = " + id + " and accountsetid = 7"));
		// 产品显示列授权: a column of the first page's first component hidden for the user
		click(page, "产品显示列授权", com.callebex.tfn.admin.operator.colauth.OperatorColAuthDlg.class, w -> {
			// the first page is shown; its first component clicked, then its first column's 隐藏
			table(w, "compname").changeSelection(0, 0, false, false);
			javax.swing.JTable cols = table(w, "ishide");
			cols.changeSelection(0, 0, false, false);
			((com.callebex.np.gui.control.DBTableModel) cols.getModel()).setItemValue(0, "ishide", "1");
			press(w, "确定");
		});
		assertEquals("companyid", value("select hidecol from t_sys_colauth where authid = " + id)); // of hov.系统单位选择帮助界面, the first page by name
	}

	/** 系统管理.用户组: 新增 and 保存 a group, 选择用户 and 保存 its member, 删除 the group with its members. */
	@Test
	public void groupsGetTheirUsersPicked() throws Exception {
		frame();
		update("insert into t_sys_operator (operatorid, operatorcode, operatorname, accgrpid, usestatus) values (60, 'u60', '李四', 0, 1)");
		SplitpagerunJpane page = open("YHZGL");
		ISppaneComponent groups = page.getSplitpane().getCompmanager().getComp("系统管理.用户组_table");
		click(page, "新增");
		edt(() -> {
			groups.setItemvalue(groups.getRow(), "groupname", "仓库组");
			groups.setItemvalue(groups.getRow(), "usestatus", "1");
		});
		click(page, "保存");
		String grpid = value("select grpid from t_sys_operator_grp where groupname = '仓库组'");
		assertNotNull(grpid);
		click(page, "选择用户", CommenOperSelectDlg.class, w -> pick(w, "李四"));
		click(page, "保存");
		assertEquals(grpid, value("select grpid from t_sys_operator_to_grp where operatorid = 60"));
		click(page, "删除");
		assertEquals(null, value("select grpid from t_sys_operator_to_grp where operatorid = 60"));
		assertEquals(null, value("select grpid from t_sys_operator_grp where groupname = '仓库组'"));
	}

	/** 用户: 移出用户组 of admin's 系统管理员组 line is refused (admin keeps its login), another user's line goes. */
	@Test
	public void adminStaysInTheAdministratorsGroupOnUsers() throws Exception {
		frame();
		update("insert into t_sys_operator (operatorid, operatorcode, operatorname, accgrpid, usestatus) values (61, 'u61', '王五', 0, 1)");
		update("insert into t_sys_operator_to_grp (seqid, operatorid, grpid) values (61, 61, 0)");
		SplitpagerunJpane page = open("YHGL");
		ISppaneComponent users = page.getSplitpane().getCompmanager().getComp("系统管理.用户_table");
		click(page, "刷新");
		shown.clear();
		for (String id : new String[] { "-1", "61" }) {
			edt(() -> users.setRow(users.getDbmodel().searchColumnvalue("operatorid", id)));
			moveOut(page, "移出用户组", "grpid", "0");
		}
		assertTrue(shown.toString(), shown.contains("不能将ADMIN从用户管理员组删除"));
		assertEquals("1", value("select count(*) from t_sys_operator_to_grp where operatorid = -1 and grpid = 0"));
		assertEquals("0", value("select count(*) from t_sys_operator_to_grp where operatorid = 61"));
	}

	/** 用户组: 移出用户 of admin's line in 系统管理员组 is refused, another user's line goes. */
	@Test
	public void adminStaysInTheAdministratorsGroupOnGroups() throws Exception {
		frame();
		update("insert into t_sys_operator (operatorid, operatorcode, operatorname, accgrpid, usestatus) values (62, 'u62', '赵六', 0, 1)");
		update("insert into t_sys_operator_to_grp (seqid, operatorid, grpid) values (62, 62, 0)");
		SplitpagerunJpane page = open("YHZGL");
		ISppaneComponent groups = page.getSplitpane().getCompmanager().getComp("系统管理.用户组_table");
		click(page, "刷新");
		edt(() -> groups.setRow(groups.getDbmodel().searchColumnvalue("grpid", "0")));
		shown.clear();
		moveOut(page, "移出用户", "operatorid", "-1");
		moveOut(page, "移出用户", "operatorid", "62");
		assertTrue(shown.toString(), shown.contains("不能将ADMIN从用户管理员组删除"));
		assertEquals("1", value("select count(*) from t_sys_operator_to_grp where operatorid = -1 and grpid = 0"));
		assertEquals("0", value("select count(*) from t_sys_operator_to_grp where operatorid = 62"));
	}

	/** 账套: 丙 clicked and 刷新: 丙 stays current, and 账套主管 typed into its card is stored by 保存. */
	@Test
	public void aCardEditAfterARefreshIsSaved() throws Exception {
		frame();
		update("insert into t_sys_accountset (accountsetid, accountsetname, manager) values (78, '丙', '赵六')");
		SplitpagerunJpane page = open("ZTSZ");
		ISppaneComponent table = page.getSplitpane().getCompmanager().getComp("系统管理.账套_table");
		ISppaneComponent card = page.getSplitpane().getCompmanager().getComp("系统管理.账套_card");
		click(page, "刷新");
		edt(() -> table.setRow(table.getDbmodel().searchColumnvalue("accountsetid", "78")));
		click(page, "刷新");
		assertEquals("78", table.getItemvalue(table.getRow(), "accountsetid"));
		assertEquals("丙", card.getItemvalue(0, "accountsetname"));
		edt(() -> {
			JTextField manager = (JTextField) card.getDbmodel().getColumninfo("manager").getEditComponent();
			manager.setText(manager.getText() + "xq");
			manager.postActionEvent();
		});
		click(page, "保存");
		assertEquals("赵六xq", value("select manager from t_sys_accountset where accountsetid = 78"));
	}

	/**
	 * 账套 in the frame's tab: 负责人 typed on the card without Tab, then the tab's × asks to save; the question closed keeps
	 * the page with the edit, 是 stores it.
	 */
	@Test
	public void aCardEditNotLeftIsAskedForWhenTheTabIsClosed() throws Exception {
		frame();
		update("insert into t_sys_accountset (accountsetid, accountsetname, manager) values (79, '丁', '钱八')");
		SplitpagerunJpane page = open("ZTSZ");
		ISppaneComponent table = page.getSplitpane().getCompmanager().getComp("系统管理.账套_table");
		ISppaneComponent card = page.getSplitpane().getCompmanager().getComp("系统管理.账套_card");
		click(page, "刷新");
		edt(() -> table.setRow(table.getDbmodel().searchColumnvalue("accountsetid", "79")));
		Container pane = ((com.callebex.tpexp.tpclient.component.CardcompBase) card).getPane();
		BasePagesOnDisplayTest.keys(pane, "manager", null); // a first click has the window back
		BasePagesOnDisplayTest.keys(pane, "manager", "wu");
		for (boolean save : new boolean[] { false, true }) {
			shown.clear();
			yes = save;
			BasePagesOnDisplayTest.closeTab(AdminMainframe.tpframe.tabbedpane, page);
			for (int wait = 0; (shown.isEmpty() || (AdminMainframe.tpframe.tabbedpane.indexOfComponent(page) < 0) != save) && wait < 50; wait++)
				Thread.sleep(100);
			yes = true;
			assertEquals("\"帐套\"没有保存，保存吗？", shown.isEmpty() ? null : shown.get(0));
			assertEquals(save ? "wu" : "钱八 wu", value("select manager from t_sys_accountset where accountsetid = 79")
					+ (save ? "" : " " + card.getItemvalue(0, "manager")));
		}
	}

	/** 用户: a user clicked, 刷新, then 删除 leaves no line of 用户对应组 without its user. */
	@Test
	public void aUserDeletedAfterARefreshTakesItsGroups() throws Exception {
		frame();
		update("insert into t_sys_operator (operatorid, operatorcode, operatorname, accgrpid, usestatus) values (63, 'u63', '孙七', 0, 1)");
		update("insert into t_sys_operator_to_grp (seqid, operatorid, grpid) values (63, 63, 0)");
		SplitpagerunJpane page = open("YHGL");
		ISppaneComponent users = page.getSplitpane().getCompmanager().getComp("系统管理.用户_table");
		click(page, "刷新");
		edt(() -> users.setRow(users.getDbmodel().searchColumnvalue("operatorid", "63")));
		click(page, "刷新");
		click(page, "删除");
		assertEquals("0", value("select count(*) from t_sys_operator_to_grp g where operatorid = 63"
				+ " and not exists (select 1 from t_sys_operator o where o.operatorid = g.operatorid)"));
	}

	/** Picks the line of 用户对应组 with that value and presses the button (its question answered 是). */
	static void moveOut(SplitpagerunJpane page, String button, String column, String value) throws Exception {
		ISppaneComponent lines = page.getSplitpane().getCompmanager().getComp("系统管理.用户对应组_table");
		edt(() -> lines.setRow(lines.getDbmodel().searchColumnvalue(column, value)));
		assertEquals(value, lines.getItemvalue(lines.getRow(), column));
		click(page, button);
	}

	/** 系统管理.会计期间: 设置期间 with 期间数 left empty gives the account set a year of 12 periods. */
	@Test
	public void periodsAreSetUp() throws Exception {
		frame();
		update("insert into t_sys_accountset (accountsetid, accountsetname) values (8, '八号账套')");
		SplitpagerunJpane page = open("KJQJ");
		eighth(page);
		click(page, "设置期间", com.callebex.tfn.admin.period.PeriodsetDlg.class, w -> press(w, "确定"));
		assertEquals("12", value("select isthirteenperiod from t_sys_accountset where accountsetid = 8"));
		assertEquals(12, Integer.parseInt(value("select count(*) from t_sys_period where accountsetid = 8")));
		// the card shows the stored count once the account set is read again (reopened, it shows the first one)
		edt(() -> AdminMainframe.tpframe.tabbedpane.removeTabAt(AdminMainframe.tpframe.tabbedpane.indexOfComponent(page)));
		assertEquals("12", eighth(open("KJQJ")).getItemvalue(0, "isthirteenperiod"));
	}

	/** Picks 八号账套 in the page's account set box; gives back its card, which shows it. */
	static ISppaneComponent eighth(SplitpagerunJpane page) throws Exception {
		ISppaneComponent card = page.getSplitpane().getCompmanager().getComp("系统管理.会计期间_card");
		edt(() -> {
			for (Component c : all(page, javax.swing.JComboBox.class))
				for (int i = 0; i < ((javax.swing.JComboBox<?>) c).getItemCount(); i++)
					if ("八号账套".equals(((javax.swing.JComboBox<?>) c).getItemAt(i)))
						((javax.swing.JComboBox<?>) c).setSelectedIndex(i);
		});
		assertEquals("8", card.getItemvalue(0, "accountsetid"));
		return card;
	}

	/** 帐套组管理: an account set put in another group and saved. */
	@Test
	public void accountsetGroupIsSaved() throws Exception {
		frame();
		update("insert into t_sys_accountset (accountsetid, accountsetname, accgrpid) values (9, '九号账套', 0)");
		SplitpagerunJpane page = open("ZTZGL");
		ISppaneComponent table = page.getSplitpane().getCompmanager().getComp("系统管理.帐套组管理_table");
		click(page, "刷新");
		int row = table.getDbmodel().searchColumnvalue("accountsetid", "9");
		edt(() -> {
			table.setRow(row);
			table.setItemvalue(row, "accgrpid", "2");
		});
		click(page, "保存");
		assertEquals("2", value("select accgrpid from t_sys_accountset where accountsetid = 9"));
	}

	/** 功能授权: two items added by 新增, typed and saved each are stored under seqids of their own; seeded item 1000 is unchanged. */
	@Test
	public void permissionItemsAddedGetKeysOfTheirOwn() throws Exception {
		frame();
		String seeded = "select prodname || modulename || opgroupname || authmenuname || ordernum from t_sys_operate_menu where seqid = 1000";
		String before = value(seeded);
		SplitpagerunJpane page = open("GNSQ");
		ISppaneComponent table = page.getSplitpane().getCompmanager().getComp("系统管理.功能授权_table");
		for (String item : new String[] { "17a", "17b" }) {
			click(page, "新增");
			int row = table.getRow();
			com.callebex.tpexp.tpclient.page.SuSaPickOnDisplayTest.type(table, row, "prodname", null); // a first click has the window back
			for (String col : new String[] { "prodname", "modulename", "opgroupname", "authmenuname" })
				com.callebex.tpexp.tpclient.page.SuSaPickOnDisplayTest.type(table, row, col, col.charAt(0) + item);
			com.callebex.tpexp.tpclient.page.SuSaPickOnDisplayTest.type(table, row, "ordernum", "99.01");
			click(page, "保存");
		}
		assertEquals("2", value("select count(distinct seqid) from t_sys_operate_menu where prodname in ('p17a', 'p17b')"));
		assertEquals(value("select count(*) from t_sys_operate_menu"), value("select count(distinct seqid) from t_sys_operate_menu"));
		assertEquals(before, value(seeded));
	}

	/** The table of the window whose model has that column. */
	static javax.swing.JTable table(Window w, String column) {
		for (Component c : all(w, javax.swing.JTable.class))
			if (((javax.swing.JTable) c).getModel() instanceof com.callebex.np.gui.control.DBTableModel
					&& ((com.callebex.np.gui.control.DBTableModel) ((javax.swing.JTable) c).getModel()).getColumnindex(column) >= 0)
				return (javax.swing.JTable) c;
		return null;
	}

	/** Selects (by a click) the row of the picker's table that shows the text, and presses 确定. */
	static void pick(Window w, String text) {
		javax.swing.JTable t = (javax.swing.JTable) all(w, javax.swing.JTable.class).get(0);
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < t.getColumnCount(); c++)
				if (text.equals(t.getValueAt(r, c)) && !t.isRowSelected(r))
					t.changeSelection(r, c, false, false);
		press(w, "确定");
	}

	static void update(String sql) throws Exception {
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn")) {
			con.createStatement().executeUpdate(sql);
			con.commit();
		}
	}

	static String value(String sql) throws Exception {
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn")) {
			java.sql.ResultSet rs = con.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static int count(String table) throws Exception {
		try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:tfn", "tfn", "tfn")) {
			java.sql.ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table);
			rs.next();
			return rs.getInt(1);
		}
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the toolbar button of the page; waits until the job (and its dialogs) are done. */
	static void click(SplitpagerunJpane page, String title) throws Exception {
		for (Component c : all(page, AbstractButton.class))
			if (title.equals(c.getName()) || title.equals(((AbstractButton) c).getText())) {
				edt(() -> ((AbstractButton) c).doClick());
				return;
			}
		throw new AssertionError("no button " + title);
	}

	/** Clicks the toolbar button; when a dialog of the type shows, runs act on it (on the event thread). */
	static void click(SplitpagerunJpane page, String title, Class<?> dialog, java.util.function.Consumer<Window> act)
			throws Exception {
		boolean[] done = new boolean[1];
		for (Component c : all(page, AbstractButton.class))
			if (title.equals(c.getName()) || title.equals(((AbstractButton) c).getText()))
				SwingUtilities.invokeLater(() -> {
					try {
						((AbstractButton) c).doClick();
					} finally {
						done[0] = true;
					}
				});
		Window w = find(dialog);
		assertNotNull(title + ": " + dialog.getSimpleName() + " " + shown, w);
		edt(() -> act.accept(w));
		for (int i = 0; i < 300 && !done[0]; i++)
			Thread.sleep(100);
		assertTrue(title, done[0]);
	}

	/** Presses the button of that text in the window. */
	static void press(Window w, String text) {
		for (Component b : all(w, AbstractButton.class))
			if (text.equals(((AbstractButton) b).getText())) {
				((AbstractButton) b).doClick();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Opens the function of the console button of that name; gives back its page. */
	static SplitpagerunJpane open(String code) throws Exception {
		for (Component c : all(AdminMainframe.tpframe.getContentPane(), AbstractButton.class))
			if (code.equals(c.getName()))
				edt(() -> ((AbstractButton) c).doClick());
		Component sel = AdminMainframe.tpframe.tabbedpane.getSelectedComponent();
		assertTrue(String.valueOf(sel), sel instanceof SplitpagerunJpane);
		return (SplitpagerunJpane) sel;
	}

	static Window find(Class<?> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		return null;
	}

	static List<Component> all(Container c, Class<?> type) {
		List<Component> out = new ArrayList<Component>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp))
				out.add(comp);
			if (comp instanceof Container)
				out.addAll(all((Container) comp, type));
		}
		return out;
	}
}
