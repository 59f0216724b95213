/*
 * Keeps one cached manager per account set id, holding the settlement rows read from the
 * t_sys_ext_settle_v view for that account set, sorted by extcode ascending. getInstance looks up
 * or creates the manager in a static map. freeMemery empties that map for every account set at
 * once.
 */
package com.callebex.tfn.manager.settle;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

public class SettleManager  extends BaseManager
{
	Category logger=Category.getInstance(SettleManager.class);
	
	static SettleManager instance=null;
	static HashMap<String,SettleManager> map=new HashMap<String,SettleManager>(); 
	
	public static SettleManager getInstance(String accountsetid)
	{
		// The shared static field is reassigned on every call, so it only holds the manager most
		// recently returned.
		instance=map.get(accountsetid);
		
		if(instance==null)
		{
			instance=new SettleManager(accountsetid);
			map.put(accountsetid, instance);
		}
		
		return instance;
	}
	
	DBTableModel settledb=null;
	private SettleManager(String accountsetid)
	{
		super(accountsetid);
		
		init();
	}
	public void onLoadData()
	{
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_sys_ext_settle_v");
			rsh.addparam("accountsetid",accountsetid);
			
			 try
			 {
				settledb=rsh.select();
				settledb.sort("extcode:asc");
			 } 
			 catch (Exception e) 
			 {
				// If the select throws, settledb keeps its earlier value, which is null until a
				// load succeeds, so getManagerDbmodel can return null.
				logger.error(e);
			 }
		
	}
	
	public DBTableModel getManagerDbmodel()
	{
		return settledb;
	}
	

	
	public void freeMemery()
	{
		// Clears the cache for all account sets, not just this one, so the next getInstance call
		// for any id builds a new manager.
		if(map!=null)
			map.clear();
	}
	
}
