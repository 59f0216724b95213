/*
 * CTable calls this with the row and column when its focused cell changes.
 */
package com.callebex.np.gui.control;

/**
 * 表格焦点单元改变
 */
public interface CTableFocuscellListener {
	void onFocus(int row, int col);
}
