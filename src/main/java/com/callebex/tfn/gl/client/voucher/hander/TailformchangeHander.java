/*
 * Forwards any change on the voucher's tail form to tailFormchanged on the voucher object,
 * ignoring which column changed and its new value.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class TailformchangeHander implements DesignableformChanged {

	VoucherMainEditor maineditor = null;

	public TailformchangeHander(VoucherMainEditor _editor) {
		maineditor = _editor;
	}

	public void valueChanged(String colname, String newvalue) {
		maineditor.getVoucherObject().tailFormchanged();
	}

}
