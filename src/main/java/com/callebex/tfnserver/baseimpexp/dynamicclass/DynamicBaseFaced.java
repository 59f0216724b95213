package com.callebex.tfnserver.baseimpexp.dynamicclass;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;
import java.util.HashMap;

/**
 * The hooks of a base-data import (SYS:导入excel): a subclass, named by the import plan and found by its static
 * getInstance(), checks the imported rows before they are saved and each saved row after.
 */
public abstract class DynamicBaseFaced {
	/** Checks the rows to import; the values returned are handed to each onAfterCheck. Throws to refuse. */
	public HashMap<String, String> onBeforeCheck(Connection con, DBTableModel datamodel, TUserinfo userinfo)
			throws Exception {
		return null;
	}

	/** Checks or completes the row saved under pkid. Throws to refuse the import. */
	public abstract void onAfterCheck(Connection con, String pkid, TUserinfo userinfo, HashMap<String, String> pair)
			throws Exception;
}
