/*
 * Gates cell editing in the left voucher table. Rows whose iscmimp value is "1" can be edited only
 * while the main editor allows comp editing. Editing the accountcode column also goes through the
 * editor's system-control account check for that row.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.ICEditableSelectchange;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class LeftTableSelectchangeHander implements ICEditableSelectchange {

	VoucherMainEditor maineditor = null;

	public LeftTableSelectchangeHander(VoucherMainEditor _maineditor) {
		maineditor = _maineditor;
	}

	public int beforeEdititem(int row, String colname) {
		String iscmimp = maineditor.getEditor().getVouchertable().getDbmodel()
				.getItemValue(row, "iscmimp");
		// For such rows the comp editor flag is set before returning, so it matches the row even
		// when -1 is returned instead of 0.
		if (iscmimp.equals("1")) {
			if (!maineditor.isCompedit()) {
				maineditor.getComp().setCompEditor(false);
				return -1;
			} else {
				maineditor.getComp().setCompEditor(true);
			}
		} else {
			// Rows not marked "1" only switch the comp editor on, and only when comp editing is
			// enabled; otherwise the flag is left as it was.
			if (maineditor.isCompedit()) {
				maineditor.getComp().setCompEditor(true);
			}
		}

		if (colname.equals("accountcode")) {
			return maineditor.getEditor().onSyscontrolAccount(row);
		}
		return 0;
	}

	public int afterChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		return 0;
	}

	public int beforeChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		return 0;
	}

}
