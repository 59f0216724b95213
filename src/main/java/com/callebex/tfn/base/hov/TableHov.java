/*
 * Supplies the pieces a CHovBase lookup needs to pick a row from sys_table_cn. It provides the
 * base SQL, the result column names, two query-condition fields (表名, the table name, and 中文名, the
 * Chinese name) and a matching two-column result model.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class TableHov extends CHovBase{

	@Override
	public String getDefaultsql() {
		return "select tablename,cnname from sys_table_cn";
	}
	/**
	 * Returns the inherited filter unchanged, so no extra where-clause is added here.
	 */
	protected String getOtherwheres() {
		return super.getOtherwheres();
	}

	@Override
	public String[] getColumns() {
		return new String[]{"tablename","cnname"};
	}

	@Override
	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		DBColumnDisplayInfo col=null;
		Querycondline ql=null;
		
		// Only the tablename condition is flagged uppercase, and only cnname is flagged all-match.
		col=new DBColumnDisplayInfo("tablename","varchar","表名");
		col.setUppercase(true);
		ql=new Querycondline(cond,col);
		cond.add(ql);
		
		col=new DBColumnDisplayInfo("cnname","varchar","中文名");
		col.setIsAllmatch(true);
		ql=new Querycondline(cond,col);
		cond.add(ql);
		
		return cond;
	}

	@Override
	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		
		col=new DBColumnDisplayInfo("tablename","varchar","表名");
		colinfos.addElement(col);
	
		col=new DBColumnDisplayInfo("cnname","varchar","中文名");
		colinfos.addElement(col);
		
		// Shows the same two columns, in the same order, as getColumns returns.
		return new DBTableModel(colinfos);
	}

	@Override
	public String getDesc() {
		return "选择表";
	}
	
		/**
		 * Opens the lookup with no parent window, for running it on its own.
		 */
		public static void main(String[] args) {
		TableHov hov=new TableHov();
		hov.showDialog(null, "select table");
	}
}
