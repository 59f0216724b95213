/*
 * Supplies a CHovBase lookup for choosing a view. It reads the same sys_table_cn query and
 * tablename/cnname columns as the table lookup. Only the labels (视图名, the view name) and the
 * description differ.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class ViewHov extends CHovBase{

	@Override
	public String getDefaultsql() {
		return "select tablename,cnname from sys_table_cn";
	}
	/**
	 * Returns the inherited filter unchanged, so this lookup adds no restriction of its own.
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
		
		// The name condition is flagged uppercase, and the Chinese-name condition is flagged
		// all-match.
		col=new DBColumnDisplayInfo("tablename","varchar","视图名");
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
		
		col=new DBColumnDisplayInfo("tablename","varchar","视图名");
		colinfos.addElement(col);
	
		col=new DBColumnDisplayInfo("cnname","varchar","中文名");
		colinfos.addElement(col);
		
		// The grid shows the same two columns, in the same order, that getColumns returns.
		return new DBTableModel(colinfos);
	}

	@Override
	public String getDesc() {
		return "选择视图";
	}
	
		/**
		 * Opens the lookup with no parent window, for running it on its own.
		 */
		public static void main(String[] args) {
			ViewHov hov=new ViewHov();
		hov.showDialog(null, "select view");
	}
}
