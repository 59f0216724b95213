package com.callebex.np.gui.control;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

import com.callebex.np.communicate.RecordTrunk;

/**
 * 表格 over a DBTableModel: columns are made from the model's column definitions (title, width,
 * hidden columns left out), rows are addressed by model row, columns by name.
 */
public class CTable extends JTable {
	private static final long serialVersionUID = 1L;

	protected Category logger = Category.getInstance(this.getClass());
	protected boolean readonly = false;
	protected Vector<EditableTableListener> tablelisteners = new Vector<EditableTableListener>();
	protected Vector<CTableFocuscellListener> focuscelllisteners = new Vector<CTableFocuscellListener>();
	protected Vector<ICEditableSelectchange> selectchangehandles = new Vector<ICEditableSelectchange>();
	protected TablecontrolIF tablecontrolif;
	private boolean highlightselectedrow = true;
	private boolean sortable = false;
	private String sortspec = "";
	private int focusrow = -1;
	private int focuscol = -1;
	private RecordTrunk selrecord = null; // the record of the selected row
	private RecordTrunk refusedrecord = null; // the record a change to was last refused, and the input that asked it
	private AWTEvent refusedinput = null;

	public CTable(TableModel dm) {
		super(dm);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSurrendersFocusOnKeystroke(true);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setEditprop();
	}

	public DBTableModel getDbmodel() {
		return (DBTableModel) getModel();
	}

	/**
	 * Builds the columns' renderers, widths and headers from their definitions; hidden columns are
	 * taken out of the view.
	 */
	protected void setEditprop() {
		if (!(getModel() instanceof DBTableModel)) {
			return;
		}
		DBTableModel dbmodel = getDbmodel();
		TableColumnModel cm = getColumnModel();
		for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
			TableColumn tc = cm.getColumn(i);
			DBColumnDisplayInfo colinfo = dbmodel.getDisplaycolumninfos().elementAt(tc.getModelIndex());
			if (colinfo.isHide()) {
				removeColumn(tc);
				continue;
			}
			setColumnprop(tc, colinfo);
		}
	}

	void setColumnprop(TableColumn tc, DBColumnDisplayInfo colinfo) {
		if (colinfo.getTablecolumnwidth() > 0) {
			tc.setPreferredWidth(colinfo.getTablecolumnwidth());
		}
		tc.setCellRenderer(new PlainTablecellRender(this, colinfo));
		tc.setResizable(colinfo.isAllowcolumnresize());
		tc.setHeaderRenderer(new MultileinTableheadcellRender(colinfo.getTitle()));
	}

	/**
	 * Builds the columns again after their definitions changed.
	 */
	public void resetEditprop() {
		stopEdit();
		createDefaultColumnsFromModel();
		setEditprop();
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
		if (readonly) {
			stopEdit();
		}
	}

	/**
	 * Finishes the cell being edited, so its value is in the model.
	 */
	public void stopEdit() {
		if (isEditing() && getCellEditor() != null) {
			if (!getCellEditor().stopCellEditing()) {
				getCellEditor().cancelCellEditing();
			}
		}
	}

	public void confirm() {
		stopEdit();
	}

	/**
	 * The selected row, -1 when none.
	 */
	public int getRow() {
		return getSelectedRow();
	}

	public void setRow(int row) {
		if (row < 0 || row >= getRowCount()) {
			clearSelection();
			return;
		}
		int col = getSelectedColumn() < 0 ? 0 : getSelectedColumn();
		changeSelection(row, col, false, false);
	}

	/**
	 * No row is selected any more.
	 */
	public void clearSelectedrow() {
		clearSelection();
		repaint();
	}

	public int getCurcol() {
		return getSelectedColumn();
	}

	/**
	 * Hides a column from the view by its name; the model keeps it.
	 */
	public void removeColumn(String colname) {
		int mi = getDbmodel().getColumnindex(colname);
		if (mi < 0) {
			return;
		}
		TableColumnModel cm = getColumnModel();
		for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
			if (cm.getColumn(i).getModelIndex() == mi) {
				removeColumn(cm.getColumn(i));
			}
		}
	}

	/**
	 * Shows a model column again, at the end; null when it is shown already or unknown.
	 */
	public TableColumn addColumn(String colname) {
		int mi = getDbmodel().getColumnindex(colname);
		if (mi < 0 || getColumnviewindex(colname) >= 0) {
			return null;
		}
		TableColumn tc = new TableColumn(mi);
		tc.setHeaderValue(getDbmodel().getColumnName(mi));
		addColumn(tc);
		setColumnprop(tc, getDbmodel().getDisplaycolumninfos().elementAt(mi));
		return tc;
	}

	/**
	 * The view index of a column, -1 when hidden or unknown.
	 */
	/**
	 * The database name of the column shown at view index col: callers compare it with column names.
	 */
	public String getColumnName(int col) {
		return getDbmodel().getColumnDBName(convertColumnIndexToModel(col));
	}

	public int getColumnviewindex(String colname) {
		int mi = getDbmodel().getColumnindex(colname);
		return mi < 0 ? -1 : convertColumnIndexToView(mi);
	}

	/**
	 * A change of all rows keeps the current record current at its new place (JTable clears it; a sort
	 * moves it, a query loads it anew under the same key), but forgets the focused cell: the next row
	 * set is a row change, as on the first load.
	 */
	public void tableChanged(TableModelEvent e) {
		int row = e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW ? -1 : getSelectedRow();
		RecordTrunk record = selrecord;
		super.tableChanged(e);
		if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW || e.getLastRow() == Integer.MAX_VALUE) {
			focusrow = -1;
			row = row < 0 || getSelectedRow() >= 0 ? -1 : rowOf(record);
			if (row >= 0)
				getSelectionModel().setSelectionInterval(row, row);
		}
	}

	/**
	 * The row holding a record, else the row holding a record of its key; -1 when none.
	 */
	int rowOf(RecordTrunk record) {
		DBTableModel dbmodel = getDbmodel();
		for (int r = 0; record != null && r < getRowCount(); r++) {
			if (dbmodel.getRecordThunk(r) == record)
				return r;
		}
		int pk = dbmodel.getColumnindex(dbmodel.getPkcolname());
		String key = record == null || pk < 0 ? null : record.getValueAt(pk);
		return key == null || key.length() == 0 ? -1 : dbmodel.searchColumnvalue(dbmodel.getPkcolname(), key);
	}

	/**
	 * The selection changed: its record is remembered.
	 */
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		selrecord = recordAt(getSelectedRow());
	}

	/**
	 * All rows changed since a row was last set.
	 */
	public boolean isRowschanged() {
		return focusrow < 0;
	}

	/**
	 * The rows changed; rowcount is the new number of rows. The selection is kept where it can be.
	 */
	public void tableChanged(int rowcount) {
		int row = getRow();
		tableChanged(new TableModelEvent(getModel()));
		if (row >= 0 && row < rowcount) {
			setRow(row);
		}
	}

	/**
	 * Starts editing a cell given by column name.
	 */
	public boolean editCellAt(int row, String colname) {
		int col = getColumnviewindex(colname);
		if (col < 0) {
			return false;
		}
		changeSelection(row, col, false, false);
		return editCellAt(row, col);
	}

	/**
	 * Sets each column as wide as its title and values need.
	 */
	public void autoSize() {
		TableColumnModel cm = getColumnModel();
		int rows = Math.min(getRowCount(), 500);
		for (int c = 0; c < cm.getColumnCount(); c++) {
			TableColumn tc = cm.getColumn(c);
			int width = 30;
			TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer()
					: getTableHeader() == null ? null : getTableHeader().getDefaultRenderer();
			if (hr != null) {
				Component comp = hr.getTableCellRendererComponent(this, tc.getHeaderValue(), false, false, -1, c);
				width = Math.max(width, comp.getPreferredSize().width);
			}
			for (int r = 0; r < rows; r++) {
				Component comp = prepareRenderer(getCellRenderer(r, c), r, c);
				width = Math.max(width, comp.getPreferredSize().width + 4);
			}
			tc.setPreferredWidth(Math.min(width, 400));
		}
	}

	public void scrollToCell(int row, int col) {
		scrollRectToVisible(getCellRect(row, col, true));
	}

	public void nextRow() {
		int row = getRow();
		if (row + 1 < getRowCount()) {
			setRow(row + 1);
			scrollToCell(row + 1, Math.max(getCurcol(), 0));
		}
	}

	public void priorRow() {
		int row = getRow();
		if (row > 0) {
			setRow(row - 1);
			scrollToCell(row - 1, Math.max(getCurcol(), 0));
		}
	}

	/**
	 * Asks for a text and selects the next row whose column (view index) holds it.
	 */
	public void search(int col) {
		if (col < 0 || col >= getColumnCount()) {
			return;
		}
		String text = JOptionPane.showInputDialog(this, "查找" + getColumnName(col) + ":");
		if (text == null || text.length() == 0) {
			return;
		}
		int n = getRowCount();
		int start = getRow();
		for (int i = 1; i <= n; i++) {
			int r = (start + i) % n;
			Object v = getValueAt(r, col);
			if (v != null && v.toString().indexOf(text) >= 0) {
				setRow(r);
				scrollToCell(r, col);
				return;
			}
		}
	}

	public boolean isHighlightselectedrow() {
		return highlightselectedrow;
	}

	public void setHighlightselectedrow(boolean highlightselectedrow) {
		this.highlightselectedrow = highlightselectedrow;
		repaint();
	}

	/**
	 * Clicking a column header sorts the rows by it, again the other way round.
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		if (getTableHeader() != null && getClientProperty("sortinstalled") == null) {
			putClientProperty("sortinstalled", Boolean.TRUE);
			getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					int vc = getTableHeader().columnAtPoint(e.getPoint());
					if (CTable.this.sortable && vc >= 0 && e.getClickCount() == 1) {
						sortByColumn(convertColumnIndexToModel(vc));
					}
				}
			});
		}
	}

	void sortByColumn(int mi) {
		stopEdit();
		String colname = getDbmodel().getColumnDBName(mi);
		String spec = colname + ":asc";
		if (sortspec.equals(spec)) {
			spec = colname + ":desc";
		}
		sortspec = spec;
		getDbmodel().sort(spec);
		tableChanged(new TableModelEvent(getModel()));
	}

	/**
	 * The foreground of a cell: red on a negative-flagged row, else the table control's colour,
	 * null for the default.
	 */
	protected Color getCellColor(int row, int col) {
		if (row < 0 || row >= getDbmodel().getRowCount()) {
			return null;
		}
		if (getDbmodel().getRecordThunk(row).getNegflag() != 0) {
			return Color.red;
		}
		if (tablecontrolif != null && col >= 0 && col < getColumnCount()) {
			return tablecontrolif.getCellcolor(row, getDbmodel().getColumnDBName(convertColumnIndexToModel(col)));
		}
		return null;
	}

	public void addTablelistener(EditableTableListener l) {
		tablelisteners.add(l);
	}

	public Vector<EditableTableListener> getTablelisteners() {
		return tablelisteners;
	}

	public void addFocuscellListener(CTableFocuscellListener l) {
		focuscelllisteners.add(l);
	}

	public void addChangeselecthandle(ICEditableSelectchange h) {
		selectchangehandles.add(h);
	}

	public void setTablecontrolif(TablecontrolIF tablecontrolif) {
		this.tablecontrolif = tablecontrolif;
	}

	public TablecontrolIF getTablecontrolif() {
		return tablecontrolif;
	}

	/**
	 * A selection change asks the handles first (-1 refuses it), then tells them and the focus
	 * listeners. A handle told of it may still refuse it (-1: a page failed to save the record it
	 * leaves); the earlier record is then selected again, and the focus listeners are not told. A
	 * change refused is not asked again by the same input (the table's UI asks a click's row again
	 * after editCellAt), so its refusal shows once; a change to another record at that row (the row
	 * refused was removed) is asked.
	 */
	public void changeSelection(int row, int col, boolean toggle, boolean extend) {
		if (refusedinput != null && refusedinput == EventQueue.getCurrentEvent() && recordAt(row) == refusedrecord) {
			return;
		}
		for (int i = 0; i < selectchangehandles.size(); i++) {
			if (selectchangehandles.get(i).beforeChangeSelection(row, col, toggle, extend) == -1) {
				refused(row);
				return;
			}
		}
		RecordTrunk record = selrecord;
		super.changeSelection(row, col, toggle, extend);
		for (int i = 0; i < selectchangehandles.size(); i++) {
			if (selectchangehandles.get(i).afterChangeSelection(row, col, toggle, extend) == -1) {
				int back = rowOf(record);
				if (back < 0)
					clearSelection();
				else
					getSelectionModel().setSelectionInterval(back, back);
				refused(row);
				return;
			}
		}
		if (row != focusrow || col != focuscol) {
			focusrow = row;
			focuscol = col;
			for (int i = 0; i < focuscelllisteners.size(); i++) {
				focuscelllisteners.get(i).onFocus(row, col);
			}
		}
	}

	private void refused(int row) {
		refusedrecord = recordAt(row);
		refusedinput = EventQueue.getCurrentEvent();
	}

	private RecordTrunk recordAt(int row) {
		return row >= 0 && row < getRowCount() ? getDbmodel().getRecordThunk(row) : null;
	}

	/**
	 * A cell edit goes into the model and is told to the table listeners.
	 */
	public void setValueAt(Object value, int row, int column) {
		int mi = convertColumnIndexToModel(column);
		DBTableModel dbmodel = getDbmodel();
		String colname = dbmodel.getColumnDBName(mi);
		String oldvalue = dbmodel.getItemValue(row, mi);
		String newvalue = value == null ? "" : value.toString();
		if (newvalue.equals(oldvalue)) {
			return;
		}
		dbmodel.setItemValue(row, mi, newvalue);
		dbmodel.fireTableChanged(new TableModelEvent(dbmodel, row, row, mi));
		for (int i = 0; i < tablelisteners.size(); i++) {
			tablelisteners.get(i).onItemchanged(row, colname, oldvalue, newvalue);
		}
	}

	public void freeMemory() {
		stopEdit();
		tablelisteners.clear();
		focuscelllisteners.clear();
		selectchangehandles.clear();
		tablecontrolif = null;
	}
}
