/*
 * Configures department authorization on DataBaseAuth, using DeptDBModel and the pub_dept_v name.
 * The key column is companycode, which matches the first column that DeptDBModel defines.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.dept;

import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

public class DeptAuth extends DataBaseAuth{

	@Override
	protected DBTableModel getDataAuthDBModel() {
		return new DeptDBModel();
	}

	@Override
	protected String getTablename() {
		return "pub_dept_v";
	}

	@Override
	public String getDataAuth() {
		return "按部门编码授权";
	}

	@Override
	public String getAuthname() {
		return "deptauth";
	}

	@Override
	public String getDatacode() {
		return "companycode";
	}
	
	/**
	 * Loads data through AuthUtil.loadCompanyData, the same helper CompanyAuth uses. It passes
	 * this class's own label, which differs from the one CompanyAuth passes.
	 */
	@Override
	protected DBTableModel loadAuthDbmodel() {
		return AuthUtil.loadCompanyData("按部门编码授权");
	}

}
