/*
 * Uses the same layout as CompanyDBModel minus the supplier and customer flags: an uppercase
 * read-only code, a read-only name, and an editable select checkbox. The columns keep the
 * companycode and companyname names.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.dept;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class DeptDBModel extends DBTableModel{
	private static final long serialVersionUID = 1L;

	public DeptDBModel() {
		super(createcols());		
	}

	private static Vector<DBColumnDisplayInfo> createcols(){
	    Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
	       
	    // DeptAuth.getDatacode returns this same column name, companycode, so the two must stay in
	    // step.
	    DBColumnDisplayInfo col = new DBColumnDisplayInfo("companycode","varchar","编码");
	    col.setUppercase(true);
	    col.setReadonly(true);
	    v.add(col);
	       
	    col = new DBColumnDisplayInfo("companyname","varchar","名称");
	    col.setReadonly(true);
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("select","number","是否选中");
	    col.setEditcomptype("checkbox");
	    v.add(col);
	    
	    return v;
	}
}
