package com.callebex.np.gui.control;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.ste.Hovdefine;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * 可编辑表格: each column is edited with its column's editor (DBColumnDisplayInfo.getEditComponent).
 * A cell may be edited unless the table or the column is read-only, the table control refuses it,
 * isCellEditable(row, colname) refuses it or a select-change handle returns -1. Enter ends the edit
 * and moves to the next cell that may be edited; F12 or a double click in a column with a look-up
 * (Hovdefine) opens it.
 */
public class CEditableTable extends CTable {
	private static final long serialVersionUID = 1L;

	protected int clickcounttostartedit = 1;
	private CFreezecolTable freezcoltable;

	public CEditableTable(TableModel dm) {
		super(dm);
		registryTableaction();
	}

	/**
	 * Sets each column's editor, renderer, width and header from its definition.
	 */
	protected void setEditprop() {
		super.setEditprop();
		if (!(getModel() instanceof DBTableModel)) {
			return;
		}
		DBTableModel dbmodel = getDbmodel();
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn tc = cm.getColumn(i);
			DBColumnDisplayInfo colinfo = dbmodel.getDisplaycolumninfos().elementAt(tc.getModelIndex());
			setColumneditor(tc, colinfo);
		}
	}

	void setColumneditor(TableColumn tc, DBColumnDisplayInfo colinfo) {
		JComponent editcomp = colinfo.getEditComponent();
		removeEnterkey(editcomp);
		if (colinfo.isUsehov()) {
			setEditcompHotkey(colinfo);
			colinfo.setHovlistener(new Hovhandle(this));
			colinfo.setHovcondif(this);
		} else if (editcomp != null && !java.util.Arrays.asList(editcomp.getMouseListeners()).contains(doubleclicktotable)) {
			editcomp.addMouseListener(doubleclicktotable);
		}
		Tablecelleditor editor;
		if (editcomp instanceof JTextField) {
			editor = new Tablecelleditor(this, (JTextField) editcomp, colinfo);
		} else if (editcomp instanceof JComboBox) {
			editor = new Tablecelleditor(this, (JComboBox<?>) editcomp, colinfo);
		} else if (editcomp instanceof JCheckBox) {
			editor = new Tablecelleditor(this, (JCheckBox) editcomp, colinfo);
		} else {
			editor = new Tablecelleditor(this, editcomp, colinfo);
		}
		editor.setClickCountToStart(clickcounttostartedit);
		tc.setCellEditor(editor);
	}

	/**
	 * A model column shown again is edited with its own editor, as the columns shown from the start.
	 */
	public TableColumn addColumn(String colname) {
		TableColumn tc = super.addColumn(colname);
		if (tc != null) {
			setColumneditor(tc, getDbmodel().getDisplaycolumninfos().elementAt(tc.getModelIndex()));
		}
		return tc;
	}

	/**
	 * The cell's editor: a column given another editor type since the table was built
	 * (setEditcomptype, e.g. made a drop-down) is edited with its new editor.
	 */
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
		TableColumn tc = getColumnModel().getColumn(column);
		if (tc.getCellEditor() != null && tc.getCellEditor().getClass() == Tablecelleditor.class) {
			Tablecelleditor editor = (Tablecelleditor) tc.getCellEditor();
			if (editor.getComponent() != editor.colinfo.getEditComponent()) {
				setColumneditor(tc, editor.colinfo);
			}
		}
		return super.getCellEditor(row, column);
	}

	/**
	 * Takes Enter away from an editor, so that the table handles it.
	 */
	protected void removeEnterkey(JComponent editcomp) {
		if (editcomp == null) {
			return;
		}
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		editcomp.getInputMap(JComponent.WHEN_FOCUSED).put(enter, "none");
		InputMap parent = editcomp.getInputMap(JComponent.WHEN_FOCUSED).getParent();
		if (parent != null) {
			InputMap own = new InputMapUIResource();
			own.setParent(parent);
			own.put(enter, "none");
			editcomp.getInputMap(JComponent.WHEN_FOCUSED).setParent(own);
		}
	}

	/**
	 * A double click in a cell's editor, which the first click started and which so takes the second, is the table's:
	 * the table's mouse listeners (a page's 鼠标双击) are told of it. In a column with a look-up it opens the look-up.
	 */
	static final MouseAdapter doubleclicktotable = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			Component table = SwingUtilities.getAncestorOfClass(CEditableTable.class, e.getComponent());
			if (e.getClickCount() == 2 && table != null)
				table.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, table));
		}
	};

	/**
	 * F12 and a double click in the column's editor open its look-up.
	 */
	protected void setEditcompHotkey(final DBColumnDisplayInfo colinfo) {
		JComponent editcomp = colinfo.getEditComponent();
		if (editcomp == null || editcomp.getClientProperty("hovhotkey") != null) {
			return;
		}
		editcomp.putClientProperty("hovhotkey", Boolean.TRUE);
		editcomp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "hov");
		editcomp.getActionMap().put("hov", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (colinfo.getHovlistener() != null) {
					colinfo.getHovlistener().showHov(colinfo);
				}
			}
		});
		editcomp.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && colinfo.getHovlistener() != null) {
					colinfo.getHovlistener().showHov(colinfo);
				}
			}
		});
	}

	/**
	 * Enter ends the edit and moves to the next cell that may be edited, Shift+Enter to the one
	 * before.
	 */
	protected void registryTableaction() {
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"nexteditcell");
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "prioreditcell");
		getActionMap().put("nexteditcell", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				moveEditcell(true);
			}
		});
		getActionMap().put("prioreditcell", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				moveEditcell(false);
			}
		});
	}

	/**
	 * Enter no longer moves between cells.
	 */
	public void removeEnterKeyAction() {
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
	}

	public Action getNextcolaction() {
		return getActionMap().get("nexteditcell");
	}

	public void setNextcolAction(Action action) {
		getActionMap().put("nexteditcell", action);
	}

	public Action getPriorcolaction() {
		return getActionMap().get("prioreditcell");
	}

	public void setPriorcolAction(Action action) {
		getActionMap().put("prioreditcell", action);
	}

	/**
	 * The frozen-column table this table is a part of.
	 */
	public CFreezecolTable getFreezcoltable() {
		return freezcoltable;
	}

	public void setFreezcoltable(CFreezecolTable freezcoltable) {
		this.freezcoltable = freezcoltable;
	}

	/**
	 * The view index of the first column of row that may be edited, -1 when none.
	 */
	public int getFirstEditableColumn(int row) {
		for (int c = 0; c < getColumnCount(); c++) {
			if (isCellEditable(row, c)) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * The view index of the last column of row that may be edited, -1 when none.
	 */
	public int getLastEditableColumn(int row) {
		for (int c = getColumnCount() - 1; c >= 0; c--) {
			if (isCellEditable(row, c)) {
				return c;
			}
		}
		return -1;
	}

	void moveEditcell(boolean forward) {
		stopEdit();
		int row = Math.max(getRow(), 0);
		int col = getSelectedColumn();
		int n = getColumnCount();
		int step = forward ? 1 : -1;
		for (int r = row; r >= 0 && r < getRowCount(); r += step) {
			int c = r == row ? col + step : (forward ? 0 : n - 1);
			for (; c >= 0 && c < n; c += step) {
				if (isCellEditable(r, c)) {
					changeSelection(r, c, false, false);
					final int fr = r;
					final int fc = c;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (editCellAt(fr, fc) && getEditorComponent() != null) {
								getEditorComponent().requestFocusInWindow();
							}
						}
					});
					return;
				}
			}
		}
	}

	public boolean isCellEditable(int row, int column) {
		if (readonly || row < 0 || column < 0 || column >= getColumnCount()) {
			return false;
		}
		DBColumnDisplayInfo colinfo = getDbmodel().getDisplaycolumninfos().elementAt(convertColumnIndexToModel(column));
		if (colinfo.isReadonly() || !colinfo.isEnable()) {
			return false;
		}
		if (tablecontrolif != null && !tablecontrolif.isCelleditable(row, colinfo.getColname())) {
			return false;
		}
		return isCellEditable(row, colinfo.getColname());
	}

	/**
	 * Subclasses refuse editing a cell here.
	 */
	public boolean isCellEditable(int row, String colname) {
		return true;
	}

	/**
	 * A plain click in another row (in any, after all rows changed) makes that row current before its cell is edited,
	 * as the table's UI selects only after it starts the edit: a page that ends its edits on a row change (当前行变化)
	 * would else end the edit the click started before the click reaches the editor (a check box left unticked). A row
	 * change refused (another row left current) leaves the cell unedited; one the page ends with no row current, as
	 * 科目期初余额 clears its selection on each row change, does not. A ctrl- or shift-click with no row current edits
	 * nothing, as the page's edit check reads the current row: the table's UI then selects the row clicked.
	 */
	public boolean editCellAt(int row, int column, EventObject e) {
		if (e instanceof MouseEvent) {
			boolean plain = !((MouseEvent) e).isShiftDown() && !((MouseEvent) e).isControlDown();
			if (!plain && getSelectedRow() < 0)
				return false;
			if (plain && row >= 0 && (row != getSelectedRow() || isRowschanged())) {
				changeSelection(row, column, false, false);
				if (row != getSelectedRow() && getSelectedRow() >= 0)
					return false;
			}
		}
		if (row >= 0 && column >= 0 && column < getColumnCount()) {
			String colname = getDbmodel().getColumnDBName(convertColumnIndexToModel(column));
			for (int i = 0; i < selectchangehandles.size(); i++) {
				if (selectchangehandles.get(i).beforeEdititem(row, colname) == -1) {
					return false;
				}
			}
		}
		return super.editCellAt(row, column, e);
	}

	/**
	 * The extra where clause for the look-up of a column; none by default.
	 */
	public String getHovOtherWheres(String colname) {
		return "";
	}

	public void setTableheadheight(int height) {
		if (getTableHeader() != null) {
			getTableHeader().setPreferredSize(new java.awt.Dimension(getTableHeader().getPreferredSize().width, height));
		}
	}

	public void freeMemory() {
		super.freeMemory();
		if (getModel() instanceof DBTableModel) {
			getDbmodel().freeMemory();
		}
	}

	/**
	 * 单元编辑器 of a column: the editor component may be chosen per row (getComponent(row, col));
	 * the value goes in and out as the model holds it ("1"/"0" for check boxes, keys for combo
	 * boxes).
	 */
	public static class Tablecelleditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		protected CEditableTable table;
		protected DBColumnDisplayInfo colinfo;
		protected int currow = -1;
		protected int curcol = -1;
		protected Component curcomp;

		public Tablecelleditor(CEditableTable table, JTextField textField, DBColumnDisplayInfo colinfo) {
			super(textField);
			init(table, textField, colinfo);
		}

		public Tablecelleditor(CEditableTable table, JComboBox<?> comboBox, DBColumnDisplayInfo colinfo) {
			super(comboBox);
			init(table, comboBox, colinfo);
		}

		public Tablecelleditor(CEditableTable table, JCheckBox checkBox, DBColumnDisplayInfo colinfo) {
			super(checkBox);
			init(table, checkBox, colinfo);
		}

		public Tablecelleditor(CEditableTable table, JComponent comp, DBColumnDisplayInfo colinfo) {
			super(new JTextField());
			editorComponent = comp;
			init(table, comp, colinfo);
			if (comp instanceof JDatePicker) {
				((JDatePicker) comp).addValueChangeListener(new ValueChangeListener() {
					public void valueChanged(JComponent c, String newvalue) {
						if (Tablecelleditor.this.table.isEditing()
								&& Tablecelleditor.this.table.getCellEditor() == Tablecelleditor.this) {
							stopCellEditing();
						}
					}
				});
			}
		}

		void init(CEditableTable table, JComponent comp, DBColumnDisplayInfo colinfo) {
			this.table = table;
			this.colinfo = colinfo;
			if (comp instanceof JTextField) {
				((JTextField) comp).removeActionListener(delegate);
			} else if (comp instanceof JComboBox) {
				((JComboBox<?>) comp).removeActionListener(delegate);
			} else if (comp instanceof JCheckBox) {
				((JCheckBox) comp).removeActionListener(delegate);
			}
			curcomp = comp;
			delegate = new MyDelegate();
			if (comp instanceof JTextField) {
				((JTextField) comp).addActionListener(delegate);
			} else if (comp instanceof JComboBox) {
				((JComboBox<?>) comp).addActionListener(delegate);
			} else if (comp instanceof JCheckBox) {
				((JCheckBox) comp).addActionListener(delegate);
			}
		}

		/**
		 * A date typed is confirmed first, as Return confirms it: its change ends the edit (the picker's listener), so
		 * JTable does not take the editor's value while that ends it.
		 */
		public boolean stopCellEditing() {
			if (curcomp instanceof JDatePicker) {
				((JDatePicker) curcomp).getValue();
				if (table.getCellEditor() != this)
					return true;
			}
			return super.stopCellEditing();
		}

		public int getCurrow() {
			return currow;
		}

		public int getCurcol() {
			return curcol;
		}

		/**
		 * The editor for a cell; the column's editor unless a subclass chooses another per row.
		 */
		protected Component getComponent(int row, int col) {
			return getComponent();
		}

		public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row,
				int column) {
			currow = row;
			curcol = column;
			curcomp = getComponent(row, column);
			delegate.setValue(value);
			return curcomp;
		}

		/**
		 * 值的读写 through the component in use.
		 */
		protected class MyDelegate extends EditorDelegate {
			private static final long serialVersionUID = 1L;

			public MyDelegate() {
			}

			public Object getCellEditorValue() {
				return valueOf(curcomp);
			}

			public void setValue(Object value) {
				String v = value == null ? "" : value.toString();
				Component c = curcomp;
				if (c instanceof CFormatTextField) {
					((CFormatTextField) c).setValue(v);
				} else if (c instanceof JTextComponent) {
					((JTextComponent) c).setText(v);
				} else if (c instanceof CComboBox) {
					((CComboBox) c).setValue(v);
				} else if (c instanceof JComboBox) {
					((JComboBox<?>) c).setSelectedItem(v);
				} else if (c instanceof JCheckBox) {
					((JCheckBox) c).setSelected("1".equals(v));
				} else if (c instanceof JDatePicker) {
					((JDatePicker) c).setValue(v);
				}
			}

			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
			}
		}

		static String valueOf(Component c) {
			if (c instanceof CFormatTextField) {
				return ((CFormatTextField) c).getValue();
			} else if (c instanceof JTextComponent) {
				return ((JTextComponent) c).getText();
			} else if (c instanceof CComboBox) {
				return ((CComboBox) c).getValue();
			} else if (c instanceof JComboBox) {
				Object o = ((JComboBox<?>) c).getSelectedItem();
				return o == null ? "" : o.toString();
			} else if (c instanceof JCheckBox) {
				return ((JCheckBox) c).isSelected() ? "1" : "0";
			} else if (c instanceof JDatePicker) {
				return ((JDatePicker) c).getValue();
			}
			return "";
		}
	}

	/**
	 * 查询帮助(HOV) of a column: shows the look-up named by the column's Hovdefine and puts the chosen
	 * row's values into the current row, by the define's column pairs.
	 */
	public static class Hovhandle {
		CEditableTable table;

		public Hovhandle(CEditableTable table) {
			this.table = table;
		}

		public void showHov(DBColumnDisplayInfo colinfo) {
			Hovdefine hovdef = colinfo.getHovdefine();
			int row = table.getRow();
			if (hovdef == null || row < 0) {
				return;
			}
			String colname = colinfo.getColname();
			String value = Tablecelleditor.valueOf(colinfo.getEditComponent());
			// the value the cell shows of its row is no condition, a value typed there is
			if (value.equals(table.getDbmodel().getItemValue(row, colname)))
				value = "";
			String otherwheres = colinfo.getHovcondif() == null ? "" : colinfo.getHovcondif().getHovOtherWheres(colname);
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
			DBTableModel result;
			try {
				Object hov = Class.forName(hovdef.getHovclassname()).getDeclaredConstructor().newInstance();
				String desc = (String) hov.getClass().getMethod("getDesc").invoke(hov);
				result = (DBTableModel) hov.getClass()
						.getMethod("showDialog", Frame.class, String.class, String.class, String.class, String.class)
						.invoke(hov, frame, desc, colname, value, otherwheres);
			} catch (Exception e) {
				table.logger.error("hov " + hovdef.getHovclassname(), e);
				return;
			}
			if (result == null || result.getRowCount() == 0) {
				return;
			}
			table.stopEdit();
			DBTableModel dbmodel = table.getDbmodel();
			for (String hovcol : hovdef.getColpairs().keySet()) {
				String dbcol = hovdef.getColpairs().get(hovcol);
				String newvalue = result.getItemValue(0, hovcol);
				String oldvalue = dbmodel.getItemValue(row, dbcol);
				if (newvalue == null || oldvalue == null || newvalue.equals(oldvalue)) {
					continue;
				}
				dbmodel.setItemValue(row, dbcol, newvalue);
				for (int i = 0; i < table.tablelisteners.size(); i++) {
					table.tablelisteners.get(i).onItemchanged(row, dbcol, oldvalue, newvalue);
				}
			}
			dbmodel.fireTableChanged(new javax.swing.event.TableModelEvent(dbmodel, row));
		}
	}
}
