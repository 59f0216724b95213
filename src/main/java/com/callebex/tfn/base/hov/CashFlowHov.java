/*
 * Supplies a picker for leaf cash-flow items in t_gl_cashflowitem, searchable by code and name.
 * getOtherwheres adds the current operator's account set to whatever filter the base class
 * produces. getCondcolname redirects lookups made from the name column to the code column.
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

public class CashFlowHov extends CHovBase{

	public String getDefaultsql() {
		return "select cashflowid,cashflowname,cashflowcode from t_gl_cashflowitem where isleaf = 1 order by cashflowcode";
	}
	/**
	 * A null or empty base filter returns only the account-set test; otherwise the test is
	 * appended with " and ". With account set 5 and base filter "x=1", the result is "x=1 and
	 * accountsetid = 5".
	 */
	protected String getOtherwheres(){
		String wheres =  super.getOtherwheres();
		if (wheres == null || wheres.length()==0)
			return "accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		return  wheres +" and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
	}
	
	
	/**
	 * The returned order is ID, name, code, while the table shows code, name, ID.
	 */
	public String[] getColumns(){
		return new String[] { "cashflowid", "cashflowname","cashflowcode"};
	}
	public Querycond getQuerycond() {
	       Querycond cond = new Querycond();	       
	       DBColumnDisplayInfo col = new  DBColumnDisplayInfo("cashflowcode","varchar", "编码");
	       col.setUppercase(true);
	       Querycondline ql = new Querycondline(cond,col);
	       cond.add(ql);	       
	       col = new  DBColumnDisplayInfo("cashflowname","varchar", "名称");
	       col.setIsAllmatch(true);
	       ql = new Querycondline(cond,col);
	       cond.add(ql);
	       return cond;
	}

	protected TableModel createTablemodel() {		
		Vector colinfos = new Vector();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("cashflowcode","varchar","编码");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("cashflowname","varchar","名称");
		colinfos.addElement(col);		
		col = new DBColumnDisplayInfo("cashflowid","number","ID");
		colinfos.addElement(col);
		return new DBTableModel(colinfos);
	}
	
	public String getDesc() {
		return "选择现金流量项目";
	}
	/**
	 * A lookup invoked from the cashflowname column is searched by cashflowcode; any other column
	 * keeps the base mapping.
	 */
	protected String getCondcolname(String invokecolname){
		if (invokecolname.equals("cashflowname"))
			return "cashflowcode";
		return super.getCondcolname(invokecolname);
	}
	
	public static void main(String args[]){
		CashFlowHov hov = new CashFlowHov();
		hov.showDialog(null,"select CashFlow");
		
	}
}
