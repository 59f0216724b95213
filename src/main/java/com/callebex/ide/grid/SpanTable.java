/*
 * Shows blocks of cells as single cells, as its SpanTableModel defines them. getCellRect widens
 * any cell of a span to the rectangle of the whole span, and rowAtPoint and columnAtPoint map a
 * point inside a span to the span's anchor cell, so clicks and repaints treat the span as one
 * cell. SpanTableUI paints each anchor once over that widened rectangle. When the model is not a
 * SpanTableModel, each of these falls back to the plain JTable behaviour.
 */
package com.callebex.ide.grid;

import com.callebex.np.gui.control.CEditableTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/** A table that shows the spans of its SpanTableModel as single cells. */
public class SpanTable extends CEditableTable {
	private static final long serialVersionUID = 1L;

	public SpanTable(SpanTableModel model) {
		super(model);
	}

	@Override
	public void updateUI() {
		// Installing SpanTableUI on every updateUI call keeps the span painting after a
		// look-and-feel change instead of restoring the standard UI.
		setUI(new SpanTableUI());
	}

	private SpanTableModel getSpanmodel() {
		return getModel() instanceof SpanTableModel ? (SpanTableModel) getModel() : null;
	}

	/** A cell's rectangle is its whole span's. */
	@Override
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		SpanTableModel m = getSpanmodel();
		if (m == null || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) {
			return super.getCellRect(row, column, includeSpacing);
		}
		// Every cell a span covers is first mapped to the span's anchor, so all of them report the
		// same rectangle.
		int[] a = m.getAnchor(row, column);
		Rectangle r = super.getCellRect(a[0], a[1], includeSpacing);
		int[] s = m.getSpan(a[0], a[1]);
		if (s != null) {
			// The far corner is clamped to the table; for example, anchor (2, 1) with span {3, 2}
			// in a 4-row table gives lastrow min(5, 4) - 1 = 3 and lastcol 2.
			int lastrow = Math.min(a[0] + s[0], getRowCount()) - 1;
			int lastcol = Math.min(a[1] + s[1], getColumnCount()) - 1;
			r = r.union(super.getCellRect(lastrow, lastcol, includeSpacing));
		}
		return r;
	}

	@Override
	public int rowAtPoint(Point p) {
		return anchorAt(p)[0];
	}

	@Override
	public int columnAtPoint(Point p) {
		return anchorAt(p)[1];
	}

	private int[] anchorAt(Point p) {
		int row = super.rowAtPoint(p);
		int col = super.columnAtPoint(p);
		SpanTableModel m = getSpanmodel();
		// A point outside every cell gives -1, which is returned as it is rather than being looked
		// up in the model.
		if (m == null || row < 0 || col < 0) {
			return new int[] { row, col };
		}
		return m.getAnchor(row, col);
	}

	/** Paints each span once over its whole rectangle, with the grid around it. */
	static class SpanTableUI extends BasicTableUI {
		@Override
		public void paint(Graphics g, JComponent c) {
			SpanTable t = (SpanTable) table;
			SpanTableModel m = t.getSpanmodel();
			if (m == null) {
				super.paint(g, c);
				return;
			}
			Rectangle clip = g.getClipBounds();
			if (clip == null) {
				clip = new Rectangle(0, 0, t.getWidth(), t.getHeight());
			}
			for (int row = 0; row < t.getRowCount(); row++) {
				for (int col = 0; col < t.getColumnCount(); col++) {
					int[] a = m.getAnchor(row, col);
					// Cells covered by another cell's span are skipped, so each span is painted
					// only once.
					if (a[0] != row || a[1] != col) {
						continue;
					}
					Rectangle r = t.getCellRect(row, col, true);
					if (!r.intersects(clip)) {
						continue;
					}
					// Only the bottom and right edges of the whole span are drawn, so no grid line
					// crosses the inside of a span.
					if (t.getShowHorizontalLines() || t.getShowVerticalLines()) {
						g.setColor(t.getGridColor());
						g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
						g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
					}
					// The cell being edited gets its grid lines but no renderer, leaving its area
					// to the editor component.
					if (t.isEditing() && t.getEditingRow() == row && t.getEditingColumn() == col) {
						continue;
					}
					TableCellRenderer renderer = t.getCellRenderer(row, col);
					Component comp = t.prepareRenderer(renderer, row, col);
					// One pixel is taken off the width and the height so the renderer does not
					// paint over the grid lines drawn above.
					rendererPane.paintComponent(g, comp, t, r.x, r.y, r.width - 1, r.height - 1, true);
				}
			}
			// The renderer pane is cleared so it keeps no renderer components after painting.
			rendererPane.removeAll();
		}
	}
}
