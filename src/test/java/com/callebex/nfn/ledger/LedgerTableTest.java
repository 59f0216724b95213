/*
 * Covers LedgerTable, which splits one eight-column model into a frozen left table holding only
 * the month column and a right table holding the rest. dbmodelChanged copies edits and new rows of
 * the source model to both sides, and synRightDbmodel copies a right-side edit back. The two
 * viewports sit next to each other and share their vertical scroll position. Moving to the next or
 * previous column wraps across the two tables and onto the next or previous row. The right header
 * draws a merged upper level when setMergeendcol names an end column.
 */
package com.callebex.nfn.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JViewport;

import org.junit.Test;

/** The ledger table: the month column stays on the left, the amounts scroll on the right. */
public class LedgerTableTest {

	/**
	 * Builds a model of the ledger's eight varchar columns; each row r gets month r % 12 + 1 and
	 * debit r, so row 1 holds debit "1".
	 */
	static DBTableModel ledger(int rows) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String c : new String[] { "accountid", "fullname", "accmonth", "summary", "debit", "credit", "dc",
				"endbalance" }) {
			cols.add(new DBColumnDisplayInfo(c, "varchar", c));
		}
		DBTableModel dm = new DBTableModel(cols);
		for (int r = 0; r < rows; r++) {
			dm.appendRow();
			dm.setItemValue(r, "accmonth", String.valueOf(r % 12 + 1));
			dm.setItemValue(r, "debit", String.valueOf(r));
		}
		return dm;
	}

	@Test
	public void sidesShareTheRowsOfTheLedger() {
		DBTableModel dm = ledger(3);
		LedgerTable table = new LedgerTable(dm);
		assertEquals(3, table.getLeftdbmodel().getRowCount());
		assertEquals("1", table.getRightdbmodel().getItemValue(1, "debit"));
		assertEquals(1, table.getLefttable().getColumnCount());

		dm.setItemValue(1, "debit", "9");
		// The one-row form copies row 1 of the source into the side models; without it the right
		// side would still show "1".
		table.dbmodelChanged(1);
		assertEquals("9", table.getRightdbmodel().getItemValue(1, "debit"));

		table.getRightdbmodel().setItemValue(2, "credit", "7");
		// Goes the other way: a value typed into the right side reaches the source only after this
		// call.
		table.synRightDbmodel(2);
		assertEquals("7", dm.getItemValue(2, "credit"));

		dm.appendRow();
		// The no-argument form rebuilds both sides from the source, so the row appended above
		// shows up as a fourth row on each side.
		table.dbmodelChanged();
		assertEquals(4, table.getLeftdbmodel().getRowCount());
		assertEquals(4, table.getRightdbmodel().getRowCount());
	}

	@Test
	public void rightSideScrollsAndTheFrozenSideFollows() {
		LedgerTable table = new LedgerTable(ledger(60));
		table.setSize(600, 200);
		// doLayout is called directly because no window lays the table out, and the viewport sizes
		// checked below come from it.
		table.doLayout();
		JTable left = table.getLefttable();
		JViewport leftview = (JViewport) left.getParent();
		JViewport rightview = (JViewport) table.getRighttable().getParent();
		// The left viewport is exactly as wide as its columns, and the right viewport starts where
		// the left one ends.
		assertEquals(left.getColumnModel().getTotalColumnWidth(), leftview.getWidth());
		assertEquals(leftview.getX() + leftview.getWidth(), rightview.getX());

		// Sixty rows overflow the 200-pixel height, so a y of 100 or 40 is a real scroll position,
		// and it is mirrored in both directions.
		rightview.setViewPosition(new Point(0, 100));
		assertEquals(100, leftview.getViewPosition().y);
		leftview.setViewPosition(new Point(0, 40));
		assertEquals(40, rightview.getViewPosition().y);
	}

	@Test
	public void movingPastTheEndOfARowCrossesToTheOtherSide() {
		LedgerTable table = new LedgerTable(ledger(2));
		// Edits must be allowed, or the column actions would start no editor to check.
		table.setReadonly(false);
		CEditableTable left = table.getLefttable();
		CEditableTable right = table.getRighttable();
		int last = right.getColumnCount() - 1;
		left.changeSelection(0, 0, false, false);
		// The left table has one column, so the next column from column 0 is column 0 of the right
		// table on the same row.
		left.getNextcolaction().actionPerformed(null);
		assertEquals(0, right.getEditingRow());
		assertEquals(0, right.getEditingColumn());

		right.stopEdit();
		right.changeSelection(0, last, false, false);
		// From the last right column, the next column wraps to row 1 of the left table.
		right.getNextcolaction().actionPerformed(null);
		assertEquals(1, left.getEditingRow());
		assertEquals(0, left.getEditingColumn());

		left.stopEdit();
		// Going back from left row 1, column 0, lands on the last right column of row 0.
		left.getPriorcolaction().actionPerformed(null);
		assertEquals(0, right.getEditingRow());
		assertEquals(last, right.getEditingColumn());
	}

	@Test
	public void mergedHeaderCellsAreDrawnAboveTheTitles() {
		LedgerTable table = new LedgerTable(ledger(1));
		CMultilevelTableheader header = (CMultilevelTableheader) table.getRighttable().getTableHeader();
		header.setSize(header.getPreferredSize());
		// The header is at least 40 pixels high, room for the merged upper level above the column
		// titles.
		assertTrue(header.getHeight() >= 40);
		int[] plain = paint(header);
		// Naming an end column changes the header's pixels, and an empty name brings back the
		// plain pixels exactly.
		table.setMergeendcol("foreign");
		int[] merged = paint(header);
		assertTrue(!Arrays.equals(plain, merged));
		table.setMergeendcol("");
		assertTrue(Arrays.equals(plain, paint(header)));
	}

	/**
	 * Renders the header off screen and returns its pixels row by row, so two paints can be
	 * compared pixel for pixel.
	 */
	static int[] paint(CMultilevelTableheader header) {
		BufferedImage img = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		header.paint(g);
		g.dispose();
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}
}
