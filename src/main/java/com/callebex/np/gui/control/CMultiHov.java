package com.callebex.np.gui.control;

import javax.swing.ListSelectionModel;

/**
 * 多选查询帮助: several rows of the table may be chosen; getResult gives them all.
 */
public abstract class CMultiHov extends CHovBase {
	/**
	 * The result table may be edited.
	 */
	protected boolean editable = true;

	public CMultiHov() {
		super();
	}

	protected CTable createTable() {
		CTable t = super.createTable();
		t.setReadonly(!editable);
		t.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return t;
	}

	/**
	 * After a query every row is chosen, when isSelecttablerows.
	 */
	protected void on_retrieved() {
		if (isSelecttablerows() && table != null && table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
		}
	}

	protected boolean autoReturn() {
		return false;
	}
}
