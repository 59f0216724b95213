/*
 * Contract for managers that own a DBTableModel and load, reset, remove, replace, index and sort
 * its rows.
 */
package com.callebex.tfn.manager;

import com.callebex.np.gui.control.DBTableModel;

public interface ManagerIF {
	public void onLoadData();
	public void reset();
	public void freeMemery();
	public void removeMemery(int row);
	public DBTableModel getManagerDbmodel();
	public void  updateManagerdb(DBTableModel dm);
	public String [] createIndex();
	public void onSort();
}
