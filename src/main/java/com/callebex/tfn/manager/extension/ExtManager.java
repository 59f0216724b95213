/*
 * Keeps one manager per account-set id holding the extension bindings read from the remote view
 * t_sys_ext_bind_v, and finds binding rows by table name and view name. Construction runs the base
 * class's init, and onLoadData fills extdb and indexes it. getBindrow returns a row number that
 * getExtValue then reads a column from, with -1 meaning no binding.
 */
package com.callebex.tfn.manager.extension;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

public class ExtManager extends BaseManager
{
	Category logger = Category.getInstance(ExtManager.class);

	static ExtManager instance = null;

	static HashMap<String, ExtManager> map = new HashMap<String, ExtManager>();

	public static ExtManager getInstance(String accountsetid)
	{
		// The map holds one manager per account set; only the first call for an id builds and
		// stores one, and later calls return the cached one.
		instance = map.get(accountsetid);
		if (instance == null)
		{
			instance = new ExtManager(accountsetid);
			map.put(accountsetid, instance);
		}
		return instance;

	}

	private ExtManager(String accountsetid)
	{
		super(accountsetid);
		init();
	}

	DBTableModel extdb = null;

	@Override
	public void onLoadData()
	{
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");
		rsh.addparam("accountsetid", accountsetid);
		try
		{
			extdb = rsh.select();
			extdb.createIndex(index);
		} catch (Exception e)
		{
			// If the select or indexing fails, the error is only logged, so extdb can stay null.
			logger.error(e);
		}
	}

	/**
	 * 取得扩维信息中某张表某字段扩维的相关信息
	 * 
	 * @param tablename
	 *            String 非扩维发生的表
	 * @param viewname
	 *            String 如果是数据库表的扩维，则为view,如果是日志之类的类型，则为其类型
	 * @return int
	 */
	public int getBindrow(String tablename, String viewname)
	{
		// Both names are upper-cased before searching, so the index is matched on upper-case
		// values.
		tablename = tablename.toUpperCase();
		viewname = viewname.toUpperCase();
		// Bindings that could not be loaded bind nothing.
		if (extdb == null)
		{
			return -1;
		}
		int[] fr = extdb.searchByindex(new String[]
		{ tablename, viewname });
		// When no row matches the pair and the names differ, the search is tried again with the
		// table name in both places, e.g. ("VOUCHER", "V_X") falls back to ("VOUCHER", "VOUCHER").
		if ((fr == null || fr.length == 0) && !tablename.equals(viewname))
		{
			/**
			 * @todo 对于没有视图的数据扩维，再试一次
			 */
			fr = extdb.searchByindex(new String[]
			{ tablename, tablename });
		}
		if (fr == null || fr.length == 0)
		{
			return -1;
		}
		return fr[0];
	}

	public String getExtValue(int fr, String extcolname)
	{
		// A negative row, such as -1 from getBindrow, yields an empty string without touching
		// extdb.
		if (fr < 0)
		{
			return "";
		}
		String value = extdb.getItemValue(fr, extcolname);
		return value;
	}

	@Override
	public String[] createIndex()
	{
		return new String[]
		{ "tablename", "viewname" };
	}

	@Override
	public DBTableModel getManagerDbmodel()
	{
		return extdb;
	}

	@Override
	public void freeMemery()
	{
		if(map!=null){
			// Dropping every cached manager means the next getInstance call builds and loads a new
			// one.
			map.clear();
		}
		
	}

}
