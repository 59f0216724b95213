/*
 * Configures company-code authorization on DataBaseAuth, using CompanyDBModel, the pub_company_v
 * name and companycode as the key column.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.company;

import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

public class CompanyAuth extends DataBaseAuth{

	@Override
	protected DBTableModel getDataAuthDBModel() {
		return new CompanyDBModel();
	}

	@Override
	protected String getTablename() {
		return "pub_company_v";
	}

	@Override
	public String getDataAuth() {
		return "按单位编码授权";
	}

	@Override
	public String getAuthname() {
		return "companyauth";
	}

	@Override
	public String getDatacode() {
		return "companycode";
	}
	
	/**
	 * Unlike the account, employee and goods authorizations, this class overrides loadAuthDbmodel.
	 * It delegates to AuthUtil.loadCompanyData with the same label that getDataAuth returns.
	 */
	@Override
	protected DBTableModel loadAuthDbmodel() {
		return AuthUtil.loadCompanyData("按单位编码授权");
	}

}
