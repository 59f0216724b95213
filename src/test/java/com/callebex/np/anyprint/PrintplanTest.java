/*
 * Builds a table print plan, fills its five bands and data, then checks paging, placeholder text
 * and a write and read of the plan file. alignTable derives the table head from the body's column
 * cells. putAllParam supplies values for placeholders such as {OPERATOR}. paintPage sets the page
 * number that later getText calls see. The second test expects fetching a plan file that does not
 * exist to throw.
 */
package com.callebex.np.anyprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callebex.np.anyprint.impl.Cellbase;
import com.callebex.np.anyprint.impl.Columncell;
import com.callebex.np.anyprint.impl.Parts;
import com.callebex.np.anyprint.impl.TextCell;
import com.callebex.np.gui.control.DBTableModel;

public class PrintplanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A table plan as the print module makes it: laid out, paged, saved and read back. */
	@Test
	public void pagesSavesAndReadsATablePlan() throws Exception {
		Printplan plan = new Printplan("科目表", "表格打印");
		// Sets the table and key column that the read plan reports back through getDatatable and
		// getDatakey.
		plan.setDatasource("t_gl_account", "accountid");
		Parts parts = plan.getParts();
		parts.setPaperwidth(210);
		parts.setPaperheight(297);
		parts.getHead().setHeight(40);
		parts.getTablehead().setHeight(20);
		parts.getBody().setHeight(20);
		parts.getTablefoot().setHeight(20);
		parts.getFoot().setHeight(20);
		// The title expression is a quoted literal, and its text comes out without the quotes.
		TextCell title = new TextCell("\"科目表\"");
		title.setRect(new Rectangle(250, 18, 90, 22));
		parts.getHead().addCell(title);
		TextCell op = new TextCell("制表:{OPERATOR} 第{PAGENO}页");
		op.setRect(new Rectangle(30, 0, 200, 20));
		parts.getFoot().addCell(op);
		Columncell code = new Columncell("{ACCOUNTCODE}", "编码");
		code.setRect(new Rectangle(30, 1, 80, 20));
		parts.getBody().addCell(code);
		// alignTable creates a table-head cell for each body column, with the column's title as a
		// quoted literal.
		parts.alignTable();
		assertEquals("\"编码\"", parts.getTablehead().getCells().get(0).getExpr());

		DBTableModel dm = plan.getData();
		for (int i = 0; i < 100; i++) {
			dm.appendRow();
			// The column is filled as lowercase accountcode, yet {ACCOUNTCODE} finds it, so
			// placeholder lookup ignores case.
			dm.setItemValue(i, "accountcode", String.valueOf(1001 + i));
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("operator", "张三");
		parts.putAllParam(params);

		// A4 is 842 points high: 842-40-20-20-20 leaves room for 37 rows of 20 points.
		assertEquals(3, plan.getPrintPageCount());
		// Row index 37 holds 1001 + 37 = 1038.
		assertEquals("1038", code.getText(parts, 37));
		// A row of -1 is passed for band cells that are not tied to a data row; before any page is
		// painted, {PAGENO} shows 1.
		assertEquals("制表:张三 第1页", op.getText(parts, -1));
		assertEquals("科目表", title.getText(parts, -1));
		BufferedImage page = new BufferedImage(parts.getPagewidth(), parts.getPageheight(), BufferedImage.TYPE_INT_RGB);
		// Page index 2 is the third page, and painting it changes what {PAGENO} gives afterwards
		// to 3.
		parts.paintPage(page.createGraphics(), 2);
		assertEquals("制表:张三 第3页", op.getText(parts, -1));

		File f = tmp.newFile("科目表.printplan");
		PrintWriter out = new PrintWriter(new FileWriter(f));
		plan.write(out);
		out.close();
		Printplan again = new Printplan("", "");
		// read restores the type, data source, band heights and cells with their expressions,
		// titles and rectangles.
		again.read(f);
		assertEquals("表格打印", again.getPlantype());
		assertEquals("t_gl_account", again.getDatatable());
		assertEquals("accountid", again.getDatakey());
		assertEquals(20, again.getParts().getBody().getHeight());
		Cellbase read = again.getParts().getBody().getCells().get(0);
		assertTrue(read instanceof Columncell);
		assertEquals("{ACCOUNTCODE}", read.getExpr());
		assertEquals("编码", ((Columncell) read).getTitle());
		assertEquals(new Rectangle(30, 1, 80, 20), read.getRect());
		assertEquals("制表:{OPERATOR} 第{PAGENO}页", again.getParts().getFoot().getCells().get(0).getExpr());
		// A read plan prints the columns of its body.
		assertEquals(0, again.getData().getColumnindex("ACCOUNTCODE"));
	}

	@Test(expected = Exception.class)
	public void aPlanNotKeptCannotBeFetched() throws Exception {
		// The file does not exist, so the call is expected to throw.
		Printplan.downloadPrintplan(new File(tmp.getRoot(), "没有的方案.printplan"));
	}
}
