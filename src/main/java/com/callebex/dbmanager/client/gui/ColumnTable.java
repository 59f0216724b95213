/*
 * Edits the column metadata of the table selected in the frame's left table. Cell editability
 * depends on that table's kind and on the row's data_type. Moving focus onto the last row appends
 * a new row with defaults. Changing data_type clears the fields that type does not use. All state
 * lives in the frame's syscolumntablemodel and systablemodel.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.EditableTableListener;

import javax.swing.table.TableModel;

public class ColumnTable extends CEditTableRowindicate {
	MainFrame frame = null;

	public ColumnTable(TableModel dm, MainFrame mainframe) {
		super(dm);
		this.frame = mainframe;
		this.addFocuscellListener(new CTableFocus());
		this.addTablelistener(new EditableTablelistener());
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Rows outside the column model are always editable. For a view (kind "2") the colname cell is
	 * locked. For a table (kind "1") the colname cell stays editable. Every other column is
	 * checked by type. A DATE row locks size, scale and format. A VARCHAR2 row locks scale and
	 * format but keeps size. A NUMBER row locks nothing.
	 */
	public boolean isCellEditable(int row, String colname) {
		if ((row > -1)
				&& (row < frame.getModel().syscolumntablemodel.getRowCount())) {
			int lefttableselectrow = frame.getLefttable().getSelectedRow();
			if (lefttableselectrow != -1) {
				if ("2".equals(frame.getModel().systablemodel.getItemValue(
						lefttableselectrow, "kinds"))
						&& colname.equals("colname")) {
					return false;
				}
				if ("1".equals(frame.getModel().systablemodel.getItemValue(
						lefttableselectrow, "kinds"))
						&& colname.equals("colname")) {
					frame.getModel()
							.syscolumntablemodel.getItemValue(row, "colname");
					frame.getModel()
							.systablemodel.getItemValue(lefttableselectrow,
									"tablename");

				} else {
					String type = frame.getModel().syscolumntablemodel
							.getItemValue(row, "data_type").toUpperCase();
					if ((type.equals("DATE"))
							&& (colname.equals("data_size")
									|| colname.equals("data_scale") || colname
									.equals("numberformat"))) {
						// Asking whether a size, scale or format cell is editable on a DATE row
						// also blanks that row's data_size.
						frame.getModel()
								.syscolumntablemodel
								.setItemValue(row, "data_size", "");
						return false;
					}
					if ((type.equals("VARCHAR2"))
							&& (colname.equals("data_scale") || colname
									.equals("numberformat"))) {
						return false;
					}
				}
			}

		}
		return true;
	}

	/**
	 * When focus reaches the last row, a blank row is appended. If nothing is selected on the
	 * left, the last left row is selected first, so the kind check below has a row to read.
	 */
	public class CTableFocus implements CTableFocuscellListener {
		public void onFocus(int row, int col) {
			if (row == frame.getColumnTable().getRowCount() - 1) {
				int r = frame.getModel().syscolumntablemodel.getRowCount();
				if (frame.getLefttable().getSelectedRow() == -1)
					frame.getLefttable()
							.setRowSelectionInterval(
									frame.getLefttable().getRowCount() - 1,
									frame.getLefttable().getRowCount() - 1);
				// Views get no new rows. For example, with 5 rows and focus on row 4, r is 5 and
				// row + 1 is 5, so all three defaults land on the new row.
				if (!"2".equals(frame.getModel().systablemodel.getItemValue(
						frame.getLefttable().getSelectedRow(), "kinds"))) {
					frame.getModel().syscolumntablemodel.appendRow();
					frame.getModel().syscolumntablemodel.setItemValue(row + 1,
							"updateable", "1");
					frame.getModel().syscolumntablemodel.setItemValue(row + 1,
							"nullable", "1");
					frame.getModel().syscolumntablemodel.setItemValue(r,
							"data_type", "VARCHAR2");
					frame.getModel().syscolumntablemodel.fireTableDataChanged();
				}
			}
		}
	}

	/**
	 * The new value is upper-cased, so typing "date" matches the DATE branch and "DATE" is written
	 * back. Each branch ends the active edit before writing. DATE clears size, scale and format.
	 * VARCHAR2 clears scale and format but keeps size. Both DATE and VARCHAR2 reset calcsum to
	 * "0". NUMBER only stores the value. Any other value is left as typed.
	 */
	public class EditableTablelistener implements EditableTableListener {
		public void onItemchanged(int row, String colname, String oldvalue,
				String newvalue) {
			newvalue = newvalue.toUpperCase();
			if (colname.equals("data_type") && newvalue.equals("DATE")) {
				frame.getColumnTable().stopEdit();
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_type", newvalue);
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_size", "");
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_scale", "");
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"numberformat", "");
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"calcsum", "0");
				frame.getModel().syscolumntablemodel.fireDatachanged();
			}
			if (colname.equals("data_type") && newvalue.equals("VARCHAR2")) {
				frame.getColumnTable().stopEdit();
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_type", newvalue);

				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_scale", "");
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"numberformat", "");
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"calcsum", "0");
				frame.getModel().syscolumntablemodel.fireDatachanged();
			}
			if (colname.equals("data_type") && newvalue.equals("NUMBER")) {
				frame.getColumnTable().stopEdit();
				frame.getModel().syscolumntablemodel.setItemValue(row,
						"data_type", newvalue);
				frame.getModel().syscolumntablemodel.fireDatachanged();
			}
		}
	}
}
