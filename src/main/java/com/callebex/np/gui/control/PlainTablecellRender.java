/*
 * Turns a column's raw value into display text, lets the superclass set up the label, then picks
 * alignment, colours and font for the row from the owning CTable and its model.
 */
package com.callebex.np.gui.control;

import com.callebex.np.communicate.RecordTrunk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 表格单元显示 of one column: the value as the column formats it (number format, combobox title,
 * a tick for checkbox columns), numbers on the right, negative-flagged rows red, total rows bold,
 * colours from the table's TablecontrolIF.
 */
public class PlainTablecellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	static final Color ODDROWCOLOR = new Color(241, 246, 248);
	static final Color SELECTCOLOR = new Color(215, 219, 222);

	protected CTable table;
	protected DBColumnDisplayInfo colinfo;

	public PlainTablecellRender(CTable table, DBColumnDisplayInfo colinfo) {
		this.table = table;
		this.colinfo = colinfo;
	}

	public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String v = value == null ? "" : value.toString();
		if ("checkbox".equals(colinfo.getEditcomptype())) {
			// Only the exact string "1" shows a tick; any other value, null included, shows an
			// empty cell.
			v = "1".equals(v) ? "√" : "";
		} else {
			v = colinfo.getFormatvalue(v);
		}
		super.getTableCellRendererComponent(jtable, v, isSelected, hasFocus, row, column);
		if ("checkbox".equals(colinfo.getEditcomptype())) {
			setHorizontalAlignment(SwingConstants.CENTER);
		} else if (colinfo.isNumber()) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		Color fg = null;
		Color bg = null;
		RecordTrunk rec = null;
		// The bounds check keeps getRecordThunk from being asked for a row the model does not
		// have; with no table or an out-of-range row the default colours are used.
		if (table != null && row >= 0 && row < table.getDbmodel().getRowCount()) {
			rec = table.getDbmodel().getRecordThunk(row);
			fg = table.getCellColor(row, column);
			if (table.getTablecontrolif() != null) {
				Color c = table.getTablecontrolif().getCellbgcolor(row, colinfo.getColname());
				if (c != null) {
					bg = c;
				}
			}
		}
		// When the table turns row highlighting off, selected rows are drawn like unselected ones.
		boolean highlight = isSelected && (table == null || table.isHighlightselectedrow());
		if (highlight) {
			setBackground(SELECTCOLOR);
			setForeground(fg == null ? Color.black : fg);
		} else {
			// A background from the control interface wins over the stripes; otherwise odd rows
			// (1, 3, ...) get the light stripe and even rows the table's background.
			setBackground(bg != null ? bg : (row % 2 == 1 ? ODDROWCOLOR : jtable.getBackground()));
			setForeground(fg == null ? jtable.getForeground() : fg);
		}
		if (rec != null && rec.getSumflag() != 0) {
			setFont(getFont().deriveFont(Font.BOLD));
		}
		return this;
	}
}
