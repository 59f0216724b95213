/*
 * Drives the fixed-asset and cash-management pages through their component managers the way a user
 * would, after one login made for the whole class, and checks each outcome by selecting rows back
 * from the database. Each test seeds the rows it needs with SQL, opens a page by its
 * module-qualified name, types values into card or table components, fires commands such as 命令:保存
 * and expects 0 back, then reads the saved tables or views. Some tests reach controllers or
 * private fields by reflection or send server requests directly. All tests share one database, so
 * seeded ids differ from test to test, and tests that change account-set flags reset them in
 * finally blocks.
 */
package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.fa.gdzc.GdzcCardComp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs of 固定资产 and 出纳管理 run on their shipped pages as a user does them, behind the login. */
public class FaCmPagesTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every test goes through the rule shared with DocumentPlatformTest, so page and Swing work
	 * here runs as that rule arranges.
	 */
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		// Logs in once for the whole class into the temporary folder; every test then opens pages
		// under that session.
		FinancePagesTest.login(folder.getRoot());
	}

	/**
	 * 资产类别: a class entered on its card with its accounts; 期初卡片: an opening card of that class takes the
	 * class's accounts and method, gets its department share and is saved with it;
	 * 编辑卡片 corrects it, 变动卡片 then raises its value, and
	 * 变动转财务查询 lists the change, asked for by its department too.
	 */
	@Test
	public void openingCardOfAClassIsSavedWithItsDepartment() throws Exception {
		Pagedefine page = BasePagesTest.open("固定资产.资产类别");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("固定资产.资产类别_card");
		// A new record comes first so that the typed values land in a fresh row 0 rather than an
		// existing class.
		assertEquals(0, BasePagesTest.command(compmgr, "命令:新增记录"));
		// Values are given as column/value pairs; the class's coding rule JQ*** is what later
		// numbers its cards.
		BasePagesTest.type(compmgr, card, 0, "classcode", "02", "classname", "机器设备", "coderule", "JQ***", "depremethodid", "10",
				"estimatemonth", "60", "remainrate", "5", "gdzcaccountid", "12", "gdzcaccountname", "银行存款", "depreaccountid",
				"13", "depreaccountname", "主营业务收入");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// Read back from the view so the account name shows the account id's name as stored, not
		// only what was typed.
		DBTableModel saved = FinancePagesTest.select("t_fa_class_v", "classcode", "02");
		assertEquals("银行存款", saved.getItemValue(0, "gdzcaccountname"));
		// The generated class id is kept to bind the opening card to this class below.
		String classid = saved.getItemValue(0, "classid");
		// Seeds the change type 71 that the card's drop-down offers and department 10 that the
		// share row points at.
		ModulePagesTest.sql("insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (71, 1, '71', '购入', 1)",
				"insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag) values (10, 1, 'D10', '生产部', 1)");

		page = BasePagesTest.open("固定资产.期初卡片");
		compmgr = page.getCompmanager();
		GdzcCardComp asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		// Both the class name and id are typed, as the class picker fills them. The card then
		// takes its code and accounts from the class.
		BasePagesTest.type(compmgr, asset, 0, "classname", "机器设备", "classid", classid);
		// JQ*** with the three stars filled by the first sequence number gives JQ001.
		assertEquals("JQ001", asset.getItemvalue(0, "gdzccode"));
		// Account 12 was never typed on this card; it comes from the class entered above.
		assertEquals("12", asset.getItemvalue(0, "gdzcaccountid"));
		BasePagesTest.type(compmgr, asset, 0, "gdzcname", "车床", "originalvalue", "12000", "alreadyvalue",
				"3000", "monthcount", "24", "startdate", "2024-01-01");
		// The change type is chosen through the form's combo box, not typed, so the selection goes
		// through the drop-down as a click would.
		pick(asset, "changetypeid", "购入");
		// The department share lives in its own model beside the card; it is filled directly, one
		// row for the whole share.
		DBTableModel dept = asset.getDeptdm();
		dept.appendRow();
		String[] share = { "deptid", "10", "deptname", "生产部", "assignscale", "100", "accountsetid", "1" };
		// The array holds column/value pairs, so the loop steps by two: share[i] is the column and
		// share[i + 1] its value, four columns from eight entries.
		for (int i = 0; i < share.length; i += 2)
			dept.setItemValue(0, share[i], share[i + 1]);
		// usedept on the card is typed to match the one share row.
		BasePagesTest.type(compmgr, asset, 0, "usedept", "生产部");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// Looked up by the generated code JQ001, which also confirms the coding rule was applied
		// on save.
		DBTableModel cards = FinancePagesTest.select("t_fa_card_v", "gdzccode", "JQ001");
		assertEquals("车床", cards.getItemValue(0, "gdzcname"));
		assertEquals("机器设备", cards.getItemValue(0, "classname"));
		// Depreciation account 13 is the class's, carried onto the card.
		assertEquals("13", cards.getItemValue(0, "depreaccountid"));
		String cardid = cards.getItemValue(0, "cardid");
		// The share row is saved under the new card's id with its 100 percent.
		assertEquals("100", FinancePagesTest.select("t_fa_card_dept", "cardid", cardid).getItemValue(0, "assignscale"));

		// 初始卡片清单's 编辑卡片: the opening card's name corrected in CardEditDlg's page
		page = BasePagesTest.open("固定资产.编辑卡片");
		compmgr = page.getCompmanager();
		asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		// The edit page's smart controller loads the card by id, as the list's edit action would.
		com.callebex.tfn.fa.gdzc.CardEditController edit = (com.callebex.tfn.fa.gdzc.CardEditController) compmgr.getSmartcontroller();
		// Set before binding, so onBindData runs with the flag already in place.
		edit.setNotempty(true);
		edit.onBindData(cardid);
		BasePagesTest.type(compmgr, asset, 0, "gdzcname", "数控车床");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// The corrected name reaches the base table under the same card id, so the edit updated
		// the card rather than adding one.
		assertEquals("数控车床", FinancePagesTest.select("t_fa_card", "cardid", cardid).getItemValue(0, "gdzcname"));

		// 固定资产管理's 变动卡片 on the card once it is in use (carried into the period with its record, as 启用 leaves it): its value raised on the change page
		ModulePagesTest.sql("update t_fa_card set usestatus = 2, accyear = 2026, accmonth = 12 where cardid = " + cardid,
				"insert into t_fa_changed (changeid, cardid, accountsetid, accyear, accmonth, originalvalue, alreadyvalue, changeflag, changenum)"
						+ " select 70, cardid, 1, 2026, 12, originalvalue, alreadyvalue, 0, 1 from t_fa_card where cardid = " + cardid,
				"update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (72, 1, '72', '增值', 3)");
		// By now the card is in use in period 2026-12 with one change record (changenum 1), the
		// fixed-asset system is marked started and that period is open, which the change page
		// works on.
		page = BasePagesTest.open("固定资产.变动卡片");
		compmgr = page.getCompmanager();
		asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		((com.callebex.tfn.fa.gdzc.CardChangedController) compmgr.getSmartcontroller()).onBindData(cardid);
		// The name corrected on the edit page is what the change page loads.
		assertEquals("数控车床", asset.getItemvalue(0, "gdzcname"));
		// Change type 72 (增值) is the one seeded just above for this change.
		pick(asset, "changetypeid", "增值");
		BasePagesTest.type(compmgr, asset, 0, "originalvalue", "15000");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// The new change record is found by its type and points back to this card.
		assertEquals(cardid, FinancePagesTest.select("t_fa_changed", "changetypeid", "72").getItemValue(0, "cardid"));
		// The card's original value goes from 12000 to 15000; a delta of 0 demands the exact
		// figure.
		assertEquals(15000, Double.parseDouble(FinancePagesTest.select("t_fa_card", "cardid", cardid).getItemValue(0,
				"originalvalue")), 0);
		// Two change rows: the seeded changenum 1 row plus the one saved now.
		assertEquals(2, FinancePagesTest.select("t_fa_changed", "cardid", cardid).getRowCount());

		// 变动转财务查询 lists the change, which has no voucher yet (the query dialog's 已生成凭证 unticked)
		page = BasePagesTest.open("固定资产.变动转财务查询");
		ISppaneComponent changes = page.getComp("固定资产.变动转财务_table");
		com.callebex.tfn.fa.book.ChangedToCWQryController query = (com.callebex.tfn.fa.book.ChangedToCWQryController) page.getCompmanager()
				.getSmartcontroller();
		// setwheres is reached by reflection with setAccessible, the way the query dialog hands
		// over its department condition. It is set before execQuery so the query runs with it in
		// place.
		java.lang.reflect.Method byDept = query.getClass().getDeclaredMethod("setwheres", String.class); // the dialog's 使用部门, as it keeps it
		byDept.setAccessible(true);
		byDept.invoke(query, "usedept like '%生产部%'");
		// voucherflag = 0 stands for the dialog's 已生成凭证 left unticked; the change has no voucher
		// yet, so it must be listed.
		query.execQuery("voucherflag = 0", changes);
		assertEquals("数控车床", changes.getItemvalue(0, "gdzcname"));
	}

	/** 新增卡片 (the 固定资产 tab's entry once the system is started): a card of the period saved with the change type picked. */
	@Test
	public void newCardAfterTheStartIsSavedWithItsChangeType() throws Exception {
		// Seeds an open period 2026-12 with the system started, class 6 with coding rule YS***,
		// and two change types of the same typeflag so the pick has to tell them apart.
		ModulePagesTest.sql("update t_sys_accountset set facheckout = 1",
				"insert into t_sys_period_checkout (accountsetid, accyear, accmonth, checkout, logicmm) values (1, 2026, 12, 0, 202612)",
				"insert into t_fa_class (classid, accountsetid, classcode, classname, coderule, depremethodid, estimatemonth, remainrate,"
						+ " gdzcaccountid, depreaccountid) values (6, 1, '06', '运输设备', 'YS***', 10, 60, 5, 12, 13)",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (73, 1, '73', '投资转入', 1)",
				"insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (74, 1, '74', '捐赠', 1)");
		Pagedefine page = BasePagesTest.open("固定资产.新增卡片");
		SpcompManager compmgr = page.getCompmanager();
		GdzcCardComp asset = (GdzcCardComp) page.getComp("固定资产.固定资产卡片_card");
		// The class id 6 is typed directly, matching the seeded class row.
		BasePagesTest.type(compmgr, asset, 0, "classname", "运输设备", "classid", "6", "gdzcname", "货车", "originalvalue", "80000",
				"startdate", "2026-12-05");
		// 捐赠 is change type 74, the second of the two seeded, so a default first entry would not
		// pass.
		pick(asset, "changetypeid", "捐赠");
		String[] share = { "deptid", "10", "deptname", "生产部", "assignscale", "100", "accountsetid", "1" };
		asset.getDeptdm().appendRow();
		for (int i = 0; i < share.length; i += 2)
			asset.getDeptdm().setItemValue(0, share[i], share[i + 1]);
		BasePagesTest.type(compmgr, asset, 0, "usedept", "生产部");
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// YS*** numbered from one gives YS001, the code the card is looked up by.
		DBTableModel card = FinancePagesTest.select("t_fa_card", "gdzccode", "YS001");
		assertEquals("74", card.getItemValue(0, "changetypeid"));
		// A card added after the start is saved with usestatus 1, unlike the seeded in-use cards
		// elsewhere that carry 2.
		assertEquals("1", card.getItemValue(0, "usestatus"));
	}

	/**
	 * 处理情况表 lists a card disposed of (GdzcClearDlg's 清理) on the 清理日期 typed in the dialog; grouped by asset
	 * class alone, two disposals of one class used by different departments share one 小计.
	 */
	@Test
	public void disposalIsListedOnItsClearDate() throws Exception {
		// Two in-use cards of the same class 5 but in different departments (一车间, 二车间), both in
		// period 2026-12, plus a disposal change type 76.
		ModulePagesTest.sql("insert into t_fa_changetype (changetypeid, accountsetid, changetypecode, changetypename, typeflag) values (76, 1, '76', '报废', 2)",
				"insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, depreflag, originalvalue, alreadyvalue, classid, usedept)"
						+ " values (97, 1, 2026, 12, 'Q97', '刨床', 2, 1, 5000, 1000, 5, '一车间')",
				"insert into t_fa_card (cardid, accountsetid, accyear, accmonth, gdzccode, gdzcname, usestatus, depreflag, originalvalue, alreadyvalue, classid, usedept)"
						+ " values (98, 1, 2026, 12, 'Q98', '铣床', 2, 1, 3000, 500, 5, '二车间')");
		// Each card is disposed of through the server job the clear dialog sends, with the clear
		// date 2026-12-28 that the report must show.
		for (String cardid : new String[] { "97", "98" }) {
			com.callebex.np.communicate.ClientRequest clear = com.callebex.tfn.gl.server.GlJobsTest.request("FA:固定资产清理", "cardid", cardid,
					"cleardate", "2026-12-28", "changetypeid", "76", "clearflag", "1");
			// +OK is the server's success reply; anything else fails the setup before the report
			// is checked.
			assertEquals("+OK", com.callebex.np.utils.SendHelper.sendRequest(clear).getCommand());
		}
		Pagedefine page = BasePagesTest.open("固定资产.处理情况表");
		com.callebex.tfn.fa.book.GdzcClearComp report = (com.callebex.tfn.fa.book.GdzcClearComp) page.getComp("固定资产.处理情况表元件");
		// condpane is a private field declared on CondtableBaseComp, so it is read by reflection
		// from the report component.
		java.lang.reflect.Field field = com.callebex.tfn.common.component.CondtableBaseComp.class.getDeclaredField("condpane");
		field.setAccessible(true);
		DBTableModel cond = ((com.callebex.ide.designpanel.DesignablePanel) field.get(report)).getDbmodel();
		// The period is set on the condition model first, and dbmodel2form then copies it onto the
		// form so the form and its model agree before doQuery.
		cond.setItemValue(0, "accyear", "2026");
		cond.setItemValue(0, "accmonth", "12");
		((com.callebex.ide.designpanel.DesignablePanel) field.get(report)).dbmodel2form();
		assertEquals(0, report.doQuery());
		// The report row of card Q97 is found by its code, since the report orders rows itself.
		int row = report.getDbmodel().searchColumnvalue("gdzccode", "Q97");
		// getItemValueWithformat returns the date as the list shows it, so the clear date typed in
		// the dialog must appear as 2026-12-28.
		assertEquals("2026-12-28", report.getDbmodel().getItemValueWithformat(row, "changedate") /* as the list shows it */);
		// The two cards' rows must sit next to each other (distance 1). A 小计 row between them, as
		// grouping by department too would put there, would make the distance 2.
		assertEquals(1, Math.abs(report.getDbmodel().searchColumnvalue("gdzccode", "Q98") - row));
	}

	/** 折旧方法 lists the six methods every account set depreciates by, when opened and when queried. */
	@Test
	public void depreciationMethodsAreListed() throws Exception {
		Pagedefine page = BasePagesTest.open("固定资产.折旧方法");
		// The table is filled by the page's controller; the query below asks again with a
		// condition that keeps every row.
		ISppaneComponent methods = page.getComp("固定资产.折旧方法_table");
		// 查询's dialog answered with no condition
		page.getCompmanager().getSmartcontroller().execQuery("1=1",
				methods);
		// Six rows: every depreciation method of the account set, none filtered out by 1=1.
		assertEquals(6, methods.getRowcount());
		// Method id 50 is looked up by id, since row order is not fixed, and must be named 工作量法.
		assertEquals("工作量法", methods.getItemvalue(methods.getDbmodel().searchColumnvalue("methodid", "50"), "methodname"));
	}

	/** Picks the entry of the given title in the drop-down the form shows for the column, as a click on it does. */
	static void pick(ISppaneComponent card, String colname, String title) throws Exception {
		// Only card components built on CardcompBase have a pane, so the cast fails for any other
		// component handed in.
		com.callebex.ide.designpanel.DesignablePanel pane = ((com.callebex.tpexp.tpclient.component.CardcompBase) card).getPane();
		// The column's EditField is expected to use a JComboBox as its editor; a column with
		// another editor fails the cast.
		javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) ((com.callebex.ide.designpanel.EditField) pane.getCompinfo(colname).realcomp)
				.getEditcomp();
		// The combo must sit inside this pane, so the pick goes to the form the card shows and not
		// to a stray copy.
		assertEquals(pane, javax.swing.SwingUtilities.getAncestorOfClass(com.callebex.ide.designpanel.DesignablePanel.class, box));
		// Selection runs on the event thread, like a click. Every matching entry is selected in
		// turn, so with duplicates the last one wins.
		DocumentPlatformTest.onEventThread(() -> {
			for (int i = 0; i < box.getItemCount(); i++)
				if (title.equals(String.valueOf(box.getItemAt(i))))
					box.setSelectedIndex(i);
		});
		// If no entry's text equals the title, the selection is left as it was and this check
		// fails.
		assertEquals(title, String.valueOf(box.getSelectedItem()));
	}

	/** 出纳期初: 查询 on the condition card lists the cash accounts; a balance entered is saved for its account and goes to the ledger. */
	@Test
	public void cashOpeningIsListedAndSaved() throws Exception {
		// Seeds cash account 81 of acctype 1 on ledger account 11 in currency 1.
		ModulePagesTest.sql("insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (81, 1, 'X1', '现金户', 1, 11, 1, 1)");
		Pagedefine page = BasePagesTest.open("出纳管理.出纳期初");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent cond = page.getComp("出纳管理.出纳期初查询_card");
		ISppaneComponent table = page.getComp("出纳管理.出纳期初_table");
		// acctype 0 on the condition card, which the query below must still answer with account 81
		// in the list.
		BasePagesTest.type(compmgr, cond, 0, "acctype", "0");
		// 查询 is fired on the condition card itself, as its button does, rather than through the
		// page's command list.
		assertEquals(0, compmgr.fireCompEvent(cond, new com.callebex.tpexp.tpclient.component.CompEventDefine("命令:查询")));
		int row = table.getDbmodel().searchColumnvalue("cashaccid", "81");
		assertEquals("现金户", table.getItemvalue(row, "cashaccname"));
		com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.Tablecomp) table).getTable();
		// The foreign-currency begin balance is not editable; it is worked out from the year's
		// figures typed beside it.
		assertEquals(false, grid.isCellEditable(row, grid.getColumnviewindex("fmbeginbalance"))); // worked out from the year's figures
		// With 300 debited this year and an end of 1000, the begin balance is 1000 − 300 + 0
		// credit = 700.
		BasePagesTest.type(compmgr, table, row, "ytdfmdebit", "300", "fmendbalance", "1000");
		assertEquals("700", com.callebex.np.utils.DecimalHelper.trimZero(table.getItemvalue(row, "fmbeginbalance")));
		// In currency 1 the local begin balance follows the same 700.
		assertEquals("700", com.callebex.np.utils.DecimalHelper.trimZero(table.getItemvalue(row, "beginbalance")));
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		// saved again after a correction: still the account's one row, with its 本币
		BasePagesTest.type(compmgr, table, row, "fmendbalance", "1200");
		// The end balance is corrected to 1200 and saved a second time over the same account row.
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		DBTableModel saved = FinancePagesTest.select("t_cm_balance_v", "cashaccid", "81");
		// The second save updates the account's row; a second insert would make two.
		assertEquals(1, saved.getRowCount());
		// 1200 − 300 = 900 is the begin balance saved with the correction.
		assertEquals(900, Double.parseDouble(saved.getItemValue(0, "beginbalance")), 0);
		BasePagesTest.type(compmgr, table, row, "fmendbalance", "1000");
		// Back to 1000 so the ledger check below has a known figure.
		assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		saved = FinancePagesTest.select("t_cm_balance_v", "cashaccid", "81");
		assertEquals("11", saved.getItemValue(0, "accountid"));
		assertEquals(1000, Double.parseDouble(saved.getItemValue(0, "fmendbalance")), 0);
		// 生成总账, as BalanceController sends it once its question is answered
		com.callebex.np.communicate.ServerResponse resp = com.callebex.np.utils.SendHelper.sendRequest(
				new com.callebex.np.communicate.ClientRequest("CM:出纳管理期初生成总账期初"));
		// The request runs as a server transaction: the first id is kept, and the loop polls the
		// transaction every 20 ms, asking for messages from the start offset, until a response
		// carries a negative transaction id; that last response is the job's result.
		for (int id = resp.getTransactionid(), start = 0; resp.getTransactionid() >= 0; Thread.sleep(20)) {
			com.callebex.np.communicate.ClientRequest q = new com.callebex.np.communicate.ClientRequest(
					com.callebex.npserver.server.TransactionManager.QUERYCOMMAND);
			com.callebex.np.communicate.ParamCommand qp = new com.callebex.np.communicate.ParamCommand();
			qp.addParam("transactionid", id + "");
			qp.addParam("messagestart", start + "");
			q.addCommand(qp);
			resp = com.callebex.np.utils.SendHelper.sendRequest(q);
			// The offset advances by the response's command count less two, so the next poll asks
			// only for what it has not yet seen.
			start += resp.getCommandcount() - 2;
		}
		// +OK means the job ended without error, and only then is the ledger read.
		assertEquals("+OK", resp.getCommand());
		// Account 11's ledger end balance takes the 1000 saved for cash account 81.
		assertEquals(1000, Double.parseDouble(FinancePagesTest.select("t_gl_accountbalance", "accountid", "11").getItemValue(0,
				"endbalance")), 0);
		// the cash system started in December: 现金盘点's book balance (the cash journal's) starts from the opening
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 901, 'CM.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 902, 'CM.02', '12')");
		// CM.01 and CM.02 set the cash system's start to 2026 and month 12; the start job is sent
		// through sendNotClose with isstart 1 for that period.
		assertEquals("+OK", com.callebex.tfn.gl.server.GlJobsTest.sendNotClose(com.callebex.tfn.gl.server.GlJobsTest.request(
				"CM:出纳期初结账", "isstart", "1", "accountsetid", "1", "accyear", "2026", "accmonth", "12")).getCommand());
		// With no journal lines in December, the book balance on the 15th is the opening 1000,
		// returned with two decimals.
		assertEquals("1000.00", com.callebex.tfn.cm.common.CashJournalHelper.getCashJournalBalance("2026-12-15", "81"));
	}

	/** 出纳期初 in a foreign currency shows the local-currency columns again, each after the one BalanceController names. */
	@Test
	public void foreignCurrencyOpeningShowsItsLocalColumnsInOrder() throws Exception {
		// Currency 2 with exchange 7, and one cash account per currency so each query has a row to
		// show.
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 2, '美元', 1, 7, 1)",
				"insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (87, 1, 'X7', '人民币现金户', 1, 11, 1, 1)",
				"insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (88, 1, 'X8', '美元现金户', 1, 11, 2, 1)");
		// The flag is kept to be written back afterwards; an empty string read back means the
		// column was null.
		String cmcheckout = FinancePagesTest.select("t_sys_accountset", "accountsetid", "1").getItemValue(0, "cmcheckout");
		ModulePagesTest.sql("update t_sys_accountset set cmcheckout = 0"); // the openings are entered before the cash system starts
		try {
			Pagedefine page = BasePagesTest.open("出纳管理.出纳期初");
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent cond = page.getComp("出纳管理.出纳期初查询_card");
			ISppaneComponent table = page.getComp("出纳管理.出纳期初_table");
			com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.Tablecomp) table).getTable();
			BasePagesTest.type(compmgr, cond, 0, "acctype", "0", "fmid", "1");
			assertEquals(0, compmgr.fireCompEvent(cond, new com.callebex.tpexp.tpclient.component.CompEventDefine("命令:查询")));
			// A column the grid does not show has view index -1, so the local-currency begin
			// balance is hidden for currency 1.
			assertEquals(-1, grid.getColumnviewindex("beginbalance"));
			// Switching the condition to currency 2 must bring the local-currency columns back.
			BasePagesTest.type(compmgr, cond, 0, "fmid", "2");
			assertEquals(0, compmgr.fireCompEvent(cond, new com.callebex.tpexp.tpclient.component.CompEventDefine("命令:查询")));
			assertEquals("美元现金户", table.getItemvalue(table.getDbmodel().searchColumnvalue("cashaccid", "88"), "cashaccname"));
			// Each column's view index must be one past the one before it, so all five sit side by
			// side in this order; the failing column's name is the assert message.
			String[] order = { "fmendbalance", "beginbalance", "ytddebit", "ytdcredit", "endbalance" };
			for (int i = 1; i < order.length; i++)
				assertEquals(order[i], grid.getColumnviewindex(order[i - 1]) + 1, grid.getColumnviewindex(order[i]));
		} finally {
			// Writes back the value read before the test, as null when the read value was empty.
			ModulePagesTest.sql("update t_sys_accountset set cmcheckout = " + (cmcheckout.length() == 0 ? "null" : cmcheckout));
		}
	}

	/** 出纳期初 in a foreign currency: the local end balance typed gives the local begin balance back (end less debit plus credit). */
	@Test
	public void localEndBalanceGivesItsBeginBalance() throws Exception {
		// Currency 3 with exchange 1, so local and foreign figures coincide.
		ModulePagesTest.sql("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values (1, 3, '港币', 1, 1, 1)",
				"insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (89, 1, 'X9', '港币现金户', 1, 11, 3, 1)");
		String cmcheckout = FinancePagesTest.select("t_sys_accountset", "accountsetid", "1").getItemValue(0, "cmcheckout");
		ModulePagesTest.sql("update t_sys_accountset set cmcheckout = 0");
		try {
			Pagedefine page = BasePagesTest.open("出纳管理.出纳期初");
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent cond = page.getComp("出纳管理.出纳期初查询_card");
			ISppaneComponent table = page.getComp("出纳管理.出纳期初_table");
			BasePagesTest.type(compmgr, cond, 0, "acctype", "0", "fmid", "3");
			assertEquals(0, compmgr.fireCompEvent(cond, new com.callebex.tpexp.tpclient.component.CompEventDefine("命令:查询")));
			int row = table.getDbmodel().searchColumnvalue("cashaccid", "89");
			// End 100 with 30 debited this year gives a local begin of 100 − 30 + 0 credit = 70.
			BasePagesTest.type(compmgr, table, row, "ytddebit", "30", "endbalance", "100");
			assertEquals("70", com.callebex.np.utils.DecimalHelper.trimZero(table.getItemvalue(row, "beginbalance")));
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set cmcheckout = " + (cmcheckout.length() == 0 ? "null" : cmcheckout));
		}
	}

	/** 支票管理 lists each note with the name of its buyer (购买人, the operator NoteAddDlg puts there). */
	@Test
	public void notesAreListedWithTheirBuyer() throws Exception {
		// Seeds operator 73 and a note bought by operator 73, so the buyer's name can only come
		// from the operator table.
		ModulePagesTest.sql("insert into t_sys_operator (operatorid, operatorcode, operatorname) values (73, 'sj', '孙九')",
				"insert into t_cm_note (noteid, accountsetid, notetype, ticketnum, purchasedate, purchasemanid, usestatus)"
						+ " values (74, 1, 2, 'No.74', date '2026-12-01', 73, 0)");
		Pagedefine page = BasePagesTest.open("出纳管理.支票管理");
		ISppaneComponent notes = page.getComp("出纳管理.支票管理_table");
		// purchasemanname is resolved from purchasemanid, since the note row stores only the id.
		assertEquals("孙九", notes.getItemvalue(notes.getDbmodel().searchColumnvalue("noteid", "74"), "purchasemanname"));
		com.callebex.np.gui.control.CEditableTable grid = ((com.callebex.tpexp.tpclient.component.Tablecomp) notes).getTable();
		// The column is also shown in the grid, not only present in the model.
		assertTrue(grid.getColumnviewindex("purchasemanname") >= 0);
	}

	/** 出纳账户: an account entered on its card reaches the list and is saved. */
	@Test
	public void cashAccountIsEnteredOnItsCard() throws Exception {
		Pagedefine page = BasePagesTest.open("出纳管理.出纳账户");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("出纳管理.出纳账户_card");
		// The command goes through BasePagesOnDisplayTest.press, the displayed page's route,
		// rather than command.
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		BasePagesTest.type(compmgr, card, 0, "cashacccode", "Y1", "cashaccname", "工行户", "acctype", "2", "accountid", "12",
				"accountcode", "1002", "accountname", "银行存款", "fmid", "1");
		// Waits until queued screen work has run, so the typed values are in place before saving.
		DocumentPlatformTest.idle();
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:保存")); // clicked once the screen has caught up
		// The new account is found in the base table by its typed code, which shows the save wrote
		// it.
		assertEquals("工行户", FinancePagesTest.select("t_cm_cashacc", "cashacccode", "Y1").getItemValue(0, "cashaccname"));
	}

	/** 工作量查询 (GdzcQueryworkComp's query): a month's workload of a card shared by two departments is listed once. */
	@Test
	public void workloadOfASharedCardIsListedOnce() throws Exception {
		// Card 91 is shared 60/40 between two departments and has one workload row of 30 for
		// 2026-12.
		ModulePagesTest.sql("insert into t_fa_card (cardid, accountsetid, gdzccode, gdzcname, usestatus) values (91, 1, 'W91', '叉车', 2)",
				"insert into t_fa_card_dept (cardid, accountsetid, deptid, assignscale) values (91, 1, 1, 60)",
				"insert into t_fa_card_dept (cardid, accountsetid, deptid, assignscale) values (91, 1, 2, 40)",
				"insert into t_fa_work (workid, cardid, accountsetid, accyear, accmonth, localwork) values (92, 91, 1, 2026, 12, 30)");
		// The query job is called directly with the conditions the query component would send.
		com.callebex.np.communicate.ClientRequest req = new com.callebex.np.communicate.ClientRequest("FA:查询工作量");
		com.callebex.np.communicate.DataCommand dc = new com.callebex.np.communicate.DataCommand();
		// gdzccode W matches W91; the other conditions are sent empty.
		dc.setDbmodel(com.callebex.tfn.gl.server.GlJobsTest.conditions("accyear", "2026", "accmonth", "12", "gdzccode", "W", "classid",
				"", "changetypeid", "", "deptid", "", "usestatus", "", "init", ""));
		req.addCommand(dc);
		com.callebex.np.communicate.ServerResponse resp = com.callebex.np.utils.SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		// The rows come back in the response's second command. One row shows the workload was not
		// repeated for each of the card's two department shares.
		assertEquals(1, ((com.callebex.np.communicate.DataCommand) resp.commandAt(1)).getDbmodel().getRowCount());
	}

	/** 出纳期初: a bank account's statement opening (账户类型 对账单) is entered beside its journal opening, as the start's adjustment check reads them. */
	@Test
	public void bankStatementOpeningIsEnteredOnTheOpenings() throws Exception {
		// Seeds bank ledger account 15 and cash account 85 of acctype 2 on it.
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, isleaf, direction, usestatus, fmid)"
				+ " values (15, 1, '100202', '建行', 1, 1, 1, 1)",
				"insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (85, 1, 'Y5', '建行户', 2, 15, 1, 1)");
		Pagedefine page = BasePagesTest.open("出纳管理.出纳期初");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent cond = page.getComp("出纳管理.出纳期初查询_card");
		ISppaneComponent table = page.getComp("出纳管理.出纳期初_table");
		// The same account is queried and saved once as 银行 and once as 对账单, each time with 8000,
		// and each save is checked before moving on.
		for (String type : new String[] { "银行", "对账单" }) {
			pick(cond, "acctype", type);
			assertEquals(0, compmgr.fireCompEvent(cond, new com.callebex.tpexp.tpclient.component.CompEventDefine("命令:查询")));
			BasePagesTest.type(compmgr, table, table.getDbmodel().searchColumnvalue("cashaccid", "85"), "fmendbalance", "8000");
			assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
		}
		DBTableModel saved = FinancePagesTest.select("t_cm_balance", "cashaccid", "85");
		// Two balance rows, one per type, so the second save did not overwrite the first.
		assertEquals(2, saved.getRowCount());
		// Each balance row is found by its acctype, and both carry 8000 as their begin balance.
		for (String acctype : new String[] { "1", "2" })
			assertEquals(8000, Double.parseDouble(saved.getItemValue(saved.searchColumnvalue("acctype", acctype), "beginbalance")), 0);
	}

	/** 长期未达: 查询 lists the bank journal's and statement's unreconciled lines older than the days given, in no column that nothing fills. */
	@Test
	public void longOutstandingItemsAreListed() throws Exception {
		// Seeds bank account 83 with one journal line of 3000 on 2026-12-06 and statement lines of
		// 50 on 12-20 and 20 on 12-30.
		ModulePagesTest.sql("insert into t_gl_account (accountid, accountsetid, accountcode, accountname, isleaf, direction, usestatus, fmid)"
				+ " values (16, 1, '100203', '农行', 1, 1, 1, 1)",
				"insert into t_cm_cashacc (cashaccid, accountsetid, cashacccode, cashaccname, acctype, accountid, fmid, usestatus)"
				+ " values (83, 1, 'Y3', '农行户', 2, 16, 1, 1)",
				"insert into t_cm_journal (journalid, accountsetid, cashaccid, busidate, summary, fmid, fmdebit, debit, journaltype)"
						+ " values (83, 1, 83, date '2026-12-06', '收货款', 1, 3000, 3000, 2)",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, summary, fmid, fmdebit, debit) values (83, 1, 83, date '2026-12-20', '利息', 1, 50, 50)",
				"insert into t_cm_stats (statsid, accountsetid, cashaccid, busidate, summary, fmid, fmdebit, debit) values (84, 1, 83, date '2026-12-30', '利息', 1, 20, 20)");
		Pagedefine page = BasePagesTest.open("出纳管理.长期未达");
		ISppaneComponent cond = page.getComp("出纳管理.长期未达查询_card");
		BasePagesTest.type(page.getCompmanager(), cond, 0, "cashaccid", "83", "cashacccode", "Y3", "cashaccname", "农行户", "begindate",
				"2026-12-31", "daycount", "5");
		((com.callebex.tfn.cm.longreach.LongController) page.getCompmanager().getSmartcontroller()).doQuery(cond, null);
		ISppaneComponent stats = page.getComp("出纳管理.银行对账单长期未达元件");
		// Only the 12-20 statement line is old enough.
		assertEquals(1, stats.getRowcount());
		assertEquals("收货款", page.getComp("出纳管理.银行日记账长期未达元件").getItemvalue(0, "summary"));
		assertEquals(-1, ((com.callebex.tfn.cm.reconce.ReconceBaseComp) stats).getTable().getColumnviewindex("serial")); // 未达天数: nothing works it out
	}

	/** 现金日记账, 银行日记账 and 银行对账单: 期初 ticked in the query closes the dates, which an opening needs none of; unticked opens them. */
	@Test
	public void openingQueriesTakeNoDates() throws Exception {
		// The cash system is marked started for these pages, and the flag is set back to 0
		// afterwards.
		ModulePagesTest.sql("update t_sys_accountset set cmcheckout = 1");
		try {
			// Each pair gives a page and the name of its query card; the two bank pages share the
			// card name.
			for (String[] p : new String[][] { { "现金日记账", "现金查询条件_card" }, { "银行日记账", "单据查询条件_card" }, { "银行对账单", "单据查询条件_card" } }) {
				ISppaneComponent query = BasePagesTest.open("出纳管理." + p[0]).getComp("出纳管理." + p[1]);
				// 1 is tried before 0, so the test covers closing the dates and then opening them
				// again on the same card.
				for (String flag : new String[] { "1", "0" }) {
					DocumentPlatformTest.type(query, "initflag", flag);
					// Lets the initflag change be handled before the date columns' read-only flags
					// are read.
					DocumentPlatformTest.idle();
					// Both date columns must be read-only exactly when 期初 is ticked; the page name
					// is the failure message.
					assertEquals(p[0], flag.equals("1"), query.getDbmodel().getColumninfo("begindate").isReadonly());
					assertEquals(p[0], flag.equals("1"), query.getDbmodel().getColumninfo("enddate").isReadonly());
				}
			}
		} finally {
			ModulePagesTest.sql("update t_sys_accountset set cmcheckout = 0");
		}
	}
}
