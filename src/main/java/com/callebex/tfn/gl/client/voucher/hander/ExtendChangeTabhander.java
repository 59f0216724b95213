/*
 * Reacts to edits in the tab extension panel of the voucher table. It copies that form into its
 * model and re-syncs the table's current row, passing a row status of 0 on as 2.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class ExtendChangeTabhander implements DesignableformChanged {
	VoucherMainEditor maineditor  = null;

	public ExtendChangeTabhander(VoucherMainEditor editor){
		maineditor = editor;
	}

	@Override
	public void valueChanged(String colname, String newvalue) {
		// form2dbmodel runs first so the sync sees the values just entered.
		maineditor.getEditor().getVouchertable().getExttabPanel().form2dbmodel();
		int row = maineditor.getEditor().getVouchertable().getRow();
		int dbstatus  = maineditor.getEditor().getVouchertable().getDbmodel().getdbStatus(row);		
		maineditor.getEditor().onSynExtTab(row,(dbstatus==0)?2:dbstatus);
	}
}
