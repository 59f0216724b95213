package com.callebex.tfnserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfnserver.TfnDbprocess;

import java.sql.Connection;

/** The account sets' parameters (t_sys_param) on the server. */
public class SysparamHelper {
	/** The value of the parameter paramcode of the account set, "" when it has none. */
	public static String getParamValue(Connection con, String paramcode, String accountsetid) throws Exception {
		DBTableModel dm = TfnDbprocess.select(con,
				"select paramvalue from t_sys_param where paramcode = ? and accountsetid = ?", paramcode, accountsetid);
		return dm.getRowCount() == 0 ? "" : dm.getItemValue(0, "paramvalue");
	}

	/** The number of decimals of quantities (parameter AG.01), "" when not set. */
	public static String getQtyScale(Connection con, String accountsetid) throws Exception {
		return getParamValue(con, "AG.01", accountsetid);
	}
}
