/*
 * A column-info type for the columns shown on an account page; both constructors pass their
 * arguments unchanged to DBColumnDisplayInfo.
 */
package com.callebex.nfn.gui.editcomp;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

/**
 * 对账面显示列的列信息
 * 
 */
public class AccountColinfo extends DBColumnDisplayInfo {
	public AccountColinfo(String colname, String coltype, String title) {
		super(colname, coltype, title);
	}

	public AccountColinfo(String colname, String coltype) {
		super(colname, coltype);
	}
}
