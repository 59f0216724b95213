/*
 * Caches one manager per account set id that loads the t_sys_param rows for that account set and
 * looks values up by paramcode. The constructor runs init, then sets the quantity scale from
 * parameter AG.01 and the price scale from a literal. getSysParam is the single read path and
 * answers an empty string when nothing matches. freeMemery empties the cache for every account
 * set.
 */
package com.callebex.tfn.manager.sysparam;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 系统参数管理器
 */
public class SysparamManager extends BaseManager
{
	Category logger=Category.getInstance(SysparamManager.class);
	static HashMap<String,SysparamManager> sysparammap=new HashMap<String,SysparamManager>(); 
	
	public static SysparamManager getInstance(String accountsetid)
	{
		SysparamManager instance=sysparammap.get(accountsetid);
		
		if(instance==null)
		{
			instance=new SysparamManager(accountsetid);
			sysparammap.put(accountsetid, instance);
		}
		
		return instance;
	}
	
	DBTableModel sysparamdb=null;
	public SysparamManager(String accountsetid)
	{
		super(accountsetid);
		
		init();
		
		// AG.01 holds the quantity scale: a value of 4 makes qtyscale 4, while a value not above
		// zero keeps the default of 6.
		String sysscale=getSysParam("AG.01");
		if(DecimalHelper.comparaDecimal(sysscale, "0")>0)
			qtyscale=Integer.parseInt(sysscale);
		
		// The price scale is not read from a parameter; the literal 10 passes the positive check,
		// so pricescale is 10 after every construction.
		sysscale="10";
		if(DecimalHelper.comparaDecimal(sysscale, "0")>0)
			pricescale=Integer.parseInt(sysscale);
		
	}
	
	public String getSysParam(String paramcode)
	{
		// Before a load succeeds, every parameter reads as an empty string.
		if(sysparamdb==null)
			return "";
		// Searches the paramcode index built in onLoadData and uses the first matching row only.
		int[] frs=sysparamdb.searchByindex(new String[]{paramcode});
		if(frs==null||frs.length==0)
			return "";
		else
			return sysparamdb.getItemValue(frs[0], "paramvalue");
	}
	
	public String getAccountsetid()
	{
		return accountsetid;
	}
	
	
	
	/**
	 * Field initializers run right after super returns and before the constructor body, so the
	 * values set in the constructor overwrite these defaults of 6.
	 */
	public  int qtyscale=6;
	public  int pricescale=6;
	
	public int getQtyscale()
	{
		return qtyscale;
	}
	public int getPricescale()
	{
		return pricescale;
	}
	
	public void onLoadData()
	{
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_sys_param");
			rsh.addparam("accountsetid",getAccountsetid());
			 try
			 {
				sysparamdb=rsh.select();
				sysparamdb.createIndex(index);
			 } 
			 catch (Exception e) 
			 {
				logger.error(e);
			 }
	}
	
	public String[] createIndex()
	{
		return new String[]{"paramcode"};
	}
	
	public DBTableModel getManagerDbmodel()
	{
		return sysparamdb;
	}
	
	public void freeMemery()
	{
		if(sysparammap!=null)
			sysparammap.clear();
	}
	
	
}
