package com.callebex.np.gui.control;

import com.callebex.np.communicate.RecordTrunk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 带行号的可编辑表格: initRowhead puts a row header into the enclosing scroll pane, showing each
 * row's number and state (+ new, * modified, × deleted) and, in red with its message as tip, a
 * failed save.
 */
public class CEditTableRowindicate extends CEditableTable {
	private static final long serialVersionUID = 1L;

	private JTable rowhead;

	public CEditTableRowindicate(TableModel dm) {
		super(dm);
	}

	/**
	 * Installs the row header; the table must be in its scroll pane already.
	 */
	public void initRowhead() {
		Container p = getParent();
		if (!(p instanceof JViewport) || !(p.getParent() instanceof JScrollPane)) {
			return;
		}
		rowhead = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return CEditTableRowindicate.this.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int col) {
				return String.valueOf(row + 1);
			}
		});
		rowhead.setSelectionModel(getSelectionModel());
		rowhead.setFocusable(false);
		rowhead.setRowHeight(getRowHeight());
		rowhead.getColumnModel().getColumn(0).setCellRenderer(new RowheadRender());
		rowhead.getColumnModel().getColumn(0).setPreferredWidth(40);
		rowhead.setPreferredScrollableViewportSize(new java.awt.Dimension(40, 0));
		((JScrollPane) p.getParent()).setRowHeaderView(rowhead);
	}

	class RowheadRender extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			String text = value == null ? "" : value.toString();
			String tip = null;
			Color fg = UIManager.getColor("TableHeader.foreground");
			if (row < getDbmodel().getRowCount()) {
				RecordTrunk rec = getDbmodel().getRecordThunk(row);
				switch (rec.getDbstatus()) {
				case 1:
					text = "+" + text;
					break;
				case 2:
					text = "*" + text;
					break;
				case 3:
					text = "×" + text;
					break;
				default:
				}
				if (rec.getSaveresult() != 0) {
					fg = Color.red;
					tip = rec.getSavemessage();
					text = "!" + text;
				}
			}
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, text, false, false, row, column);
			c.setHorizontalAlignment(SwingConstants.RIGHT);
			c.setBackground(isSelected ? PlainTablecellRender.SELECTCOLOR : UIManager.getColor("TableHeader.background"));
			c.setForeground(fg);
			c.setToolTipText(tip);
			return c;
		}
	}

	/**
	 * true: the columns share the width of the view; false: they keep their widths and the view
	 * scrolls.
	 */
	public void setAutosize(boolean autosize) {
		setAutoResizeMode(autosize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * The data changed: the row header follows, for the same rows (it shares the selection, and keeps
	 * the current row the table kept).
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (rowhead != null) {
			int row = getSelectedRow();
			AbstractTableModel head = (AbstractTableModel) rowhead.getModel();
			rowhead.setSelectionModel(new DefaultListSelectionModel());
			head.fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW ? new TableModelEvent(head)
					: new TableModelEvent(head, e.getFirstRow(), e.getLastRow(), TableModelEvent.ALL_COLUMNS, e.getType()));
			rowhead.setSelectionModel(getSelectionModel());
			if (row >= 0 && getSelectedRow() < 0)
				getSelectionModel().setSelectionInterval(row, row);
			rowhead.setRowHeight(getRowHeight());
		}
	}
}
