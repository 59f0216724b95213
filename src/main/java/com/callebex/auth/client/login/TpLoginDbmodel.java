/*
 * Defines the login form's columns: server URL, operator code, password, operator id and name,
 * account set, operation date, and the read-only accounting year and period. createCols builds a
 * new column list each time a model is made and hands it to the DBTableModel constructor. The
 * password column overrides createComp so its editor masks input.
 */
package com.callebex.auth.client.login;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.DropdownHelpPopup;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

public class TpLoginDbmodel extends DBTableModel {

	public TpLoginDbmodel() {
		super(createCols());

	}
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo>  cols=new  Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		
		col=new DBColumnDisplayInfo("url", "varchar","服务器地址");
		col.setEditcomptype("combobox");
		cols.add(col);
		
		
		col=new DBColumnDisplayInfo("operatorcode", "varchar","操作员");
		cols.add(col);
		
		col=new PasswordColumn("password", "varchar","密码");
		cols.add(col);
		
		col=new DBColumnDisplayInfo("operatorid", "number","操作员ID");
		cols.add(col);
		
		col=new DBColumnDisplayInfo("operatorname", "varchar","操作员姓名");
		cols.add(col);
		
		col=new DBColumnDisplayInfo("accountsetid", "varchar","账套");
		col.setHelptext("请选择操作的账套");
		// The account set dropdown starts with an empty choice list.
		DropdownHelpPopup ddhp=new DropdownHelpPopup (new String[0]);
		col.setHelppopup(ddhp);
		cols.add(col);
		
		col=new DBColumnDisplayInfo("operatedate", "date","操作日期");
		cols.add(col);
		
		col=new DBColumnDisplayInfo("accyear", "number","会计年度");
		// Accounting year and period are marked read-only here, and TpLoginpanel also disables
		// their editors.
		col.setReadonly(true);
		cols.add(col);
		
		
		col=new DBColumnDisplayInfo("accmonth", "number","会计期");
		col.setReadonly(true);
		cols.add(col);
		
		return cols;
	}
	
	static class PasswordColumn extends DBColumnDisplayInfo{
		public PasswordColumn(String colname, String coltype, String title) {
			super(colname, coltype, title);
		}		
		@Override
		public JComponent createComp(){
			JPasswordField p=new JPasswordField();
			p.setName(getColname());
			return p;

		}
	}

}
