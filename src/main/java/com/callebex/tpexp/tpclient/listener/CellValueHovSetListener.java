package com.callebex.tpexp.tpclient.listener;

import com.callebex.np.gui.control.CEditableTable;

/**
 * Told when a help look-up has set the values of a table row.
 */
public interface CellValueHovSetListener {
	void fireCellvalueChg(CEditableTable table, int row);
}
