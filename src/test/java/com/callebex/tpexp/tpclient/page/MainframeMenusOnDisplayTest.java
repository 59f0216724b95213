/*
 * Drives the main window's function panels from the test and collects every way an entry can fail
 * to open its page. The login step seeds operator 5 with products and view rights, makes that
 * operator current, and starts a daemon thread that dismisses each visible dialog. That thread
 * stores option-pane messages in shown and form-layout findings in panes, so both lists are
 * guarded by synchronized. The test builds each module's center panel on the event thread and
 * clicks guides, diagram functions and list nodes through open. It then checks that the page file
 * of every function-menu item exists. modules() must run before anything reads
 * TPMainframe.jsonpath, because it is what assigns it.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.enginer.Products;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetModel;
import com.callebex.tfn.mainframe.center.tabright.RightPanelModel;
import com.callebex.tfn.mainframe.help.IOHelper;
import com.google.gson.Gson;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneValueContrl;
import com.callebex.tfn.mainframe.center.MainCenterPanel;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tfn.mainframe.center.tabcenter.ImagePane;
import com.callebex.tfn.mainframe.center.tabright.ListLable;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedbar;
import com.callebex.tfn.mainframe.titlebar.TitleFuncPopupMenu;
import com.callebex.tfn.mainframe.mainpath.JsonPathManager;
import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's 主控台 as the system operator sees it: every function of each module's diagram (and of each guide
 * of 基础设置 and 初始化) and every entry of its right-hand lists is clicked, and opens its page in a tab (or the page
 * refuses as its code says, e.g. a module not started yet); no entry names a page that is missing. The panes of the
 * pages (and of the dialogs they open) have form layouts that hold their fields.
 */
public class MainframeMenusOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** What the form layouts of the panes opened lack (PaneFormsOnDisplayTest.check). */
	static final List<String> panes = new ArrayList<String>();

	/**
	 * Message texts of the option panes the closer dismissed, kept in arrival order so open can
	 * take just the slice added during one click.
	 */
	static final List<String> shown = new ArrayList<String>();

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
		// an operator granted every product and the 能否查看 right of every entry (as 产品授权 and 功能授权 give them)
		Vector<ImagetabbedPaneModel.ImageModel> modules = modules();
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn")) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password, accgrpid, usestatus)"
					+ " values (5, 'clerk', '会计', 'pw', 0, 1)");
			// Each product's seqid is its id plus one, so product 12 gets seqid 13; ids are unique
			// because the products are.
			for (int product : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12 })
				st.executeUpdate("insert into t_sys_operator_prod (seqid, operatorid, productid) values (" + (product + 1) + ", 5, "
						+ product + ")");
			PreparedStatement grant = con.prepareStatement("insert into t_operator_auth (seqid, authitemname, authitemvalue,"
					+ " operatorid, accountsetid) values (?, ?, '1', 5, 1)");
			// A set, so a right reached both from a diagram and from a list is inserted only once.
			Set<String> rights = new HashSet<String>();
			for (ImagetabbedPaneModel.ImageModel module : modules) {
				String prodname = Products.getInstance().getprodnamebymoud(module.LABLENAME);
				// Each module's diagrams are the files named "ZKT.<module code>.…"; a widget with
				// nodePath "x.y.Z" yields the right "<product name>.Z.能否查看".
				for (File f : new File(MainframeMenusOnDisplayTest.class.getResource(MainCenterPanel.imagepath).toURI()).listFiles())
					if (f.getName().startsWith("ZKT." + module.LABLECODE + "."))
						for (CenterPaneWidgetInfo info : new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), "GBK"),
								CenterPaneWidgetModel.class).widgetlist)
							if (info.nodePath != null)
								rights.add(prodname + "." + info.nodePath.substring(info.nodePath.lastIndexOf('.') + 1) + ".能否查看");
			}
			for (String list : new String[] { "rightbaseinfo.json", "rightreport.json" })
				for (RightPanelModel.ControlModel group : new Gson().fromJson(IOHelper.readStringFromFileByChar(
						TPMainframe.jsonpath.getRightdataJsonPath() + list, "GBK"), RightPanelModel.class).CONTROlLIST)
					for (RightPanelModel.ImageModel entry : group.children)
						rights.add(entry.PRODNAME + "." + entry.LABLENAME + ".能否查看");
			// Grant seqids run 1, 2, 3… in the set's iteration order.
			int seqid = 0;
			for (String right : rights) {
				grant.setInt(1, ++seqid);
				grant.setString(2, right);
				grant.executeUpdate();
			}
			// Commits the grants and the operator before the connection closes at the end of the
			// try.
			con.commit();
		}
		// Id "5" and account set "1" match the operatorid and accountsetid of the rows inserted
		// above.
		TUserinfo user = new TUserinfo("5", "会计");
		user.setAccountsetid("1");
		user.setAccgrpid("0");
		user.setAccyear("2026");
		user.setAccmonth("12");
		user.setOperatordate("2026-12-17");
		TUserinfo.setCurrentoperator(user);
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					// Each pass disposes every visible dialog; the first component of its content
					// pane tells an option pane apart from any other dialog.
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible()) {
							Component c = ((JDialog) w).getContentPane().getComponent(0);
							if (c instanceof JOptionPane)
								synchronized (shown) {
									shown.add(String.valueOf(((JOptionPane) c).getMessage()));
								}
							else
								synchronized (panes) {
									PaneFormsOnDisplayTest.checkAll(w, panes);
								}
							// Disposing also ends a modal dialog's wait, which lets the click that
							// opened it return.
							w.dispose();
						}
					try {
						// Polls every 100 ms; an interrupt ends the thread.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// Daemon, so the endless loop never keeps the JVM alive after the tests.
		closer.setDaemon(true);
		closer.start();
	}

	static Vector<ImagetabbedPaneModel.ImageModel> modules() throws Exception {
		UIFaceManager.installFace();
		TPMainframe.jsonpath = new JsonPathManager();
		return ImagetabbedPaneValueContrl.getInstance(TPMainframe.jsonpath.getTPBasePath() + "workspaceimage.json").getImageList("ZKT");
	}

	@Test
	public void everyEntryOfTheMenusOpensItsPage() throws Exception {
		final List<String> opened = new ArrayList<String>();
		final List<String> missing = new ArrayList<String>();
		// a fault of the platform, a page or its data (a null, a cast) that a page logs as it opens
		final List<String> faults = new ArrayList<String>();
		// Counts a RuntimeException whether it was logged as the throwable or as the message
		// object itself.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				Object t = e.getThrowableInformation() == null ? e.getMessage() : e.getThrowableInformation().getThrowable();
				if (t instanceof RuntimeException)
					synchronized (faults) {
						faults.add(e.getLoggerName() + ": " + t);
					}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// All Swing work runs on the event thread; a checked exception from modules() is rethrown
		// wrapped.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new MainTabbedbar(null, null, new Dimension(1200, 800));
				Vector<ImagetabbedPaneModel.ImageModel> modules;
				try {
					modules = modules();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				for (ImagetabbedPaneModel.ImageModel module : modules) {
					MainCenterPanel panel = new MainCenterPanel("ZKT", module.LABLECODE, module, new Dimension(1200, 800));
					List<String> guides = new ArrayList<String>();
					// Each guide pane changes which function panes the panel holds, so every guide
					// is clicked and its image panes opened in turn. A panel without guides gets a
					// single null pass that opens the images it already shows.
					for (Component c : all(panel, ImagePane.class))
						if (CenterPaneWidgetInfo.TYPE_GUIDE.equals(((ImagePane) c).getType()))
							guides.add(c.getName());
					if (guides.isEmpty())
						guides.add(null);
					for (String guide : guides) {
						if (guide != null)
							click(named(panel, guide));
						for (Component c : all(panel, ImagePane.class))
							if (CenterPaneWidgetInfo.TYPE_IMAGE.equals(((ImagePane) c).getType()))
								open(c, module.LABLECODE + "." + c.getName(), opened, missing);
					}
					// List nodes are keyed by module code plus the entry's own code, for example
					// "CWBB.ZDYBB".
					for (Component c : all(panel, ListLable.class))
						if (ListLable.TYPE_NODE.equals(((ListLable) c).typeStr))
							open(c, module.LABLECODE + "." + ((ListLable) c).imagemodel.LABLECODE, opened, missing);
				}
			}
		});
		// the 功能 menu offers the same pages
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		items(new TitleFuncPopupMenu(), items);
		// The size check fails the test if the menu yields almost nothing instead of passing
		// vacuously.
		assertTrue(items.size() > 150);
		for (JMenuItem item : items) {
			// Fields 2 and 3 of the action command name the entry, and field 4 the page file
			// looked up.
			String[] cmd = item.getActionCommand().split(":");
			if (!Pagefactory.getPagefilepath(cmd[4]).exists())
				missing.add(cmd[2] + "." + cmd[3] + ": " + cmd[4]);
		}
		assertEquals(opened.toString(), "[]", missing.toString());
		assertTrue(opened.toString(), opened.size() > 150);
		// The same pane can be checked many times; LinkedHashSet removes repeats while keeping
		// first-seen order.
		assertEquals("[]", new ArrayList<String>(new java.util.LinkedHashSet<String>(panes)).toString());
		assertTrue(opened.contains("CWBB.ZDYBB"));
		assertEquals("[]", faults.toString());
	}

	/** Clicks an entry; a tab it opens is checked and closed again. */
	static void open(Component entry, String key, List<String> opened, List<String> missing) {
		// The size before the click marks where this click's messages begin in shown.
		int before;
		synchronized (shown) {
			before = shown.size();
		}
		click(entry);
		MainTabbedPaneManager tabs = MainTabbedPaneManager.getInstance();
		// Only a tab registered under key counts as opened. It is removed from the tabbed pane and
		// deregistered so the next click opens a fresh page.
		if (tabs.hasPanel(key)) {
			JPanel page = tabs.getPanel(key);
			if (key.equals("CWBB.ZDYBB") && !(page instanceof RptMainPanel))
				missing.add(key + " is no report designer");
			opened.add(key);
			synchronized (panes) {
				PaneFormsOnDisplayTest.checkAll(page, panes);
			}
			tabs.getTablepanel().remove(page);
			tabs.deletePanel(key);
		}
		// the messages of this click: each was modal, so the closer took it before the click returned
		synchronized (shown) {
			for (String m : shown.subList(before, shown.size()))
				if ((m.contains("模块未授权") || m.contains("freepage")))
					missing.add(key + ": " + m);
		}
	}

	/**
	 * Collects leaf items depth-first; a JMenu is not collected itself, but its sub-elements are
	 * searched.
	 */
	static void items(MenuElement menu, List<JMenuItem> out) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && !(e instanceof JMenu))
				out.add((JMenuItem) e);
			items(e, out);
		}
	}

	/**
	 * A synthetic single left click at (5, 5), delivered at once to the component's own mouse
	 * listeners.
	 */
	static void click(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
				MouseEvent.BUTTON1));
	}

	/**
	 * Returns the first component in depth-first order whose name matches, or null when none does.
	 */
	static Component named(Container c, String name) {
		for (Component comp : all(c, Component.class))
			if (name.equals(comp.getName()))
				return comp;
		return null;
	}

	/**
	 * Pre-order walk over all nested containers, so deeply placed panes and labels are found too.
	 */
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
