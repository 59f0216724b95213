/*
 * Holds the models for a multiple-column book (opening balances, a temporary model, the currency
 * list and the item list) together with the MultBookTable that shows them. It has only getters and
 * setters, with no checks, and every field starts null.
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.np.gui.control.DBTableModel;

public class MultiBookObject {
	
    DBTableModel begindm=null;
    DBTableModel tmpdm = null;
	DBTableModel fmdm = null;
	DBTableModel itemdm = null;
	MultBookTable table = null;
	public DBTableModel getBegindm() {
		return begindm;
	}
	public void setBegindm(DBTableModel begindm) {
		this.begindm = begindm;
	}
	public DBTableModel getTmpdm() {
		return tmpdm;
	}
	public void setTmpdm(DBTableModel tmpdm) {
		this.tmpdm = tmpdm;
	}
	public DBTableModel getFmdm() {
		return fmdm;
	}
	public void setFmdm(DBTableModel fmdm) {
		this.fmdm = fmdm;
	}
	public DBTableModel getItemdm() {
		return itemdm;
	}
	public void setItemdm(DBTableModel itemdm) {
		this.itemdm = itemdm;
	}
	public MultBookTable getTable() {
		return table;
	}
	public void setTable(MultBookTable table) {
		this.table = table;
	}
	
	
}
