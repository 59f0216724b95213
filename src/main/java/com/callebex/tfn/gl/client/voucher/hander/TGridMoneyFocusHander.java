/*
 * Recalculates the voucher table sums through the no-argument calcSum whenever the watched money
 * field loses focus; gaining focus does nothing.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class TGridMoneyFocusHander implements java.awt.event.FocusListener {

	VoucherMainEditor maineditor = null;

	public TGridMoneyFocusHander(VoucherMainEditor _editor) {
		maineditor = _editor;
	}

	public void focusGained(java.awt.event.FocusEvent e) {
	}

	public void focusLost(java.awt.event.FocusEvent e) {
		maineditor.getEditor().getVouchertable().calcSum();
	}

}
