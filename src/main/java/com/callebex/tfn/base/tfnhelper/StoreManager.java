/*
 * Looks up a store's storetype in pub_store within the current operator's account set.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

public class StoreManager {

	public StoreManager() {
		
	}
	
	/**
	 * 根据storeid 查仓库类别 
	 * @param storeid
	 * @return 
	 */
	public static String getStoreType(String storeid){
		// A null or empty storeid, like a failed select, returns null.
		if ((storeid==null)||(storeid.equals(""))) 
			return null;
		RemoteSelectHelper re = new RemoteSelectHelper("pub_store");
		re.addparam("storeid",storeid);
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			Category.getInstance(UnitManager.class).error("error", e);
			return null;
		}
		// The value comes from the first returned row.
		return dm.getItemValue(0, "storetype");
	}

}
