/*
 * Column display info for account codes. It lazily creates a TAccountcodeInputField editor named
 * after the column and passes it the leaf-only flag. freeMemory releases that editor, so the next
 * createComp call builds a fresh one.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;

import javax.swing.JComponent;

public class AccountCodeColinfo extends DBColumnDisplayInfo {

	/**
	 * Defaults to true. The value is copied into the editor only when the editor is created.
	 */
	boolean accountidleafonly = true;
	public AccountCodeColinfo(String colname, String coltype, String title,
			boolean linebreak) {
		super(colname, coltype, title, linebreak);
	}

	/**科目列信息
	 * @param colname
	 * @param coltype
	 * @param title
	 */
	public AccountCodeColinfo(String colname, String coltype, String title) {
		super(colname, coltype, title);
	}

	/**科目列信息
	 * @param colname
	 * @param coltype
	 */
	public AccountCodeColinfo(String colname, String coltype) {
		super(colname, coltype);
	}


	@Override
	public JComponent createComp() {

		// The editor is built once and then reused, so calling setAccountidleafonly after this
		// point does not change an editor that already exists.
		if (editorcomp == null) {
			editorcomp = new TAccountcodeInputField();
			editorcomp.setName(getColname());
			((TAccountcodeInputField)editorcomp).setAccountleafonly(accountidleafonly);
		}
		return editorcomp;
	}

	public boolean isAccountidleafonly() {
		return accountidleafonly;
	}

	public void setAccountidleafonly(boolean accountidleafonly) {
		this.accountidleafonly = accountidleafonly;
	}

	@Override
	public void freeMemory() {
		if(editorcomp != null && editorcomp instanceof CFormatTextField)
			((CFormatTextField)editorcomp).freeMemory();
		// Clearing the reference makes createComp build a new editor the next time it is called.
		editorcomp = null;
		super.freeMemory();
	}
	
	
	
}
