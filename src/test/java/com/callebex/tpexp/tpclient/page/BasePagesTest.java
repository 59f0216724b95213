package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs of 基础数据 run on their shipped pages as a user does them, behind the login, on a fresh database. */
public class BasePagesTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	@org.junit.Rule
	public final org.junit.rules.TestRule onEventThread = DocumentPlatformTest.ON_EVENT_THREAD;

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
	}

	/** A value typed into a field, once the screen has caught up: the value, then its change events as the field fires them. */
	static void type(SpcompManager compmgr, ISppaneComponent comp, int row, String... values) throws Exception {
		DocumentPlatformTest.idle();
		DocumentPlatformTest.step(() -> {
			for (int i = 0; i < values.length; i += 2) {
				comp.setItemvalue(row, values[i], values[i + 1]);
				comp.dataChanged(row);
				for (String name : new String[] { "数据项已修改", "数据项已修改后" }) {
					ItemchangedEvent e = new ItemchangedEvent();
					e.setEventname(name);
					e.setParamvalue("行", String.valueOf(row));
					e.setParamvalue("列名", values[i]);
					e.setParamvalue("值", values[i + 1]);
					compmgr.fireCompEvent(comp, e);
				}
			}
			return null;
		});
	}

	/** The page opened as the main window opens it, once the screen has caught up (its first row shown). */
	static Pagedefine open(String pagename) throws Exception {
		Pagedefine page = FinancePagesTest.open(pagename);
		DocumentPlatformTest.idle();
		return page;
	}

	/** The tree's node of that title clicked, its branches opened first (the root bears the tree's title). */
	static void clickNode(final ISppaneComponent tree, final String title) throws Exception {
		DocumentPlatformTest.onEventThread(new Runnable() {
			public void run() {
				javax.swing.JTree jtree = ((com.callebex.tpexp.tpclient.component.TreecompPane) ((com.callebex.tpexp.tpclient.component.Compbase) tree)
						.getEditcomp()).getTree();
				for (int r = 0; r < jtree.getRowCount(); r++)
					jtree.expandRow(r);
				for (int r = 0; r < jtree.getRowCount(); r++)
					if (jtree.getPathForRow(r).getLastPathComponent().toString().equals(title))
						jtree.setSelectionRow(r);
			}
		});
	}

	/**
	 * The table's row double-clicked on its first cell as the mouse gives it (pressed, released and clicked twice), once
	 * the screen has caught up; the dialog it opens is left open. The answer's get() waits until the click has been handled.
	 */
	static java.util.concurrent.FutureTask<Object> doubleClick(ISppaneComponent table, int row) throws Exception {
		DocumentPlatformTest.idle();
		java.util.concurrent.FutureTask<Object> handled = new java.util.concurrent.FutureTask<Object>(() -> {
			javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) table).getTable();
			java.awt.Rectangle cell = grid.getCellRect(row, 0, false);
			for (int count = 1; count <= 2; count++)
				for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
						java.awt.event.MouseEvent.MOUSE_CLICKED })
					grid.dispatchEvent(new java.awt.event.MouseEvent(grid, id, System.currentTimeMillis(),
							id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
							cell.x + 2, cell.y + 2, count, false, java.awt.event.MouseEvent.BUTTON1));
		}, null);
		javax.swing.SwingUtilities.invokeLater(handled);
		DocumentPlatformTest.idle();
		return handled;
	}

	/** The page's toolbar button of that title pressed. */
	static int button(SpcompManager compmgr, String title) throws Exception {
		DocumentPlatformTest.idle(); // clicked once the screen has caught up
		return DocumentPlatformTest.step(() -> {
			for (String[] item : compmgr.getToolbaritems())
				if (item[0].equals(title))
					return compmgr.onToolbarcommand(item[0], item[1]);
			return -1;
		});
	}

	/** The component given the focus, as after typing in it. */
	static void focus(SpcompManager compmgr, ISppaneComponent comp) throws Exception {
		java.lang.reflect.Field focus = SpcompManager.class.getDeclaredField("activecomp");
		focus.setAccessible(true);
		focus.set(compmgr, comp);
	}

	static int command(SpcompManager compmgr, String command) throws Exception {
		DocumentPlatformTest.idle(); // clicked once the screen has caught up
		return DocumentPlatformTest.step(() -> compmgr.fireCommandEvent(new CompEventDefine(command), ""));
	}

	/** Customers and suppliers keep records of their own in pub_company beside the departments. */
	@Test
	public void customerSupplierAndDepartmentKeepTheirOwnUnits() throws Exception {
		Pagedefine depts = open("基础数据.部门管理");
		SpcompManager deptmgr = depts.getCompmanager();
		ISppaneComponent dtable = depts.getComp("基础数据.部门_table");
		assertEquals(0, BasePagesOnDisplayTest.press(deptmgr, "命令:新增记录"));
		type(deptmgr, dtable, dtable.getRow(), "companycode", "01", "companyname", "财务部");
		assertEquals(0, command(deptmgr, "命令:保存"));
		for (String[] p : new String[][] { { "客户管理", "客户", "custom", "K01" }, { "供应商管理", "供应商", "supply", "S01" } }) {
			Pagedefine page = open("基础数据." + p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent card = page.getComp("基础数据." + p[1] + "_card");
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			type(compmgr, card, 0, p[2] + "code", "01", p[2] + "name", p[1] + "甲");
			assertEquals("a department's code", -1, command(compmgr, "命令:保存"));
			type(compmgr, card, 0, p[2] + "code", p[3]);
			assertEquals(p[0], 0, command(compmgr, "命令:保存"));
			type(compmgr, card, 0, p[2] + "name", p[1] + "乙");
			assertEquals(p[0], 0, command(compmgr, "命令:保存"));
			String id = FinancePagesTest.select("pub_" + p[1].replace("客户", "customer").replace("供应商", "supplyer"), p[2] + "code", p[3])
					.getItemValue(0, p[2] + "id");
			assertEquals(p[1] + "乙", FinancePagesTest.select("pub_company", "companyid", id).getItemValue(0, "companyname"));
		}
		assertEquals("财务部", FinancePagesTest.select("pub_dept_v", "companycode", "01").getItemValue(0, "companyname"));
		assertEquals("1", FinancePagesTest.select("pub_dept_v", "companycode", "01").getItemValue(0, "usestatus"));
	}

	/** 部门管理: two departments added before one save, listed when the page opens again; one edited. */
	@Test
	public void departmentsAreAddedListedAndEdited() throws Exception {
		Pagedefine page = open("基础数据.部门管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		for (String[] d : new String[][] { { "11", "销售部" }, { "12", "采购部" } }) {
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			type(compmgr, table, table.getRow(), "companycode", d[0], "companyname", d[1]);
		}
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("采购部", FinancePagesTest.select("pub_dept_v", "companycode", "12").getItemValue(0, "companyname"));
		page = open("基础数据.部门管理");
		compmgr = page.getCompmanager();
		table = page.getComp("基础数据.部门_table");
		clickNode(page.getComp("基础数据.部门_tree"), "部门");
		int row = table.search("companycode", "11");
		table.setRow(row);
		type(compmgr, table, row, "companyname", "销售一部");
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("销售一部", FinancePagesTest.select("pub_dept_v", "companycode", "11").getItemValue(0, "companyname"));
	}

	/** 货品管理: a goods item with its unit group (the basic unit becomes every unit) and its costing method is saved. */
	@Test
	public void goodsAreSavedWithUnitsAndCosting() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (91, 1, 'U1', '个箱')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (92, 91, 1, '个', 1, 1)",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (93, 91, 1, '箱', 12, 0)");
		Pagedefine page = open("基础数据.货品管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent basic = page.getComp("基础数据.货品基本_card");
		ISppaneComponent costing = page.getComp("基础数据.货品核算_card");
		assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
		type(compmgr, basic, 0, "goodscode", "G01", "goodsname", "螺钉", "unitsname", "个箱", "unitsid", "91");
		assertEquals("92", basic.getItemvalue(0, "stunitid"));
		type(compmgr, costing, 0, "accmode", "4", "costprice", "1.5");
		assertEquals("must be kept by batch", -1, command(compmgr, "命令:保存"));
		type(compmgr, costing, 0, "isbatch", "1");
		assertEquals(0, command(compmgr, "命令:保存"));
		DBTableModel saved = FinancePagesTest.select("pub_goods_v", "goodscode", "G01");
		assertEquals("个", saved.getItemValue(0, "unit"));
		assertEquals("92", saved.getItemValue(0, "saunitid"));
		assertEquals("4", saved.getItemValue(0, "accmode"));
		assertEquals(1.5, Double.parseDouble(saved.getItemValue(0, "costprice")), 0);
	}

	/** 职员管理: an employee added under the department chosen in the tree belongs to it. */
	@Test
	public void employeeIsAddedToTheChosenDepartment() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, isleaf) values (511, 1, 'D5', '质检部', 1, 1)");
		Pagedefine page = open("基础数据.职员管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent tree = page.getComp("基础数据.部门_tree");
		ISppaneComponent employees = page.getComp("基础数据.职员_table");
		tree.setRow(tree.getDbmodel().searchColumnvalue("companyid", "511"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		type(compmgr, employees, employees.getRow(), "employeecode", "E05", "employeename", "孙七");
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("511", FinancePagesTest.select("pub_employee", "employeecode", "E05").getItemValue(0, "deptid"));
	}

	/** 职员管理: a department clicked in the tree lists its employees, the stored one and one added there, and one is edited. */
	@Test
	public void clickedDepartmentListsItsEmployees() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf) values (521, 1, 'D6', '品管部', 1, 1, 1)",
				"insert into pub_employee (employeeid, accountsetid, deptid, employeecode, employeename) values (522, 1, 521, 'E31', '周九')");
		Pagedefine page = open("基础数据.职员管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent employees = page.getComp("基础数据.职员_table");
		clickNode(page.getComp("基础数据.部门_tree"), "品管部");
		assertEquals("周九", employees.getItemvalue(employees.getDbmodel().searchColumnvalue("employeecode", "E31"), "employeename"));
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		type(compmgr, employees, employees.getRow(), "employeecode", "E32", "employeename", "吴十");
		assertEquals(0, command(compmgr, "命令:保存"));
		clickNode(page.getComp("基础数据.部门_tree"), "部门");
		clickNode(page.getComp("基础数据.部门_tree"), "品管部");
		assertEquals(2, employees.getRowcount());
		int row = employees.getDbmodel().searchColumnvalue("employeecode", "E31");
		employees.setRow(row);
		type(compmgr, employees, row, "employeename", "周久");
		assertEquals(0, command(compmgr, "命令:保存"));
		assertEquals("周久", FinancePagesTest.select("pub_employee", "employeeid", "522").getItemValue(0, "employeename"));
	}

	/** 职员管理: no employee is added under a department 停用. */
	@Test
	public void noEmployeeJoinsADisabledDepartment() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, usestatus, isleaf) values (591, 1, 'D59', '撤销部', 1, 0, 1)");
		Pagedefine page = open("基础数据.职员管理");
		ISppaneComponent employees = page.getComp("基础数据.职员_table");
		clickNode(page.getComp("基础数据.部门_tree"), "撤销部");
		DocumentPlatformTest.idle();
		int rows = employees.getRowcount();
		assertNotEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:新增记录"), "TP:单表格编辑"));
		assertEquals(rows, employees.getRowcount());
	}

	/** 计量单位: 个 and then 箱 entered by 增行 follow one another, 个 the basic unit, and the group is saved as typed. */
	@Test
	public void unitsAddedByAddRowFollowTheFirst() throws Exception {
		Pagedefine page = open("基础数据.计量单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		assertEquals(0, button(compmgr, "新增"));
		type(compmgr, groups, groups.getRow(), "unitscode", "02", "unitsname", "件数");
		assertEquals(0, button(compmgr, "增行"));
		type(compmgr, units, units.getRow(), "unit", "个");
		assertEquals(0, button(compmgr, "增行"));
		type(compmgr, units, units.getRow(), "unit", "箱", "converrate", "12");
		assertEquals("个 1 箱 ", units.getItemvalue(0, "unit") + " " + units.getItemvalue(0, "isbasic") + " " + units.getItemvalue(1, "unit") + " "
				+ units.getItemvalue(1, "isbasic").replace("0", ""));
		assertEquals(0, button(compmgr, "保存"));
		assertEquals("1", FinancePagesTest.select("t_busi_units_dtl", "unit", "个").getItemValue(0, "isbasic"));
		assertEquals(12, Double.parseDouble(FinancePagesTest.select("t_busi_units_dtl", "unit", "箱").getItemValue(0, "converrate")), 0);
	}

	/** 计量单位: a new group whose one unit is added by 增行 (ticked basic by the controller) saves as typed. */
	@Test
	public void groupOfOneUnitAddedByAddRowIsSaved() throws Exception {
		Pagedefine page = open("基础数据.计量单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		assertEquals(0, button(compmgr, "新增"));
		type(compmgr, page.getComp("基础数据.计量单位组_table"), 0, "unitscode", "03", "unitsname", "长度");
		assertEquals(0, button(compmgr, "增行"));
		type(compmgr, units, units.getRow(), "unit", "米");
		focus(compmgr, units);
		assertEquals(0, button(compmgr, "保存"));
		assertEquals("1", FinancePagesTest.select("t_busi_units_dtl", "unit", "米").getItemValue(0, "isbasic"));
	}

	/** 计量单位: a unit added by 增行 to a stored group (个 basic) saves beside it. */
	@Test
	public void unitIsAddedToAStoredGroup() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (131, 1, 'U131', '瓶箱')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (132, 131, 1, '瓶', 1, 1)");
		Pagedefine page = open("基础数据.计量单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent groups = page.getComp("基础数据.计量单位组_table");
		ISppaneComponent units = page.getComp("系统管理.计量单位_table");
		compmgr.getSmartcontroller().execQuery("unitsid = 131", groups);
		DocumentPlatformTest.idle();
		assertEquals("瓶", units.getItemvalue(0, "unit"));
		assertEquals(0, button(compmgr, "增行"));
		type(compmgr, units, units.getRow(), "unit", "提", "converrate", "6");
		focus(compmgr, units);
		assertEquals(0, button(compmgr, "保存"));
		assertEquals("131", FinancePagesTest.select("t_busi_units_dtl", "unit", "提").getItemValue(0, "unitsid"));
	}
	/** 币别: a foreign currency typed with its rate is saved in the account set; 项目: a project saves with its 助记码, a repeated code is refused. */
	@Test
	public void currencyAndProjectAreSaved() throws Exception {
		Pagedefine page = open("基础数据.币别");
		ISppaneComponent currencies = page.getComp("基础数据.币别_table");
		assertEquals(0, button(page.getCompmanager(), "新增"));
		type(page.getCompmanager(), currencies, currencies.getRow(), "fmname", "美元", "symbol", "$", "exchange", "7.1", "fmflag", "1");
		assertEquals(0, button(page.getCompmanager(), "保存"));
		DBTableModel saved = FinancePagesTest.select("pub_formoney", "fmname", "美元");
		assertEquals("7.1 1 1", saved.getItemValue(0, "exchange") + " " + saved.getItemValue(0, "fmflag") + " " + saved.getItemValue(0, "accountsetid"));
		page = open("基础数据.项目");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("基础数据.项目_card");
		// code, name, 保存's answer; the refused one is typed again under a new code
		for (String[] p : new String[][] { { "P01", "厂房工程", "0" }, { "P01", "仓库工程", "-1" }, { "P02", "仓库工程", "0" } }) {
			if (!p[0].equals("P02"))
				assertEquals(0, button(compmgr, "新增"));
			type(compmgr, card, 0, "projectcode", p[0], "projectname", p[1]);
			assertEquals(p[0] + p[1], Integer.parseInt(p[2]), button(compmgr, "保存"));
		}
		saved = FinancePagesTest.select("pub_project", "projectcode", "P01");
		assertEquals("1 厂房工程 CFGC 1", saved.getRowCount() + " " + saved.getItemValue(0, "projectname") + " " + saved.getItemValue(0, "opcode") + " "
				+ saved.getItemValue(0, "usestatus"));
		assertEquals("仓库工程", FinancePagesTest.select("pub_project", "projectcode", "P02").getItemValue(0, "projectname"));
	}

	/** 客户管理, 供应商管理, 币别, 往来单位, 部门管理 and sibling pages show no column under its raw name; 币别's 汇率类型 0 reads 固定汇率. */
	@Test
	public void baseDataColumnsShowTheirTitles() throws Exception {
		for (String name : new String[] { "基础数据.客户管理", "基础数据.供应商管理", "基础数据.币别", "基础数据.往来单位", "基础数据.部门管理",
				"存货核算.查看核算日志", "存货核算.采购成本汇总", "报表分析.分析设置" })
			for (ISppaneComponent comp : open(name).getCompmanager().getComps())
				for (com.callebex.np.gui.control.DBColumnDisplayInfo col : comp.getDbmodel() == null ? new java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo>()
						: comp.getDbmodel().getDisplaycolumninfos())
					org.junit.Assert.assertTrue(name + " " + col.getColname(), col.isHide() || !col.getTitle().equals(col.getColname()));
		assertEquals("固定汇率", open("基础数据.币别").getComp("基础数据.币别_table").getDbmodel().getDBColumnDisplayInfo("extype").getFormatvalue("0"));
	}
	/** 仓库 names no required store column; its locations' 货位 (posno) is required and so marked with "*". */
	@Test
	public void requiredLocationColumnIsMarked() throws Exception {
		javax.swing.JTable grid = ((com.callebex.tpexp.tpclient.component.TablecompBase) open("基础数据.仓库").getComp("基础数据.货位_table")).getTable();
		javax.swing.table.TableColumn posno = grid.getColumnModel().getColumn(grid.convertColumnIndexToView(
				((com.callebex.np.gui.control.DBTableModel) grid.getModel()).getColumnindex("posno")));
		org.junit.Assert.assertTrue(String.valueOf(posno.getHeaderValue()), String.valueOf(posno.getHeaderValue()).endsWith("*"));
	}

	/**
	 * 存货核算.存货初始化, before the business system is started, lists a stored opening balance with its goods, unit, store
	 * and price; 由库存初始化生成's list offers an approved stock opening with its goods and store.
	 */
	@Test
	public void openingStockIsListedWithItsNames() throws Exception {
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 41, 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, paramcode, paramvalue) values (1, 42, 'BUSI.02', '12')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (43, 43, 1, '只', 1, 1)",
				"insert into pub_goods (goodsid, accountsetid, goodscode, goodsname, unitid, unitsid, usestatus, accmode) values (44, 1, 'G44', '轴承', 43, 43, 1, 1)",
				"insert into pub_store (storeid, accountsetid, storecode, storename, storetype, usestatus) values (45, 1, 'S45', '五金库', 1, 1)",
				"insert into t_sk_rem_init (remid, accountsetid, goodsid, goodsunitid, storeid, beginqty, beginmoney) values (46, 1, 44, 43, 45, 4, 10)");
		com.callebex.np.gui.control.DBTableModel rows = open("存货核算.存货初始化").getComp("存货核算.存货初始化_table").getDbmodel();
		int row = rows.searchColumnvalue("remid", "46");
		for (String[] v : new String[][] { { "goodscode", "G44" }, { "goodsname", "轴承" }, { "goodsunitname", "只" }, { "storename", "五金库" } })
			assertEquals(v[0], v[1], rows.getItemValue(row, v[0]));
		assertEquals(2.5, Double.parseDouble(rows.getItemValue(row, "price")), 0);
		ModulePagesTest.sql("insert into t_st_io_init (initid, accountsetid, goodsid, goodsunitid, storeid, goodsqty, usestatus) values (47, 1, 44, 43, 45, 4, 1)");
		Pagedefine pick = open("基础数据.由库存初始化生成");
		((com.callebex.tfn.sk.init.SkinitTickStinitController) pick.getCompmanager().getSmartcontroller()).autoRetrieve("");
		rows = pick.getComp("基础数据.选择库存初始化_table").getDbmodel();
		assertEquals("轴承", rows.getItemValue(rows.searchColumnvalue("initid", "47"), "goodsname"));
		assertEquals("五金库", rows.getItemValue(rows.searchColumnvalue("initid", "47"), "storename"));
	}

	/**
	 * 系统管理.系统选项: the product tree lists the modules, a module clicked lists its parameters with their stored values,
	 * and a stored value changed is saved over it, not as a second row.
	 */
	@Test
	public void systemOptionsListAModulesParameters() throws Exception {
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, modulename, paramcode, paramname, paramvalue) values (1, 141, '销售', 'SA.01', '无库存允许保存', '1')");
		Pagedefine page = open("系统管理.系统选项");
		clickNode(page.getComp("系统管理.产品清单_tree"), "销售");
		DocumentPlatformTest.idle();
		ISppaneComponent params = page.getComp("系统管理.系统参数_table");
		int row = params.getDbmodel().searchColumnvalue("paramcode", "SA.01");
		assertEquals("1", params.getItemvalue(row, "paramvalue"));
		params.setRow(row);
		type(page.getCompmanager(), params, row, "paramvalue", "0");
		focus(page.getCompmanager(), params);
		assertEquals(0, button(page.getCompmanager(), "保存"));
		DBTableModel saved = FinancePagesTest.select("t_sys_param", "paramcode", "SA.01");
		assertEquals("the stored row is updated", "1 0", saved.getRowCount() + " " + saved.getItemValue(0, "paramvalue"));
	}

	/**
	 * 系统参数's save as ParamDlg sends a tab (SysparamSaveHelper): a parameter with no stored row is stored with the
	 * value typed, and one left empty with the default the dialog's opening stores.
	 */
	@Test
	public void parameterWithoutARowIsStoredAsTyped() throws Exception {
		ModulePagesTest.sql("delete from t_sys_param where paramcode in ('GL.27', 'GL.37')");
		DBTableModel tab = new DBTableModel(new java.util.Vector<com.callebex.np.gui.control.DBColumnDisplayInfo>(java.util.Arrays.asList(
				new com.callebex.np.gui.control.DBColumnDisplayInfo("GL.27", "number"), new com.callebex.np.gui.control.DBColumnDisplayInfo("GL.37", "number"))));
		tab.appendRow();
		tab.setItemValue(0, "GL.37", "45");
		assertEquals(0, new com.callebex.tfn.base.systemop.sysparam.save.SysparamSaveHelper().onSave(tab, new java.util.ArrayList<String>()));
		assertEquals("45", FinancePagesTest.select("t_sys_param", "paramcode", "GL.37").getItemValue(0, "paramvalue"));
		assertEquals("1", FinancePagesTest.select("t_sys_param", "paramcode", "GL.27").getItemValue(0, "paramvalue"));
		ModulePagesTest.sql("update t_sys_param set paramvalue = '30' where paramcode = 'GL.37'"); // the default, for the print tests
	}

	/** 系统管理.系统选项: 移动加权 picked in BUSI.04's drop-down is saved as its code 2 and shown as its label; 货品管理's 新增 takes it as 计价方式. */
	@Test
	public void systemOptionsSaveADropdownsCode() throws Exception {
		ModulePagesTest.sql("insert into t_sys_param (accountsetid, paramid, modulename, paramcode, paramvalue) values (1, 148, '业务', 'BUSI.01', '2026')",
				"insert into t_sys_param (accountsetid, paramid, modulename, paramcode, paramvalue) values (1, 149, '业务', 'BUSI.02', '12')"); // saved again with 业务's other rows
		Pagedefine page = open("系统管理.系统选项");
		clickNode(page.getComp("系统管理.产品清单_tree"), "业务");
		DocumentPlatformTest.idle();
		ISppaneComponent params = page.getComp("系统管理.系统参数_table");
		final javax.swing.JTable table = ((com.callebex.tpexp.tpclient.component.TablecompBase) params).getTable();
		final int row = params.getDbmodel().searchColumnvalue("paramcode", "BUSI.04");
		final int col = table.convertColumnIndexToView(params.getDbmodel().getColumnindex("paramvalue"));
		pick(table, row, col, "移动加权");
		pick(table, params.getDbmodel().searchColumnvalue("paramcode", "BUSI.02"), col, "03");
		focus(page.getCompmanager(), params);
		assertEquals(0, button(page.getCompmanager(), "保存"));
		assertEquals("2", FinancePagesTest.select("t_sys_param", "paramcode", "BUSI.04").getItemValue(0, "paramvalue"));
		assertEquals("3", FinancePagesTest.select("t_sys_param", "paramcode", "BUSI.02").getItemValue(0, "paramvalue"));
		assertEquals("移动加权", ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText());
		Pagedefine goods = open("基础数据.货品管理");
		assertEquals(0, BasePagesOnDisplayTest.press(goods.getCompmanager(), "命令:新增记录"));
		assertEquals("2", goods.getComp("基础数据.货品核算_card").getItemvalue(0, "accmode"));
	}

	/** 系统管理.系统选项: 生产's PD.05 drop-down lists its labels; 警告 picked is saved as the code 1 领料 tests and shown as 警告. */
	@Test
	public void systemOptionsSaveProductionsDropdown() throws Exception {
		Pagedefine page = open("系统管理.系统选项");
		clickNode(page.getComp("系统管理.产品清单_tree"), "生产");
		DocumentPlatformTest.idle();
		ISppaneComponent params = page.getComp("系统管理.系统参数_table");
		javax.swing.JTable table = ((com.callebex.tpexp.tpclient.component.TablecompBase) params).getTable();
		int row = params.getDbmodel().searchColumnvalue("paramcode", "PD.05");
		int col = table.convertColumnIndexToView(params.getDbmodel().getColumnindex("paramvalue"));
		pick(table, row, col, "警告");
		focus(page.getCompmanager(), params);
		assertEquals(0, button(page.getCompmanager(), "保存"));
		assertEquals("1", FinancePagesTest.select("t_sys_param", "paramcode", "PD.05").getItemValue(0, "paramvalue"));
		assertEquals("警告", ((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText());
	}

	/** The label picked in the drop-down the table's cell opens, the cell then left. */
	static void pick(javax.swing.JTable table, int row, int col, String label) throws Exception {
		DocumentPlatformTest.onEventThread(() -> {
			table.editCellAt(row, col);
			((javax.swing.JComboBox<?>) table.getEditorComponent()).setSelectedItem(label);
			if (table.getCellEditor() != null) // a drop-down that commits its pick has stopped already
				table.getCellEditor().stopCellEditing();
		});
	}

	/** 数据字典: a column's title typed into the columns of the table 查询 found is saved by 保存. */
	@Test
	public void aColumnTitleTypedInTheDictionaryIsSaved() throws Exception {
		ModulePagesTest.sql("insert into sys_table_cn (seqid, tablename, cnname) values (901, 'T_DEMO', '示例')",
				"insert into sys_column_cn (seqid, tablename, colname, cntitle, column_id) values (902, 'T_DEMO', 'AMOUNT', '金额', 1)");
		Pagedefine page = open("系统管理.数据字典");
		SpcompManager compmgr = page.getCompmanager();
		DocumentPlatformTest.type(page.getComp("系统管理.数据字典_cond"), "tablename", "T_DEMO");
		assertEquals(0, button(compmgr, "查询"));
		DocumentPlatformTest.idle();
		ISppaneComponent columns = page.getComp("系统管理.数据字典列_table");
		assertEquals(1, columns.getRowcount());
		DocumentPlatformTest.type(columns, 0, "cntitle", "金额合计");
		assertEquals(0, button(compmgr, "保存"));
		assertEquals("金额合计", FinancePagesTest.select("sys_column_cn", "seqid", "902").getItemValue(0, "cntitle"));
	}

	/** 结算方式: a stored mode with no mode below it, renamed and saved, stays 明细. */
	@Test
	public void aStoredSettlementKeepsItsDetailFlagWhenSaved() throws Exception {
		ModulePagesTest.sql("insert into t_sys_ext_settle (extid, accountsetid, extcode, extname, isleaf) values (141, 1, 'J141', '汇票', 1)");
		Pagedefine page = open("基础数据.结算方式");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent modes = page.getComp("基础数据.结算方式_table");
		DocumentPlatformTest.step(() -> compmgr.getSmartcontroller().execQuery("", modes));
		DocumentPlatformTest.idle();
		int row = modes.getDbmodel().searchColumnvalue("extid", "141");
		DocumentPlatformTest.step(() -> modes.setRow(row));
		type(compmgr, modes, row, "extname", "银行汇票");
		assertEquals(0, command(compmgr, "命令:保存"));
		DBTableModel saved = FinancePagesTest.select("t_sys_ext_settle", "extid", "141");
		assertEquals("银行汇票", saved.getItemValue(0, "extname"));
		assertEquals("1", saved.getItemValue(0, "isleaf"));
	}

	/** 供应商管理: two new suppliers typed with one code are refused at the save, and neither is stored. */
	@Test
	public void twoNewSuppliersWithOneCodeAreRefused() throws Exception {
		Pagedefine page = open("基础数据.供应商管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent card = page.getComp("基础数据.供应商_card");
		for (String name : new String[] { "铸件厂", "锻件厂" }) {
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			type(compmgr, card, 0, "supplycode", "S77", "supplyname", name);
		}
		assertEquals(-1, command(compmgr, "命令:保存"));
		assertEquals(0, FinancePagesTest.select("pub_supplyer", "supplycode", "S77").getRowCount());
	}

	/** 货品管理: a goods item named as a stored one is refused at the save. */
	@Test
	public void goodsNamedAsAStoredOneAreRefused() throws Exception {
		ModulePagesTest.sql("insert into t_busi_units (unitsid, accountsetid, unitscode, unitsname) values (95, 1, 'U95', '只')",
				"insert into t_busi_units_dtl (unitid, unitsid, accountsetid, unit, converrate, isbasic) values (96, 95, 1, '只', 1, 1)");
		Pagedefine page = open("基础数据.货品管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent basic = page.getComp("基础数据.货品基本_card");
		ISppaneComponent costing = page.getComp("基础数据.货品核算_card");
		for (String code : new String[] { "G95", "G96" }) {
			assertEquals(0, BasePagesOnDisplayTest.press(compmgr, "命令:新增记录"));
			type(compmgr, basic, 0, "goodscode", code, "goodsname", "垫圈", "unitsname", "只", "unitsid", "95");
			type(compmgr, costing, 0, "accmode", "1");
			assertEquals(code, code.equals("G95") ? 0 : -1, command(compmgr, "命令:保存"));
		}
		assertEquals(0, FinancePagesTest.select("pub_goods", "goodscode", "G96").getRowCount());
	}
}
