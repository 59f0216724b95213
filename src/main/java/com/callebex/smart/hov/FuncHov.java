/*
 * Defines a lookup list of function controllers read from t_smart_func. It supplies a four-column
 * table model, a condition panel where the code is uppercased and the name must match in full, and
 * the column list. A lookup started from the name column is filtered by the code.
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
 * 函数控制器HOV
 * 
 */
public class FuncHov extends CHovBase {
	protected TableModel createTablemodel(){
		Vector<DBColumnDisplayInfo> colinfos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("funccode", "varchar", "编码");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("funcname", "varchar", "控制器");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("funcmemo", "varchar", "说明");
		colinfos.add(col);		
		col=new DBColumnDisplayInfo("classname", "varchar", "类名");
		colinfos.add(col);
		
		return new DBTableModel(colinfos);	
	}
	
	public String getDefaultsql(){
		// With no ORDER BY, the database decides the row order.
		return "Select funccode,funcname,funcmemo,classname from t_smart_func";
	}
	
	public Querycond getQuerycond(){
		Querycond cond=new Querycond();
		
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("funccode", "varchar", "编码");
		col.setUppercase(true);
		Querycondline ql=new Querycondline(cond,col);
		cond.add(ql);
		
		col=new DBColumnDisplayInfo("funcname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql=new Querycondline(cond,col);
		cond.add(ql);
			
		return cond;		
	}
	
	public String[] getColumns(){
		String[] cols={"funccode","funcname","funcmemo","classname"};
		return cols;
	}
	
	public String getDesc(){
		return "选择函数控制器";
	}
	
	/**
	 * funcname maps to funccode; any other column name goes to the base class.
	 */
	protected String getCondcolname(String invokecolname){
		if(invokecolname.equals("funcname"))
			return "funccode";
		return super.getCondcolname(invokecolname);
	}	
}
