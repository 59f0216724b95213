/*
 * Builds a selection dialog for leaf area entries (typecode EXT_AREA, isleaf = 1) from
 * t_sys_ext_v, ordered by code. It shows code, name and id, and can be queried by code or name.
 * The operator's account set restricts rows both in the default SQL and again in getOtherwheres.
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

/**
 * 区域
 */
public class AreaHov extends CHovBase {

	public String getDefaultsql() { 
		return "select extid,extname,extcode from t_sys_ext_v where typecode='EXT_AREA' and isleaf = 1 and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+" order by extcode asc";
	}
	
	/**
	 * A null or empty superclass result is handled here. For example, with account set 5 and no
	 * other condition, the result is "accountsetid = 5". Otherwise " and accountsetid = 5" is
	 * appended.
	 */
	protected String getOtherwheres() {
		String wheres= super.getOtherwheres();
		if(wheres==null||wheres.length()==0){
			return "accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		}else{
			return wheres + " and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		}
		
	}
	
	public String[] getColumns() { 
		return new String[]{"extid","extname","extcode"};
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		Querycondline ql = null;
		DBColumnDisplayInfo col = null;
		
		// Code input is upper-cased, while name matching uses all-match.
		col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
		col.setUppercase(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		return cond;
	}


	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector();
		DBColumnDisplayInfo col =null;		
		
		col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
		colinfos.addElement(col);		
		
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		colinfos.addElement(col);		
		
		col = new DBColumnDisplayInfo("extid", "number", "ID");
		colinfos.addElement(col);		
		return new DBTableModel(colinfos);		
	}

	public String getDesc() { 
		return "选择区域";
	}
	
	/**
	 * A lookup invoked from extname uses the extcode condition. Every other column falls back to
	 * the superclass mapping.
	 */
	protected String getCondcolname(String invokecolname){
		if(invokecolname.equals("extname")){
			return "extcode";
		}else
			return super.getCondcolname(invokecolname);
	}
	
	/**
	 * Opens the dialog with no parent component.
	 */
	public static void main(String [] args){
		AreaHov hov = new AreaHov();
		hov.showDialog(null, "select area");
	}

}
