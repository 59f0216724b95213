/*
 * Defines a lookup list of controllers read from t_smart_controller, ordered by code. It gives a
 * four-column table model, a condition panel where the code is uppercased and the name must match
 * in full, and the column list. It also maps the name column to the code column when building
 * conditions. The main method prints how String.split handles empty pieces.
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
 * 事件控制器HOV
 * 
 */
public class ControllerHov extends CHovBase {

	protected TableModel createTablemodel(){
		Vector<DBColumnDisplayInfo> colinfos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("controlcode", "varchar", "编码");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("controlname", "varchar", "控制器");
		colinfos.add(col);
		col=new DBColumnDisplayInfo("controlmemo", "varchar", "说明");
		colinfos.add(col);		
		col=new DBColumnDisplayInfo("classname", "varchar", "类名");
		colinfos.add(col);
		
		return new DBTableModel(colinfos);	
	}
	
	public String getDefaultsql(){
		return "Select controlcode,controlname,controlmemo,classname from t_smart_controller order by controlcode";
	}

	public Querycond getQuerycond(){
		Querycond cond=new Querycond();
		
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("controlcode", "varchar", "编码");
		col.setUppercase(true);
		Querycondline ql=new Querycondline(cond,col);
		cond.add(ql);
		
		col=new DBColumnDisplayInfo("controlname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql=new Querycondline(cond,col);
		cond.add(ql);
			
		return cond;		
	}
	
	public String[] getColumns(){
		String[] cols={"controlcode","controlname","controlmemo","classname"};
		return cols;
	}
	
	public String getDesc(){
		return "选择事件控制器";
	}
	
	/**
	 * A lookup started from controlname is filtered by controlcode; any other column name goes to
	 * the base class.
	 */
	protected String getCondcolname(String invokecolname){
		if(invokecolname.equals("controlname"))
			return "controlcode";
		return super.getCondcolname(invokecolname);
	}
	
	/**
	 * With limit 10, "12#34###55#6####" yields exactly 10 pieces: 12, 34, two empty strings, 55, 6
	 * and four trailing empty strings, each printed to stderr with its index; split without a
	 * limit drops the trailing empties and gives 6.
	 */
	public static void main(String[] args) {

		
		String s="12#34###55#6####";		
		String[] ss=s.split("#");
		
		ss=s.split("#",10);
		
		for(int i=0;i<ss.length;i++)
			System.err.println(ss[i]+"............."+i);
	}

	
}
