/*
 * Drives finance pages the way a user would, against an Oracle database seeded by JDBC, and checks
 * the outcome by reading the tables back. Login runs once per class: it points the client at the
 * database, inserts account set 1 with its December 2026 period, currency and accounts, commits,
 * and then logs in as admin. Each test opens a page by name and sets values on its table
 * components. It fires the page's command and change events through the page's SpcompManager, then
 * queries the saved rows with select. All tests share one database, so rows written by one test
 * stay visible to the others.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.als.config.AnalysisConfigController;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel;
import com.callebex.tfn.gl.server.GlJobsTest;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs of the finance modules run on their shipped pages, behind the login, on a fresh database. */
public class FinancePagesTest {
	/**
	 * The temporary folder is created before the BeforeClass method runs, and its root becomes the
	 * client's data directory.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every test method runs under the ON_EVENT_THREAD rule that DocumentPlatformTest shares.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		// Delegates to the package-level overload, so other tests in this package can seed and log
		// in with a folder of their own.
		login(folder.getRoot());
	}

	/** The database of a new account set (year 2026 from month 1) and the login the client makes after its checks. */
	static void login(File datadir) throws Exception {
		// Set before any client code runs, so the data directory is already known when the login
		// reads it.
		System.setProperty("tfn.datadir", datadir.getPath());
		DefaultNPParam.single = 1;
		// The debug IP and SID name the same host and SID as the JDBC URL below, so the client and
		// the seeding code reach one database.
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "financetest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Every later insert and every saved-row check uses accountsetid 1. Saved rows read "1" in
		// that column even where no test typed it.
		st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, startyear, startmonth, isthirteenperiod)"
				+ " values (1, '测试账套', 2026, 1, 12)");
		// Only December 2026 exists as a period, and the vouchers sent later are dated 2026-12-10
		// and 2026-12-17, inside it.
		st.executeUpdate("insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate) values"
				+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31')");
		// Account 11 (1001) carries cashflag 1. The cash account and multi-column scheme tests
		// pick it by id.
		st.executeUpdate("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, accountstage,"
				+ " direction, cashflag) values (11, 1, '1001', '库存现金', '库存现金', 1, 1, 1, 1)");
		// Currency 1 has exchange 1, so an amount typed in it is valued one to one. The cash flow
		// test relies on this: 100 typed is saved as 100.
		st.executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 1, '人民币', 0, 1, 1)");
		st.executeUpdate("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 1, 'AG.01', '6')");
		// Shared column list for the three accounts below. Each of them gets usestatus 1 and
		// currency 1.
		String account = "insert into t_gl_account (accountid, accountsetid, accountcode, accountname, fullname, isleaf, accountstage,"
				+ " direction, usestatus, fmid) values ";
		st.executeUpdate(account + "(12, 1, '1002', '银行存款', '银行存款', 1, 1, 1, 1, 1)");
		// Accounts 13 and 14 take direction 2. The transfer test moves the balance of 13 into 14,
		// and the voucher type test pairs them with 12.
		st.executeUpdate(account + "(13, 1, '6001', '主营业务收入', '主营业务收入', 1, 1, 2, 1, 1)");
		st.executeUpdate(account + "(14, 1, '4103', '本年利润', '本年利润', 1, 1, 2, 1, 1)");
		// Commits before the login so the client session sees the seeded rows.
		con.commit();
		con.close();
		// The login comes last, after the account set it opens is in the database.
		PagefactoryTest.loginAdmin();
	}

	/**
	 * Builds the page inside DocumentPlatformTest.step and requires its split pane's afterInit to
	 * return 0. A page that fails to initialise stops the test here rather than later.
	 */
	static Pagedefine open(String pagename) {
		return DocumentPlatformTest.step(() -> {
			Pagedefine page = Pagefactory.createPage(pagename);
			assertEquals(0, page.getSplitpane().afterInit());
			return page;
		});
	}

	/**
	 * Reads a table through the client's remote select, filtered by one column equal to a value.
	 * Tests use it to check what reached the database, as opposed to what the page model holds.
	 */
	static DBTableModel select(String table, String col, String value) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper(table);
		rsh.addparam(col, value);
		return rsh.select();
	}

	/** 出纳账户: CashaccController adds an enabled account of the account set and saves it with CM:出纳账户数据保存. */
	@Test
	public void cashAccountIsAddedAndSaved() throws Exception {
		Pagedefine page = open("出纳管理.出纳账户");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("出纳管理.出纳账户_table");
		// Zero means the add command was accepted.
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		DocumentPlatformTest.idle(); // the card shows the new row before the user types
		// The added record is the last row of the table.
		int row = table.getRowcount() - 1;
		// The new account starts enabled before anything is typed.
		assertEquals("1", table.getItemvalue(row, "usestatus"));
		table.setItemvalue(row, "cashacccode", "1001");
		table.setItemvalue(row, "cashaccname", "现金");
		table.setItemvalue(row, "acctype", "1");
		// Id, code and name of the ledger account are separate columns, so all three are set.
		table.setItemvalue(row, "accountid", "11");
		table.setItemvalue(row, "accountcode", "1001");
		table.setItemvalue(row, "accountname", "库存现金");
		table.setItemvalue(row, "fmid", "1");
		// The save goes through the command event with an empty target. A non-zero result would
		// mean it was refused.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = select("t_cm_cashacc", "cashacccode", "1001");
		assertEquals(1, saved.getRowCount());
		assertEquals("现金", saved.getItemValue(0, "cashaccname"));
		assertEquals("1", saved.getItemValue(0, "accountsetid"));
	}

	/** 资产类别: a class is saved only with a code rule holding "*". */
	@Test
	public void assetClassNeedsACodeRule() throws Exception {
		Pagedefine page = open("固定资产.资产类别");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("固定资产.资产类别_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		DocumentPlatformTest.idle(); // the card shows the new row before the user types
		int row = table.getRowcount() - 1;
		table.setItemvalue(row, "classcode", "01");
		table.setItemvalue(row, "classname", "房屋建筑物");
		table.setItemvalue(row, "coderule", "FW01");
		// The rule "FW01" holds no '*', so the save returns -1, and the select below shows nothing
		// was written.
		assertEquals(-1, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals(0, select("t_fa_class", "classcode", "01").getRowCount());
		// The same unsaved row is corrected and saved again. With '*' in the rule it now goes
		// through.
		table.setItemvalue(row, "coderule", "FW***");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		DBTableModel saved = select("t_fa_class", "classcode", "01");
		assertEquals("房屋建筑物", saved.getItemValue(0, "classname"));
		assertEquals("1", saved.getItemValue(0, "accountsetid"));
	}

	/** 多栏账方案: the account chosen for a scheme sets its kind, accounts (2) for a leaf account; the scheme saves. */
	@Test
	public void multiColumnSchemeTakesItsKindFromTheAccount() throws Exception {
		Pagedefine page = open("总账.账簿.多栏账方案");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("总账.账簿.多栏账方案_table");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		int row = table.getRowcount() - 1;
		table.setItemvalue(row, "multiplename", "现金多栏");
		table.setItemvalue(row, "accountid", "11");
		table.setItemvalue(row, "accountcode", "1001");
		// Fires the change notification by hand, with row, column name and value, so the page's
		// handler for an edited accountid runs as after a user edit.
		CompEventDefine changed = new CompEventDefine("数据项已修改后");
		changed.setParamvalue("行", String.valueOf(row));
		changed.setParamvalue("列名", "accountid");
		changed.setParamvalue("值", "11");
		assertEquals(0, compmgr.fireCompEvent(table, changed));
		// The column is spelled mulipletype here as in the table. Leaf account 11 yields kind "2".
		assertEquals("2", table.getItemvalue(row, "mulipletype"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("2", select("t_gl_multiple_doc", "multiplename", "现金多栏").getItemValue(0, "mulipletype"));
	}

	/** 分析设置: items are added only inside an analysis scheme, as report-taken first-level items, and saved. */
	@Test
	public void analysisItemsBelongToAScheme() throws Exception {
		Pagedefine page = open("报表分析.分析设置");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent items = page.getComp("报表分析.报表分析项目_table");
		// With no scheme chosen, adding is refused with -1 and the items table stays empty.
		assertEquals(-1, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
		assertEquals(0, items.getRowcount());
		// Builds a one-row model with a numeric alsid column holding 7 and hands it to the
		// controller as the chosen scheme.
		java.util.Vector<DBColumnDisplayInfo> cols = new java.util.Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("alsid", "number", "方案"));
		DBTableModel scheme = new DBTableModel(cols);
		scheme.appendRow();
		scheme.setItemValue(0, "alsid", "7");
		((AnalysisConfigController) compmgr.getSmartcontroller()).setCaseinfo(scheme);
		// Now the add succeeds. The new item takes alsid 7 from the scheme and starts with
		// itemstage 1 and genmode 1.
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		assertEquals("7", items.getItemvalue(0, "alsid"));
		assertEquals("1", items.getItemvalue(0, "itemstage"));
		assertEquals("1", items.getItemvalue(0, "genmode"));
		items.setItemvalue(0, "ordernum", "1");
		items.setItemvalue(0, "itemname", "流动资产");
		items.setItemvalue(0, "genlogic", "A1");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("流动资产", select("t_als_case_item", "alsid", "7").getItemValue(0, "itemname"));
	}

	/**
	 * 指标分析设置 shows an indicator's type and way of taking its value by name, as 指标分析 and 分析设置 do; 分析设置's
	 * report columns their kind of analysis, as the scheme's dialog names it.
	 */
	@Test
	public void indicatorSettingsShowTheirTypesByName() throws Exception {
		DBTableModel norms = open("报表分析.指标分析设置").getComp("报表分析.指标分析设置_table").getDbmodel();
		// getFormatvalue turns a stored code into its display name, here code "1" of normtype and
		// of genmode.
		assertEquals("偿债能力", norms.getDBColumnDisplayInfo("normtype").getFormatvalue("1"));
		assertEquals("报表取值", norms.getDBColumnDisplayInfo("genmode").getFormatvalue("1"));
		DBTableModel columns = open("报表分析.分析设置").getComp("报表分析.报表列_table").getDbmodel();
		assertEquals("利润表分析", columns.getDBColumnDisplayInfo("anaflag").getFormatvalue("2"));
	}

	/**
	 * 凭证字: a type saved on its page with an account a voucher must hold; the cache of the types knows it, a voucher
	 * of the type is numbered by its short name and number length, and one without the account is refused.
	 */
	@Test
	public void voucherTypeSavedOnItsPageRulesItsVouchers() throws Exception {
		Pagedefine page = open("总账.凭证字");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent types = page.getComp("总账.凭证字_table");
		ISppaneComponent rules = page.getComp("总账.凭证字属性_table");
		// The add targets "TP:单表格编辑", while the save below targets "TP:总单细单编辑", which writes the
		// type together with its rule rows.
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		// The row is taken from the current row, not from the row count.
		int row = types.getRow();
		assertEquals("1", types.getItemvalue(row, "usestatus"));
		// Column and value alternate, so the loop steps by two: i = 0 sets shortname to 收, i = 2
		// sets the name, i = 4 sets serialnumlen to 3.
		String[] values = { "shortname", "收", "vouchertypename", "收款凭证", "serialnumlen", "3" };
		for (int i = 0; i < values.length; i += 2)
			types.setItemvalue(row, values[i], values[i + 1]);
		// One rule row, holding item "5" with account 12 (code 1002).
		rules.newRecord();
		rules.setItemvalue(0, "item", "5");
		rules.setItemvalue(0, "accountid", "12");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), "TP:总单细单编辑"));
		// The save fills vouchertypeid back into the page row, and that id keys every check below.
		String typeid = types.getItemvalue(row, "vouchertypeid");
		// The voucher type manager of account set "1" already finds the new type's short name
		// right after the save.
		assertEquals("收", TVouchertypeManager.getInstance("1").searchVouchertypeByid(typeid, "shortname"));
		assertEquals("1002", select("t_gl_vouchertype_dtl_v", "vouchertypeid", typeid).getItemValue(0, "accountcode"));
		// A voucher of the new type dated 2026-12-17 on accounts 12 and 13 for 100 is accepted
		// with "+OK".
		assertEquals("+OK", GlJobsTest.sendVoucher(new VoucherMasterDbmodel(), typeid, "2026-12-17", "12", "13", "100").getCommand());
		// The serial number is the short name plus a number padded to serialnumlen: 收 plus 3
		// digits gives 收001 for the first voucher.
		assertEquals("收001", select("t_gl_voucher", "vouchertypeid", typeid).getItemValue(0, "serialnum"));
		// Accounts 14 and 13 leave out the required account 12, so the reply is a refusal. indexOf
		// > 0 needs the message text after the start of the reply.
		assertTrue(GlJobsTest.sendVoucher(new VoucherMasterDbmodel(), typeid, "2026-12-17", "14", "13", "100").getCommand()
				.indexOf("凭证必有科目") > 0);
	}

	/** 自动转账: 转账方式, made a drop-down when the page opens, is picked from its list in the entries' table. */
	@Test
	public void transferModeIsPickedFromItsList() throws Exception {
		Pagedefine page = open("总账.自动转账");
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		ISppaneComponent entries = page.getComp("总账.自动转账细单_table");
		entries.newRecord();
		// The underlying editable grid is reached by casting the component to TablecompBase.
		com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) entries).getTable();
		// editCellAt returns true only if the cell opened an editor. The editor is then driven as
		// a combo box.
		assertTrue(grid.editCellAt(0, "transmode"));
		((com.callebex.np.gui.control.CComboBox) grid.getEditorComponent()).setValue("3");
		// stopEdit commits the combo's value into the model, which the assertion below reads.
		grid.stopEdit();
		assertEquals("3", entries.getItemvalue(0, "transmode"));
	}

	/**
	 * 自动转账: a template moving the month's balance of revenue (unposted vouchers included) into profit is defined on
	 * its page, chosen and run: its voucher is made by GL:自动转账生成凭证.
	 */
	@Test
	public void transferTemplateDefinedOnItsPageGeneratesItsVoucher() throws Exception {
		// Voucher type 1, with a 4-digit serial number, is inserted directly because this test
		// does not create a type on a page.
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn");
		con.createStatement().executeUpdate("insert into t_gl_vouchertype (accountsetid, vouchertypeid, vouchertypename, shortname,"
				+ " usestatus, serialnumlen) values (1, 1, '记账凭证', '记', 1, '4')");
		con.commit();
		con.close();
		// A voucher of 500 on accounts 12 and 13 gives revenue a balance for the template to move.
		// Its entry for account 13 is later expected to hold 500.
		assertEquals("+OK", GlJobsTest.sendVoucher(new VoucherMasterDbmodel(), "1", "2026-12-10", "12", "13", "500").getCommand());
		Pagedefine page = open("总账.自动转账");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent templates = page.getComp("总账.自动转账总单_table");
		ISppaneComponent entries = page.getComp("总账.自动转账细单_table");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		// Column and value pairs, read two at a time, for the template row.
		String[] values = { "transfername", "结转收入", "vouchertypeid", "1", "periodrange", "12", "rangeinfo", "12" };
		for (int i = 0; i < values.length; i += 2)
			templates.setItemvalue(0, values[i], values[i + 1]);
		// Each line is account id, account code and transfer mode: mode 3 for revenue 13, mode 1
		// for profit 14.
		String[][] lines = { { "13", "6001", "3" }, { "14", "4103", "1" } };
		for (int r = 0; r < lines.length; r++) {
			entries.newRecord();
			entries.setItemvalue(r, "accountcode", lines[r][1]);
			entries.setItemvalue(r, "explanation", "结转收入");
			entries.setItemvalue(r, "notpost", "1");
			// The account id is set and notified before the mode. Each change is followed by its
			// own change event, so the page computes the line from both.
			for (String[] changed : new String[][] { { "accountid", lines[r][0] }, { "transmode", lines[r][2] } }) {
				entries.setItemvalue(r, changed[0], changed[1]);
				CompEventDefine event = new CompEventDefine("数据项已修改后");
				event.setParamvalue("行", String.valueOf(r));
				event.setParamvalue("列名", changed[0]);
				event.setParamvalue("值", changed[1]);
				assertEquals(0, compmgr.fireCompEvent(entries, event));
			}
		}
		// After its events, the second line's rate shows 100.00.
		assertEquals("100.00", entries.getItemvalue(1, "transrate"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), "TP:总单细单编辑"));
		String transferid = templates.getItemvalue(0, "transferid");
		assertEquals(2, select("t_gl_transfertemplate_dtl_v", "transferid", transferid).getRowCount());
		// This event on the isselect cell of row 0 marks the template as chosen. Its result is not
		// checked.
		CompEventDefine choose = new CompEventDefine("检查表格列能否编辑");
		choose.setParamvalue("行", "0");
		choose.setParamvalue("列名", "isselect");
		compmgr.fireCompEvent(templates, choose);
		CompEventDefine generate = new CompEventDefine("命令:发送请求");
		generate.setParamvalue("事件名", "生成凭证");
		// The request named 生成凭证 goes to the target 总账:凭证自动转账模板专属方法.
		assertEquals(0, compmgr.fireCommandEvent(generate, "总账:凭证自动转账模板专属方法"));
		// The generated voucher is found through voucheroriginid, which holds the template's id,
		// and there is exactly one.
		DBTableModel vouchers = select("t_gl_voucher", "voucheroriginid", transferid);
		assertEquals(1, vouchers.getRowCount());
		DBTableModel made = select("t_gl_voucherentry", "voucherid", vouchers.getItemValue(0, "voucherid"));
		int revenue = made.searchColumnvalue("accountid", "13");
		// compareTo ignores scale, so "500.00" and "500" compare equal where equals would not.
		assertEquals(0, new java.math.BigDecimal(made.getItemValue(revenue, "debit")).compareTo(new java.math.BigDecimal("500")));
		// Generation stamps 2026-12-17 into the template's lastransmonth.
		assertEquals("2026-12-17", templates.getItemvalue(0, "lastransmonth"));
	}

	/** 常用凭证管理: a common voucher, filled by 总账:常用凭证专属方法, is saved with its two entries on its page. */
	@Test
	public void commonVoucherIsSavedWithItsEntries() throws Exception {
		Pagedefine page = open("总账.常用凭证管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent vouchers = page.getComp("总账.常用凭证_table");
		ISppaneComponent entries = page.getComp("总账.常用凭证分录_table");
		// onToolbarcommand takes a button label and a "command#target" string.
		assertEquals(0, compmgr.onToolbarcommand("新增", "命令:新增记录#TP:单表格编辑"));
		int row = vouchers.getRow();
		assertEquals("1", vouchers.getItemvalue(row, "usestatus"));
		vouchers.setItemvalue(row, "vouchercode", "01");
		vouchers.setItemvalue(row, "vouchername", "提现");
		// Without a voucher type the save is refused with -1.
		assertEquals(-1, compmgr.onToolbarcommand("保存", "命令:保存#TP:总单细单编辑"));
		vouchers.setItemvalue(row, "vouchertypeid", "1");
		// Each line is account id, code and the amount column: 100 goes to debit for 11 and to
		// credit for 12.
		String[][] lines = { { "11", "1001", "debit" }, { "12", "1002", "credit" } };
		for (int r = 0; r < lines.length; r++) {
			entries.newRecord();
			entries.setItemvalue(r, "accountid", lines[r][0]);
			entries.setItemvalue(r, "accountcode", lines[r][1]);
			entries.setItemvalue(r, lines[r][2], "100");
		}
		assertEquals(0, compmgr.onToolbarcommand("保存", "命令:保存#TP:总单细单编辑"));
		DBTableModel saved = select("t_gl_voucher_comuse", "vouchercode", "01");
		assertEquals("1", saved.getItemValue(0, "accountsetid"));
		// Entries are found through the masterid the save gave the header.
		DBTableModel savedentries = select("t_gl_voucherentry_comuse_v", "masterid", saved.getItemValue(0, "masterid"));
		assertEquals(2, savedentries.getRowCount());
		// searchColumnvalue finds the row by account id, so the check does not depend on row
		// order.
		assertEquals("1002", savedentries.getItemValue(savedentries.searchColumnvalue("accountid", "12"), "accountcode"));
	}

	/** 账龄方案: a scheme gets its periods from the days typed, an open last one added, and is saved with them on its page. */
	@Test
	public void agingSchemeIsSavedWithItsPeriods() throws Exception {
		Pagedefine page = open("总账.账龄方案");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent cases = page.getComp("总账.账龄方案_table");
		ISppaneComponent periods = page.getComp("总账.账龄分段_table");
		assertEquals(0, compmgr.onToolbarcommand("新增", "命令:新增记录#TP:单表格编辑"));
		// A new scheme starts with casetype "0".
		assertEquals("0", cases.getItemvalue(0, "casetype"));
		cases.setItemvalue(0, "casename", "应收账龄");
		periods.newRecord();
		// The after-add event is fired by hand so the period row gets its defaults.
		assertEquals(0, compmgr.fireCompEvent(periods, new CompEventDefine("命令:新增记录后")));
		periods.setItemvalue(0, "periodnum", "30");
		CompEventDefine changed = new CompEventDefine("数据项已修改后");
		changed.setParamvalue("行", "0");
		changed.setParamvalue("列名", "periodnum");
		changed.setParamvalue("值", "30");
		assertEquals(0, compmgr.fireCompEvent(periods, changed));
		assertEquals(0, compmgr.onToolbarcommand("保存", "命令:保存#TP:总单细单编辑"));
		// The case id is looked up by name first, and then the scheme's periods by that id.
		DBTableModel saved = select("t_gl_aging_scheme", "caseid", select("t_gl_aging_case", "casename", "应收账龄").getItemValue(0, "caseid"));
		// Two periods: the 30 days typed plus the open last one, coded "---", whose memo starts at
		// 30 + 1 = 31 days.
		assertEquals(2, saved.getRowCount());
		assertEquals("31天以上", saved.getItemValue(saved.searchColumnvalue("periodnum", "---"), "memo"));
	}

	/** 现金流量初始化: the opening amount typed on a leaf item is valued at the currency's rate and saved for the currency. */
	@Test
	public void cashFlowOpeningAmountIsSavedForItsCurrency() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn");
		Statement st = con.createStatement();
		String item = "insert into t_gl_cashflowitem (cashflowid, accountsetid, cashflowcode, cashflowname, isleaf, isatt) values ";
		// Six items, of which only CI1.01.01 and CI5.01 are leaves. The CI5 branch has isatt 1.
		String[] items = { "(1, 1, 'CI1', '经营活动', 0, 0)", "(2, 1, 'CI1.01', '流入', 0, 0)", "(3, 1, 'CI1.01.01', '销售收到的现金', 1, 0)",
				"(4, 1, 'CI1.02', '流出', 0, 0)", "(5, 1, 'CI5', '将净利润调节为经营活动现金流量', 0, 1)", "(6, 1, 'CI5.01', '净利润', 1, 1)" };
		for (String values : items)
			st.executeUpdate(item + values);
		con.commit();
		con.close();
		Pagedefine page = open("总账.现金流量初始化");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent comp = page.getComp("总账.现金流量初始化");
		// The row index is located by item code in the component's model, not assumed.
		int row = comp.getDbmodel().searchColumnvalue("cashflowcode", "CI1.01.01");
		comp.setItemvalue(row, "foramount", "100");
		CompEventDefine changed = new CompEventDefine("数据项已修改后");
		changed.setParamvalue("行", String.valueOf(row));
		changed.setParamvalue("列名", "foramount");
		changed.setParamvalue("值", "100");
		// The result of this change event is not asserted.
		compmgr.fireCompEvent(comp, changed);
		CompEventDefine save = new CompEventDefine("命令:发送请求");
		save.setParamvalue("事件名", "保存");
		// Saving here is a send-request event named 保存, not the save command.
		assertEquals(0, compmgr.fireCommandEvent(save, ""));
		DBTableModel saved = select("t_gl_cashflow_init", "cashflowid", "3");
		assertEquals("1", saved.getItemValue(0, "fmid"));
		// At currency 1's rate of 1, the 100 typed is saved as an amount of 100.
		assertEquals(0, new java.math.BigDecimal(saved.getItemValue(0, "amount")).compareTo(new java.math.BigDecimal("100")));
	}

	/**
	 * 期末调汇历史记录: 查询 lists a revaluation row of the period, saved with its year and month as 期末调汇 saves it,
	 * with its account's name and the department it was kept for (账户名称:部门), and its currency by name.
	 */
	@Test
	public void revaluationHistoryNamesItsAccountAndCurrency() throws Exception {
		// Seeds department 16 and one revaluation row for account 12 in December 2026, currency 1,
		// kept for that department.
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname) values (16, 1, 'D16', '外贸部')",
				"insert into t_gl_exadjustment (seqid, accountsetid, accyear, accmonth, accountid, fmid, deptid, oribalance, beforerate,"
						+ " afterrate, beforebalance, afterbalance, balance) values (1, 1, 2026, 12, 12, 1, 16, 100, 7, 7.2, 700, 720, 20)");
		Pagedefine page = open("总账.期末调汇历史记录");
		com.callebex.tfn.common.component.CondtableBaseComp comp = (com.callebex.tfn.common.component.CondtableBaseComp) page
				.getComp("总账.期末调汇历史记录元件");
		// The condition model's first row holds the year and month range. Both ends are 2026-12.
		DBTableModel cond = comp.getCondpane().getDbmodel();
		cond.setItemValue(0, "accyear1", "2026");
		cond.setItemValue(0, "accmonth1", "12");
		cond.setItemValue(0, "accyear2", "2026");
		cond.setItemValue(0, "accmonth2", "12");
		// dbmodel2form pushes the values set on the model into the form before the query reads
		// them.
		comp.getCondpane().dbmodel2form();
		assertEquals(0, comp.doQuery());
		// The account name is joined to the department's name with a colon.
		assertEquals("银行存款:外贸部", comp.getDbmodel().getItemValue(0, "accountname"));
		assertEquals("人民币", comp.getDbmodel().getItemValue(0, "fmname"));
	}

	/** 计量单位: a unit added to a new group by 增行 becomes its basic unit and is saved with the group. */
	@Test
	public void unitAddedToAGroupIsItsBasicUnit() throws Exception {
		Pagedefine page = open("基础数据.计量单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		// The group is added through the "Smart:新增" target.
		assertEquals(0, compmgr.onToolbarcommand("新增", "命令:新增记录#Smart:新增"));
		groups.setItemvalue(groups.getRow(), "unitscode", "01");
		groups.setItemvalue(groups.getRow(), "unitsname", "重量");
		// 增行 targets "Smart:新增.1". The first unit of the new group comes out basic.
		assertEquals(0, compmgr.onToolbarcommand("增行", "命令:新增记录#Smart:新增.1"));
		assertEquals("1", units.getItemvalue(0, "isbasic"));
		units.setItemvalue(0, "unit", "千克");
		assertEquals(0, compmgr.onToolbarcommand("保存", "命令:保存"));
		DBTableModel saved = select("t_busi_units_dtl", "unit", "千克");
		assertEquals("1", saved.getItemValue(0, "isbasic"));
		// The saved unit carries the unitsid of the group row shown on the page.
		assertEquals(groups.getItemvalue(groups.getRow(), "unitsid"), saved.getItemValue(0, "unitsid"));
	}
}
