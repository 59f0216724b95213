/*
 * Configures employee-code authorization on DataBaseAuth, using EmpDBModel, the pub_employee_v
 * name, employeecode as the key column and "empauth" as the internal name. It keeps the inherited
 * loadAuthDbmodel.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.employee;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

public class EmpAuth extends DataBaseAuth{

	@Override
	protected DBTableModel getDataAuthDBModel() {	
		return new EmpDBModel();
	}

	@Override
	protected String getTablename() {	
		return "pub_employee_v";
	}

	@Override
	public String getDataAuth() {
		return "按职员编码授权";
	}

	@Override
	public String getAuthname() {
		return "empauth";
	}

	@Override
	public String getDatacode() {
		return "employeecode";
	}

}
