/*
 * Supplies a picker for leaf customer categories, taken from t_sys_ext_v rows of type EXT_CUSTOM
 * and searchable by code and name. The account-set test appears both in the base SQL and in
 * getOtherwheres, which appends it to any base filter. getCondcolname sends lookups made from the
 * name column to the code column.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class CustomSortHov extends CHovBase{

	public String getDefaultsql() {
		return "select extid,extname,extcode from t_sys_ext_v " +
				"where typecode='EXT_CUSTOM' and isleaf = 1 and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
	}
	/**
	 * A null or empty base filter yields only the account-set test; otherwise the test is joined
	 * with " and ", for example "x=1 and accountsetid = 5".
	 */
	protected String getOtherwheres(){
		String wheres =  super.getOtherwheres();
		if (wheres == null || wheres.length()==0)
			return "accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		return  wheres +" and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
	}
	
	
	public String[] getColumns(){
		return new String[] { "extid", "extname","extcode"};
	}
	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();	       
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("extcode","varchar", "编码");
	       col.setUppercase(true);
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("extname","varchar", "名称");
	       col.setIsAllmatch(true);
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}

	/**
	 * Table columns run code, name, ID, while getColumns returns ID, name, code.
	 */
	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("extcode","varchar","编码");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("extname","varchar","名称");
		colinfos.addElement(col);		
		col = new DBColumnDisplayInfo("extid","number","ID");
		colinfos.addElement(col);
		return new DBTableModel(colinfos);
	}
	
	public String getDesc() {
		return "选择客户的分类";
	}
	/**
	 * A lookup from extname searches by extcode; other columns keep the base mapping.
	 */
	protected String getCondcolname(String invokecolname){
		if (invokecolname.equals("extname"))
			return "extcode";
		return super.getCondcolname(invokecolname);
	}
	
	public static void main(String args[]){
		CustomSortHov hov = new CustomSortHov();
		hov.showDialog(null,"select customsort");
		
	}
}
