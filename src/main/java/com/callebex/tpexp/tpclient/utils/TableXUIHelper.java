package com.callebex.tpexp.tpclient.utils;

import com.callebex.np.gui.control.CLabel;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The look of the tables of pages: alternate rows shaded, the selected row highlighted.
 */
public class TableXUIHelper {
	public static Color selectColor = new Color(184, 207, 229);
	public static Color cellbggray = new Color(242, 242, 242);

	public static void updateTableHeaderUI(JTable table) {
		table.getTableHeader().setUI(new CTableheaderUIX());
	}

	/**
	 * highlight: whether the selected row is drawn in selectColor.
	 */
	public static void updateTableBodyUI(JTable table, boolean highlight) {
		table.setUI(new CEditabletableUIX());
		table.setSelectionBackground(highlight ? selectColor : table.getBackground());
	}

	/**
	 * The background of a cell label: selectColor when selected, else shaded on odd rows.
	 */
	public static void updateCellUI(CLabel label, int row, boolean isSelected) {
		label.setOpaque(true);
		if (isSelected)
			label.setBackground(selectColor);
		else
			label.setBackground(row % 2 == 1 ? cellbggray : Color.white);
	}

	/**
	 * Paints one cell with its renderer (the editor paints itself while the cell is edited).
	 */
	public static void paintCell(JTable table, Graphics g, Rectangle cellRect, int row, int column,
			CellRendererPane rendererPane) {
		if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
			Component editor = table.getEditorComponent();
			if (editor != null) {
				editor.setBounds(cellRect);
				editor.validate();
			}
			return;
		}
		TableCellRenderer renderer = table.getCellRenderer(row, column);
		Component comp = table.prepareRenderer(renderer, row, column);
		if (!table.isRowSelected(row) && comp.getBackground() != null && comp.getBackground().equals(table.getBackground()))
			comp.setBackground(row % 2 == 1 ? cellbggray : table.getBackground());
		rendererPane.paintComponent(g, comp, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}
}
