/*
 * Builds the column layout for a one-row table model of auxiliary accounting settings. It covers
 * five items: department, company, employee, goods and project. Each item gets a checkbox flag
 * column, a start and an end code column with a lookup attached, and read-only start and end id
 * columns. The lookup fills the code and id columns on the same side, start or end.
 */
package com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

public class TcashAuxDbmodel extends DBTableModel{
	private static final long serialVersionUID = 1L;

	public TcashAuxDbmodel(){
		super(createCols());
	}
	
	/**
	 * Columns are added item by item, five per item, so the model has 25 columns in order: flag,
	 * scode, ecode, sid, eid.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;  
		 
		String[] flagcols=new String[] {"deptflag","companyflag","employeeflag","goodsflag","projectflag"};
		String[] codecols=new String[] {"deptcode","companycode","employeecode","goodscode","projectcode"};
		String[] seqcols=new String[] {"deptid","companyid","employeeid","goodsid","projectid"};
		String[] titlecols=new String[] {"部门","往来单位","人员","货品","项目"};
		String[] ordercols=new String[] {"deptorder","companyorder","employeeorder","goodsorder","projectorder"};
		
		String[] classs=new String[] {"com.callebex.tfn.base.hov.DeptHov","com.callebex.tfn.base.hov.ComHov",
				"com.callebex.tfn.base.hov.EmpHov","com.callebex.tfn.base.hov.GoodsHov","com.callebex.tfn.base.hov.ProjHov"};
		// hovcodes and hovids are the lookup's return column names, matched by index to the other
		// arrays.
		String[] hovcodes=new String[] {"companycode","companycode","employeecode","goodscode","projectcode"};
		String[] hovids=new String[] {"companyid","companyid","employeeid","goodsid","projectid"};
		
		// One map is reused for every lookup, and its keys are re-pointed before each SetColHov
		// call. For deptcode it first maps companycode to sdeptcode and companyid to sdeptid, then
		// to edeptcode and edeptid.
		HashMap<String,String> colmap=new HashMap<String, String>();
		for(int i=0;i<flagcols.length;i++){
			col=new DBColumnDisplayInfo(flagcols[i],"number",titlecols[i]);
			col.setEditcomptype("checkbox");
			cols.add(col);
			col=new DBColumnDisplayInfo("s"+codecols[i],"varchar","编码范围");
			
			colmap.put(hovcodes[i],"s"+codecols[i]);
			colmap.put(hovids[i],"s"+seqcols[i]);
			new CompHovHelp().SetColHov(col, "s"+codecols[i], classs[i],colmap, "card");
			cols.add(col);
			// The end code column repeats the start setup with the "e" prefix, so a lookup on it
			// fills the end id.
			col=new DBColumnDisplayInfo("e"+codecols[i],"varchar","至");
			colmap.put(hovcodes[i],"e"+codecols[i]);
			colmap.put(hovids[i],"e"+seqcols[i]);
			
			new CompHovHelp().SetColHov(col, "e"+codecols[i], classs[i],colmap, "card");
			cols.add(col);
			// The id columns are read-only and are filled only through the lookups.
			col=new DBColumnDisplayInfo("s"+seqcols[i],"varchar","开始ID");
			col.setReadonly(true);
			cols.add(col);
			col=new DBColumnDisplayInfo("e"+seqcols[i],"varchar","结束ID");
			col.setReadonly(true);
			cols.add(col);
		}	
		return cols;
	}
}
