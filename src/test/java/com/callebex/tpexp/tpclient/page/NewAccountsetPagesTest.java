/*
 * Tests how a new account set is configured through its pages, against a local test database, as
 * the admin that FinancePagesTest logs in. One test seeds an operator and makes him current. It
 * then checks that adding a row on the settlement-method page is refused until grant saves that
 * right for him. Another adds bill-number rules on the rule page and checks the numbers
 * BillNoHelper hands out. The last gathers the rights the main window's entries and the freepage
 * files ask for, and requires each to be an item the server offers to grant. The tests share the
 * class-wide login and the current operator held by TUserinfo, which the first test puts back in
 * its finally block.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A new account set set up on its screens: the rights its pages ask for, its bill-number rules. */
public class NewAccountsetPagesTest {
	/**
	 * Data directory that FinancePagesTest.login works in; created before the first test and
	 * deleted after the last.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Wraps each test in DocumentPlatformTest.ON_EVENT_THREAD, the same rule the other page tests
	 * use.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		// Logs in once for the whole class; the tests below run as the operator this leaves
		// current.
		FinancePagesTest.login(folder.getRoot());
	}

	/**
	 * Opens a fresh connection to the local financetest database as tfn, used only to seed rows;
	 * each caller commits its inserts before the pages read them.
	 */
	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn");
	}

	/**
	 * An ordinary operator is refused 新增 on 基础数据.结算方式 until the administration grants him the item
	 * 基础数据.结算方式.能否新增, which the grant lists (SYS:查询全部操作授权) offer.
	 */
	@Test
	public void aPageRightIsGrantedAndThenAllowed() throws Exception {
		try (Connection con = connect()) {
			// Seeds operator 7 with no rights of his own, to act as the ordinary user.
			con.createStatement().executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password)"
					+ " values (7, 'c', '会计', 'p')");
			con.commit();
		}
		TUserinfo admin = TUserinfo.getCurrentoperator();
		// The client-side user carries the seeded id 7 and account set 1, so rights are looked up
		// for him in that set.
		TUserinfo user = new TUserinfo("7", "会计");
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("12");
		TUserinfo.setCurrentoperator(user);
		// what the client loads at his login
		ClientRegistAuthMenu.getInstance().setsystemoperflag();
		ClientauthManager.getInstance().load();
		try {
			Pagedefine page = FinancePagesTest.open("基础数据.结算方式");
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent table = page.getComp("基础数据.结算方式_table");
			int rows = table.getRowcount();
			// Firing the command directly answers -1 when the right check refuses it; the
			// unchanged row count then shows no row was added.
			assertEquals(-1, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
			assertEquals(rows, table.getRowcount());

			// grant switches to the admin to save the right and makes the user current again
			// before it returns.
			grant(admin, user, "基础数据.结算方式.能否新增");

			// Reloads the rights so the item grant has just saved is seen by the page's check.
			ClientauthManager.getInstance().load();
			// The same key now answers 0 and adds exactly one row.
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			assertEquals(rows + 1, table.getRowcount());
		} finally {
			// Restores the admin and his flag even when an assertion fails, so later tests run as
			// admin.
			TUserinfo.setCurrentoperator(admin);
			ClientRegistAuthMenu.getInstance().setsystemoperflag();
		}
	}

	/**
	 * What 权限管理 does for a right: SYS:查询全部操作授权 must offer the item, and SYS:保存授权, sent as admin, saves it
	 * ticked for the user; the user is current again after.
	 */
	static void grant(TUserinfo admin, TUserinfo user, String item) throws Exception {
		// Asks for every grantable item with an empty parameter command; the reply's command at
		// index 1 holds them as a table.
		ClientRequest req = new ClientRequest("SYS:查询全部操作授权");
		req.addCommand(new ParamCommand());
		DBTableModel items = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		String offered = null;
		// Each row's product, operation group and menu names, joined with dots, form an item name
		// such as 基础数据.结算方式.能否新增. The loop only records whether item is among them.
		for (int r = 0; r < items.getRowCount(); r++) {
			if ((items.getItemValue(r, "prodname") + "." + items.getItemValue(r, "opgroupname") + "."
					+ items.getItemValue(r, "authmenuname")).equals(item))
				offered = item;
		}
		assertEquals(item, offered);
		// A one-row grant: the user's id, the item, value 1 for ticked, and account set 1. Only
		// the model's modified data is sent.
		DBTableModel grant = new OperateauthDbmodel();
		grant.appendRow();
		grant.setItemValue(0, "operatorid", user.getOperatorid());
		grant.setItemValue(0, "authitemname", item);
		grant.setItemValue(0, "authitemvalue", "1");
		grant.setItemValue(0, "accountsetid", "1");
		req = new ClientRequest("SYS:保存授权");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(grant.getModifiedData());
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		// The parameters name the right kind (能否), account set 1, the user as the source id, and
		// source type 1.
		pc.addParam("operatorauth", "能否");
		pc.addParam("accountsetid", "1");
		pc.addParam("sourceid", user.getOperatorid());
		pc.addParam("source", "1");
		req.addCommand(pc);
		// The save goes out as the admin; the user is made current again afterwards, so the caller
		// keeps running as him.
		TUserinfo.setCurrentoperator(admin);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		TUserinfo.setCurrentoperator(user);
	}

	/**
	 * 基础数据.单据编号规则: a rule added and saved numbers the documents of its type; a rule of another type
	 * saves even when the type of the table's first rule already has documents.
	 */
	@Test
	public void aBillnoRuleIsAddedAndNumbersADocument() throws Exception {
		Pagedefine page = FinancePagesTest.open("基础数据.单据编号规则");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("基础数据.单据编号规则_table");
		// Appends a blank rule row at the end of the table.
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		int row = table.getRowcount() - 1;
		// Rule for bill type 1: prefix CG and a four-digit counter.
		table.setItemvalue(row, "billtypes", "1");
		table.setItemvalue(row, "prefix", "CG");
		table.setItemvalue(row, "numlen", "4");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// A number is the prefix, then the year and month passed in, then the counter padded to
		// numlen digits: CG, the year, 12, 0001. The next call gives 0002, so each call takes a
		// new number.
		assertEquals("CG2026120001", BillNoHelper.getBillNo("1", "2026", "12"));
		assertEquals("CG2026120002", BillNoHelper.getBillNo("1", "2026", "12"));

		try (Connection con = connect()) {
			Statement st = con.createStatement();
			// Records a purchase document carrying a number from the type-1 rule, so that rule's
			// type already has documents when the next rule is saved.
			st.executeUpdate("insert into t_su_purchase (accountsetid, billno) values (1, 'CG2026120001')");
			con.commit();
		}
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		row = table.getRowcount() - 1;
		// The new rule must not be the first row, so the first row's type, the one with documents,
		// differs from the type being saved.
		assertTrue(row > 0);
		table.setItemvalue(row, "billtypes", "6");
		table.setItemvalue(row, "prefix", "XF");
		table.setItemvalue(row, "numlen", "3");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// Type 6 with prefix XF and numlen 3 gives XF, the year, 12, then 001.
		assertEquals("XF202612001", BillNoHelper.getBillNo("6", "2026", "12"));
	}

	/**
	 * Every right the main window's entries and the shipped pages ask for is an item SYS:查询全部操作授权 offers to
	 * grant: an entry's 能否查看, a page's Smart methods' 能否<动作>, the rights its controller names for its
	 * toolbar's keys (Smart:发送请求), and those its code builds from the page name when a key runs (自动转账's 删除,
	 * a document's 复制, a cash page's journal dialogs). Run again after pages or entries are added.
	 */
	@Test
	public void everyRightAskedForIsAnItemToGrant() throws Exception {
		// The same query grant uses: every item the server offers to grant.
		ClientRequest req = new ClientRequest("SYS:查询全部操作授权");
		req.addCommand(new ParamCommand());
		DBTableModel all = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
		java.util.Set<String> items = new java.util.HashSet<String>();
		java.util.Map<String, java.util.Set<String>> prods = new java.util.HashMap<String, java.util.Set<String>>();
		// items collects each offered product.group.menu name; prods maps each operation group to
		// the products offering items under it, which the enable and disable rights below need.
		for (int r = 0; r < all.getRowCount(); r++) {
			items.add(all.getItemValue(r, "prodname") + "." + all.getItemValue(r, "opgroupname") + "."
					+ all.getItemValue(r, "authmenuname"));
			if (!prods.containsKey(all.getItemValue(r, "opgroupname")))
				prods.put(all.getItemValue(r, "opgroupname"), new java.util.HashSet<String>());
			prods.get(all.getItemValue(r, "opgroupname")).add(all.getItemValue(r, "prodname"));
		}
		// A TreeSet, so a failure lists the missing rights in sorted order.
		java.util.Set<String> asked = new java.util.TreeSet<String>();
		// the main window's entries, as MainTabbedbar.ifhasqryauth and ListLable.ifhasqryauth ask
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// The main window's modules; each module's label is turned into a product name just below.
		java.util.Vector<com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel> modules = MainframeMenusOnDisplayTest.modules();
		java.io.File json = new java.io.File(getClass().getResource(com.callebex.tfn.mainframe.center.MainCenterPanel.imagepath).toURI());
		for (com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel module : modules) {
			String prodname = com.callebex.auth.client.enginer.Products.getInstance().getprodnamebymoud(module.LABLENAME);
			// A module's widget files are named ZKT.<module code>.* and are read as GBK JSON. A
			// widget with a nodePath asks for the product, the nodePath's last segment and 能否查看;
			// for example a nodePath of a.b.凭证 gives <product>.凭证.能否查看.
			for (java.io.File f : json.listFiles())
				if (f.getName().startsWith("ZKT." + module.LABLECODE + "."))
					for (com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo info : gson.fromJson(new String(
							java.nio.file.Files.readAllBytes(f.toPath()), "GBK"),
							com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetModel.class).widgetlist)
						if (info.nodePath != null)
							asked.add(prodname + "." + info.nodePath.substring(info.nodePath.lastIndexOf('.') + 1) + ".能否查看");
		}
		// The two right-panel lists: every entry except those of type 3 asks for its own product,
		// its label and 能否查看.
		for (String list : new String[] { "rightbaseinfo.json", "rightreport.json" })
			for (com.callebex.tfn.mainframe.center.tabright.RightPanelModel.ControlModel group : gson.fromJson(
					com.callebex.tfn.mainframe.help.IOHelper.readStringFromFileByChar(
							com.callebex.tfn.mainframe.TPMainframe.jsonpath.getRightdataJsonPath() + list, "GBK"),
					com.callebex.tfn.mainframe.center.tabright.RightPanelModel.class).CONTROlLIST)
				for (com.callebex.tfn.mainframe.center.tabright.RightPanelModel.ImageModel entry : group.children)
					if (!"3".equals(entry.TYPE))
						asked.add(entry.PRODNAME + "." + entry.LABLENAME + ".能否查看");
		// the pages, started as the main window starts them
		java.util.List<String> pages = new java.util.ArrayList<String>();
		// Collects dotted page names from the freepage directory under the working directory.
		pageNames(new java.io.File("freepage"), "", pages);
		for (String name : pages) {
			Pagedefine page = null;
			// If load throws, page stays null and the page is skipped. If afterInit throws, the
			// page still counts with what it built so far.
			try {
				page = ModulePagesTest.load(name);
				page.getSplitpane().afterInit();
			} catch (Throwable t) {
				// a page that needs a window (the report designer, 系统参数) has what it made so far
				if (page == null)
					continue;
			}
			SpcompManager compmgr = page.getCompmanager();
			com.callebex.tpexp.tpclient.smart.controller.SmartBaseController c = compmgr.getSmartcontroller();
			// op is the page name's last segment, the operation group its rights are named under.
			String op = name.substring(name.lastIndexOf('.') + 1);
			for (com.callebex.tpexp.tpclient.method.CompmethodDefine m : compmgr.getMethods()) {
				// The product comes from the controller, or is empty on a page without one; the
				// export and import methods replace it with their own product parameter.
				String prod = c == null ? "" : c.getProdname();
				String[] acts = {};
				// Maps each Smart method type to the actions it checks. The initial method counts
				// only when the controller checks rights, and then asks for both 修改 and 新增.
				if (m instanceof com.callebex.smart.method.SmartAddedMethod || m instanceof com.callebex.smart.method.SmartInsertMethod)
					acts = new String[] { "新增" };
				else if (m instanceof com.callebex.smart.method.SmartDeleteMethod)
					acts = new String[] { "删除" };
				else if (m instanceof com.callebex.smart.method.SmartEditMethod)
					acts = new String[] { "修改" };
				else if (m instanceof com.callebex.smart.method.SmartInitialMethod && c != null && c.isAuthCheck())
					acts = new String[] { "修改", "新增" };
				else if (m instanceof com.callebex.smart.method.SmartExportMethod) {
					prod = m.getParamvalue(com.callebex.smart.method.SmartExportMethod.param_prodname);
					acts = new String[] { "导出" };
				} else if (m instanceof com.callebex.smart.method.SmartImportMethod) {
					prod = m.getParamvalue(com.callebex.smart.method.SmartImportMethod.param_prodname);
					acts = new String[] { "导入" };
				} else if (m instanceof com.callebex.tfn.method.tfnmethod.UsestatusMethod && prods.containsKey(op)) {
					for (String p : prods.get(op)) {
						asked.add(p + "." + op + ".能否启用");
						asked.add(p + "." + op + ".能否禁用");
					}
				}
				for (String act : acts)
					asked.add(prod + "." + op + ".能否" + act);
				// A transfer-template method also asks for 总账系统.<op>.能否删除, whatever the controller
				// is.
				if (m instanceof com.callebex.tfn.gl.client.transfertemplate.TransfertemplateMethod)
					asked.add("总账系统." + op + ".能否删除");
			}
			// Toolbar items pair a label with a command. A 发送请求 key counts only when the
			// controller's right name for its label contains .能否; a 复制 key counts on
			// BREditmodeController pages.
			if (c != null)
				for (String[] button : compmgr.getToolbaritems())
					if (button[1].startsWith("命令:发送请求") && c.getAuthname(button[0]).contains(".能否"))
						asked.add(c.getAuthname(button[0]));
					else if (button[0].equals("复制") && c instanceof com.callebex.smart.controller.BREditmodeController)
						asked.add(c.getProdname() + "." + op + ".能否复制");
			// the journal dialogs a cash page opens (CnglEditController) ask for 出纳管理.<that page>.能否新增/修改/删除
			if (c instanceof com.callebex.tfn.cm.common.CnglBaseController || c instanceof com.callebex.tfn.cm.balance.BalanceController)
				for (String act : new String[] { "新增", "修改", "删除" })
					asked.add("出纳管理." + op + ".能否" + act);
		}
		// What remains is asked for but not offered; comparing its string form to [] makes a
		// failure print the missing names.
		asked.removeAll(items);
		assertEquals("[]", asked.toString());
	}

	/**
	 * Walks dir depth first, turning directory names into dotted prefixes; for example
	 * freepage/基础数据/结算方式.freepage becomes 基础数据.结算方式.
	 */
	static void pageNames(java.io.File dir, String prefix, java.util.List<String> out) {
		for (java.io.File f : dir.listFiles())
			if (f.isDirectory())
				pageNames(f, prefix + f.getName() + ".", out);
			else if (f.getName().endsWith(".freepage"))
				out.add(prefix + f.getName().replace(".freepage", ""));
	}
}
