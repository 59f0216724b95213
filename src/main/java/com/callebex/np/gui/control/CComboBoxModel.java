package com.callebex.np.gui.control;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * 下拉框数据: the rows of a DBTableModel, keycol the key and titlecol the title shown. The list
 * starts with a blank entry (key ""), put in at row 0 when the model has none.
 */
public class CComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
	private static final long serialVersionUID = 1L;

	private DBTableModel dbmodel;
	private String keycol;
	private String titlecol;
	private Object selected;

	public CComboBoxModel(DBTableModel dbmodel, String keycol, String titlecol) {
		this.dbmodel = dbmodel;
		this.keycol = keycol;
		this.titlecol = titlecol;
		if (dbmodel.getRowCount() == 0 || dbmodel.getItemValue(0, keycol).length() > 0) {
			dbmodel.insertRecord(0);
			dbmodel.setItemValue(0, keycol, "");
			dbmodel.setItemValue(0, titlecol, "");
			dbmodel.setdbStatus(0, DBTableModel.STATUS_SAVED);
		}
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	public int getSize() {
		return dbmodel.getRowCount();
	}

	public Object getElementAt(int index) {
		return dbmodel.getItemValue(index, titlecol);
	}

	public String getKeyvalue(int index) {
		return dbmodel.getItemValue(index, keycol);
	}

	/**
	 * The row of a key, -1 when none.
	 */
	public int indexOfKey(String key) {
		return dbmodel.searchColumnvalue(keycol, key);
	}

	public void setSelectedItem(Object item) {
		selected = item;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return selected;
	}
}
