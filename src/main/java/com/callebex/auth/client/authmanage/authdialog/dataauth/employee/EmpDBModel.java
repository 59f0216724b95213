/*
 * Builds the employee selection grid: read-only code, name and sex columns, plus an editable
 * numeric select checkbox at the end.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.employee;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class EmpDBModel extends DBTableModel{

	private static final long serialVersionUID = 1L;

	public EmpDBModel() {
		super(createCols());
	}
	
	static Vector<DBColumnDisplayInfo> createCols(){
		
		Vector <DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeecode","varchar","职员编码");
		col.setReadonly(true);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("employeename","varchar","职员姓名");
		col.setReadonly(true);
		cols.add(col);
		
		// sex is numeric but shown through a combobox that maps a stored "1" to 男 and "2" to 女.
		// Because the column is read-only, the list only turns codes into text for display.
		col = new DBColumnDisplayInfo("sex","number","性别");
		col.setReadonly(true);
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "男");
		col.addComboxBoxItem("2", "女");
		cols.add(col);
		
										
		col = new DBColumnDisplayInfo("select","number","是否选中");
		col.setEditcomptype("checkbox");
		cols.add(col);
		
								
		return cols;		
		
	}
}
