/*
 * Holds the table models that DBManager fills from server replies and the GUI reads, plus a
 * one-column model for view text. Every model is created in the constructor, so the public fields
 * are non-null once construction returns.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.dbmanager.client.dbmodel.SysColumnTableModel;
import com.callebex.dbmanager.client.dbmodel.SysForeignKeyTableModel;
import com.callebex.dbmanager.client.dbmodel.SysIndexTableModel;
import com.callebex.dbmanager.client.dbmodel.SysPKTableModel;
import com.callebex.dbmanager.client.dbmodel.SysTableModel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class MainFrameModel {

	public SysTableModel systablemodel;

	public SysColumnTableModel syscolumntablemodel;

	public SysPKTableModel syspktablemodel;

	public SysIndexTableModel sysindextablemodel;

	public SysForeignKeyTableModel sysforeignkeytablemodel;
	
	public Viewtxtdm viewtext;
	
	public MainFrameModel() {
		super();
		viewtext = new Viewtxtdm();
		systablemodel = new SysTableModel();
		syscolumntablemodel = new SysColumnTableModel();
		syspktablemodel = new SysPKTableModel();
		sysindextablemodel = new SysIndexTableModel();
		sysforeignkeytablemodel = new SysForeignKeyTableModel();
	}
	
	/**
	 * One varchar column named "text"; DBManager keeps the view text in row 0 of this model.
	 */
	class Viewtxtdm extends DBTableModel{
		public Viewtxtdm(){
			super(crecols());
		}
	}
	/**
	 * Static because it is called inside the super(...) argument, where Java allows no use of the
	 * instance being built.
	 */
	private static Vector<DBColumnDisplayInfo> crecols(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		v.add(new DBColumnDisplayInfo("text","varchar"));
		return v;
	}
}
