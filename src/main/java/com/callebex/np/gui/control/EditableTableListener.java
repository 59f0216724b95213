package com.callebex.np.gui.control;

/**
 * 表格单元编辑后: told after a user's cell edit is committed.
 */
public interface EditableTableListener {
	void onItemchanged(int row, String colname, String oldvalue, String newvalue);
}
