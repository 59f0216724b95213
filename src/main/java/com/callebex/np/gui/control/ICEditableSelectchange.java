package com.callebex.np.gui.control;

/**
 * 表格编辑和选择改变的控制: a result of -1 refuses the edit or the selection change.
 */
public interface ICEditableSelectchange {
	int beforeEdititem(int row, String colname);

	int beforeChangeSelection(int row, int col, boolean toggle, boolean extend);

	int afterChangeSelection(int row, int col, boolean toggle, boolean extend);
}
