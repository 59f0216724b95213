/*
 * When a right-table cell gets focus, asks the main editor to show the account budget for that
 * row; the column index is not used.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class RightTableFocuseHander implements CTableFocuscellListener {

	VoucherMainEditor maineditor = null;

	/**
	 * 
	 * @param _maineditor
	 *            ，主编辑器
	 */
	public RightTableFocuseHander(VoucherMainEditor _maineditor) {
		maineditor = _maineditor;
	}

	public void onFocus(int row, int col) {
		maineditor.getEditor().showAccountBudget(row);
	}

}
