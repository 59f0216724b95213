/*
 * Column layout of the indicator analysis table: a type code shown as a combo from the
 * ALS_NORMTYPE system dictionary, the indicator name, and its value shown to two decimals.
 */
package com.callebex.tfn.als.norm;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class NormIndexDBModel extends  DBTableModel
{
	public NormIndexDBModel()
	{
		super(createCols());
	}
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static because it is evaluated inside the super(...) call, before the instance exists.
	 */
	static Vector<DBColumnDisplayInfo> createCols()
	{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>() ;
		DBColumnDisplayInfo col = null;

		{
			col =new DBColumnDisplayInfo("normtype", "varchar", "指标类型");
			col.setEditcomptype("combobox");
			col.setSystemddl("ALS_NORMTYPE");
			infos.add(col);
		}
		
		{
			col =new DBColumnDisplayInfo("normname", "varchar", "分析指标");
			infos.add(col);
		}
		
		
		{
			col =new DBColumnDisplayInfo("alsvalue", "number", "指标值");
			col.setNumberscale(2);
			infos.add(col);
		}
		
		return infos;
	}


}
