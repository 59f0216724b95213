/*
 * Paints a column header with extra bands of merged titles above the ordinary column titles.
 * getPreferredSize gives each merger band and the title band an equal share of the height.
 * paintComponent draws the bands from the top down and records, for each view column, the y where
 * painting over that column may continue. It then draws each column's own title from that y down
 * to the bottom. Merged cells find their columns by model column name through viewIndex, which
 * only resolves names when the table's model is a DBTableModel.
 */
package com.callebex.ide.freezetable;

import com.callebex.np.gui.control.DBTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header with rows of merged cells above the column titles, one row per LevelMerger (the
 * first added on top). A merged cell spans the columns from its start column to its end column; a
 * column that no cell of a row covers has its title reach up through that row.
 */
public class CMultilevelTableheader extends JTableHeader {
	private static final long serialVersionUID = 1L;

	/**
	 * Bands in the order added; index 0 is painted at the top of the header.
	 */
	Vector<LevelMerger> levelmergers = new Vector<LevelMerger>();
	private CellRendererPane rendererpane = new CellRendererPane();

	public CMultilevelTableheader(TableColumnModel cm) {
		super(cm);
		// The renderer pane must be a child of this header so renderer components can be stamped
		// onto it in paintCell.
		add(rendererpane);
	}

	public void addLevelMerger(LevelMerger merger) {
		levelmergers.add(merger);
		// Resizing here lets the header take the extra height that getPreferredSize now reports.
		resizeAndRepaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (!levelmergers.isEmpty() && !isPreferredSizeSet()) {
			// The height is applied only when no preferred size was set explicitly; for example, a
			// base height of 18 with two mergers gives max(18, 20) * 3 = 60.
			d.height = Math.max(d.height, 20) * (levelmergers.size() + 1);
		}
		return d;
	}

	/** The view index of the column named colname, -1 if the table does not show it. */
	int viewIndex(String colname) {
		JTable table = getTable();
		if (colname == null || table == null || !(table.getModel() instanceof DBTableModel)) {
			return -1;
		}
		// The name gives a model index, which is matched against each view column's model index,
		// so a column that was dragged to a new place still resolves.
		int mindex = ((DBTableModel) table.getModel()).getColumnindex(colname);
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			if (cm.getColumn(i).getModelIndex() == mindex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (levelmergers.isEmpty()) {
			super.paintComponent(g);
			return;
		}
		TableColumnModel cm = getColumnModel();
		int n = cm.getColumnCount();
		// x[i] is the left edge of view column i and x[n] is the total width; for example, widths
		// 50 and 70 give x = {0, 50, 120}.
		int[] x = new int[n + 1];
		for (int i = 0; i < n; i++) {
			x[i + 1] = x[i] + cm.getColumn(i).getWidth();
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// Integer division can leave a few pixels over, and these go to the title band, because
		// titles are painted down to getHeight().
		int levelheight = getHeight() / (levelmergers.size() + 1);
		// top[c] is the bottom edge of the lowest merged cell already painted over column c; it
		// starts at 0 for every column.
		int[] top = new int[n];
		for (int level = 0; level < levelmergers.size(); level++) {
			int bottom = (level + 1) * levelheight;
			for (ColumnMergeInfo info : levelmergers.get(level).getMergeinfos()) {
				int start = viewIndex(info.getStartcolname());
				int end = viewIndex(info.getEndcolname());
				if (start < 0 || end < 0) {
					continue;
				}
				// The names may be given in either order, and moved columns can put the start name
				// to the right of the end name.
				if (start > end) {
					int t = start;
					start = end;
					end = t;
				}
				// A merged cell starts below the deepest cell already painted over any of its
				// columns, so no two cells overlap; the band above a column that such an earlier
				// cell did not cover is left as background.
				int y = 0;
				for (int c = start; c <= end; c++) {
					y = Math.max(y, top[c]);
				}
				// The width runs from the left edge of start to the right edge of end, so the cell
				// spans every column between them.
				paintCell(g, getDefaultRenderer(), info.getTitle(), start, x[start], y, x[end + 1] - x[start],
						bottom - y);
				// Marking the covered columns pushes later bands and the column titles below this
				// cell.
				for (int c = start; c <= end; c++) {
					top[c] = bottom;
				}
			}
		}
		for (int c = 0; c < n; c++) {
			TableColumn column = cm.getColumn(c);
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null) {
				renderer = getDefaultRenderer();
			}
			// A column that no merged cell covered keeps top[c] = 0, so its title fills the
			// header's whole height.
			paintCell(g, renderer, column.getHeaderValue(), c, x[c], top[c], x[c + 1] - x[c], getHeight() - top[c]);
		}
	}

	private void paintCell(Graphics g, TableCellRenderer renderer, Object value, int column, int x, int y, int w,
			int h) {
		// Cells that a narrow column or a tiny header squeezes to no width or no height are
		// skipped.
		if (renderer == null || w <= 0 || h <= 0) {
			return;
		}
		// A row of -1 is passed as the header's row, and a null title becomes the empty string
		// before the renderer sees it.
		Component comp = renderer.getTableCellRendererComponent(getTable(), value == null ? "" : value, false,
				false, -1, column);
		rendererpane.paintComponent(g, comp, this, x, y, w, h, true);
	}
}
