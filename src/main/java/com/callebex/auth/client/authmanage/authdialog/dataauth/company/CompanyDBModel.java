/*
 * Describes the company selection grid. Columns are an uppercase read-only code, a read-only name,
 * read-only supplier and customer flags, and a final editable select checkbox.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.company;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class CompanyDBModel extends DBTableModel{
	private static final long serialVersionUID = 1L;

	public CompanyDBModel() {
		super(createcols());		
	}

	private static Vector<DBColumnDisplayInfo> createcols(){
	    Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
	       
	    // The code column is the only one here marked uppercase.
	    DBColumnDisplayInfo col = new DBColumnDisplayInfo("companycode","varchar","编码");
	    col.setUppercase(true);
	    col.setReadonly(true);
	    v.add(col);
	       
	    col = new DBColumnDisplayInfo("companyname","varchar","名称");
	    col.setReadonly(true);
	    v.add(col);
	       
	    // supplyflag and customflag use checkbox editors but are read-only, so they only show the
	    // company's role. select is the one checkbox the user can tick.
	    col = new DBColumnDisplayInfo("supplyflag","number","供应商");
	    col.setReadonly(true);
	    col.setEditcomptype("checkbox");
	    v.add(col);
	    
	    col = new DBColumnDisplayInfo("customflag","number","客户");
	    col.setReadonly(true);
	    col.setEditcomptype("checkbox");
	    v.add(col);

	    col = new DBColumnDisplayInfo("select","number","是否选中");
	    col.setEditcomptype("checkbox");
	    v.add(col);
	    
	    return v;
	}
}
