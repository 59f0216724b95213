/*
 * Exercises SpanTable, where a Span added to its SpanTableModel joins several cells into one. A
 * joined cell reports one rectangle, and a hit anywhere in it resolves to the span's anchor row
 * and column. removeSpan restores the plain grid. The second test builds a SpanBaseComp whose
 * condition-panel and condition-model factories return null, and expects its edit container to
 * hold only the table.
 */
package com.callebex.ide.grid;

import static org.junit.Assert.assertEquals;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.SpanBaseComp;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

/** Joined cells of a span table are one cell: one rectangle, one place to click. */
public class SpanTableTest {

	@Test
	public void aSpanIsOneCellUntilRemoved() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (String c : new String[] { "a", "b", "c", "d" }) {
			cols.add(new DBColumnDisplayInfo(c, "varchar", c));
		}
		SpanTableModel model = new SpanTableModel(cols);
		for (int r = 0; r < 3; r++) {
			model.appendRow();
		}
		SpanTable table = new SpanTable(model);
		// The height is exactly three rows, so every cell rectangle lies inside the table.
		table.setSize(400, 3 * table.getRowHeight());
		// Plain rectangles are captured before any span exists, so they can be compared with the
		// joined ones later.
		Rectangle a = table.getCellRect(0, 0, true);
		Rectangle b = table.getCellRect(0, 1, true);

		// Judging by the assertions, Span(1, 2) at (0, 0) joins row 0 across columns 0 and 1, and
		// Span(2, 1) at (1, 3) joins rows 1 and 2 in column 3.
		model.addSpan(new Span(1, 2), 0, 0);
		model.addSpan(new Span(2, 1), 1, 3);
		assertEquals(a.union(b), table.getCellRect(0, 1, true));
		// Both rows of the vertical span return the same rectangle, which is two row heights tall.
		assertEquals(table.getCellRect(1, 3, true), table.getCellRect(2, 3, true));
		assertEquals(2 * table.getRowHeight(), table.getCellRect(2, 3, true).height);
		Point inB = new Point(b.x + 2, b.y + 2);
		// A point inside the old column-1 cell now resolves to column 0, the anchor of the span.
		assertEquals(0, table.columnAtPoint(inB));
		Rectangle d2 = table.getCellRect(2, 3, false);
		// A point near the bottom of row 2 in column 3 resolves to row 1, the span's top row.
		assertEquals(1, table.rowAtPoint(new Point(d2.x + 2, d2.y + d2.height - 2)));

		model.removeSpan();
		assertEquals(b, table.getCellRect(0, 1, true));
		assertEquals(1, table.columnAtPoint(inB));
	}

	/** A span component whose condition-panel factory gives null (it has none) is built with its table alone. */
	@Test
	public void aSpanComponentWithoutConditionPanelIsBuilt() {
		SpanBaseComp comp = new SpanBaseComp() {
			{
				// The instance initializer runs after the overriding methods exist, so initComp
				// already sees the null condition panel.
				initComp();
			}

			protected DesignablePanel createCondpane() {
				return null;
			}

			protected DBTableModel createDbmodel() {
				Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
				cols.add(new DBColumnDisplayInfo("a", "varchar", "a"));
				return new DBTableModel(cols);
			}

			protected DBTableModel createCondDbmodel() {
				return null;
			}

			protected String queryCommand() {
				return "";
			}
		};
		// With no condition panel, the edit container holds one child, the table.
		assertEquals(1, comp.getEditcomp().getComponentCount());
	}
}
