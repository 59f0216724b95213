/*
 * Tests the page machinery. Text in the freepage format is parsed by SplitpageConfig into a
 * Pagedefine, initialized, and driven by firing command events through its SpcompManager; saved
 * rows are then read back through the server. login seeds account set 1 and its period in the
 * local pagetest database, then logs in as admin, so every test runs as that operator in that
 * period. Other tests cover the shipped page built by Pagefactory, a listener that refuses a
 * command, load errors, the class registries and the expression calculator.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.config.SplitpageConfig;
import com.callebex.tpexp.tpclient.expr.Exprcalcer;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A page of the program read from its file and run as the main frame runs it, behind the login. */
public class PagefactoryTest {
	/**
	 * Temporary data directory, handed to the client through the tfn.datadir property.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		// Set first, so the login below works in the temporary folder.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// The debug host and SID match the JDBC URL below, the same database this method seeds.
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "pagetest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:pagetest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Account set 1 and its period with month 12, the ones loginAdmin makes current.
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname) values (1, '测试账套')");
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		con.commit();
		con.close();
		loginAdmin();
	}

	/**
	 * tfn:操作员登录 as the seeded admin; the client then works in account set 1, period 2026/12, with the server's
	 * transactions started (as TpLoginDialog does).
	 */
	public static void loginAdmin() throws Exception {
		// A one-row login model holding admin's code and password, sent as tfn:操作员登录; the test
		// goes on only if the server answers +OK.
		DBTableModel dm = new com.callebex.auth.client.login.TpLoginDbmodel();
		dm.appendRow();
		dm.setItemValue(0, "operatorcode", "admin");
		dm.setItemValue(0, "password", "admin");
		ClientRequest req = new ClientRequest("tfn:操作员登录");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		// The client-side user is built by hand: id -1, account set 1, group 0, and the period
		// that login seeded.
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		user.setAccountsetid("1");
		user.setAccgrpid("0");
		user.setAccyear("2026");
		user.setAccmonth("12");
		user.setOperatordate("2026-12-17");
		TUserinfo.setCurrentoperator(user);
		// The instance is discarded; only its construction matters here.
		new com.callebex.tpexp.tpserver.transcation.ServertranManager();
	}

	/**
	 * A minimal page in key=value lines under [页面], [元件], [方法] and [工具栏]: one table component, a
	 * TP:单表格编辑 method over it, and toolbar keys for adding and saving.
	 */
	static final String TABLEPAGE = "[页面]\n名称=固定资产.变动方式\n标题=变动方式\n[元件]\n主=固定资产.变动方式_table\n"
			+ "[方法]\n名称=TP:单表格编辑\n元件1=固定资产.变动方式_table\n[工具栏]\n新增=命令:新增记录\n保存=命令:保存\n";

	/**
	 * Parses text into a fresh page and requires afterInit to answer 0, so each test gets its own
	 * initialized page.
	 */
	static Pagedefine load(String text) throws Exception {
		Pagedefine page = Pagedefine.newPage();
		SplitpageConfig.loadConfig(page, new BufferedReader(new StringReader(text)));
		assertEquals(0, page.getSplitpane().afterInit());
		return page;
	}

	/**
	 * Reads account set 1's t_fa_changetype rows back through the server, ordered by code, to
	 * check what a save stored.
	 */
	static DBTableModel savedChangetypes() throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_changetype");
		rsh.addparam("accountsetid", "1");
		rsh.orderAsc("changetypecode");
		return rsh.select();
	}

	/** A table page whose TP:单表格编辑 method adds a row on 命令:新增记录 and saves it on 命令:保存. */
	@Test
	public void aTablePageAddsAndSavesThroughItsMethod() throws Exception {
		Pagedefine page = load(TABLEPAGE);
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent comp = page.getComp("固定资产.变动方式_table");
		assertEquals("com.callebex.tfn.fa.changetype.ChangetypeTableComp", comp.getClass().getName());
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		// The added row is filled with account set 1, the current operator's.
		assertEquals(1, comp.getRowcount());
		assertEquals("1", comp.getItemvalue(0, "accountsetid"));
		comp.setItemvalue(0, "changetypecode", "01");
		comp.setItemvalue(0, "changetypename", "购入");
		comp.setItemvalue(0, "typeflag", "1");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = savedChangetypes();
		// Looks the row up by its code, so rows saved by other tests do not matter.
		assertEquals("购入", saved.getItemValue(saved.searchColumnvalue("changetypecode", "01"), "changetypename"));
		assertEquals(0, comp.getDbmodel().getdbStatus(0));
	}

	/** A controller's query reads the component's view under its conditions, in the current account set only. */
	@Test
	public void aControllerQueryKeepsToTheAccountset() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:pagetest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Two rows whose codes start with 9, one in account set 1 and one in account set 2.
		st.executeUpdate("insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag)"
				+ " values (901, 1, '91', '捐赠', 1)");
		st.executeUpdate("insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag)"
				+ " values (902, 2, '92', '别的账套', 1)");
		con.commit();
		con.close();
		Pagedefine page = load(TABLEPAGE);
		ISppaneComponent comp = page.getComp("固定资产.变动方式_table");
		// A bare controller set up on the page's manager and table, with no page method driving
		// it.
		SmartBaseController controller = new SmartBaseController();
		controller.initController(page.getCompmanager(), "固定资产.变动方式_table");
		// The condition matches both seeded rows; a count of 1 shows the query keeps to account
		// set 1.
		controller.execQuery("changetypecode like '9%'", comp);
		assertEquals(1, comp.getRowcount());
		assertEquals("捐赠", comp.getItemvalue(0, "changetypename"));
	}

	/**
	 * The shipped page: Smart:页面初始化 starts its controller (ChangetypeController), Smart:新增 adds
	 * through it and Smart:保存 saves through it. Runs once the smart controllers are in the build.
	 */
	@Test
	public void changeTypePageStartsItsControllerAddsAndSaves() throws Exception {
		// Skips the test, rather than failing it, when either class is missing from the classpath.
		try {
			Class.forName("com.callebex.tfn.fa.changetype.ChangetypeController");
			Class.forName("com.callebex.smart.method.SmartInitialMethod");
		} catch (ClassNotFoundException e) {
			Assume.assumeNoException(e);
		}
		// Loads the shipped page by name, the way the main frame does.
		Pagedefine page = Pagefactory.createPage("固定资产.变动方式");
		assertEquals("变动方式", page.getPagetitle());
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		assertEquals("com.callebex.tfn.fa.changetype.ChangetypeController", compmgr.getSmartcontroller().getClass().getName());
		ISppaneComponent comp = page.getComp("固定资产.变动方式_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		assertEquals("1", comp.getItemvalue(0, "accountsetid"));
		comp.setItemvalue(0, "changetypecode", "02");
		comp.setItemvalue(0, "changetypename", "盘盈");
		comp.setItemvalue(0, "typeflag", "1");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = savedChangetypes();
		assertEquals("盘盈", saved.getItemValue(saved.searchColumnvalue("changetypecode", "02"), "changetypename"));
	}

	/** A nonzero answer to "<命令>前" stops the command before its methods run. */
	@Test
	public void aRefusalBeforeTheCommandStopsIt() throws Exception {
		Pagedefine page = load(TABLEPAGE);
		SpcompManager compmgr = page.getCompmanager();
		final Vector<String> heard = new Vector<String>();
		// A listener that records each event name it hears and always answers -1.
		CompmethodDefine refuse = new CompmethodDefine("测试:拒绝新增") {
			public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
				heard.add(event.getEventname());
				return -1;
			}
		};
		// Installed on the before-event of 新增记录 under an empty component name, the same empty name
		// the command is fired with.
		compmgr.installCompeventListener("命令:新增记录前", "", refuse);
		assertEquals(-1, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
		assertEquals("命令:新增记录前", heard.get(0));
		// The table is still empty, so the add method never ran.
		assertEquals(0, page.getComp("固定资产.变动方式_table").getRowcount());
	}

	@Test
	public void anUnknownMethodOrComponentIsAnError() {
		// Each text names a method or a component that no registry lists; loading must throw a
		// message starting with 找不到.
		for (String text : new String[] { "[方法]\n名称=没有这个方法\n", "[元件]\n主=没有这个元件\n" }) {
			try {
				SplitpageConfig.loadConfig(Pagedefine.newPage(), new BufferedReader(new StringReader(text)));
				// fail is inside the try, but its AssertionError is an Error rather than an
				// Exception, so the catch does not swallow it.
				fail(text);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("找不到"));
			}
		}
	}

	/** Every registered name is a class of the program; those built are of the kind and name registered. */
	@Test
	public void registriesListTheProgramsClasses() throws Exception {
		int loaded = 0;
		for (String reg : new String[] { "/com/callebex/tpexp/tpclient/method/methods.reg",
				"/com/callebex/tpexp/tpclient/component/comps.reg" }) {
			BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(reg), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				// Each line is name=class, split at its last =, so only the class part is certain
				// to contain no =.
				String name = line.substring(0, line.lastIndexOf('='));
				String cls = line.substring(line.lastIndexOf('=') + 1);
				// The source file must exist under ../src/main/java relative to the working
				// directory, even for a class that is not on the classpath.
				assertTrue(cls, new File("../src/main/java/" + cls.replace('.', '/') + ".java").exists());
				Class<?> c;
				// A class that cannot be loaded is neither counted nor built, and does not fail
				// the test.
				try {
					c = Class.forName(cls);
				} catch (ClassNotFoundException e) {
					continue;
				}
				loaded++;
				// A method class's no-argument instance must report the registered name; a
				// component class must have a public, parameterless createComp_2 or createComp.
				if (reg.contains("methods"))
					assertEquals(name, ((CompmethodDefine) c.getDeclaredConstructor().newInstance()).getMethodname());
				else
					assertTrue(cls, hasMethod(c, "createComp_2") || hasMethod(c, "createComp"));
			}
		}
		// At least one class must load, so the test cannot pass by skipping every line.
		assertTrue(loaded > 0);
	}

	static boolean hasMethod(Class<?> c, String name) {
		try {
			// getMethod finds only public methods, inherited ones included; with no parameter
			// types given, only parameterless ones match.
			return c.getMethod(name) != null;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	@Test
	public void expressionsOverARow() throws Exception {
		// A one-row model with a number column qty set to 2.5 and a text column flag set to A.
		Vector<com.callebex.np.gui.control.DBColumnDisplayInfo> cols = new Vector<com.callebex.np.gui.control.DBColumnDisplayInfo>();
		cols.add(new com.callebex.np.gui.control.DBColumnDisplayInfo("qty", "number", "数量"));
		cols.add(new com.callebex.np.gui.control.DBColumnDisplayInfo("flag", "varchar", "状态"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "qty", "2.5");
		dm.setItemValue(0, "flag", "A");
		Exprcalcer calc = new Exprcalcer(dm);
		// Results come back as strings: 2.5*2 gives 5, with no decimal part.
		assertEquals("5", calc.calc(0, "qty*2"));
		// Conditions give 1 or 0: qty>2 and flag='A' are both true here, so 1.
		assertEquals("1", calc.calc(0, "qty>2 and flag='A'"));
		// not (qty=2.5) is false and flag='B' is false, so the or gives 0.
		assertEquals("0", calc.calc(0, "not (qty=2.5) or flag='B'"));
		try {
			// An unclosed parenthesis must throw; the empty catch accepts any Exception.
			calc.calc(0, "qty*(2");
			fail();
		} catch (Exception e) {
		}
	}
}
