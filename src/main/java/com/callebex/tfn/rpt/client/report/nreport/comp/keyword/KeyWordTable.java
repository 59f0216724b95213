/*
 * Editable grid used by KeyWordPanel. setEditprop gives every visible column an editor, a renderer
 * and a header, and the editor is a Myeditor so a commit can be refused. Myeditor refuses an empty
 * name or type and a name already used by another row. It reads the rows through the panel field,
 * which is why the table keeps a link back to its panel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.control.PlainTablecellRender;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class KeyWordTable extends CEditTableRowindicate {

	final KeyWordPanel panel;

	KeyWordTable(KeyWordPanel panel, TableModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	protected void setEditprop() {
		this.setReadonly(false);
		DBTableModel dbmodel = (DBTableModel) this.getModel();
		TableColumnModel cm = this.getColumnModel();
		// The loop walks view columns and maps each one to its model column through getModelIndex.
		// Hiding issys removes a view column, so view and model positions need not match in
		// general.
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn tc = cm.getColumn(i);
			int mi = tc.getModelIndex();
			DBColumnDisplayInfo colinfo = dbmodel
					.getDisplaycolumninfos().elementAt(mi);
			JComponent editcomp = colinfo.getEditComponent();
			removeEnterkey(editcomp);
			// Columns that use hov get a hotkey, a hov listener bound to this table, and this
			// table as the condition source.
			if (colinfo.isUsehov() == true) {
				setEditcompHotkey(colinfo);
				colinfo.setHovlistener(new CEditableTable.Hovhandle(this));
				colinfo.setHovcondif(this);
			}
			CEditableTable.Tablecelleditor cCellEditor = null;
			// The editor wraps whichever of the three component kinds the column info returns.
			if (editcomp instanceof JTextField) {
				cCellEditor = new Myeditor((JTextField) editcomp, colinfo);
			} else if (editcomp instanceof JComboBox) {
				cCellEditor = new Myeditor((JComboBox) editcomp, colinfo);
			} else if (editcomp instanceof JCheckBox) {
				cCellEditor = new Myeditor((JCheckBox) editcomp, colinfo);
			}
			cCellEditor.setClickCountToStart(clickcounttostartedit);
			tc.setCellEditor(cCellEditor);
			// A stored width is applied only when it is positive; otherwise the column keeps its
			// default width.
			if (colinfo.getTablecolumnwidth() > 0)
				tc.setPreferredWidth(colinfo.getTablecolumnwidth());
			PlainTablecellRender cellRenderer = new PlainTablecellRender(this,
					colinfo);
			tc.setCellRenderer(cellRenderer);
			if (colinfo.isAllowcolumnresize() == false)
				tc.setResizable(false);
			tc.setHeaderRenderer(new MultileinTableheadcellRender(colinfo
					.getTitle()));
		}
	}

	/**
	 * Sets up a single column like setEditprop does, but first strips every action listener from
	 * the edit component so that only the new editor reacts to it. Unlike setEditprop, it sets no
	 * width and no hov handling.
	 */
	public void setColumneditprop(TableColumn tc, DBColumnDisplayInfo colinfo) {

		JComponent editcomp = colinfo.getEditComponent();
		removeEnterkey(editcomp);
		CEditableTable.Tablecelleditor cCellEditor = null;
		if (editcomp instanceof JTextField) {
			JTextField tf = (JTextField) editcomp;
			// Each pass fetches the listener array again and removes the first entry, until the
			// array is empty.
			while (tf.getActionListeners().length > 0) {
				tf.removeActionListener(tf.getActionListeners()[0]);
			}
			cCellEditor = new Myeditor((JTextField) editcomp, colinfo);
		} else if (editcomp instanceof JComboBox) {
			JComboBox cb = (JComboBox) editcomp;
			while (cb.getActionListeners().length > 0) {
				cb.removeActionListener(cb.getActionListeners()[0]);
			}
			cCellEditor = new Myeditor((JComboBox) editcomp, colinfo);
		} else if (editcomp instanceof JCheckBox) {
			JCheckBox chk = (JCheckBox) editcomp;
			while (chk.getActionListeners().length > 0) {
				chk.removeActionListener(chk.getActionListeners()[0]);
			}
			cCellEditor = new Myeditor((JCheckBox) editcomp, colinfo);
		}
		cCellEditor.setClickCountToStart(clickcounttostartedit);// 被编辑几下启动编辑
		tc.setCellEditor(cCellEditor);

		PlainTablecellRender cellRenderer = new PlainTablecellRender(this,
				colinfo);
		tc.setCellRenderer(cellRenderer);
		if (colinfo.isAllowcolumnresize() == false)
			tc.setResizable(false);
		tc.setHeaderRenderer(new MultileinTableheadcellRender(colinfo
				.getTitle()));

	}

	/**
	 * Cell editor that checks a value before handing the commit to the base editor. Returning
	 * false from stopCellEditing keeps the editor open.
	 */
	class Myeditor extends CEditableTable.Tablecelleditor {
		private static final long serialVersionUID = 1L;

		public Myeditor(JTextField textField, DBColumnDisplayInfo colinfo) {
			super(KeyWordTable.this, textField, colinfo);

		}

		public Myeditor(JComboBox comboBox, DBColumnDisplayInfo colinfo) {
			super(KeyWordTable.this, comboBox, colinfo);

		}

		public Myeditor(JCheckBox checkBox, DBColumnDisplayInfo colinfo) {
			super(KeyWordTable.this, checkBox, colinfo);

		}

		@Override
		public boolean stopCellEditing() {
			int row = this.getCurrow();
			int col = this.getCurcol();
			String value = this.getCellEditorValue().toString();
			// Column 0 is name and column 1 is type in both view and model order, because only the
			// last column, issys, is hidden. An empty value in either column is refused.
			if ("".equals(value) && col == 0) {
				CMessageDialog.infoMessage("提示", "关键字名称不能为空");
				return false;
			}
			if ("".equals(value) && col == 1) {
				CMessageDialog.infoMessage("提示", "关键字类型不能为空");
				return false;
			}
			// 不能重复
			if (col == 0) {
				// The edited row is skipped, so confirming a row's own name passes. With rows a
				// and b, changing row 1 to a is refused at r = 0. The match is exact and
				// case-sensitive.
				for (int r = 0; r < panel.dbmodel.getRowCount(); r++) {
					if (panel.dbmodel.getItemValue(r, "name").equals(value)
							&& r != row) {
						CMessageDialog.infoMessage("提示", "关键字不能重复");
						return false;
					}
				}
			}
			// The base editor commits only after every check has passed.
			return super.stopCellEditing();
		}

	}
}
