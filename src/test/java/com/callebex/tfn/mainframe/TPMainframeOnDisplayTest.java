/*
 * Starts the main window on a real display for one operator prepared in a local Oracle database.
 * The tests then check what the window builds from that operator's grants, that a date outside
 * every period is refused, and dragging on the design pane. loggedIn writes the rows, makes the
 * two server calls the login makes, and fills the static current TUserinfo, so each test only has
 * to construct the frame. runClosingMessages runs a job on the event thread while this thread
 * disposes every JOptionPane dialog and collects its message, so modal messages cannot block a
 * test. all, named and click search the component tree for the assertions;
 * MainWindowJobsOnDisplayTest reuses these static helpers.
 */
package com.callebex.tfn.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.auth.client.login.TpLoginDbmodel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.center.Imagetabbedpane;
import com.callebex.tfn.mainframe.center.MainCenterPanel;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneDesign;
import com.callebex.tfn.mainframe.center.tabcenter.ImagePane;
import com.callebex.tfn.mainframe.center.tabright.ListLable;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.mainpath.JsonPathManager;
import com.callebex.tfn.mainframe.popmenu.ChangedateDialog;
import com.callebex.tfn.mainframe.titlebar.TitleFuncPopupMenu;
import com.callebex.tfn.mainframe.titlebar.TitlebarButton;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window behind the login's licence check (needs a display: xvfb-run). The logged-in state is made
 * with the server calls the login makes after its check, for an operator granted 基础数据 and 采购管理.
 */
public class TPMainframeOnDisplayTest {
	/**
	 * Its root becomes tfn.datadir, so files the client writes under its data directory are
	 * removed with the folder after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void loggedIn() throws Exception {
		// Runs once for the class; every test relies on the DefaultNPParam settings and the
		// current TUserinfo it leaves behind.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "mainframe";
		// The SID matches debugdbsid above, and the rows are committed and the connection closed
		// before any server call, so the server sees them on its own connection.
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:mainframe", "tfn", "tfn");
		Statement st = con.createStatement();
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, companyname) values (1, '测试账套', '测试公司')");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password, accgrpid, usestatus)"
				+ " values (5, 'buyer', '采购员', 'pw', 0, 1)");
		st.executeUpdate("insert into t_sys_operator_accountset (seqid, operatorid, accountsetid) values (1, 5, 1)");
		st.executeUpdate("insert into t_sys_operator_prod (seqid, operatorid, productid) values (1, 5, 0)");
		st.executeUpdate("insert into t_sys_operator_prod (seqid, operatorid, productid) values (2, 5, 5)");
		con.commit();
		con.close();

		DBTableModel login = new TpLoginDbmodel();
		login.appendRow();
		login.setItemValue(0, "operatorcode", "buyer");
		login.setItemValue(0, "password", "pw");
		// The login model carries only code and password at this point; the account-set fields are
		// added to the same model before the second call.
		ServerResponse resp = send("tfn:操作员登录", login);
		assertEquals("+OK", resp.getCommand());
		// The operator's row comes back as the DataCommand at index 2 of the response; its id,
		// name and accgrpid build the current operator, as the login itself would.
		DBTableModel operator = ((DataCommand) resp.commandAt(2)).getDbmodel();
		TUserinfo user = new TUserinfo(operator.getItemValue(0, "operatorid"), operator.getItemValue(0, "operatorname"));
		user.setOperatorcode("buyer");
		user.setPassword("pw");
		user.setAccgrpid(operator.getItemValue(0, "accgrpid"));
		TUserinfo.setCurrentoperator(user);

		login.setItemValue(0, "accountsetid", "1");
		login.setItemValue(0, "operatedate", "2026-12-17");
		login.setItemValue(0, "accyear", "2026");
		login.setItemValue(0, "accmonth", "12");
		// Sets account set, date and period on the server; once it answers +OK the same values are
		// copied into user, so the client shows the period the server holds.
		assertEquals("+OK", send("tfn:设置账套会计期", login).getCommand());
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("12");
		user.setOperatordate("2026-12-17");
	}

	/**
	 * Wraps the model in a single DataCommand under the given command name and returns the
	 * server's response unchecked, leaving the status to the caller.
	 */
	static ServerResponse send(String command, DBTableModel dm) throws Exception {
		ClientRequest req = new ClientRequest(command);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		return SendHelper.sendRequest(req);
	}

	@Test
	public void showsTheGrantedModulesWithTheirFunctions() throws Exception {
		// the login's steps after its licence check; the licence-server stand-in refuses, which is shown and closed
		List<String> shown = runClosingMessages(new Runnable() {
			public void run() {
				UIFaceManager.installFace();
				ClientRegistAuthMenu.getInstance();
				ClientauthManager.getInstance();
				new ServertranManager();
				TPMainframe frm = new TPMainframe();
				frm.pack();
				frm.setVisible(true);
			}
		});
		// The refused licence check must be the first message shown; the frame is still expected
		// to come up afterwards.
		assertTrue(shown.toString(), shown.size() > 0 && shown.get(0).startsWith("-Error"));
		TPMainframe frm = TPMainframe.tpframe;
		assertNotNull(frm);
		assertTrue(frm.isShowing());
		assertEquals(8, all(frm, TitlebarButton.class).size());
		assertEquals("主控台", MainTabbedPaneManager.getInstance().getTablepanel().getTitleAt(0));

		// one module tab for each granted module, in workspaceimage.json's order
		Imagetabbedpane modules = (Imagetabbedpane) all(frm, Imagetabbedpane.class).get(0);
		assertEquals(3, modules.getTabCount());
		assertEquals("采购管理", Imagetabbedpane.getImageList().get(2).LABLENAME);
		MainCenterPanel purchase = (MainCenterPanel) modules.getComponentAt(2);
		List<String> functions = new ArrayList<String>();
		for (Component c : all(purchase, ImagePane.class)) {
			functions.add(c.getName());
		}
		// The names are sorted so that the check does not depend on the order in which the pane
		// lays out its functions.
		assertEquals("[CGDD, CGFP, CGFY, CGJH, CGRK, CGTJ]", sorted(functions).toString());
		assertEquals(8, all(purchase, ListLable.class).size());

		// the 功能 menu offers the same pages
		TitleFuncPopupMenu menu = new TitleFuncPopupMenu();
		// Index 2 of the 功能 menu matches tab 2 of the module pane, so both list the modules in the
		// same order.
		JMenu buy = (JMenu) menu.getComponent(2);
		assertEquals("采购管理", buy.getText());
		JMenu business = (JMenu) buy.getMenuComponent(0);
		assertEquals("业务功能", business.getText());
		assertEquals("runpage:5:CGGL:CGDD:采购管理.采购订单", ((JMenuItem) business.getMenuComponent(1)).getActionCommand());

		// the 系统 menu of the title bar offers its jobs
		final TitlebarButton sys = (TitlebarButton) named(frm, "icon_sys");
		// invokeAndWait makes sure the popup is showing before its items are read from this
		// thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sys.dispatchEvent(new MouseEvent(sys, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		List<String> items = new ArrayList<String>();
		// Every window is scanned, because a popup may sit in a window of its own; only showing
		// items are kept, so menus that exist but are hidden do not count.
		for (Window w : Window.getWindows()) {
			for (Component c : all(w, JMenuItem.class)) {
				if (c.isShowing()) {
					items.add(((JMenuItem) c).getText());
				}
			}
		}
		assertEquals("[修改操作日期, 修改密码, 重新登录, 重新下载授权, 退出]", items.toString());

		// a hot-key opens its page: Ctrl+Shift+Alt+C 系统管理.系统参数 (a tab, or the message that its page file is missing)
		shown = runClosingMessages(new Runnable() {
			public void run() {
				JComponent cp = (JComponent) frm.getContentPane();
				// The hot-key is looked up in the content pane's WHEN_IN_FOCUSED_WINDOW map and
				// its action run directly, with no key event. A missing binding would throw on the
				// event thread, where it does not fail this method; the assertion below then
				// decides.
				Object key = cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_C,
						InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK, false));
				cp.getActionMap().get(key).actionPerformed(new ActionEvent(cp, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		// Index 0 is always 主控台, so only a later tab proves the page opened; otherwise exactly one
		// message naming 系统参数 must have appeared.
		boolean tab = MainTabbedPaneManager.getInstance().getTablepanel().indexOfTab("系统参数") > 0;
		assertTrue(shown.toString(), tab || shown.size() == 1 && shown.get(0).indexOf("系统参数") > -1);
		frm.dispose();
	}

	@Test
	public void aDateWithoutAPeriodKeepsTheStatusBarsPeriod() throws Exception {
		runClosingMessages(new Runnable() {
			public void run() {
				UIFaceManager.installFace();
				ClientRegistAuthMenu.getInstance();
				ClientauthManager.getInstance();
				new ServertranManager();
				TPMainframe frm = new TPMainframe();
				frm.pack();
				frm.setVisible(true);
			}
		});
		// The status bar's function text is captured first, so it can later be compared for no
		// change.
		String before = MainTabbedPaneManager.getInstance().getMainstatebar().getFunction().getText();
		// 修改操作日期 to a day of 2026 that no period of the account set holds
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ChangedateDialog dlg = new ChangedateDialog();
				dlg.pack();
				dlg.setVisible(true);
			}
		});
		Window dlg = null;
		// Polls up to 100 times at 100 ms; if no dialog appears, date stays null and the search
		// inside the next job fails.
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof ChangedateDialog && w.isShowing())
					dlg = w;
		}
		final Window date = dlg;
		runClosingMessages(new Runnable() {
			public void run() {
				((JDatePicker) all(date, JDatePicker.class).get(0)).setValue("2026-11-17");
				click(date, "确定");
			}
		});
		// Both the status bar text and the operator's month, still 12, must be unchanged after the
		// refused date.
		assertEquals(before, MainTabbedPaneManager.getInstance().getMainstatebar().getFunction().getText());
		assertEquals("12", TUserinfo.getCurrentoperator().getAccmonth());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// After the refusal the dialog may still be open; it is cancelled so it does not
				// linger over later tests.
				if (date.isShowing())
					click(date, "取消");
			}
		});
		TPMainframe.tpframe.dispose();
	}

	/** On the 窗口设计 pane a function dragged by 10 px moves 10 px, keeping the point where it was grabbed. */
	@Test
	public void aDesignedWidgetFollowsTheMouseItIsDraggedWith() throws Exception {
		// A one-slot array lets the anonymous job hand the widget it finds back to the test
		// thread.
		final Component[] widget = new Component[1];
		final JFrame frame = new JFrame();
		runClosingMessages(new Runnable() {
			public void run() {
				TPMainframe.jsonpath = new JsonPathManager(); // as the main window sets it
				// CenterPaneDesign reads ZKT.CGGL.json from the center path of the JsonPathManager
				// just set.
				CenterPaneDesign pane = new CenterPaneDesign(TPMainframe.jsonpath.getCenterJsonPath() + "ZKT.CGGL.json", null, null);
				frame.getContentPane().setLayout(null);
				frame.getContentPane().add(pane);
				pane.setBounds(0, 0, 1000, 1000);
				// addNotify makes the frame displayable without showing it, so validate can lay
				// the pane out and the widget gets its starting position.
				frame.addNotify();
				pane.validate();
				widget[0] = named(pane, "CGJH");
			}
		});
		// The widget starts at x 60; judging from the final result, its starting y is 80.
		assertEquals(60, widget[0].getX());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the mouse, in the pane, moves onto the widget at 70,90, is pressed and dragged to 75,90 and 80,90
				int[][] events = { { MouseEvent.MOUSE_MOVED, 70 }, { MouseEvent.MOUSE_DRAGGED, 75 }, { MouseEvent.MOUSE_DRAGGED, 80 } };
				// Each event's coordinates are recomputed from the widget's current place, which
				// keeps the mouse fixed in pane coordinates: the move at pane 70 becomes
				// widget-relative 10, with the widget at 60. The drag to 75 should put the widget
				// at 65, and the drag to 80 gives relative x 15 and the widget at 70.
				for (int[] ev : events)
					widget[0].dispatchEvent(new MouseEvent(widget[0], ev[0], System.currentTimeMillis(), ev[0] == MouseEvent.MOUSE_DRAGGED
							? InputEvent.BUTTON1_DOWN_MASK : 0, ev[1] - widget[0].getX(), 90 - widget[0].getY(), 0, false));
			}
		});
		frame.dispose();
		// Dragging the mouse from pane x 70 to 80 moves the widget from 60 to 70 and leaves its y
		// at 80, keeping the grab point at (10,10).
		assertEquals(70, widget[0].getX());
		assertEquals(80, widget[0].getY());
	}

	/**
	 * Clicks every button in the tree whose text matches, not only the first one found.
	 */
	static void click(Container c, String text) {
		for (Component b : all(c, AbstractButton.class))
			if (text.equals(((AbstractButton) b).getText()))
				((AbstractButton) b).doClick();
	}

	/**
	 * Depth-first search returning the first component with that name, or null when none matches;
	 * callers use the result without a null check.
	 */
	static Component named(Container c, String name) {
		for (Component comp : all(c, Component.class)) {
			if (name.equals(comp.getName())) {
				return comp;
			}
		}
		return null;
	}

	/** Runs the job on the event thread; closes the message dialogs it shows and gives back their messages. */
	static List<String> runClosingMessages(final Runnable job) throws Exception {
		// The finally block sets the flag even when the job throws, so the polling loop can stop.
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					done[0] = true;
				}
			}
		});
		List<String> shown = new ArrayList<String>();
		// Polls up to 600 times at 100 ms, about 60 s. Each pass disposes every showing JDialog
		// whose first content component is a JOptionPane and keeps String.valueOf of its message.
		for (int i = 0; i < 600 && !done[0]; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					shown.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
					w.dispose();
				}
			}
		}
		// Fails the caller when the job has not finished within the 60 s.
		assertTrue("finished", done[0]);
		return shown;
	}

	/**
	 * Recursive pre-order search: matches come in tree order, components nested inside a match are
	 * searched too, and c itself is never included.
	 */
	static List<Component> all(Container c, Class<?> type) {
		List<Component> out = new ArrayList<Component>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) {
				out.add(comp);
			}
			if (comp instanceof Container) {
				out.addAll(all((Container) comp, type));
			}
		}
		return out;
	}

	static List<String> sorted(List<String> l) {
		// Sorts the given list in place and returns that same list.
		java.util.Collections.sort(l);
		return l;
	}
}
