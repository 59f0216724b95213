package com.callebex.tpexp.tpclient.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.control.ICEditableSelectchange;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.tpexp.tpclient.event.Checkevent;
import com.callebex.tpexp.tpclient.event.DatachangedEvent;
import com.callebex.tpexp.tpclient.event.RowchangedEvent;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * A component showing its model in a table. The table's edits, row changes, edit checks and
 * double clicks become the page events 数据项已修改(后), 当前行变化前/当前行变化(后),
 * 检查表格列能否编辑 and 鼠标双击.
 */
public class TablecompBase extends Compbase {
	protected CEditTableRowindicate table = null;
	protected DBTableModel sumdm = null;

	/**
	 * Builds the edit component; subclasses that make their own override it.
	 */
	protected void initComp() {
	}

	public CEditTableRowindicate getTable() {
		return table;
	}

	public DBTableModel getDbmodel() {
		if (dbmodel == null && table != null)
			return table.getDbmodel();
		return dbmodel;
	}

	public void setssumdm(DBTableModel sumdm) {
		this.sumdm = sumdm;
	}

	public DBTableModel getsumdm() {
		return sumdm;
	}

	public int getRow() {
		return table == null ? super.getRow() : table.getRow();
	}

	public void setRow(int row) {
		if (table == null)
			super.setRow(row);
		else
			table.setRow(row);
	}

	public int[] getSelectedrows() {
		return table == null ? super.getSelectedrows() : table.getSelectedRows();
	}

	public void stopEdit() {
		if (table != null)
			table.stopEdit();
	}

	public void startEdit() {
		if (table != null)
			table.requestFocusInWindow();
	}

	public void setEditable(boolean editable) {
		if (table != null)
			table.setReadonly(!editable);
	}

	/**
	 * The whole model changed: 数据记录已修改, then 数据记录已修改后.
	 */
	public void dataChanged() {
		super.dataChanged();
		if (table != null) {
			table.tableChanged(new TableModelEvent(getDbmodel()));
			showEditedValue(-1);
		}
		if (fireEvent(new DatachangedEvent()) == 0)
			fireEvent(new CompEventDefine("数据记录已修改后"));
	}

	/**
	 * Repaints one row; the current row stays current.
	 */
	public void dataChanged(int row) {
		if (table == null)
			return;
		int cur = table.getRow();
		table.tableChanged(new TableModelEvent(getDbmodel(), row));
		showEditedValue(row);
		table.revalidate(); // a row appended takes its height
		if (cur >= 0 && cur < table.getRowCount() && table.getRow() != cur)
			table.getSelectionModel().setSelectionInterval(cur, cur);
	}

	/**
	 * A cell's editor open in the row changed (in any, when row is -1) shows the cell's value as the model now holds it,
	 * as one a double click's dialog wrote: else ending the edit would write the old value back. An editor whose row is
	 * gone (删行, the rows cleared) is cancelled: else ending it would write into a row that is not there.
	 */
	void showEditedValue(int row) {
		int r = table.getEditingRow(), col = table.getEditingColumn();
		if (table.isEditing() && r >= table.getRowCount())
			table.getCellEditor().cancelCellEditing();
		else if (table.isEditing() && (row == -1 || row == r))
			table.getCellEditor().getTableCellEditorComponent(table, table.getValueAt(r, col), true, r, col);
	}

	/**
	 * After an edit: ItemchangedEvent ("数据项已修改", with 行, 列名, 值), then "数据项已修改后".
	 */
	public EditableTableListener getTablelistener() {
		return new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				fireItemchanged(row, colname, newvalue);
			}
		};
	}

	/**
	 * A nonzero answer of 检查表格列能否编辑 or 当前行变化前 refuses the edit or the move.
	 */
	public ICEditableSelectchange getTableselectchangeHandler() {
		return new ICEditableSelectchange() {
			int orirow = -1;

			public int beforeEdititem(int row, String colname) {
				Checkevent ce = new Checkevent("检查表格列能否编辑");
				ce.setParamvalue("行", String.valueOf(row));
				ce.setParamvalue("列名", colname);
				return fireEvent(ce) == 0 ? 0 : -1;
			}

			public int beforeChangeSelection(int row, int col, boolean toggle, boolean extend) {
				orirow = table.isRowschanged() ? -1 : getRow(); // the row kept over a change of all rows is set anew
				if (row == orirow)
					return 0;
				// a form's field typed in and not left yet (the mouse press on the table comes before its focus is lost)
				// tells its change while its form still shows the row it was typed on
				DesignablePanel form = (DesignablePanel) SwingUtilities.getAncestorOfClass(DesignablePanel.class,
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
				if (form != null)
					form.stopEdit();
				CompEventDefine e = new CompEventDefine("当前行变化前");
				e.setParamvalue("行", String.valueOf(row));
				e.setParamvalue("原来行", String.valueOf(orirow));
				return fireEvent(e) == 0 ? 0 : -1;
			}

			public int afterChangeSelection(int row, int col, boolean toggle, boolean extend) {
				if (row == orirow)
					return 0;
				if (fireRowchanged(orirow, row) != 0)
					return -1;
				orirow = row;
				return 0;
			}
		};
	}

	/**
	 * 当前行变化, then 当前行变化后; a nonzero answer of 当前行变化 (a Smart page's controller failed to save the record
	 * left) refuses the move, and the table selects the earlier row again.
	 */
	protected int fireRowchanged(int orirow, int row) {
		RowchangedEvent rce = new RowchangedEvent();
		rce.setParamvalue("行", String.valueOf(row));
		rce.setParamvalue("原来行", String.valueOf(orirow));
		if (fireEvent(rce) != 0)
			return -1;
		CompEventDefine after = new CompEventDefine("当前行变化后");
		after.setParamvalue("行", String.valueOf(row));
		after.setParamvalue("原来行", String.valueOf(orirow));
		fireEvent(after);
		return 0;
	}

	/**
	 * A double click fires 鼠标双击 (with 行, the row under the mouse: a table that clears its selection on a row change,
	 * as 科目期初余额 does, has no current row then) and then onMouseClick.
	 */
	public MouseListener getMouseHander() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2)
					return;
				int row = table.rowAtPoint(e.getPoint());
				CompEventDefine ev = new CompEventDefine("鼠标双击");
				ev.setParamvalue("行", String.valueOf(row));
				if (fireEvent(ev) == 0)
					onMouseClick(row, controller);
			}
		};
	}

	/**
	 * Cell editability and colours come from the controller when the page has one.
	 */
	public TablecontrolIF getTablecontrolHandle() {
		return new TablecontrolIF() {
			public boolean isCelleditable(int row, String colname) {
				return controller == null || controller.isCelleditable(row, colname);
			}

			public Color getCellcolor(int row, String colname) {
				return controller == null ? null : controller.getCellcolor(row, colname);
			}

			public Color getCellbgcolor(int row, String colname) {
				return controller == null ? null : controller.getCellbgcolor(row, colname);
			}
		};
	}

	/**
	 * Connects the table's listeners to this component.
	 */
	protected void installListener() {
		table.addTablelistener(getTablelistener());
		table.addChangeselecthandle(getTableselectchangeHandler());
		table.addMouseListener(getMouseHander());
		table.setTablecontrolif(getTablecontrolHandle());
	}
}
