/*
 * Defines a lookup list of special controllers read from t_smart_dev, with the same structure as
 * the other lookups. It supplies a four-column table model, a condition panel with an uppercased
 * code and a full-match name, and the column list. A lookup started from the name column is
 * filtered by the code.
 */
package com.callebex.smart.hov;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * 专项控制器HOV
 * 
 */
public class DevHov extends CHovBase {

	protected TableModel createTablemodel(){
		Vector<DBColumnDisplayInfo> colinfos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("devcode", "varchar", "编码");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("devname", "varchar", "控制器");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("devmemo", "varchar", "说明");
		colinfos.add(col);		
		col=new DBColumnDisplayInfo("classname", "varchar", "类名");
		colinfos.add(col);
		
		return new DBTableModel(colinfos);	
	}
	
	public String getDefaultsql(){
		// The query has no ORDER BY, so the row order is left to the database.
		return "Select devcode,devname,devmemo,classname from t_smart_dev";
	}
	
	public Querycond getQuerycond(){
		Querycond cond=new Querycond();
		
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("devcode", "varchar", "编码");
		col.setUppercase(true);
		Querycondline ql=new Querycondline(cond,col);
		cond.add(ql);
		
		col=new DBColumnDisplayInfo("devname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql=new Querycondline(cond,col);
		cond.add(ql);
			
		return cond;		
	}
	
	public String[] getColumns(){
		String[] cols={"devcode","devname","devmemo","classname"};
		return cols;
	}
	
	public String getDesc(){
		return "选择专项控制器";
	}
	
	/**
	 * devname maps to devcode; any other column name goes to the base class.
	 */
	protected String getCondcolname(String invokecolname){
		if(invokecolname.equals("devname"))
			return "devcode";
		return super.getCondcolname(invokecolname);
	}
}
