/*
 * Reads the current account set's start flag from the server: it selects t_sys_accountset by the
 * operator's account set id and returns true only when the given column of the first row is "1".
 */
package com.callebex.tfn.base.begin;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

public class BeginHelper {
	static Category logger = Category.getInstance(BeginHelper.class);

	// 获取帐套当前启用状态，不在本地取，从服务器取
	public static boolean getAccountsetStartInfo(String colname) {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh
				.addparam("accountsetid", TUserinfo.getCurrentoperator()
						.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			// Query failures surface as RuntimeException, which BeginCloseComp catches and shows.
			throw new RuntimeException(e);
		}
		// A missing row reads as not started.
		if (dm == null || dm.getRowCount() == 0) {
			return false;
		}
		String flag = dm.getItemValue(0, colname);
		return flag.equals("1");
	}
}
