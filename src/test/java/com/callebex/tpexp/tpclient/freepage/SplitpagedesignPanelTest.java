/*
 * Drives the page designer SplitpagedesignPanel through its tables the way a user's edits would.
 * The test fills in a page name and title, a split layout, a component in one area, a toolbar row,
 * and a method whose parameters are picked in the editor pane the designer shows for the selected
 * parameter row. The saved file is compared with writePage output, reopened in a fresh designer,
 * and built and started with Pagefactory. Other tests cover a typed query parameter, the refusal
 * of unknown names, and condition pairs. After each test the page's directory is emptied and
 * deleted.
 */
package com.callebex.tpexp.tpclient.freepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.ColumnpairParam;
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.SelectwherepairPane;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Pages made in the designer, as a developer makes them, saved, read back and run. */
public class SplitpagedesignPanelTest {
	static final String PAGENAME = "设计测试.隐藏列";
	static final String COMPNAME = "固定资产.变动方式_table";

	@After
	public void removePage() {
		// listFiles returns null when the directory was never made, for example when a test saved
		// nothing, so the loop is skipped then.
		File dir = Pagefactory.getPagefilepath(PAGENAME).getParentFile();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		dir.delete();
	}

	/**
	 * Searches the component tree depth first for the first CEditableTable. A child container is
	 * searched a second time once it is known to hold one, to return that table; the result is
	 * null when there is none.
	 */
	static CEditableTable findTable(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof CEditableTable)
				return (CEditableTable) child;
			if (child instanceof Container && findTable((Container) child) != null)
				return findTable((Container) child);
		}
		return null;
	}

	@Test
	public void aDesignedPageSavesLoadsBackAndRuns() throws Exception {
		SplitpagedesignPanel designer = new SplitpagedesignPanel();
		// Page-table column 0 is the name and column 1 the title. The area row gets layout 上下,
		// size 200 and its parts 上 and 下, which writePage prints as 主=上下,200,上,下.
		designer.pagetable.setValueAt(PAGENAME, 0, 0);
		designer.pagetable.setValueAt("隐藏列", 0, 1);
		designer.areatable.setValueAt("上下", 0, 1);
		designer.areatable.setValueAt("200", 0, 2);
		designer.areatable.setValueAt("上", 0, 3);
		designer.areatable.setValueAt("下", 0, 4);
		// addComp returns 0 when the name is accepted; an unknown name gives -1, as
		// anUnknownComponentIsRefused shows.
		assertEquals(0, designer.addComp("上", COMPNAME));
		SplitpagedesignPanel.appendRow(designer.tooltable, designer.tooldbmodel);
		designer.tooltable.setValueAt("保存", 0, 0);
		designer.tooltable.setValueAt("命令:保存", 0, 1);

		CompmethodDefine m = designer.addMethod("TP:隐藏表格元件字段");
		// Selecting parameter row 0 makes the designer put a SelectcompnamePane in parameditor.
		// Picking row 0 of that pane's table writes the component name into the parameter's value
		// column.
		designer.paramtable.setRow(0);
		SelectcompnamePane comppane = (SelectcompnamePane) designer.parameditor;
		findTable(comppane).setRow(0);
		assertEquals(COMPNAME, designer.paramdbmodel.getItemValue(0, "value"));
		designer.paramtable.setRow(1);
		MSelectcolumnPane colpane = (MSelectcolumnPane) designer.parameditor;
		CEditableTable coltable = findTable(colpane);
		// Column 2 of the column pane's table is the tick. 名称 is ticked first, yet the stored
		// value reads 编码,名称.
		for (String title : new String[] { "名称", "编码" })
			coltable.setValueAt("1", coltable.getDbmodel().searchColumnvalue("title", title), 2);
		assertEquals("编码,名称", m.getParamvalue("隐藏字段"));
		assertTrue(designer.savePage());

		StringWriter made = new StringWriter();
		designer.writePage(made);
		// The file, read as UTF-8, must equal writePage's text character for character.
		assertEquals(made.toString(), new String(Files.readAllBytes(Pagefactory.getPagefilepath(PAGENAME).toPath()),
				StandardCharsets.UTF_8));
		assertTrue(made.toString().contains("[布局]\n主=上下,200,上,下\n[元件]\n上=" + COMPNAME + "\n"));
		SplitpagedesignPanel again = new SplitpagedesignPanel();
		again.openPage(PAGENAME);
		StringWriter loaded = new StringWriter();
		again.writePage(loaded);
		// A designer that opens the saved page must write the same text, so the read-back keeps
		// every section.
		assertEquals(made.toString(), loaded.toString());

		Pagedefine page = Pagefactory.createPage(PAGENAME);
		assertEquals("隐藏列", page.getPagetitle());
		CEditTableRowindicate table = TableCompHelper.getCEditTableRowindicate(page.getComp(COMPNAME));
		// The column count is taken before the page starts. afterInit returning 0 runs the method,
		// which hides the two ticked columns, leaving columns - 2.
		int columns = table.getColumnCount();
		assertEquals(0, page.getSplitpane().afterInit());
		assertEquals(columns - 2, table.getColumnCount());
	}

	/** The query command of 产品:执行常用查询 is typed in the table; its components are picked from the page's. */
	@Test
	public void aQueryCommandIsTypedNotPicked() throws Exception {
		SplitpagedesignPanel designer = new SplitpagedesignPanel();
		designer.addComp("主", COMPNAME);
		CompmethodDefine m = designer.addMethod("产品:执行常用查询");
		designer.paramtable.setRow(0);
		// The query command has no editor pane: its value is typed into column 1 of the parameter
		// table.
		assertNull(designer.parameditor);
		designer.paramtable.setValueAt("tfn:查询凭证", 0, 1);
		assertEquals("tfn:查询凭证", m.getParamvalue("查询命令"));
		designer.paramtable.setRow(1);
		assertTrue(designer.parameditor instanceof SelectcompnamePane);
	}

	/** A name that is neither registered nor a component model is refused and not kept. */
	@Test
	public void anUnknownComponentIsRefused() throws Exception {
		SplitpagedesignPanel designer = new SplitpagedesignPanel();
		assertEquals(-1, designer.addComp("主", "没有这个元件"));
		// The refused name leaves the area's compname empty, and the manager holds no component.
		assertEquals("", designer.areadbmodel.getItemValue(0, "compname"));
		assertEquals(0, designer.getPage().getCompmanager().getComps().size());
		assertNull(designer.addMethod("没有这个方法"));
		StringWriter w = new StringWriter();
		designer.writePage(w);
		// With no component kept, the 元件 header is followed directly by 工具栏.
		assertTrue(w.toString().contains("[元件]\n[工具栏]\n"));
	}

	/** Condition pairs are written as ColumnpairParam reads them; a pair missing a side is left out. */
	@Test
	public void wherePairsSkipIncompleteRows() throws Exception {
		SplitpagedesignPanel designer = new SplitpagedesignPanel();
		designer.addComp("主", COMPNAME);
		SpcompManager mgr = designer.getPage().getCompmanager();
		ColumnpairParam param = new ColumnpairParam("过滤条件清单");
		// The value format is column:value pairs joined by ";". Loading "编码:01" fills the pane's
		// first row.
		param.setValue("编码:01");
		SelectwherepairPane pane = new SelectwherepairPane(mgr, null, param, mgr.getComp(COMPNAME));
		CEditableTable table = findTable(pane);
		assertEquals("01", table.getDbmodel().getItemValue(0, "value"));
		// Two empty rows are appended. Row 1 gets only a column and row 2 only a value, so neither
		// is written and the value stays 编码:01.
		table.getDbmodel().appendRow();
		table.getDbmodel().appendRow();
		table.setValueAt("名称", 1, 0);
		table.setValueAt("01", 2, 1);
		assertEquals("编码:01", param.getValue());
		// Completing row 1 with an @component.column reference makes it the second pair; row 2 is
		// still left out.
		table.setValueAt("@" + COMPNAME + ".名称", 1, 1);
		assertEquals("编码:01;名称:@" + COMPNAME + ".名称", param.getValue());
		assertEquals(2, param.getColumnpairs().size());
	}
}
