/*
 * Reacts to edits in the bottom extension panel of the voucher table. It copies that form into its
 * model and re-syncs the table's current row, passing a row status of 0 on as 2.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class ExtendChangeBothander implements DesignableformChanged {
	VoucherMainEditor maineditor  = null;
	public ExtendChangeBothander(VoucherMainEditor editor){
		maineditor = editor;
	}
	@Override
	public void valueChanged(String colname, String newvalue) {
		// form2dbmodel runs first so the sync sees the values just entered.
		maineditor.getEditor().getVouchertable().getExtbotPanel().form2dbmodel();
		int row = maineditor.getEditor().getVouchertable().getRow();
		int dbstatus  = maineditor.getEditor().getVouchertable().getDbmodel().getdbStatus(row);		
		maineditor.getEditor().onSynExtBot(row,(dbstatus==0)?2:dbstatus);
	}
}
