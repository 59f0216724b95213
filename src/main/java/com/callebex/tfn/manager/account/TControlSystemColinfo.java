/*
 * Defines a combobox column for controlsystem whose only item is 1. Its check shows an error and
 * returns false when the system id is 1, and returns true for any other id.
 */
package com.callebex.tfn.manager.account;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;

/**
 *科目管理中对受控系统的模板
 */
public class TControlSystemColinfo extends DBColumnDisplayInfo {


	public TControlSystemColinfo(){
		//1为固定资产
		super("controlsystem", "number", "受控系统");
		setEditcomptype("combobox");
		addComboxBoxItem("1", "固定资产");
	}

	/**
	 * 提示科目因为受控而不能使用
	 */
	public static boolean showError(String accountid, int systemid){
		     boolean flag = true;
		if(systemid == 1){
			ErrorManager.showError(accountid+"受控于固定资产,不能制作凭证");
			flag = false;
		}
		return flag;
	}
}
