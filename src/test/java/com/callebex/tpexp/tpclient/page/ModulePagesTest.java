/*
 * Seeds an Oracle database over JDBC, logs in once, then opens pages of several modules and drives
 * them as a user would, checking what their controllers and server jobs wrote. Each test either
 * reads a page from its freepage file through load or builds it with Pagefactory.createPage, then
 * calls afterInit on its split pane and fires commands and events through the page's
 * SpcompManager. Results are read back from tables and views with select. No test deletes what it
 * inserts, so every row stays for the rest of the class and some ids recur across tests. The
 * account set, its open period and its currency are inserted once in login, before any page is
 * made.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.DbcacheSearchtableComp;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.config.SplitpageConfig;
import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pages of 系统管理, 仓库管理, 应收应付, 生产管理 and 存货核算 read from their files and started as the main
 * frame starts them, behind the login, and one job of each (and of the generic extension and the goods
 * auxiliary attributes of 基础数据) run through the first commit's methods and controllers.
 */
public class ModulePagesTest {
	/**
	 * Made before login runs and removed after the class. Its root becomes the tfn.datadir
	 * property, so the client's data directory is a fresh, empty folder on each run.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	static final String URL = "jdbc:oracle:thin:@127.0.0.1:1521:modulepages";

	/**
	 * Runs once before any test. The order matters: the parameters naming the database are set
	 * first, because sql builds its connection from DefaultNPParam.debugdbsid. The rows come next,
	 * and the login comes last so the session starts on data that already exists.
	 */
	@BeforeClass
	public static void login() throws Exception {
		// Set before the login and before any page file is read, so whatever the client keeps
		// under its data directory lands in the temporary folder.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		// Host and SID of the debug database the client and sql both connect to; assigning them
		// after the inserts would point sql at whatever SID was set before.
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "modulepages";
		// an account set whose business system is enabled, from 2026-12
		sql("insert into t_sys_accountset (accountsetid, accountsetname, busicheckout, accgrpid) values (1, '测试账套', 1, 0)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
						+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (1, 1, 'BUSI.01', '2026')",
				"insert into t_sys_param (paramid, accountsetid, paramcode, paramvalue) values (2, 1, 'BUSI.02', '12')",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 11, 202611, 1)",
				"insert into t_busi_period_checkout (accountsetid, accyear, accmonth, logicmm, checkout) values (1, 2026, 12, 202612, 0)",
				// the currency, before any page caches the account set's currencies for the whole run
				"insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 1, '人民币', 0, 1, 1)");
		// Logs in last, once every row above is committed.
		PagefactoryTest.loginAdmin();
	}

	/** Runs statements on the database the test class works in (DefaultNPParam.debugdbsid). */
	static void sql(String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:" + DefaultNPParam.debugdbsid,
				"tfn", "tfn")) {
			Statement st = con.createStatement();
			// executeUpdate accepts both inserts and updates.
			// stockOpeningBalanceIsSavedBeforeTheStart uses this to switch busicheckout off and
			// back on.
			for (String s : statements)
				st.executeUpdate(s);
			con.commit();
		}
	}

	/**
	 * Asks the server for the rows of one table or view where col equals value, through the same
	 * RemoteSelectHelper the client uses, so the reads go through the logged-in session. The tests
	 * take row 0 of the result. searchColumnvalue on the result gives -1 when no row matches,
	 * which several assertions below rely on.
	 */
	static DBTableModel select(String table, String col, String value) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper(table);
		rsh.addparam(col, value);
		return rsh.select();
	}

	/** The page read from its file as SplitpagerunJpane reads it; an unknown component or method throws. */
	static Pagedefine load(String pagename) throws Exception {
		Pagedefine page = Pagedefine.newPage();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
				Pagefactory.getPagefilepath(pagename)), "UTF-8"))) {
			SplitpageConfig.loadConfig(page, in);
		}
		return page;
	}

	/**
	 * Builds the generic "send request" command event. Its 事件名 parameter carries the request key
	 * the page's method handles, for example 成本核算, 保存 or 分摊.
	 */
	static CompEventDefine send(String key) {
		CompEventDefine e = new CompEventDefine("命令:发送请求");
		e.setParamvalue("事件名", key);
		return e;
	}

	/**
	 * Every page starts: its components and methods are made and its controller initialises. The
	 * opening balances refuse once the business system is enabled, the cost calculation runs and
	 * ends its page, and 系统参数 only opens its dialog (not here, without a display).
	 */
	@Test
	public void everyPageOfTheModulesStarts() throws Exception {
		// Pages whose afterInit is expected to return -100 instead of 0. Any page not listed must
		// return 0.
		List<String> refusing = Arrays.asList("应收应付.应收初始化", "应收应付.应付初始化", "应收应付.预收初始化",
				"应收应付.预付初始化", "应收应付.应收应付初始化", "生产管理.产品成本计算", "存货核算.存货初始化");
		int pages = 0;
		// Page names are built from the directory listing as module plus "." plus the file name
		// without ".freepage". For example, freepage/仓库管理/批次.freepage becomes 仓库管理.批次.
		for (String module : new String[] { "系统管理", "仓库管理", "应收应付", "生产管理", "存货核算" }) {
			// The path is relative to the working directory, so the test must run from the
			// directory that holds freepage.
			for (File f : new File("freepage", module).listFiles()) {
				String name = module + "." + f.getName().replace(".freepage", "");
				if (name.equals("系统管理.系统参数"))
					continue;
				// The page name is passed as the assertion message, so a failure reports which
				// page returned the unexpected code.
				int r = load(name).getSplitpane().afterInit();
				assertEquals(name, refusing.contains(name) ? -100 : 0, r);
				pages++;
			}
		}
		// A floor on the count, so an emptied or moved freepage directory fails the test instead
		// of passing with nothing checked.
		assertTrue(pages > 80);
	}

	/** Every column the 生产管理 component models show has a title, not its name. */
	@Test
	public void productionColumnsHaveTitles() throws Exception {
		// Each comp file whose name starts with 生产管理. is turned into a CompModel by its name
		// without ".comp". Every column must be hidden or have a title that differs from its
		// column name, ignoring case. A visible column titled "goodsid" under colname goodsid
		// would fail.
		for (File f : new File("comps").listFiles())
			if (f.getName().startsWith("生产管理."))
				for (com.callebex.np.gui.control.DBColumnDisplayInfo col : com.callebex.tpexp.tpclient.component.CompModel
						.create(f.getName().replace(".comp", "")).getInfos())
					assertTrue(f.getName() + " " + col.getColname(), col.isHide() || !col.getColname().equalsIgnoreCase(col.getTitle()));
	}

	/**
	 * 存货核算.存货出库核算: SkCalcCostController lists the stores in use; the ticked one is costed
	 * by SK:存货成本核算 for the first open business month, which logs the end of the calculation.
	 */
	@Test
	public void costCalculationPageCostsTheTickedStore() throws Exception {
		// Store 31 has storetype '1' and store 32 has storetype '0'. The page is expected to list
		// only 成品仓, so exactly one of the two rows appears.
		sql("insert into pub_store (storeid, accountsetid, storecode, storename, storetype, priority) values (31, 1, 'S1', '成品仓', '1', '1')",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, priority) values (32, 1, 'S2', '旧仓', '0', '2')");
		Pagedefine page = load("存货核算.存货出库核算");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent stores = page.getComp("存货核算.存货出库核算_table");
		assertEquals(1, stores.getRowcount());
		assertEquals("成品仓", stores.getItemvalue(0, "storename"));
		// Ticks the only listed row through its checkflag column. Only ticked stores are costed.
		stores.setItemvalue(0, "checkflag", "1");
		// fireCommandEvent returns 0 on success. The empty second argument leaves the choice of
		// handling method to the page.
		assertEquals(0, page.getCompmanager().fireCommandEvent(send("成本核算"), ""));
		// The calculation leaves a log row for the period whose logs column holds the completion
		// message. searchColumnvalue returning a row index of 0 or more proves such a row exists.
		assertTrue(select("t_sk_calc_log", "accyear", "2026").searchColumnvalue("logs", "成本核算完成,请查看核算日志") >= 0);
	}

	/**
	 * 存货核算.存货初始化: before the business system starts, a store's opening quantity and price
	 * give its amount through InStinitController, and SK:存货初始化保存 saves it for the start month.
	 */
	@Test
	public void stockOpeningBalanceIsSavedBeforeTheStart() throws Exception {
		// Turning busicheckout off reopens the opening balances, which everyPageOfTheModulesStarts
		// expects to refuse with -100 while it is 1.
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (61, 1, 'G61', '垫片')",
				"update t_sys_accountset set busicheckout = 0 where accountsetid = 1");
		// The finally block puts busicheckout back to 1 even when an assertion fails, so later
		// tests see the business system enabled again.
		try {
			Pagedefine page = load("存货核算.存货初始化");
			SpcompManager compmgr = page.getCompmanager();
			assertEquals(0, page.getSplitpane().afterInit());
			ISppaneComponent table = page.getComp("存货核算.存货初始化_table");
			// 新增记录 appends a row and makes it current, so getRow below is the new row.
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			int row = table.getRow();
			// Pairs of column name and value. The loop steps by two, so values[i] is the column
			// and values[i + 1] its value.
			String[] values = { "goodsid", "61", "goodscode", "G61", "goodsname", "垫片", "storeid", "31", "storename", "成品仓",
					"beginqty", "10", "price", "2.5" };
			for (int i = 0; i < values.length; i += 2)
				table.setItemvalue(row, values[i], values[i + 1]);
			// Setting items directly raises no edit event, so the event a cell edit would send is
			// fired by hand. It carries row, column price and value 2.5, and is the step that
			// makes InStinitController work out the amount.
			CompEventDefine changed = new CompEventDefine("数据项已修改");
			changed.setParamvalue("行", String.valueOf(row));
			changed.setParamvalue("列名", "price");
			changed.setParamvalue("值", "2.5");
			assertEquals(0, compmgr.fireCompEvent(table, changed));
			assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
			DBTableModel saved = select("t_sk_rem_init", "goodsid", "61");
			// The amount must come out as quantity times price, 10 × 2.5 = 25, with zero
			// tolerance.
			assertEquals(25, Double.parseDouble(saved.getItemValue(0, "beginmoney")), 0);
			// Saved into month 12, the start month BUSI.02 holds.
			assertEquals("12", saved.getItemValue(0, "accmonth"));
		} finally {
			sql("update t_sys_accountset set busicheckout = 1 where accountsetid = 1");
		}
	}

	/** 系统管理.账套: a renamed account set is saved by 系统:帐套专属方法 through SYS:保存帐套. */
	@Test
	public void accountSetPageSavesARename() throws Exception {
		Pagedefine page = load("系统管理.账套");
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent table = page.getComp("系统管理.账套_table");
		// Finds account set 1's row by id instead of assuming its position. The assertion below
		// catches -1 before setRow uses it.
		int row = table.getDbmodel().searchColumnvalue("accountsetid", "1");
		assertTrue(row >= 0);
		table.setRow(row);
		// Changes the manager column of that row, then the 保存 request sent through the account
		// set's own method writes it to t_sys_accountset.
		table.setItemvalue(row, "manager", "张三");
		assertEquals(0, page.getCompmanager().fireCommandEvent(send("保存"), ""));
		assertEquals("张三", select("t_sys_accountset", "accountsetid", "1").getItemValue(0, "manager"));
	}

	/** 系统管理.用户组: a new group is added and saved through the master-detail controller. */
	@Test
	public void groupPageAddsAGroup() throws Exception {
		Pagedefine page = load("系统管理.用户组");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent groups = page.getComp("系统管理.用户组_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		int row = groups.getRow();
		// A new group's accgrpid defaults to "0", the accgrpid given to account set 1 in login.
		assertEquals("0", groups.getItemvalue(row, "accgrpid"));
		groups.setItemvalue(row, "groupname", "仓库组");
		groups.setItemvalue(row, "usestatus", "1");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// Exactly one row with the new name, so the save wrote the group once.
		assertEquals(1, select("t_sys_operator_grp", "groupname", "仓库组").getRowCount());
	}

	/**
	 * 系统管理.用户: a grant button the user table adds goes to the table alone, so it clears no
	 * password; 清空密码 names 系统:用户组/用户专属方法, which clears it (SYS:清空密码).
	 */
	@Test
	public void userPageClearsAPasswordOnlyByItsButton() throws Exception {
		// The user starts with a non-empty password, so the two clicks below can tell a clear from
		// no change.
		sql("insert into t_sys_operator (operatorid, operatorcode, operatorname, usestatus, password, accgrpid)"
				+ " values (50, 'zhang', '张三', 0, 'secret', 0)");
		Pagedefine page = load("系统管理.用户");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent users = page.getComp("系统管理.用户_table");
		// the row as a query (its dialog needs a display) would show it
		DBTableModel shown = select("t_sys_operator", "operatorid", "50");
		// The page's model is filled by hand instead of by its query dialog. The code writes to
		// row 0 after appendRow, so the model must be empty before the append. Only operatorid and
		// usestatus are copied from the stored row.
		users.getDbmodel().appendRow();
		for (String col : new String[] { "operatorid", "usestatus" })
			users.getDbmodel().setItemValue(0, col, shown.getItemValue(0, col));
		// dataChanged makes the component show the hand-filled model, and setRow(0) makes that row
		// current, because the toolbar buttons act on the current row.
		users.dataChanged();
		users.setRow(0);
		// A toolbar is made and attached to the manager, and recreateToolbar fills it with the
		// page's buttons. Each button is then looked up by its component name. The cast expects
		// every toolbar component to be a JButton.
		DesignableToolbar toolbar = new DesignableToolbar(compmgr);
		compmgr.setDesignabletoolbar(toolbar);
		compmgr.recreateToolbar();
		Map<String, JButton> buttons = new HashMap<String, JButton>();
		for (Component c : toolbar.getComponents())
			buttons.put(c.getName(), (JButton) c);
		// JButton.doClick runs the button's action listeners on the calling thread before it
		// returns, so the database can be read right after.
		buttons.get("账套授权").doClick();
		assertEquals("secret", select("t_sys_operator", "operatorid", "50").getItemValue(0, "password"));
		buttons.get("清空密码").doClick();
		// The cleared password reads back as the empty string.
		assertEquals("", select("t_sys_operator", "operatorid", "50").getItemValue(0, "password"));
	}

	/** 仓库管理.批次: a batch of a goods is added and saved through StBatchController. */
	@Test
	public void batchPageSavesABatch() throws Exception {
		Pagedefine page = load("仓库管理.批次");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent batches = page.getComp("仓库管理.批次_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		int row = batches.getRow();
		// A new batch row gets inputmanid "-1" by default.
		assertEquals("-1", batches.getItemvalue(row, "inputmanid"));
		// Goods 7 is also the goods that otherReceiptIsSavedThroughItsController inserts into
		// pub_goods.
		batches.setItemvalue(row, "goodsid", "7");
		batches.setItemvalue(row, "goodscode", "G1");
		batches.setItemvalue(row, "batchno", "B2026");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("7", select("t_busi_batch", "batchno", "B2026").getItemValue(0, "goodsid"));
	}

	/** 生产管理.BOM管理: a bill of materials and one material are saved through PdBomController. */
	@Test
	public void bomPageSavesABillOfMaterials() throws Exception {
		Pagedefine page = load("生产管理.BOM管理");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent boms = page.getComp("生产管理.BOM管理总单_table");
		ISppaneComponent materials = page.getComp("生产管理.BOM管理细单_table");
		// 新增记录 starts a new BOM head. 插入记录 then adds a line to the materials table, and the
		// material's columns are set on that line's current row.
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		boms.setItemvalue(boms.getRow(), "productid", "7");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
		materials.setItemvalue(materials.getRow(), "materialid", "8");
		materials.setItemvalue(materials.getRow(), "materialuseqty", "2");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// The new bomid is read from the saved head by its product, then used to find the saved
		// material line.
		String bomid = select("t_busi_bom", "productid", "7").getItemValue(0, "bomid");
		assertEquals("8", select("t_busi_bom_dtl", "bomid", bomid).getItemValue(0, "materialid"));
	}

	/** 仓库管理.其他入库单: a receipt of goods is numbered, saved through StInController and read back with its names. */
	@Test
	public void otherReceiptIsSavedThroughItsController() throws Exception {
		// Numbering rule 1 covers billtypes 3 with prefix QR and a serial of numlen 4 digits. The
		// other rows give the receipt a store, a goods and that goods' basic unit, which the views
		// below join for the names.
		sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (1, 1, 3, 'QR', '4')",
				"insert into pub_store (storeid, accountsetid, storecode, storename, usestatus) values (5, 1, '01', '主仓', 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid) values (7, 1, 'G1', '螺钉', 1)",
				"insert into t_busi_units_dtl (unitid, accountsetid, unit, converrate, isbasic) values (1, 1, '个', 1, 1)");
		Pagedefine page = load("仓库管理.其他入库单");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		// The page opens with a new bill on its card, already numbered from the rule. The expected
		// number is the prefix QR, then 202612, then the first serial padded to four digits, 0001.
		String billno = head.getItemvalue(0, "billno");
		assertEquals("QR2026120001", billno);
		head.setItemvalue(0, "intypes", "1");
		head.setItemvalue(0, "storeid", "5");
		head.setItemvalue(0, "storename", "主仓");
		// After the head fields are written directly, dataChanged(0) refreshes the card from its
		// model. body.dataChanged does the same for the line grid, which already holds row 0
		// without a 新增记录.
		head.dataChanged(0);
		// One line of 10 units at 2, so money is written as 20. Quantity, price and amount are all
		// set by hand here instead of being computed.
		String[][] line = { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" },
				{ "goodsuseunit", "个" }, { "goodsuseqty", "10" }, { "goodsqty", "10" }, { "useprice", "2" }, { "money", "20" } };
		for (String[] v : line)
			body.setItemvalue(0, v[0], v[1]);
		body.dataChanged();
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// The views are read instead of the base tables, so storename and goodsname come from the
		// joined store and goods rows.
		DBTableModel saved = select("t_st_in_v", "billno", billno);
		assertEquals("主仓", saved.getItemValue(0, "storename"));
		DBTableModel lines = select("t_st_in_dtl_v", "inid", saved.getItemValue(0, "inid"));
		assertEquals(1, lines.getRowCount());
		assertEquals("螺钉", lines.getItemValue(0, "goodsname"));
		assertEquals("10", lines.getItemValue(0, "goodsuseqty"));
	}

	/**
	 * 基础数据.通用扩展: a type copied to the settle table and one item of it are saved by
	 * 系统:通用扩展总单细目方法 through SYS:保存通用扩展, and hov.通用扩展项选择帮助页面 offers the item.
	 */
	@Test
	public void extensionItemIsSavedAndOffered() throws Exception {
		Pagedefine page = load("基础数据.通用扩展");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent types = page.getComp("基础数据.通用扩展类型_table");
		ISppaneComponent items = page.getComp("基础数据.通用扩展项_table");
		// The second argument names which of the page's methods takes the command. Here 新增记录 goes
		// to the single-table editing method of the types table.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		int row = types.getRow();
		types.setItemvalue(row, "typecode", "EXT_SETTLE");
		types.setItemvalue(row, "typename", "结算方式");
		types.setItemvalue(row, "exttable", "t_sys_ext_settle");
		// The 数据项已修改后 event on exttable is what makes the page copy the type to t_sys_ext_settle.
		// Setting the value alone raises no event.
		CompEventDefine changed = new CompEventDefine("数据项已修改后");
		changed.setParamvalue("行", String.valueOf(row));
		changed.setParamvalue("列名", "exttable");
		changed.setParamvalue("值", "t_sys_ext_settle");
		assertEquals(0, compmgr.fireCompEvent(types, changed));
		// the items table has the focus, as after a click on it
		java.lang.reflect.Field focus = SpcompManager.class.getDeclaredField("activecomp");
		focus.setAccessible(true);
		focus.set(compmgr, items);
		// ".1" on the method name addresses the second table of the single-table editing method,
		// the items table.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), "TP:单表格编辑.1"));
		items.setItemvalue(items.getRow(), "extcode", "01");
		items.setItemvalue(items.getRow(), "extname", "现金");
		items.setItemvalue(items.getRow(), "isleaf", "1");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), "系统:通用扩展总单细目方法"));
		// The type's generated typeid links its row in t_sys_exttype, the item in t_sys_ext and
		// the item's copy in t_sys_ext_settle.
		String typeid = select("t_sys_exttype", "typecode", "EXT_SETTLE").getItemValue(0, "typeid");
		assertEquals("现金", select("t_sys_ext", "typeid", typeid).getItemValue(0, "extname"));
		assertEquals("01", select("t_sys_ext_settle", "typeid", typeid).getItemValue(0, "extcode"));
		Pagedefine hov = Pagefactory.createPage("hov.通用扩展项选择帮助页面");
		DbcacheSearchtableComp offered = (DbcacheSearchtableComp) hov.getComp("系统管理.通用扩展项缓存");
		// The help page's condition is set in the condition pane's model row 0. dbmodel2form
		// pushes it into the form, which must happen before search so the search sees EXT_SETTLE
		// and leaf items only.
		offered.getCondpane().getDbmodel().setItemValue(0, "typecode", "EXT_SETTLE");
		offered.getCondpane().getDbmodel().setItemValue(0, "isleaf", "1");
		offered.getCondpane().dbmodel2form();
		// Searching with the text 现 returns 0 on success, and its first row is the item 现金 saved
		// above.
		assertEquals(0, offered.search("", "现"));
		assertEquals("01", offered.getItemvalue(0, "extcode"));
	}

	/**
	 * 生产管理.费用分摊单: the approved product receipts of the month are listed by 选择产品入库单's
	 * controller; the ticked ones become the bill's lines, as PdFeesharController binds the
	 * dialog's rows, 分摊 shares the labour cost by quantity and 命令:保存 saves the shares.
	 */
	@Test
	public void feeIsSharedOverTheChosenReceipts() throws Exception {
		// Numbering rule 14 gives the fee bill a number. Receipt 81 has usestatus 1 and two lines
		// of goods 71, with quantities 1 and 3.
		sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (14, 1, 14, 'FT', 4)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (71, 1, 'P1', '机箱')",
				"insert into t_pd_accept (acceptid, accountsetid, billno, busidate, accyear, accmonth, billtypes, usestatus)"
						+ " values (81, 1, 'CR81', date '2026-12-05', 2026, 12, 1, 1)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsqty, sourceid) values (82, 81, 1, 71, 1, 84)",
				"insert into t_pd_accept_dtl (acceptdtlid, acceptid, accountsetid, goodsid, goodsqty, sourceid) values (83, 81, 1, 71, 3, 85)");
		Pagedefine pick = Pagefactory.createPage("生产管理.选择产品入库单");
		assertEquals(0, pick.getSplitpane().afterInit());
		((com.callebex.smart.controller.STEditmodeController) pick.getCompmanager().getSmartcontroller())
				.autoRetrieve("accmonth=12");
		ISppaneComponent receipts = pick.getComp("生产管理.费用分摊单勾兑产品入库单_table");
		assertEquals(2, receipts.getRowcount());
		assertEquals("机箱", receipts.getItemvalue(0, "goodsname"));
		// Ticks are set on the model directly, as the dialog's check column would set them.
		receipts.getDbmodel().setItemValue(0, "checkflag", "1");
		receipts.getDbmodel().setItemValue(1, "checkflag", "1");

		Pagedefine page = Pagefactory.createPage("生产管理.费用分摊单");
		assertEquals(0, page.getSplitpane().afterInit());
		// bindConSrc is private, so it is called by reflection with the ticked receipts' model, as
		// the dialog's confirm would pass it. getDeclaredMethod throws NoSuchMethodException if
		// its name or parameter type changes.
		java.lang.reflect.Method bind = com.callebex.tfn.pd.feeshar.PdFeesharController.class
				.getDeclaredMethod("bindConSrc", DBTableModel.class);
		bind.setAccessible(true);
		bind.invoke(page.getCompmanager().getSmartcontroller(), receipts.getDbmodel());
		ISppaneComponent head = page.getComp("生产管理.费用分摊单总单_card");
		ISppaneComponent body = page.getComp("生产管理.费用分摊单细单_table");
		assertEquals("P1", body.getItemvalue(1, "productcode"));
		head.setItemvalue(0, "laborfeesum", "100");
		head.dataChanged(0);
		assertEquals(0, page.getCompmanager().fireCommandEvent(send("分摊"), ""));
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// the bill's own lines, each spread onto its task's receipt
		DBTableModel saved = select("t_pd_feeshar_dtl_v", "feesharid", head.getItemvalue(0, "feesharid"));
		assertEquals(2, saved.getRowCount());
		assertEquals(2, select("t_pd_feeshar_handle_dtl_v", "feesharid", head.getItemvalue(0, "feesharid")).getRowCount());
		assertEquals(75, Double.parseDouble(select("t_pd_feeshar_dtl", "acceptdtlid", "83").getItemValue(0, "laborfee")), 0);
		assertEquals(100, Double.parseDouble(saved.getItemValue(0, "laborfee"))
				+ Double.parseDouble(saved.getItemValue(1, "laborfee")), 0);
		assertEquals(75, Double.parseDouble(body.getItemvalue(1, "laborfee")), 0);
		// the bill read again shows its lines' product
		page.getCompmanager().getSmartcontroller()
				.execQuery("feesharid = " + head.getItemvalue(0, "feesharid"), head);
		assertEquals("机箱", body.getItemvalue(0, "productname"));
		assertEquals(2, body.getRowcount());
		// and its head the fee shared and how
		assertEquals(100, Double.parseDouble(head.getItemvalue(0, "laborfeesum")), 0);
		// billtypes reads back as "1" on the re-read head.
		assertEquals("1", head.getItemvalue(0, "billtypes"));
	}

	/** 生产管理.在制品产量录入 opened lists the month's work in progress with its task's product and lot. */
	@Test
	public void workInProgressShowsItsProduct() throws Exception {
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (161, 1, 'W161', '底座')",
				"insert into t_pd_task (taskid, accountsetid, billno, usestatus, productid, pdlotno) values (162, 1, 'RW162', 1, 161, 'L162')",
				"insert into t_pd_wip (seqid, accountsetid, accyear, accmonth, goodsid, taskid, taskbillno) values (163, 1, 2026, 12, 161, 162, 'RW162')");
		// StockPagesTest.open returns the page the rest of this test reads. The WIP row is then
		// found by its seqid instead of by position.
		ISppaneComponent wip = StockPagesTest.open("生产管理.在制品产量录入").getComp("生产管理.在制品产量录入_table");
		int row = wip.getDbmodel().searchColumnvalue("seqid", "163");
		// goodscode comes from goods 161 and pdlotno from task 162, so both show that the page
		// joins the task and its product.
		assertEquals("W161", wip.getItemvalue(row, "goodscode"));
		assertEquals("L162", wip.getItemvalue(row, "pdlotno"));
	}

	/**
	 * 生产管理.生产领料单: a task's material is listed by 生产领料单勾兑任务单's controller with what is
	 * left to pick (real less picked), and the ticked quantity becomes the pick's line, as
	 * PdPickController binds the dialog's rows.
	 */
	@Test
	public void pickListsWhatIsLeftOfTheTask() throws Exception {
		// Task 92's material line has realuseqty 10 and pickqty 3 already picked. Its productid 71
		// is the goods fee test inserts.
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (91, 1, 'M91', '钢板')",
				"insert into t_pd_task (taskid, accountsetid, billno, busidate, usestatus, productid) values (92, 1, 'RW92', date '2026-12-02', 1, 71)",
				"insert into t_pd_task_dtl (taskdtlid, taskid, accountsetid, materialid, realqty, realuseqty, pickqty) values (93, 92, 1, 91, 10, 10, 3)");
		Pagedefine tick = Pagefactory.createPage("生产管理.生产领料单勾兑任务单");
		assertEquals(0, tick.getSplitpane().afterInit());
		((com.callebex.smart.controller.STEditmodeController) tick.getCompmanager().getSmartcontroller()).autoRetrieve("");
		ISppaneComponent tasks = tick.getComp("生产管理.生产领料单勾兑任务单_table");
		assertEquals(1, tasks.getRowcount());
		// What is left to pick is realuseqty less pickqty: 10 − 3 = 7.
		assertEquals(7, Double.parseDouble(tasks.getItemvalue(0, "remuseqty")), 0);
		tasks.getDbmodel().setItemValue(0, "checkflag", "1");
		// Ticks the task line and asks for 5 of the 7 left. bindTaskSrc below turns that into the
		// pick's quantity.
		tasks.getDbmodel().setItemValue(0, "tickuseqty", "5");

		Pagedefine page = Pagefactory.createPage("生产管理.生产领料单");
		assertEquals(0, page.getSplitpane().afterInit());
		java.lang.reflect.Method bind = com.callebex.tfn.pd.pick.PdPickController.class
				.getDeclaredMethod("bindTaskSrc", DBTableModel.class);
		bind.setAccessible(true);
		// Called by reflection on the private method with the ticked model, standing in for the
		// dialog's confirm.
		bind.invoke(page.getCompmanager().getSmartcontroller(), tasks.getDbmodel());
		ISppaneComponent body = page.getComp("生产管理.生产领料单细单_table");
		assertEquals("M91", body.getItemvalue(0, "materialcode"));
		assertEquals("5", body.getItemvalue(0, "matuseqty"));
		// The line records the task's bill number, RW92, as its source document.
		assertEquals("RW92", body.getItemvalue(0, "sourcedocnum"));
	}

	/** 生产管理.生产领料单序时簿 names a return's kind 退料单 (billtypes 2, as PdPickController's 选择领料单 requires). */
	@Test
	public void pickJournalNamesAReturn() throws Exception {
		// A pick row with billtypes 2 and usestatus 0. It is found again by pickid through
		// autoRetrieve.
		sql("insert into t_pd_pick (pickid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (95, 1, 'TL95', 2, date '2026-12-02', 2026, 12, 0)");
		Pagedefine page = StockPagesTest.open("生产管理.生产领料单序时簿");
		((com.callebex.smart.controller.STEditmodeController) page.getCompmanager().getSmartcontroller()).autoRetrieve("pickid=95");
		ISppaneComponent list = page.getComp("生产管理.生产领料单序时簿_table");
		// getFormatvalue turns the stored billtypes value into the label the column shows, so 2
		// must read 退料单.
		assertEquals("退料单", list.getDbmodel().getDBColumnDisplayInfo("billtypes").getFormatvalue(list.getItemvalue(0, "billtypes")));
	}

	/**
	 * 生产管理.生产领料单: a BOM ticked in 领料单勾兑bom单 gives the pick its product (with the BOM's
	 * units) and the BOM's materials as lines, as PdPickController binds the dialog's rows.
	 */
	@Test
	public void pickTakesTheTickedBom() throws Exception {
		// Unit 103, 箱, converts at 10. The BOM makes 2 of that unit, which is 2 × 10 = 20 base
		// units, matching productqty 20. Its one material is goods 102.
		sql("insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (101, 1, 'P101', '机柜')",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname) values (102, 1, 'M102', '螺栓')",
				"insert into t_busi_units_dtl (unitid, accountsetid, unit, converrate, isbasic) values (103, 1, '箱', 10, 0)",
				"insert into t_busi_bom (bomid, accountsetid, productid, usestatus, productqty, productuseqty, productuseunitid) values (105, 1, 101, 1, 20, 2, 103)",
				"insert into t_busi_bom_dtl (bomid, accountsetid, materialid, materialuseqty) values (105, 1, 102, 4)");
		Pagedefine tick = Pagefactory.createPage("生产管理.领料单勾兑bom单");
		assertEquals(0, tick.getSplitpane().afterInit());
		((com.callebex.smart.controller.STEditmodeController) tick.getCompmanager().getSmartcontroller()).autoRetrieve("");
		DBTableModel boms = tick.getComp("生产管理.领料单勾BOM管理总单_table").getDbmodel();
		// The BOM is found by bomid and ticked, as the dialog's check column would do.
		boms.setItemValue(boms.searchColumnvalue("bomid", "105"), "checkflag", "1");

		Pagedefine page = Pagefactory.createPage("生产管理.生产领料单");
		assertEquals(0, page.getSplitpane().afterInit());
		// 新增记录 first gives the pick a new head row, which bindConSrcbom fills. Its return code is
		// not checked.
		page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:新增记录"), "");
		java.lang.reflect.Method bind = com.callebex.tfn.pd.pick.PdPickController.class
				.getDeclaredMethod("bindConSrcbom", DBTableModel.class);
		bind.setAccessible(true);
		bind.invoke(page.getCompmanager().getSmartcontroller(), boms);
		ISppaneComponent head = page.getComp("生产管理.生产领料单总单_card");
		assertEquals("P101", head.getItemvalue(0, "goodscode"));
		// The head takes the BOM's use unit, id 103 and name 箱, instead of the goods' own unit.
		assertEquals("103", head.getItemvalue(0, "goodsuseunitid"));
		assertEquals("箱", head.getItemvalue(0, "goodsuseunit"));
		assertEquals("M102", page.getComp("生产管理.生产领料单细单_table").getItemvalue(0, "materialcode"));
	}

	/**
	 * 存货核算.业务凭证模板 and 业务生成凭证: a template for other receipts is saved through
	 * BusiVouTemplateController as the server reads it (t_busi_voutemplate_v), and a posted other
	 * receipt of the open month is listed by BusiToVouController under its kind.
	 */
	@Test
	public void templateIsSavedAndAReceiptIsListedForItsVoucher() throws Exception {
		Pagedefine page = load("存货核算.业务凭证模板");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent types = page.getComp("存货核算.业务类型_table");
		ISppaneComponent temps = page.getComp("存货核算.业务凭证模板总单_table");
		ISppaneComponent lines = page.getComp("存货核算.业务凭证模板细单_table");
		// Selecting business type 33 makes it the parent of the new template, so the new template
		// row must carry typeid 33.
		types.setRow(types.getDbmodel().searchColumnvalue("typeid", "33"));
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		assertEquals("33", temps.getItemvalue(temps.getRow(), "typeid"));
		temps.setItemvalue(temps.getRow(), "tempno", "T33");
		temps.setItemvalue(temps.getRow(), "vouchertypeid", "1");
		temps.setItemvalue(temps.getRow(), "businocol", "billno");
		// Each entry is a direction, an account code and an account id: dr 1 on 1405 (id 141) and
		// dr 2 on 2202 (id 142). 插入记录 adds one template line for each, and both take their amount
		// from the money column.
		String[][] entries = { { "1", "1405", "141" }, { "2", "2202", "142" } };
		for (String[] entry : entries) {
			assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
			int row = lines.getRow();
			for (String[] v : new String[][] { { "dr", entry[0] }, { "accountsource", "1" }, { "accountcode", entry[1] }, { "accountid", entry[2] },
					{ "costsource", "money" } })
				lines.setItemvalue(row, v[0], v[1]);
		}
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		// The view the server reads gives one row per template line, so two rows. Row 0's seqid is
		// the template id passed as tmpid below.
		DBTableModel saved = select("t_busi_voutemplate_v", "typeid", "33");
		assertEquals(2, saved.getRowCount());
		assertEquals("money", saved.getItemValue(0, "costsource"));

		// Receipt 81 has usestatus 1 and lies in year 2026, month 12, so it falls in the open
		// month. Its single line carries money 40.
		sql("insert into t_st_in (inid, accountsetid, billno, busidate, accyear, accmonth, usestatus, storeid) values (81, 1, 'QR81', date '2026-12-03', 2026, 12, 1, 83)",
				"insert into t_st_in_dtl (indtlid, inid, accountsetid, goodsid, goodsqty, money) values (82, 81, 1, 61, 4, 40)");
		Pagedefine gen = load("存货核算.业务生成凭证");
		assertEquals(0, gen.getSplitpane().afterInit());
		ISppaneComponent kinds = gen.getComp("存货核算.业务类型_table");
		kinds.setRow(kinds.getDbmodel().searchColumnvalue("typeid", "33"));
		// the detail grid, rebuilt for the kind of document ticked
		ISppaneComponent bills = gen.getComp("存货核算.其他入库单生成凭证_table");
		// The grid rebuilt for type 33 lists receipt 81 by its bill number. Its seqid is the
		// receipt's inid, the key the request below sends.
		int row = bills.getDbmodel().searchColumnvalue("billno", "QR81");
		assertTrue(row >= 0);
		assertEquals("81", bills.getItemvalue(row, "seqid"));
		assertEquals(40, Double.parseDouble(bills.getItemvalue(row, "money")), 0);

		// the request onGenVou sends for the ticked receipt once its dialogs have a date, mode and template
		sql("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen) values (1, 1, '记账凭证', '记', 1, '4')",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 141, '1405', '库存商品', '库存商品', 1, 1, 1, 1, 0, 1)",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 142, '2202', '应付账款', '应付账款', 2, 1, 1, 1, 0, 1)");
		// The request carries two commands in order: first the parameters, then one parameter per
		// document id to turn into a voucher. view is the view the grid reads, so the job reads
		// the same rows.
		ClientRequest req = new ClientRequest("SK:业务生成凭证");
		ParamCommand pc = new ParamCommand();
		String[] params = { "typeid", "33", "credate", "2026-12-17", "genmode", "1", "view", bills.getViewname(), "tmpid",
				saved.getItemValue(0, "seqid"), "defaultflag", "1", "accyear", "2026", "accmonth", "12" };
		for (int i = 0; i < params.length; i += 2)
			pc.addParam(params[i], params[i + 1]);
		ParamCommand ids = new ParamCommand();
		ids.addParam("81", "1");
		req.addCommand(pc);
		req.addCommand(ids);
		// GlJobsTest.sendNotClose sends the request on the logged-in connection. The answer's
		// command must be "+OK".
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(req).getCommand());
		DBTableModel receipt = select("t_st_in", "inid", "81");
		// A voucherflag of 1 and a voucherid on the receipt mark it as turned into a voucher. The
		// voucher gets one entry per template line, and the dr 1 line on account 141 debits the
		// receipt's money of 40.
		assertEquals("1", receipt.getItemValue(0, "voucherflag"));
		DBTableModel voucherlines = select("t_gl_voucherentry", "voucherid", receipt.getItemValue(0, "voucherid"));
		assertEquals(2, voucherlines.getRowCount());
		assertEquals(40, Double.parseDouble(voucherlines.getItemValue(voucherlines.searchColumnvalue("accountid", "141"), "debit")), 0);
		// The defaultflag sent with the request ends up on the template row.
		assertEquals("1", select("t_busi_voutemplate_doc", "typeid", "33").getItemValue(0, "defaultflag"));
	}

	/** 存货核算.业务生成凭证 for 预收冲应收: each line of a receipt is listed and flagged on its own. */
	@Test
	public void advanceAgainstReceivableLineGetsItsVoucher() throws Exception {
		// Template 901 for type 54 debits account 151 and credits account 152, both from
		// curthismoney. Receipt 95 has two lines of 20 and 5, which this type lists separately.
		sql("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname, usestatus, serialnumlen) values (1, 2, '转账凭证', '转', 1, '4')",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 151, '2203', '预收账款', '预收账款', 2, 1, 1, 1, 0, 1)",
				"insert into t_gl_account (accountsetid, accountid, accountcode, accountname, fullname, direction, accountstage, isleaf, usestatus, cashflag, fmid)"
						+ " values (1, 152, '1122', '应收账款', '应收账款', 1, 1, 1, 1, 0, 1)",
				"insert into t_busi_voutemplate_doc (accountsetid, seqid, typeid, tempno, vouchertypeid, businocol, defaultflag) values (1, 901, 54, 'T54', 2, 'billno', 1)",
				"insert into t_busi_voutemplate_dtl (accountsetid, seqid, seqdtlid, dr, accountsource, accountid, costsource) values (1, 901, 902, 1, 1, 151, 'curthismoney')",
				"insert into t_busi_voutemplate_dtl (accountsetid, seqid, seqdtlid, dr, accountsource, accountid, costsource) values (1, 901, 903, 2, 1, 152, 'curthismoney')",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, customid, fmid, exchange)"
						+ " values (95, 1, 'SK95', 2, date '2026-12-06', 2026, 12, 1, 63, 1, 1)",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, curthismoney) values (96, 95, 1, 20)",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid, curthismoney) values (97, 95, 1, 5)");
		Pagedefine gen = load("存货核算.业务生成凭证");
		assertEquals(0, gen.getSplitpane().afterInit());
		ISppaneComponent kinds = gen.getComp("存货核算.业务类型_table");
		kinds.setRow(kinds.getDbmodel().searchColumnvalue("typeid", "54"));
		ISppaneComponent lines = gen.getComp("存货核算.预收冲应收生成凭证_table");
		// For this type, seqid is the receipt line's sarecdtlid, so each line appears on its own.
		assertTrue(lines.getDbmodel().searchColumnvalue("seqid", "96") >= 0 && lines.getDbmodel().searchColumnvalue("seqid", "97") >= 0);

		ClientRequest req = new ClientRequest("SK:业务生成凭证");
		ParamCommand pc = new ParamCommand();
		String[] params = { "typeid", "54", "credate", "2026-12-17", "genmode", "1", "view", lines.getViewname(), "tmpid", "901",
				"defaultflag", "1", "accyear", "2026", "accmonth", "12" };
		for (int i = 0; i < params.length; i += 2)
			pc.addParam(params[i], params[i + 1]);
		ParamCommand ids = new ParamCommand();
		ids.addParam("96", "");
		req.addCommand(pc);
		req.addCommand(ids);
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(req).getCommand());
		DBTableModel line = select("t_acc_sarec_dtl", "sarecdtlid", "96");
		assertEquals("1", line.getItemValue(0, "voucherflag"));
		assertEquals("", select("t_acc_sarec_dtl", "sarecdtlid", "97").getItemValue(0, "voucherflag"));
		DBTableModel voucherlines = select("t_gl_voucherentry", "voucherid", line.getItemValue(0, "voucherid"));
		assertEquals(20, Double.parseDouble(voucherlines.getItemValue(voucherlines.searchColumnvalue("accountid", "151"), "debit")), 0);
	}

	/**
	 * 存货核算.业务生成凭证 for 入库/出库成本调整, 收款单/预收款/预收冲应收 and 付款单/预付款/预付冲应付: each kind lists the documents
	 * of its billtypes alone (成本调整's 1 and 2, a receipt's or payment's 1 常规 and 2 预收/预付款, whose lines are its write-offs),
	 * the adjustments without the 业务员/部门 columns that they do not store.
	 */
	@Test
	public void documentsAreListedUnderTheirOwnKind() throws Exception {
		// Each source table gets one document of billtypes 1 and one of billtypes 2, so every kind
		// below has one document it must list and one it must leave out.
		sql("insert into t_sk_adjust (adjustid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, goodsid, adjustmoney)"
				+ " values (98, 1, 'TZ98', 1, date '2026-12-07', 2026, 12, 1, 61, 8)",
				"insert into t_sk_adjust (adjustid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus, goodsid, adjustmoney)"
						+ " values (99, 1, 'TZ99', 2, date '2026-12-07', 2026, 12, 1, 61, 9)",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (91, 1, 'SK91', 1, date '2026-12-07', 2026, 12, 1)",
				"insert into t_acc_sarec (sarecid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (92, 1, 'YS92', 2, date '2026-12-07', 2026, 12, 1)",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (93, 1, 'FK93', 1, date '2026-12-07', 2026, 12, 1)",
				"insert into t_acc_supay (supayid, accountsetid, billno, billtypes, busidate, accyear, accmonth, usestatus) values (94, 1, 'YF94', 2, date '2026-12-07', 2026, 12, 1)",
				"insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid) values (911, 91, 1)", "insert into t_acc_sarec_dtl (sarecdtlid, sarecid, accountsetid) values (921, 92, 1)",
				"insert into t_acc_supay_dtl (supaydtlid, supayid, accountsetid) values (931, 93, 1)", "insert into t_acc_supay_dtl (supaydtlid, supayid, accountsetid) values (941, 94, 1)");
		Pagedefine gen = load("存货核算.业务生成凭证");
		assertEquals(0, gen.getSplitpane().afterInit());
		ISppaneComponent kinds = gen.getComp("存货核算.业务类型_table");
		// Each row holds a typeid, the kind's name (which also names its grid), a bill number that
		// must be listed and one that must not. For example, typeid 45 (入库成本调整) must list TZ98
		// (billtypes 1) and leave out TZ99.
		String[][] lists = { { "45", "入库成本调整", "TZ98", "TZ99" }, { "46", "出库成本调整", "TZ99", "TZ98" }, { "53", "收款单", "SK91", "YS92" },
				{ "49", "预收款", "YS92", "SK91" }, { "54", "预收冲应收", "YS92", "SK91" }, { "61", "付款单", "FK93", "YF94" }, { "57", "预付款", "YF94", "FK93" },
				{ "62", "预付冲应付", "YF94", "FK93" } };
		for (String[] list : lists) {
			// Selecting the kind rebuilds its grid, found by the name 存货核算. plus the kind plus
			// 生成凭证_table.
			kinds.setRow(kinds.getDbmodel().searchColumnvalue("typeid", list[0]));
			ISppaneComponent bills = gen.getComp("存货核算." + list[1] + "生成凭证_table");
			assertTrue(list[2], bills.getDbmodel().searchColumnvalue("billno", list[2]) >= 0);
			assertEquals(list[3], -1, bills.getDbmodel().searchColumnvalue("billno", list[3]));
			if (list[1].endsWith("成本调整"))
				assertEquals(-1, ((TablecompBase) bills).getTable().convertColumnIndexToView(bills.getDbmodel().getColumnindex("deptid")));
		}
	}

	/** 基础数据.货品辅助属性: a class and one of its attributes are saved through GoodsAuxController. */
	@Test
	public void goodsAuxPageSavesAClassWithItsAttribute() throws Exception {
		Pagedefine page = load("基础数据.货品辅助属性");
		SpcompManager compmgr = page.getCompmanager();
		assertEquals(0, page.getSplitpane().afterInit());
		ISppaneComponent classes = page.getComp("基础数据.货品辅助属性大类_table");
		ISppaneComponent auxes = page.getComp("基础数据.货品辅助属性_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		// A new attribute class defaults to usestatus "1".
		assertEquals("1", classes.getItemvalue(classes.getRow(), "usestatus"));
		classes.setItemvalue(classes.getRow(), "auxclasscode", "C1");
		classes.setItemvalue(classes.getRow(), "auxclassname", "颜色");
		// 插入记录 after the class is filled adds an attribute under that class. One save writes both.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:插入记录"), ""));
		auxes.setItemvalue(auxes.getRow(), "auxcode", "R");
		auxes.setItemvalue(auxes.getRow(), "auxname", "红");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = select("pub_goods_auxclass", "auxclasscode", "C1");
		assertEquals("颜色", saved.getItemValue(0, "auxclassname"));
		DBTableModel aux = select("pub_goods_aux", "auxcode", "R");
		// The attribute must carry the class's new auxclassid and account set 1, which the
		// controller fills in.
		assertEquals(saved.getItemValue(0, "auxclassid"), aux.getItemValue(0, "auxclassid"));
		assertEquals("1", aux.getItemValue(0, "accountsetid"));
	}

	/**
	 * 系统管理.产品显示列授权: a column hidden on one page is saved by OperatorColAuthController for that
	 * page when the user then picks another page.
	 */
	@Test
	public void hiddenColumnIsSavedForThePageItWasHiddenOn() throws Exception {
		Pagedefine page = load("系统管理.产品显示列授权");
		assertEquals(0, page.getSplitpane().afterInit());
		com.callebex.tfn.admin.operator.colauth.OperatorColAuthController controller =
				(com.callebex.tfn.admin.operator.colauth.OperatorColAuthController) page.getCompmanager().getSmartcontroller();
		// The calls run in this order: the authorised id and its group flag first, then the
		// account set model, then the product. initData last fills the pages and columns for that
		// product.
		controller.setAuthid("50");
		controller.setIsgrp("1");
		controller.initAccountsetDBModel();
		controller.setProdcode("系统管理.用户");
		controller.initData();
		ISppaneComponent pages = page.getComp("系统管理.产品显示列授权元件左_table");
		ISppaneComponent cols = page.getComp("系统管理.产品显示列授权元件下_table");
		assertEquals("系统管理.用户", pages.getItemvalue(0, "pagename"));
		String col = cols.getItemvalue(0, "colname");
		cols.setItemvalue(0, "ishide", "1");
		// Moving to row 1 is what saves row 0's hidden column. Nothing else is fired, so the save
		// has to happen on the row change.
		pages.setRow(1);
		assertEquals("系统管理.用户组", pages.getItemvalue(pages.getRow(), "pagename"));
		// The hidden column is stored under the page where it was hidden, 系统管理.用户, and not under
		// the newly picked 用户组.
		assertEquals("系统管理.用户", select("t_sys_colauth", "hidecol", col).getItemValue(0, "pagename"));
	}
}
