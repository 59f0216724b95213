/*
 * Checks the report model's formula handling, page splitting, header count, value formats and row
 * and column shifts by building small Report objects and reading cells back. Cells are addressed
 * as getCell(row, column), so (0,0) is A1, (0,1) is B1 and (1,0) is A2. Formulas are worked out by
 * calcdesign, loops are found by Loop.findloop, and ReportUtils turns a raw value into its shown
 * text by a cell style.
 */
package com.callebex.tfn.rpt.client.report.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.awt.Color;
import java.util.Set;

import org.junit.Test;

/**
 * The report designer's formula loop check and the number formats a cell style gives the shown
 * values.
 */
public class ReportLoopAndFormatTest {

	/**
	 * A1 and B1 refer to each other while C1 only reads both; the loop may be reported from either
	 * end, and C1 must not appear in it.
	 */
	@Test
	public void formulasReferringToEachOtherAreReportedAsALoop() {
		Report report = new Report();
		report.getCell(0, 0).setValue("=B1+1");
		report.getCell(0, 1).setValue("=A1*2");
		report.getCell(0, 2).setValue("=A1+B1");
		report.getCell(1, 0).setValue("text");
		Set<String> loops = Loop.findloop(report);
		assertFalse(loops.isEmpty());
		for (String loop : loops)
			assertTrue(loop, loop.equals("A1->B1->A1") || loop.equals("B1->A1->B1"));

		// A constant in B1 breaks the loop, so no loop is left.
		report.getCell(0, 1).setValue("=5");
		assertTrue(Loop.findloop(report).isEmpty());
	}

	/**
	 * Rows are 100 high, so 7 fit in 792 and an eighth does not; row 10 (900) exceeds a page and
	 * gets one alone, so the pages run 0-7, 7-10, 10-11, 11-18, 18-25, each end exclusive. The
	 * timeout fails the test instead of hanging if splitting stops advancing.
	 */
	@Test(timeout = 10000)
	public void eachBodyRowIsPrintedOnOnePageAndAnOversizedRowOnAPageOfItsOwn() {
		// A4 portrait with the default margins holds 792 pixels of rows.
		Report report = new Report();
		for (int row = 0; row < report.getMaxrow(); row++)
			report.setRowHeight(row, 100);
		report.setRowHeight(10, 900);
		StringBuilder pages = new StringBuilder();
		for (PageInfo page : ReportUtils.splitPage(report))
			pages.append(page.getStartrow()).append('-').append(page.getEndrow()).append(' ');
		assertEquals("0-7 7-10 10-11 11-18 18-25 ", pages.toString());
	}

	@Test
	public void aHeaderStartingAndEndingOnOneRowIsAOneRowHeader() {
		// Start and end both count, so row 1 to row 1 is one row.
		PageConfig pc = new PageConfig();
		pc.setHeaderstart(1);
		pc.setHeaderend(1);
		assertEquals(1, pc.getHeaderRowCount());
	}

	@Test
	public void formulasWithModuloAndTextComparisonsAreCalculated() {
		// 7 % 3 = 1, and text compares in character order, so abc comes before abd for both < and
		// <=.
		Report report = new Report();
		report.getCell(0, 0).setValue("abc");
		report.getCell(0, 1).setValue("abd");
		report.getCell(1, 0).setValue("=7%3");
		report.getCell(1, 1).setValue("=A1<B1");
		report.getCell(1, 2).setValue("=A1 <= B1");
		report.calcdesign();
		assertEquals("1", report.getCell(1, 0).getShowvalue());
		assertEquals("true", report.getCell(1, 1).getShowvalue());
		assertEquals("true", report.getCell(1, 2).getShowvalue());
	}

	@Test
	public void aFunctionGivenAnArgumentOfAnotherTypeIsRefusedByTheCheck() {
		Report report = new Report();
		// A comparison yields a boolean, which KEYWORD refuses; the shown value becomes an error
		// text naming the function.
		report.getCell(0, 0).setValue("=KEYWORD(\"a\"<\"b\")");
		report.calcdesign();
		String refused = report.getCell(0, 0).getShowvalue();
		assertTrue(refused, refused.startsWith("ERROR:函数参数类型不匹配：KEYWORD"));
	}

	@Test
	public void aFormulaAddsToACellHoldingADecimalNumber() {
		Report report = new Report();
		report.getCell(0, 0).setValue("1.5");
		report.getCell(1, 0).setValue("=A1+1");
		report.calcdesign();
		assertEquals("2.5", report.getCell(1, 0).getShowvalue());
	}

	@Test
	public void aFormulaNamingA10IsNotRecalculatedAsIfItNamedA1() {
		// A10 = A11 + 1 = 6, so A1 = 12; had A10 been read as A1, A1 would refer to itself.
		Report report = new Report();
		report.getCell(0, 0).setValue("=A10*2");
		report.getCell(9, 0).setValue("=A11+1");
		report.getCell(10, 0).setValue("=5");
		report.calcdesign();
		assertEquals("12", report.getCell(0, 0).getShowvalue());
	}

	@Test
	public void theStylesNumberFormatShapesShownValuesAndIsStoredWithTheCell() {
		Cell cell = new Cell(0, 0);
		CellStyle cs = cell.getCellStyle();
		cs.type = "货币";
		// Each numberFormats entry holds the format before a colon; only that part goes into the
		// style.
		cs.numberFormat = CellStyle.numberFormats[2].split(":")[0];
		cs.red = true;
		cs.backgroundColor = Color.yellow;
		// The text form must carry the whole style, colour included, since the rebuilt cell gives
		// the same text and the yellow background.
		Cell back = Cell.fromString(cell.toString());
		assertEquals(cell.toString(), back.toString());
		assertEquals(Color.yellow, back.getCellStyle().getBackgroundColor());
		// Grouping commas in the input are accepted, two decimals are shown, and a minus sign
		// stands before the ￥.
		assertEquals("\uffe51,234.50", ReportUtils.getformatValue("1,234.5", back.getCellStyle()));
		assertEquals("-\uffe51,234.50", ReportUtils.getformatValue("-1234.5", back.getCellStyle()));

		cs = new CellStyle();
		assertEquals("1234.5", ReportUtils.getformatValue("1234.5", cs));
		cs.type = "数值";
		cs.numberFormat = "#,##0.00";
		assertEquals("-1,234.50", ReportUtils.getformatValue("-1234.5", cs));
		cs.type = "数值";
		// The third section of a three-part format applies to zero, and here it is empty text.
		cs.numberFormat = "0.00;-0.00;\"\"";
		assertEquals("", ReportUtils.getformatValue("0", cs));
	}

	@Test
	public void aCellMovedByInsertingOrDeletingARowAndAColumnStandsOnlyAtItsNewPlace() {
		// One inserted row and column move x from (2,2) to (3,3) and leave both its old place and
		// the cell between empty; the deletions move it back the same way.
		Report report = new Report();
		report.getCell(2, 2).setValue("x");
		report.insertrow();
		report.insertcol();
		assertEquals("x", report.getCell(3, 3).getValue());
		assertEquals("", report.getCell(2, 2).getValue() + report.getCell(3, 2).getValue());
		report.delrow();
		report.delcol();
		assertEquals("x", report.getCell(2, 2).getValue());
		assertEquals("", report.getCell(3, 3).getValue() + report.getCell(2, 3).getValue());
	}

	@Test(timeout = 10000)
	public void formulasReferringToEachOtherAreRecalculatedOnce() {
		Report report = new Report();
		report.getCell(0, 0).setValue("=B1+1");
		report.getCell(0, 1).setValue("=A1*2");
		report.calcdesign();
		assertTrue(report.getCell(0, 0).isComputed() && report.getCell(0, 1).isComputed());
	}
}
