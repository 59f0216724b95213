/*
 * Caches one manager per unitsid, each holding the t_busi_units_dtl rows for that id with invalid
 * rows left out. The rows are loaded once in the constructor. getConverrate and getBasicUnit then
 * answer from those rows and return an empty string when no row matches. updateUom refills the
 * same model from another one.
 */
package com.callebex.tfn.manager.unit;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.HashMap;

import org.apache.log4j.Category;

public class UomManager
{
	Category logger=Category.getInstance(UomManager.class);
	private static HashMap<String,UomManager> maps=new HashMap<String,UomManager>();
	
	public static UomManager getInstance(String unitsid)
	{
		UomManager instance=maps.get(unitsid);
		if(instance==null)
		{
			instance=new UomManager(unitsid);
			maps.put(unitsid, instance);
		}
		return instance;
	}
	
	
	String unitsid="";
	private UomManager(String unitsid)
	{
		this.unitsid=unitsid;
		onLoadUom();
	}
	
	DBTableModel unitdbmodel=null;
	
	private void  onLoadUom()
	{
		// A null or empty unitsid skips the load, leaving unitdbmodel null, so the lookups and
		// updateUom below need a non-empty id.
		if(unitsid==null||unitsid.equals(""))
			return ;
		
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", unitsid);
		// Keeps rows whose invalid flag is 0 or null; rows with any other invalid value are
		// excluded.
		rsh.addparam("nvl(invalid,0)", "0");
		try 
		{
			unitdbmodel=rsh.select();
		} 
		catch (Exception e) 
		{
			logger.error(e.getMessage());
		}
	}
	
	public String getConverrate(String unitid)
	{
		int fr=unitdbmodel.searchColumnvalue("unitid", unitid);
		if(fr<0)
			return "";
		else
			return unitdbmodel.getItemValue(fr, "converrate");
	}
	public String getBasicUnit()
	{
		int fr=this.unitdbmodel.searchColumnvalue("isbasic", "1");
		if(fr<0)
			return "";
		else
			return this.unitdbmodel.getItemValue(fr, "unitid");
	}
	
	public void updateUom(DBTableModel dm)
	{
		// Reuses the same model object instead of swapping it, so a model obtained earlier from
		// getUomDbmodel sees the new rows.
		unitdbmodel.clearAll();
		unitdbmodel.bindMemds(dm);
	}
	
	public void freeMemery()
	{
		// Clears the cache for every unitsid, not just this one.
		maps.clear();
	}
	public DBTableModel getUomDbmodel()
	{
		return unitdbmodel;
	}
	
	
}
