/*
 * Keeps one manager for each account set and operator pair. On request, it loads from the server
 * the voucher types of that account set whose usestatus is 1. These go into a key-title model that
 * maps vouchertypeid to shortname.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.keytitle.KeytitleDbmodel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.HashMap;

import org.apache.log4j.Category;

public class TVouchertypePopupManager {
	Category logger = Category.getInstance(TVouchertypePopupManager.class);

	/**
	 * Keyed by accountsetid + ":" + operatorid. Entries are only ever added, so a manager lives as
	 * long as the class.
	 */
	static HashMap<String,TVouchertypePopupManager> map = new HashMap<String,TVouchertypePopupManager>();

	public static TVouchertypePopupManager getInstance(){
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		String operatorid = TUserinfo.getCurrentoperator().getOperatorid();
		// Both ids come from the current operator, so a different login gets its own manager.
		String key = accountsetid + ":" + operatorid;
		TVouchertypePopupManager instance = map.get(key);
		if(instance==null){
			instance = new TVouchertypePopupManager(accountsetid,operatorid);
			map.put(key, instance);
		}
		return instance;
	}

	String accountsetid = "";
	String operatorid = "";
	private TVouchertypePopupManager(String accountsetid,String operatorid){
		this.accountsetid = accountsetid;
		this.operatorid = operatorid;
	}
	KeytitleDbmodel vouchertypekeydm = null;

	/**
	 * A new model is built and loaded on every call. If the select throws, the error is logged and
	 * the empty model is returned.
	 */
	public KeytitleDbmodel getVouchertype2keytitledm() {
		vouchertypekeydm = new KeytitleDbmodel();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_vouchertype");
		rsh.addparam("accountsetid",accountsetid);
		// The parameter name is the SQL expression nvl(usestatus,0), matched against "1", so a
		// null status is read as 0 and that type is left out.
		rsh.addparam("nvl(usestatus,0)","1");
		DBTableModel vouchertypedm = null;
		try {
			vouchertypedm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(vouchertypedm==null)return vouchertypekeydm;
		for(int k = 0; k < vouchertypedm.getRowCount(); k++){
			vouchertypekeydm.addKeytitle(
					vouchertypedm.getItemValue(k, "vouchertypeid"),
					vouchertypedm.getItemValue(k, "shortname")
			);
		}//end for k
		return vouchertypekeydm;
	}
}
