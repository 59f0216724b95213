/*
 * Gives a lazily created singleton that looks up the current operator's account set and caches
 * each set's accounting-year rows in a static map. Cached years are never refreshed here, so the
 * first select's result is reused for that id. A failing select throws to the caller and caches
 * nothing. The two reset methods only log.
 */
package com.callebex.tfn.manager.accountset;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class TAccountsetManager {
	 Category  logger = Category.getInstance(TAccountsetManager.class);
	private static TAccountsetManager instance = null;

	public static synchronized TAccountsetManager getInstance() {
		if (instance == null) {
			instance = new TAccountsetManager();
		}
		return instance;
	}

	/**
	 * Queries the server on every call; nothing is cached here.
	 */
	public TAccountsetInfo getCurrentAccountsetInfo() {
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		return TAccountsetInfo.getAccountset(accountsetid);
	}

	private static Map<String,DBTableModel> accyearsMap = new HashMap<String,DBTableModel>();
	public DBTableModel getAccyears(String accountsetid) throws Exception{
		if(accyearsMap.containsKey(accountsetid)){
			return accyearsMap.get(accountsetid);
		}
		RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountyear");
		rh.addparam("accountsetid", accountsetid);
		DBTableModel model = rh.select();
		accyearsMap.put(accountsetid, model);
		return model;
	}
	/**
	 * 重置科目类型缓存，目前只记录日志
	 */
	public void resetAccountTypes(String accountsetid){
		logger.debug("remove cache accounttypesMap key : "+accountsetid);
	}
	/**
	 * 重置凭证类型缓存，目前只记录日志
	 */
	public void resetVoucherTypes(String accountsetid){
		logger.debug("remove cache vouchertypesMap key : " + accountsetid);
	}
}
