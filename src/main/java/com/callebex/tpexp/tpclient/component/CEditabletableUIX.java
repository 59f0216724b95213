/*
 * Paints only the cells inside the clip, in two passes: first each cell through paintCell, which
 * hands it to TableXUIHelper with this UI's renderer pane, then the grid lines over them.
 */
package com.callebex.tpexp.tpclient.component;

import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * The body of a page's table: paints each visible cell through paintCell, which subclasses
 * override, and the grid.
 */
public class CEditabletableUIX extends BasicTableUI {

	public CEditabletableUIX() {
	}

	public void paint(Graphics g, JComponent c) {
		Rectangle clip = g.getClipBounds();
		if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 || clip == null)
			return;
		// rowAtPoint and columnAtPoint answer -1 off the table, so a clip reaching below the last
		// row (say down to y 500 when rows end at 300) gets rmax set to the last row.
		int rmin = table.rowAtPoint(clip.getLocation());
		int rmax = table.rowAtPoint(new Point(clip.x, clip.y + clip.height - 1));
		int cmin = table.columnAtPoint(clip.getLocation());
		int cmax = table.columnAtPoint(new Point(clip.x + clip.width - 1, clip.y));
		if (rmin < 0)
			rmin = 0;
		if (rmax < 0)
			rmax = table.getRowCount() - 1;
		if (cmin < 0)
			cmin = 0;
		if (cmax < 0)
			cmax = table.getColumnCount() - 1;
		for (int row = rmin; row <= rmax; row++) {
			for (int col = cmin; col <= cmax; col++)
				paintCell(g, table.getCellRect(row, col, false), row, col);
		}
		// The grid comes second so cell backgrounds cannot cover it; includeSpacing true puts each
		// line on the cell's outer edge.
		g.setColor(table.getGridColor());
		for (int row = rmin; row <= rmax; row++) {
			for (int col = cmin; col <= cmax; col++) {
				Rectangle r = table.getCellRect(row, col, true);
				if (table.getShowHorizontalLines())
					g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
				if (table.getShowVerticalLines())
					g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
			}
		}
	}

	protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
		TableXUIHelper.paintCell(table, g, cellRect, row, column, rendererPane);
	}
}
