/*
 * Caches one manager per account set id that loads that account set's t_gl_vouchertype rows and
 * answers lookups on them. getInstance creates and stores a manager on first use, and the
 * constructor runs init. The two lookup methods read vouchertypedm directly, so they need a
 * completed load. freeMemery empties the cache for all account sets.
 */
package com.callebex.tfn.manager.vouchertype;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 凭证字管理器
 */

public class TVouchertypeManager extends BaseManager
{
	Category logger=Category.getInstance(TVouchertypeManager.class);
	static HashMap<String,TVouchertypeManager> vouchertypemap=new HashMap<String,TVouchertypeManager>(); 
	
	public static TVouchertypeManager getInstance(String accountsetid)
	{
		TVouchertypeManager instance=vouchertypemap.get(accountsetid);
		
		if(instance==null)
		{
			instance=new TVouchertypeManager(accountsetid);
			vouchertypemap.put(accountsetid, instance);
		}
		
		return instance;
	}
	
	/**
	 * Stays null if the select throws, and both lookup methods dereference it without a check.
	 */
	DBTableModel vouchertypedm=null;
	
	/**
	 * The constructor is public, so an instance made with new is not stored in the map.
	 */
	public TVouchertypeManager(String accountsetid)
	{
		super(accountsetid);
		
		init();
	}
	public void onLoadData()
	{
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_vouchertype");
			rsh.addparam("accountsetid",accountsetid);
			 try
			 {
				 vouchertypedm=rsh.select();
			 } 
			 catch (Exception e) 
			 {
					logger.error(e);
			 }
		
	}
	
	public DBTableModel getManagerDbmodel()
	{
		return vouchertypedm;
	}
	
	public void freeMemery()
	{
		if(vouchertypemap!=null)
			vouchertypemap.clear();
	}

	
	/**
	 * 根据vouchertypeid取得指定列的值,找不到时返回null
	 */
	public String searchVouchertypeByid(String vouchertypeid,String colname)
	{
		int fr=vouchertypedm.searchColumnvalue("vouchertypeid", vouchertypeid);
		// A missing id gives null here, whereas getOneVouchertypeid signals its no-answer case
		// with an empty string.
		if(fr<0)
			return null;
		else
			return vouchertypedm.getItemValue(fr, colname);

	}
	
	public String getOneVouchertypeid()
	{
		// With two types, for example rows A and B, the result is the same empty string as with no
		// rows, so callers cannot tell those two cases apart.
		if(vouchertypedm.getRowCount()==1)
			return vouchertypedm.getItemValue(0, "vouchertypeid");
		else
			return "";//不止一条或没有记录时返回空
	}
	
}
