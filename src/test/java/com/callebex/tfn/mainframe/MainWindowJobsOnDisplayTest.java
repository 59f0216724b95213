/*
 * Brings up the real main window on a display for one operator whose account set, period and
 * grants are written straight into a local Oracle database, then drives three jobs through the
 * Swing tree. The login and period-setting server calls run first, and their values are copied
 * into the current TUserinfo, which the frame reads when it builds its menus. Helpers from
 * TPMainframeOnDisplayTest do the event-thread work: runClosingMessages runs a job while
 * dismissing and collecting message dialogs, and all and named search the component tree. The
 * password change is checked twice: by the message it shows and by the value left in
 * t_sys_operator.
 */
package com.callebex.tfn.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.titlebar.TitleFuncPopupMenu;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's 系统 menu (重新下载授权, 修改密码), its tabs and its 功能 menu behind the login's licence check (needs a display: xvfb-run), for an
 * operator granted 基础数据 and 生产管理.
 */
public class MainWindowJobsOnDisplayTest {
	/**
	 * Its root becomes tfn.datadir below, so whatever the client writes to its data directory
	 * lands in a folder JUnit deletes after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reloadLicenceTabsAndTheProductionMenu() throws Exception {
		// These are set before the first server call; debugdbip and debugdbsid name the same host
		// and SID as the JDBC URL used for the inserts.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "mainwindow";
		// The rows are committed before the login so the server, on its own connection, can see
		// them.
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:mainwindow", "tfn", "tfn")) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, isthirteenperiod) values (1, '测试账套', 12)");
			st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
					+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
			st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password, accgrpid, usestatus)"
					+ " values (5, 'maker', '生产员', 'pw', 0, 1)");
			st.executeUpdate("insert into t_sys_operator_accountset (seqid, operatorid, accountsetid) values (1, 5, 1)");
			// The operator's two grant rows; the modules offered in the 功能 menu follow from these.
			st.executeUpdate("insert into t_sys_operator_prod (seqid, operatorid, productid) values (1, 5, 0)");
			st.executeUpdate("insert into t_sys_operator_prod (seqid, operatorid, productid) values (2, 5, 11)");
			con.commit();
		}
		DBTableModel login = new TpLoginDbmodel();
		login.appendRow();
		login.setItemValue(0, "operatorcode", "maker");
		login.setItemValue(0, "password", "pw");
		// Only the login's status is checked; unlike TPMainframeOnDisplayTest, the current
		// operator is then built from the inserted values instead of from the response.
		assertEquals("+OK", TPMainframeOnDisplayTest.send("tfn:操作员登录", login).getCommand());
		TUserinfo user = new TUserinfo("5", "生产员");
		user.setOperatorcode("maker");
		user.setAccgrpid("0");
		TUserinfo.setCurrentoperator(user);
		login.setItemValue(0, "accountsetid", "1");
		login.setItemValue(0, "operatedate", "2026-12-17");
		login.setItemValue(0, "accyear", "2026");
		login.setItemValue(0, "accmonth", "12");
		// The same login model, now carrying account set, date, year and month, is sent again; the
		// same values are then copied into user so that client and server agree on the period.
		assertEquals("+OK", TPMainframeOnDisplayTest.send("tfn:设置账套会计期", login).getCommand());
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("12");
		user.setOperatordate("2026-12-17");
		// The frame is built and shown on the event thread with any licence messages closed, then
		// fetched through the static tpframe field that its construction leaves set.
		TPMainframeOnDisplayTest.runClosingMessages(() -> {
			UIFaceManager.installFace();
			ClientRegistAuthMenu.getInstance();
			ClientauthManager.getInstance();
			new ServertranManager();
			TPMainframe frm = new TPMainframe();
			frm.pack();
			frm.setVisible(true);
		});
		TPMainframe frm = TPMainframe.tpframe;

		// the 功能 menu offers 生产管理's pages
		List<String> modules = new ArrayList<String>();
		// Each top-level child of the menu is cast to JMenu, so a child of any other type would
		// end the test with a ClassCastException.
		TitleFuncPopupMenu menu = new TitleFuncPopupMenu();
		for (Component c : menu.getComponents())
			modules.add(((JMenu) c).getText());
		assertTrue(modules.toString(), modules.contains("生产管理"));

		// 主控台 stays
		assertFalse(MainTabbedPaneManager.getInstance().getTablepanel().isTabClosableAt(0));

		// 重新下载授权 from the 系统 menu asks the licence again (refused) and reloads the rights
		Component sys = TPMainframeOnDisplayTest.named(frm, "icon_sys");
		// A button-1 release at (5,5) on the 系统 title-bar button opens its popup; invokeAndWait
		// makes sure the popup is up before its items are searched.
		javax.swing.SwingUtilities.invokeAndWait(() -> sys.dispatchEvent(new java.awt.event.MouseEvent(sys,
				java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 5,
				5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		// Every window is searched, because a popup can live in a window of its own; only showing
		// items are clicked, so an item of the same text in a hidden menu is left alone.
		List<String> shown = TPMainframeOnDisplayTest.runClosingMessages(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (Component c : TPMainframeOnDisplayTest.all(w, JMenuItem.class))
					if (c.isShowing() && "重新下载授权".equals(((JMenuItem) c).getText()))
						((JMenuItem) c).doClick();
		});
		// Only the last message is compared, because the refused licence request shows its own
		// message before the completion notice.
		assertEquals(shown.toString(), "重新下载授权完成！", shown.get(shown.size() - 1));

		// 修改密码: the old password and the new one twice
		javax.swing.SwingUtilities.invokeAndWait(() -> sys.dispatchEvent(new java.awt.event.MouseEvent(sys,
				java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 5,
				5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
		// The click is posted without waiting, so this thread is free to look for the password
		// dialog while the click is still being handled.
		javax.swing.SwingUtilities.invokeLater(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (Component c : TPMainframeOnDisplayTest.all(w, JMenuItem.class))
					if (c.isShowing() && "修改密码".equals(((JMenuItem) c).getText()))
						((JMenuItem) c).doClick();
		});
		java.awt.Window dlg = null;
		// Polls up to 100 times at 100 ms, about 10 s; if no ChangePwdDlg is showing by then, dlg
		// stays null and the field search in the job below fails.
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof com.callebex.tfn.mainframe.popmenu.ChangePwdDlg && w.isShowing())
					dlg = w;
		}
		final java.awt.Window pwd = dlg;
		shown = TPMainframeOnDisplayTest.runClosingMessages(() -> {
			// The three password fields are taken in tree order: the old password first, then the
			// new one and its repeat.
			List<Component> fields = TPMainframeOnDisplayTest.all(pwd, javax.swing.JPasswordField.class);
			((javax.swing.JPasswordField) fields.get(0)).setText("pw");
			((javax.swing.JPasswordField) fields.get(1)).setText("pw2");
			((javax.swing.JPasswordField) fields.get(2)).setText("pw2");
			for (Component b : TPMainframeOnDisplayTest.all(pwd, javax.swing.AbstractButton.class))
				if ("确定".equals(((javax.swing.AbstractButton) b).getText()))
					((javax.swing.AbstractButton) b).doClick();
		});
		// the menu's message once the dialog has closed
		for (int i = 0; i < 50 && shown.isEmpty(); i++)
			shown.addAll(TPMainframeOnDisplayTest.runClosingMessages(() -> {
			}));
		// The success message may only come after the dialog closes, so empty jobs poll up to 50
		// more times; each one sleeps 100 ms and collects any showing message once.
		assertEquals("[修改成功]", shown.toString());
		// Reading the row back confirms the server stored the new password, not just that the
		// dialog reported success.
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:mainwindow", "tfn", "tfn")) {
			java.sql.ResultSet rs = con.createStatement().executeQuery("select password from t_sys_operator where operatorid = 5");
			rs.next();
			assertEquals("pw2", rs.getString(1));
		}
		frm.dispose();
	}
}
