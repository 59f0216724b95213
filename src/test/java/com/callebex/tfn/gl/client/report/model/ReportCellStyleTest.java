/*
 * Tests of the report model, each building its own Report or Cell so that no state is shared. They
 * cover a cell's style surviving Cell.toString and Cell.fromString, and ReportUtils.getformatValue
 * formatting shown values. They also cover splitPage paging, header row counts, calcdesign
 * formulas, column deletion with a merged cell, CellPanel taking a new report, and the undo
 * operations built from the report's property change events.
 */
package com.callebex.tfn.gl.client.report.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callebex.tfn.gl.client.report.ReportUtils;
import com.callebex.tfn.gl.client.report.editor.operation.SetCellStyle;
import com.callebex.tfn.gl.client.report.editor.operation.SetColWidth;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Cell styles as the report stores and shows them, and the undo records (DataWrap) the report's
 * style and size changes hand to the editor's operations.
 */
public class ReportCellStyleTest {

	@Test
	public void styleSurvivesTheReportFileAndFormatsShownNumbers() {
		Cell cell = new Cell(2, 3);
		cell.setValue("=A1*2");
		CellStyle cs = cell.getCellStyle();
		cs.setFontName("黑体");
		cs.setFontStyle(5);
		cs.setTextHorAlign(2);
		cs.topLine = 3;
		cs.setComma(true);
		cs.setSymbol(true);
		// The cell's text form is parsed back; equal text forms show that the font, alignment,
		// line and number flags were all carried.
		Cell back = Cell.fromString(cell.toString());
		assertEquals(cell.toString(), back.toString());
		// Comma grouping plus the currency symbol turns 1234.5 into a grouped amount with two
		// decimals behind the symbol.
		assertEquals("￥1,234.50", ReportUtils.getformatValue("1234.5", back.getCellStyle()));

		CellStyle percent = new CellStyle();
		percent.setPercent(true);
		assertEquals("12.34%", ReportUtils.getformatValue("0.1234", percent));
		// With the percent flag, zero is shown as an empty string, and text that is no number
		// passes through unchanged.
		assertEquals("", ReportUtils.getformatValue("0", percent));
		assertEquals("abc", ReportUtils.getformatValue("abc", percent));
	}

	@Test
	public void aValueWithoutIntegerDigitsIsShownInAGroupedStyleWithNoDecimals() {
		CellStyle cs = new CellStyle();
		cs.setComma(true);
		cs.dotNum = 0;
		// Grouping with no decimals leaves ".5" as it is, with no integer digit added.
		assertEquals(".5", ReportUtils.getformatValue(".5", cs));
	}

	/**
	 * The timeout fails the test instead of hanging if splitPage keeps looping on the oversized
	 * row.
	 */
	@Test(timeout = 10000)
	public void eachBodyRowIsPrintedOnOnePageAndAnOversizedRowOnAPageOfItsOwn() {
		// A4 portrait with the default margins holds 792 pixels of rows.
		Report report = new Report();
		for (int row = 0; row < report.getMaxrow(); row++)
			report.setRowHeightDirect(row, 100);
		report.setRowHeightDirect(10, 900);
		StringBuilder pages = new StringBuilder();
		for (PageInfo page : ReportUtils.splitPage(report))
			pages.append(page.getStartrow()).append('-').append(page.getEndrow()).append(' ');
		// Each page is shown as startrow-endrow, with endrow exclusive. Page 0-7 holds rows 0 to
		// 6. Page 7-10 stops at row 9, because row 10 at 900 pixels overflows. Page 10-11 holds
		// row 10 alone even though it exceeds the page, and paging then resumes at 7 rows a page.
		assertEquals("0-7 7-10 10-11 11-18 18-25 ", pages.toString());
	}

	@Test
	public void aHeaderStartingAndEndingOnOneRowIsAOneRowHeader() {
		PageConfig pc = new PageConfig();
		pc.setHeaderstart(1);
		pc.setHeaderend(1);
		// A header that starts and ends on row 1 counts as one row, not zero.
		assertEquals(1, pc.getHeaderRowCount());
	}

	@Test
	public void formulasWithModuloNestedCallsAndTextComparisonsAreCalculated() {
		Report report = new Report();
		report.getCell(0, 0).setValue("abc");
		report.getCell(0, 1).setValue("abd");
		// Here % is modulo, so 7 % 3 gives 1.
		report.getCell(1, 0).setValue("=7%3");
		report.getCell(1, 1).setValue("=MAX(MAX(1,2),3)");
		// A1 and B1 hold "abc" and "abd", so both comparisons are text comparisons and yield true;
		// the second also checks spaces around <=.
		report.getCell(1, 2).setValue("=A1<B1");
		report.getCell(1, 3).setValue("=A1 <= B1");
		report.calcdesign();
		assertEquals("1", report.getCell(1, 0).getShowvalue(0));
		assertEquals("3", report.getCell(1, 1).getShowvalue(0));
		assertEquals("true", report.getCell(1, 2).getShowvalue(0));
		assertEquals("true", report.getCell(1, 3).getShowvalue(0));
	}

	@Test
	public void aFunctionsWholeNumberResultIsAddedAsANumber() {
		Report report = new Report();
		report.getCell(0, 0).setValue("=YC(\"\")+1");
		report.calcdesign();
		// The sum must show as the plain whole number 1.
		assertEquals("1", report.getCell(0, 0).getShowvalue(0));
	}

	@Test
	public void aFunctionGivenAnArgumentOfAnotherTypeIsRefusedByTheCheckAndAnEmptyOneIsPassedOn() {
		Report report = new Report();
		// A comparison gives a boolean, which MAX refuses with the type-mismatch message; an
		// omitted argument is passed on, leaving MAX of 2.
		report.getCell(0, 0).setValue("=MAX(\"a\"<\"b\",2)");
		report.getCell(0, 1).setValue("=MAX(,2)");
		report.calcdesign();
		String refused = report.getCell(0, 0).getShowvalue(0);
		assertTrue(refused, refused.startsWith("ERROR:函数参数类型不匹配：MAX"));
		assertEquals("2", report.getCell(0, 1).getShowvalue(0));
	}

	@Test
	public void aFormulaNamingA10IsNotRecalculatedAsIfItNamedA1() {
		Report report = new Report();
		// getCell takes row then column, so (9,0) is A10 and (10,0) is A11. A11 is 5, A10 is 6,
		// and A1 must therefore be 12; reading A10 as A1 would make A1 depend on itself.
		report.getCell(0, 0).setValue("=A10*2");
		report.getCell(9, 0).setValue("=A11+1");
		report.getCell(10, 0).setValue("=5");
		report.calcdesign();
		assertEquals("12", report.getCell(0, 0).getShowvalue(0));
	}

	@Test
	public void deletingAColumnMovesAMergedCellOneColumnLeft() {
		Report report = new Report();
		report.getCell(0, 3).setValue("x");
		// The first selection spans columns 3 to 4 of row 0, which are merged holding "x". Then
		// column 1 alone is selected and deleted.
		report.setSelectedinfo(3, 0, 4, 0);
		report.merge();
		report.setSelectedinfo(1, 0, 1, 0);
		report.delcol();
		Cell merged = report.getCell(0, 2);
		assertEquals("x", merged.getValue());
		// After the deletion the merged cell starts at column 2, and column 3 returns the same
		// Cell object, so the merge still spans two columns.
		assertEquals(2, merged.getCol());
		assertEquals(merged, report.getCell(0, 3));
	}

	@Test
	public void aNewReportIsShownByTheGridAndMeasuresItsScrollBar() {
		Report first = new Report();
		first.setMaxcolDirect(3);
		com.callebex.tfn.gl.client.report.editor.CellPanel panel = new com.callebex.tfn.gl.client.report.editor.CellPanel(first);
		panel.setSize(800, 600);
		// The panel is sized and laid out with the first report before the second is set, so
		// setReport must refresh a panel that was already measured.
		panel.doLayout();
		Report second = new Report();
		panel.setReport(second);
		assertSame(second, panel.getCellgrid().getReport());
		// The horizontal scroll bar, component 0, must show as many columns as the grid now
		// displays.
		assertEquals(panel.getCellgrid().getCurrViewColCount(), ((javax.swing.JScrollBar) panel.getComponent(0)).getVisibleAmount());
	}

	@Test
	public void undoRestoresEachSelectedCellsOldFontAndTheOldColumnWidth() {
		Report report = new Report();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// Every property change the report fires is collected; the clear below drops those caused
		// by the setup.
		report.addPropertyChangeListener(events::add);
		report.getCell(0, 1).getCellStyle().setFontName("楷体");
		report.setSelectedinfo(0, 0, 1, 0);
		events.clear();

		// Cells (0,0) and (0,1) are selected, so the font change covers both. It fires the event
		// that SetCellStyle turns into an undoable operation.
		report.setFontName("黑体");
		SetCellStyle fontop = SetCellStyle.convert(events.get(0));
		fontop.undo();
		// Undo gives each cell back its own earlier font: the default for (0,0) and the one set
		// before for (0,1).
		assertEquals("宋体", report.getCell(0, 0).getCellStyle().getFontName());
		assertEquals("楷体", report.getCell(0, 1).getCellStyle().getFontName());
		fontop.redo();
		assertEquals("黑体", report.getCell(0, 1).getCellStyle().getFontName());

		events.clear();
		report.setColWidth(4, 100);
		SetColWidth widthop = SetColWidth.convert(events.get(0));
		widthop.undo();
		// 72 is the column's width before the change.
		assertEquals(72, report.getColWidth(4));
		widthop.redo();
		assertEquals(100, report.getColWidth(4));
	}
}
