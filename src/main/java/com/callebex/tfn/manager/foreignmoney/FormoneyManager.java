/*
 * Keeps one manager per account set holding the currency table pub_formoney, sorted by fmflag and
 * indexed on fmid, and answers lookups by currency id. onLoadData loads the rows, then
 * setForeignid stores the fmid of the rows whose fmflag is 0, 2 or 3 in cur_fmid, com_fmid and
 * all_fmid. getDropdownDBModel builds a filtered copy for a dropdown type, the search methods find
 * a row by fmid, and getSignForeignDbmodel returns a one-row model, querying the server directly
 * if the table never loaded.
 */
package com.callebex.tfn.manager.foreignmoney;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

public class FormoneyManager extends BaseManager
{
	Category logger = Category.getInstance(FormoneyManager.class);

	static HashMap<String, FormoneyManager> managermap = new HashMap<String, FormoneyManager>();

	public static FormoneyManager getInstance(String accountsetid)
	{
		FormoneyManager instance = managermap.get(accountsetid);
		if (instance == null)
		{
			instance = new FormoneyManager(accountsetid);
			managermap.put(accountsetid, instance);
		}
		return instance;
	}

	public FormoneyManager(String accountsetid)
	{
		super(accountsetid);
		init();
	}

	DBTableModel foreigndb = null;

	@Override
	public void onLoadData()
	{
		RemoteSelectHelper rs = new RemoteSelectHelper("pub_formoney");
		rs.addparam("accountsetid", accountsetid);
		try
		{
			foreigndb = rs.select();
			/**
			 * @todo 先按fmflag排序
			 */
			foreigndb.sort("fmflag:asc");
		} catch (Exception e)
		{
			// A failed select leaves foreigndb null, which the lookup methods treat as no data;
			// the early return also skips indexing and the fmid setup.
			Category.getInstance(FormoneyManager.class).error("error", e);
			return;
		}
		foreigndb.createIndex(index);
		setForeignid();
	}

	/**
	 * Every row is scanned, so when several rows share a flag the last one in fmflag order wins;
	 * rows with flag 1 or any other value set nothing.
	 */
	private void setForeignid()
	{
		String fmflag = "";
		for (int k = 0; k < foreigndb.getRowCount(); k++)
		{
			fmflag = foreigndb.getItemValue(k, "fmflag");
			if (fmflag.equals("0"))
			{
				setCur_fmid(foreigndb.getItemValue(k, "fmid"));
			} else if (fmflag.equals("2"))
			{
				setCom_fmid(foreigndb.getItemValue(k, "fmid"));
			} else if (fmflag.equals("3"))
			{
				setAll_fmid(foreigndb.getItemValue(k, "fmid"));
			}
		}
	}

	DBTableModel alldb = null;
	DBTableModel comdb = null;
	DBTableModel curdb = null;

	String all_fmid = "";
	String cur_fmid = "";
	String com_fmid = "";
	/**
	 * The dropdown types use the same numbers as the fmflag values they filter on; FM_DROPDOWN_DEF
	 * (1) returns all rows unfiltered.
	 */
	public static int FM_DROPDOWN_CUR = 0;
	public static int FM_DROPDOWN_COM = 2;
	public static int FM_DROPDOWN_ALL = 3;
	public static int FM_DROPDOWN_DEF = 1;

	/**
	 * @todo 根据类型获得某个币种的表
	 * @param dropdown
	 *            int 可以为FM_DROPDOWN_CUR，FM_DROPDOWN_COM，FM_DROPDOWN_ALL
	 * @return DBTableModel
	 */
	public DBTableModel getDropdownDBModel(int dropdown)
	{
		// With no loaded table an empty model is returned rather than null.
		if (foreigndb == null)
		{
			return new DBTableModel();
		}
		DBTableModel dm = foreigndb.copyStruct();
		dm.bindMemds(foreigndb);
		if (dropdown == FM_DROPDOWN_DEF)
		{
			return dm;
		}
		// Flag-2 rows are removed for CUR and ALL, and flag-3 rows for CUR and COM; other rows
		// always stay. So COM keeps flag 2, ALL keeps flag 3, and CUR keeps neither.
		for (int i = 0; i < dm.getRowCount(); i++)
		{
			if (dm.getItemValue(i, "fmflag").equals("2"))
			{
				if (dropdown == FM_DROPDOWN_CUR
						|| dropdown == FM_DROPDOWN_ALL)
				{
					dm.removeRow(i);
					// Stepping back one makes the loop check the row that moved up into position i
					// after the removal.
					i--;
				}
			} else if (dm.getItemValue(i, "fmflag").equals("3"))
			{
				if (dropdown == FM_DROPDOWN_CUR
						|| dropdown == FM_DROPDOWN_COM)
				{
					dm.removeRow(i);
					i--;
				}
			}
		}
		return dm;
	}

	/**
	 * @todo 根据外币id号找到外币名称
	 * @param fmid
	 *            String
	 * @return String
	 */
	public String searchFormoneynameByid(String fmid)
	{
		if (foreigndb == null)
		{
			return null;
		}
		int fr = foreigndb.searchColumnvalue("fmid", fmid);
		if (fr < 0)
		{
			return null;
		}
		return foreigndb.getItemValue(fr, "fmname");
	}

	/**
	 * @todo 根据外币id号找到具体信息
	 * @param fmid
	 *            String
	 * @param colname
	 *            String
	 * @return String
	 */

	public String searchFormoneyByid(String fmid, String colname)
	{
		if (foreigndb == null)
		{
			return null;
		}
		int fr = foreigndb.searchColumnvalue("fmid", fmid);
		if (fr < 0)
		{
			return null;
		}
		return foreigndb.getItemValue(fr, colname);
	}

	/**
	 * @todo 根据币种得到币种那一行
	 * @param fmid
	 *            String
	 * @return DBTableModel
	 */
	public DBTableModel getSignForeignDbmodel(String fmid)
	{

		// When the table was never loaded, the row is fetched from pub_formoney by fmid, and the
		// result is null if that query fails too.
		if (foreigndb == null)
			return onLoadSignForeignDbmodel(fmid);
		int fr = foreigndb.searchColumnvalue("fmid", fmid);
		if (fr < 0)
		{
			return null;
		}

		// The found row is copied into row 0 of a fresh model with foreigndb's columns.
		DBTableModel dm = foreigndb.copyStruct();
		dm.appendRow();
		dm.bindDbmodel(foreigndb, fr, 0);
		return dm;

	}

	private DBTableModel onLoadSignForeignDbmodel(String fmid)
	{
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_formoney");
		rsh.addparam("fmid", fmid);
		DBTableModel dm = null;
		try
		{
			dm = rsh.select();
		} catch (Exception e)
		{
			logger.error("error", e);
		}
		return dm;
	}

	public String getAll_fmid()
	{
		return all_fmid;
	}

	public void setAll_fmid(String allFmid)
	{
		all_fmid = allFmid;
	}

	public String getCur_fmid()
	{
		return cur_fmid;
	}

	public void setCur_fmid(String curFmid)
	{
		cur_fmid = curFmid;
	}

	public String getCom_fmid()
	{
		return com_fmid;
	}

	public void setCom_fmid(String comFmid)
	{
		com_fmid = comFmid;
	}

	public String getExchange(String fmid)
	{
		return searchFormoneyByid(fmid, "exchange");
	}

	@Override
	public String[] createIndex()
	{
		return new String[]
		{ "fmid" };
	}

	@Override
	public DBTableModel getManagerDbmodel()
	{
		return foreigndb;
	}

	@Override
	public void updateManagerdb(DBTableModel dm)
	{
		// The passed model is ignored; the manager resets itself instead.
		reset();
	}

	@Override
	public void freeMemery()
	{
		if(managermap!=null){
			// Clears the cached managers of every account set, not just this one.
			managermap.clear();
		}
		
	}
}
