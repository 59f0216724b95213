/*
 * Plugs account-code authorization into DataBaseAuth. It supplies the AccountAuthDBModel grid, the
 * t_gl_account_v name, accountcode as the key column, a display label, and the internal name
 * "accountauth".
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.account;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

/**
* 功		能：科目授权
**/

public class AccountAuth extends DataBaseAuth{
	

	@Override
	protected DBTableModel getDataAuthDBModel() {
		
		return new AccountAuthDBModel();
	}

	@Override
	protected String getTablename() {
		
		return "t_gl_account_v";
	}

	@Override
	public String getDatacode() {
		
		return "accountcode";
	}

	@Override
	public String getDataAuth() {		
		return "按科目编码授权";
	}

	@Override
	public String getAuthname() {
		return "accountauth";
	}

}
