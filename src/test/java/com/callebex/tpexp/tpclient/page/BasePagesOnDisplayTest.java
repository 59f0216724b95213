package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs of 基础数据 whose questions need a window: the questions are answered 是 or OK. */
public class BasePagesOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** What the messages answered said. */
	static final java.util.Vector<String> said = new java.util.Vector<String>();

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof YesnoDialog && w.isVisible())
							click((Container) w, "是");
						else if (w instanceof JDialog && w.isVisible()
								&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							final JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							javax.swing.SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
										said.add(String.valueOf(p.getMessage()));
										p.setValue(JOptionPane.OK_OPTION);
									}
								}
							});
						}
						else if (w instanceof Dialog && w.isVisible())
							w.dispose();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	static void click(Container c, String text) {
		for (Component child : c.getComponents())
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				((AbstractButton) child).doClick();
			else if (child instanceof Container)
				click((Container) child, text);
	}

	/** 部门管理 and 往来单位: a saved department and a saved unit are deleted; the page saves again afterwards. */
	@Test
	public void departmentAndUnitAreDeleted() throws Exception {
		for (String[] p : new String[][] { { "部门管理", "部门", "31" }, { "往来单位", "往来单位", "32" } }) {
			Pagedefine page = BasePagesTest.open("基础数据." + p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent table = page.getComp("基础数据." + p[1] + "_table");
			for (String code : new String[] { p[2] + "1", p[2] + "2" }) {
				assertEquals(0, BasePagesTest.command(compmgr, "命令:新增记录"));
				BasePagesTest.type(compmgr, table, table.getRow(), "companycode", code, "companyname", p[1] + code);
			}
			assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
			page = BasePagesTest.open("基础数据." + p[0]);
			compmgr = page.getCompmanager();
			table = page.getComp("基础数据." + p[1] + "_table");
			if (p[0].equals("部门管理")) {
				com.callebex.tpexp.tpclient.component.CompEventDefine chosen = new com.callebex.tpexp.tpclient.component.CompEventDefine(
						"树形控件结点被选择");
				chosen.setParamvalue("分类编码", "");
				chosen.setParamvalue("主键值", "");
				compmgr.fireCompEvent(page.getComp("基础数据.部门_tree"), chosen);
			}
			table.setRow(table.getDbmodel().searchColumnvalue("companycode", p[2] + "2"));
			assertEquals(0, BasePagesTest.command(compmgr, "命令:删除记录"));
			assertEquals(p[0], 0, FinancePagesTest.select("pub_company", "companycode", p[2] + "2").getRowCount());
			int row = table.getDbmodel().searchColumnvalue("companycode", p[2] + "1");
			table.setRow(row);
			BasePagesTest.type(compmgr, table, row, "companyname", "改名");
			assertEquals(0, BasePagesTest.command(compmgr, "命令:保存"));
			assertEquals("改名", FinancePagesTest.select("pub_company", "companycode", p[2] + "1").getItemValue(0, "companyname"));
		}
	}

	/** 客户管理 and 供应商管理: a saved customer and a saved supplier are deleted (the row stays current for the check). */
	@Test
	public void customerAndSupplierAreDeleted() throws Exception {
		for (String[] p : new String[][] { { "客户管理", "客户", "custom", "customer" }, { "供应商管理", "供应商", "supply", "supplyer" } }) {
			Pagedefine page = BasePagesTest.open("基础数据." + p[0]);
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent card = page.getComp("基础数据." + p[1] + "_card");
			assertEquals(0, press(compmgr, "命令:新增记录"));
			BasePagesTest.type(compmgr, card, 0, p[2] + "code", "D9", p[2] + "name", p[1] + "丙");
			assertEquals(p[0], 0, press(compmgr, "命令:保存"));
			assertEquals(0, press(compmgr, "命令:删除记录"));
			assertEquals(p[0], 0, FinancePagesTest.select("pub_" + p[3], p[2] + "code", "D9").getRowCount());
		}
	}

	/** A toolbar command, on the event thread as the program runs it. */
	static int press(final SpcompManager compmgr, final String command) throws Exception {
		final int[] r = new int[1];
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				r[0] = BasePagesTest.command(compmgr, command);
			}
		});
		return r[0];
	}

	/** 往来单位: 停用 disables a unit that is neither customer nor supplier (系统.设置往来单位状态). */
	@Test
	public void plainUnitIsDisabled() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, usestatus) values (61, 1, 'P1', '物业公司', 1)");
		Pagedefine page = BasePagesTest.open("基础数据.往来单位");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent units = page.getComp("基础数据.往来单位_table");
		units.setRow(units.getDbmodel().searchColumnvalue("companyid", "61"));
		com.callebex.tpexp.tpclient.freepage.DesignableToolbar toolbar = new com.callebex.tpexp.tpclient.freepage.DesignableToolbar(compmgr);
		compmgr.setDesignabletoolbar(toolbar);
		compmgr.recreateToolbar();
		for (Component c : toolbar.getComponents())
			if ("停用".equals(c.getName()))
				((JButton) c).doClick();
		assertEquals("0", FinancePagesTest.select("pub_company", "companyid", "61").getItemValue(0, "usestatus"));
	}

	/** 支票管理's 领取票据: the dialog opens on a note with its type named from CM_NOTETYPE and who bought it. */
	@Test
	public void noteToReceiveShowsItsType() throws Exception {
		ModulePagesTest.sql("insert into pub_employee (employeeid, accountsetid, employeecode, employeename) values (71, 1, 'E71', '钱八')",
				"insert into t_cm_note (noteid, accountsetid, notetype, ticketnum, purchasedate, purchasemanid, usestatus)"
						+ " values (72, 1, 2, 'No.72', date '2026-12-01', 71, 0)");
		com.callebex.tfn.cm.note.NoteReceiveDlg dlg = new com.callebex.tfn.cm.note.NoteReceiveDlg("领用票据", "72");
		dlg.pack();
		com.callebex.np.gui.control.DBTableModel note = dlg.getNoteDbmodel();
		assertEquals("转账支票", note.getDBColumnDisplayInfo("notetype").getFormatvalue(note.getItemValue(0, "notetype")));
		assertEquals("钱八", note.getItemValue(0, "purchasemanname"));
		assertEquals("2026-12-17", note.getItemValue(0, "receivedate"));
		dlg.dispose();
	}

	/** 部门管理: deleting a department made from a unit (comefrom 1) keeps the unit, as a unit only, with its flags. */
	@Test
	public void departmentFromAUnitLeavesTheUnit() throws Exception {
		ModulePagesTest.sql("insert into pub_company (companyid, accountsetid, companycode, companyname, selfflag, customflag, comefrom,"
				+ " usestatus, isleaf) values (65, 1, 'K65', '合作社', 1, 1, 1, 0, 1)");
		Pagedefine page = BasePagesTest.open("基础数据.部门管理");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("基础数据.部门_table");
		com.callebex.tpexp.tpclient.component.CompEventDefine chosen = new com.callebex.tpexp.tpclient.component.CompEventDefine(
				"树形控件结点被选择");
		chosen.setParamvalue("分类编码", "");
		chosen.setParamvalue("主键值", "");
		compmgr.fireCompEvent(page.getComp("基础数据.部门_tree"), chosen);
		table.setRow(table.getDbmodel().searchColumnvalue("companyid", "65"));
		assertEquals(0, BasePagesTest.command(compmgr, "命令:删除记录"));
		com.callebex.np.gui.control.DBTableModel unit = FinancePagesTest.select("pub_company", "companyid", "65");
		assertEquals("0", unit.getItemValue(0, "selfflag"));
		assertEquals("1", unit.getItemValue(0, "customflag"));
		assertEquals("0", unit.getItemValue(0, "usestatus"));
	}

	/** 单据编号规则: a rule whose type has documents is not deleted, and the refusal names its prefix. */
	@Test
	public void usedBillnoRuleIsRefusedWithItsMessage() throws Exception {
		ModulePagesTest.sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (81, 1, 5, 'CF', '4')",
				"insert into t_su_invoice (invoiceid, accountsetid, billno) values (82, 1, 'CF2026120001')");
		Pagedefine page = BasePagesTest.open("基础数据.单据编号规则");
		ISppaneComponent table = page.getComp("基础数据.单据编号规则_table");
		table.setRow(table.getDbmodel().searchColumnvalue("ruleid", "81"));
		said.clear();
		assertEquals(-1, press(page.getCompmanager(), "命令:删除记录"));
		assertEquals("[CF已经发生业务数据，不能删除]", said.toString());
		assertEquals(1, FinancePagesTest.select("t_busi_billno_rule", "ruleid", "81").getRowCount());
	}
}
