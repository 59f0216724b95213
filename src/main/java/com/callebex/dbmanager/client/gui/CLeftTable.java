/*
 * An editable table over a SysTableModel kept in a static field, so instances share that model.
 */
package com.callebex.dbmanager.client.gui;

import com.callebex.dbmanager.client.dbmodel.SysTableModel;
import com.callebex.np.gui.control.CEditableTable;

public class CLeftTable extends CEditableTable{
	private static SysTableModel sysModel = new SysTableModel();
	public CLeftTable() {
		super(sysModel);
	}
	/**
	 * The constructor reads the static field, so a replacement model reaches only tables
	 * constructed after this call.
	 */
	private void putSysModel(SysTableModel systablemodel){
		if(systablemodel!=null){
			sysModel=systablemodel;
			new CLeftTable();
		}
	}

}
