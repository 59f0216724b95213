/*
 * Defines the columns of a table model for database connection settings: database type, address,
 * port, SID or name, credentials and pool limits. The static builder runs inside the constructor's
 * super call and passes DBTableModel an ordered vector of column descriptors, so the order of the
 * adds is the column order.
 */
package com.callebex.tfn.admin.configdb;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

public class DBConnModel extends DBTableModel{

	public DBConnModel() {
		super(creCols());
	}

	/**
	 * Every column is declared varchar, including the port and the pool limits, so all of these
	 * values are held as text.
	 */
	private static Vector<DBColumnDisplayInfo> creCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector();
		DBColumnDisplayInfo col = null;
		
		col = new DBColumnDisplayInfo("dbtype", "varchar","数据库类型");
		// The combo box offers only these two entries, and each uses the same string as its key
		// and its label.
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("oracle", "oracle");
		col.addComboxBoxItem("sqlserver", "sqlserver");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("ip", "varchar", "数据库IP");	
		cols.add(col);
		
		// This anonymous subclass keeps the default editor from super.createComp and only adds a
		// tooltip, which gives 1433 as the usual sqlserver port and 1521 as the usual oracle port.
		col = new DBColumnDisplayInfo("port", "varchar", "端口号"){
			@Override
			public JComponent createComp(){
				JComponent comp = super.createComp();
				comp.setToolTipText("如果是sqlserver数据库的话一般是1433，是oracle数据库的话一般是1521");
				return comp;
			}
		};
		cols.add(col);
		
		col = new DBColumnDisplayInfo("sid", "varchar", "数据库SID"){
			@Override
			public JComponent createComp(){
				JComponent comp = super.createComp();
				comp.setToolTipText("如果是sqlserver数据库的话填数据库的名字，是oracle数据库的话填数据库的SID");
				return comp;
			}
		};
		cols.add(col);
		
		col = new DBColumnDisplayInfo("username", "varchar", "用户名");
		cols.add(col);
		
		// Unlike the port and sid overrides, this one never calls super.createComp, so a bare
		// password field named after the column replaces the default editor.
		col = new DBColumnDisplayInfo("userpassword", "varchar", "密码"){
			@Override
			public JComponent createComp(){
				// masked input for the password column
				JPasswordField ps = new JPasswordField();
				ps.setName("userpassword");
				return ps;
			}
		};
		cols.add(col);
		
		col = new DBColumnDisplayInfo("maxActive", "varchar", "最大活动数");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("maxIdle", "varchar", "最大空闲数");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("maxWait", "varchar", "最大等待毫秒");
		cols.add(col);
		return cols;
	}

}
