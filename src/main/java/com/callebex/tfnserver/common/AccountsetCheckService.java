package com.callebex.tfnserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/** The account set's start and the closing of its opening data (t_sys_accountset). */
public class AccountsetCheckService {
	/** The account set's row (startyear, startmonth, the closing flags ...). */
	public static DBTableModel getStartDbmodel(Connection con, String accountsetid) throws Exception {
		return TfnDbprocess.select(con, "select * from t_sys_accountset where accountsetid = ?", accountsetid);
	}

	static void check(Connection con, String accountsetid, String colname, String message) throws Exception {
		DBTableModel dm = getStartDbmodel(con, accountsetid);
		if (dm.getRowCount() == 0) {
			throw new Exception("没有找到账套信息！");
		}
		if (dm.getItemValue(0, colname).equals("1")) {
			throw new Exception(message);
		}
	}

	/** Throws when the general ledger's opening data is closed (glcheckout 1). */
	public static void onGLCheckout(Connection con, String accountsetid) throws Exception {
		check(con, accountsetid, "glcheckout", "总账期初数据已经结账，不能修改！");
	}

	/** Throws when the cash module's opening data is closed (cmcheckout 1). */
	public static void onCMCheckout(Connection con, String accountsetid) throws Exception {
		check(con, accountsetid, "cmcheckout", "出纳期初数据已经结账，不能修改！");
	}
}
