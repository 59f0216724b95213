/*
 * Base for title handlers: the constructor loads this table's rows from t_sys_ext_bind for the
 * current operator's account set into extmodel, and getTypeTitle resolves a type id to its name in
 * t_sys_exttype. Subclasses read extmodel and call getTypeTitle from onChangeExtTitlename.
 */
package com.callebex.tfn.common.baseimpemp.exttitle;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

/**
 * 从 t_sys_ext_bind 读取当前账套下本表的自定义类型绑定，
 * 并从 t_sys_exttype 读取类型名称
 */
public abstract  class ExtTitleBaseFaced implements ExtTitleInterface {
	public ExtTitleBaseFaced() {
		// getTablename runs here, before subclass fields are initialized, so overrides must return
		// a value that needs no subclass state.
		initFaced();
	}

	/**
	 * Stays null if the select throws, so readers must check for null as well as zero rows.
	 */
	protected DBTableModel extmodel = null;

	protected void initFaced() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		rsh.addparam("tablename", "=", getTablename(), RemoteSelectHelper.VARCHAR);
		try {
			extmodel = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String getTypeTitle(String typeid) {
		if(typeid==null || typeid.length()==0){
			return null;
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_exttype");
		rsh.addparam("typeid", typeid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or empty lookup gives null, and callers then keep the unchanged title.
		if(dm==null || dm.getRowCount()==0){
			return null;
		}
		return dm.getItemValue(0, "typename");
	}
}
