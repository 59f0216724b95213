/*
 * Renders one header cell from a fixed title instead of the column's value; a title with line
 * breaks is turned into escaped HTML so Swing's label draws each line centred, and the header's
 * own border, font and colours are copied in on every call.
 */
package com.callebex.np.gui.control;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 多行表头: the title's lines ("\n") are shown one under the other, centred.
 */
public class MultileinTableheadcellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private String title;

	public MultileinTableheadcellRender(String title) {
		this.title = title == null ? "" : title;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Only '&' and '<' are escaped, '&' first so the entity added for '<' is not escaped
		// twice; for example "A<B\nC" becomes <html><center>A&lt;B<br>C</center></html>.
		String text = title.indexOf('\n') >= 0
				? "<html><center>" + title.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</center></html>"
				: title;
		super.getTableCellRendererComponent(table, text, false, false, row, column);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
			setBackground(table.getTableHeader().getBackground());
			setForeground(table.getTableHeader().getForeground());
		}
		return this;
	}
}
