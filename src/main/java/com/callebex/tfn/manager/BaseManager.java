/*
 * Abstract base for managers that keep rows in a DBTableModel; subclasses supply the model and
 * load its data, while reset and updateManagerdb clear the model and refill it, rebuilding the
 * index whenever createIndex returns column names.
 */
package com.callebex.tfn.manager;

import com.callebex.np.gui.control.DBTableModel;

public abstract class BaseManager implements ManagerIF{
	protected String accountsetid = "";
	protected String [] index;
	public BaseManager(String accountsetid) {
		super();
		// Runs before accountsetid is assigned from the argument, so an overriding createIndex
		// still sees the field's initial value.
		index = createIndex();
		this.accountsetid = accountsetid;
	}
	protected void init(){
		 onLoadData();
	}
	public abstract DBTableModel getManagerDbmodel();
	public abstract void onLoadData();
	public abstract void freeMemery();
	public void removeMemery(int row) {
		if(row<0)return;
		getManagerDbmodel().removeRow(row);
	}
	public void reset(){
		getManagerDbmodel().clearAll();
		onLoadData();
	}
	public void updateManagerdb(DBTableModel dm){
		// mark every row as synchronized before binding
		for(int row=0;row<dm.getRowCount();row++){
			dm.setdbStatus(row,DBTableModel.STATUS_SAVED);
		}
		// Hook for subclasses, called before the old rows are cleared; it does nothing here.
		onSort();
		getManagerDbmodel().clearAll();
		getManagerDbmodel().bindMemds(dm);
		// the rows are new, so is the index that finds them (ExtManager's)
		if(index!=null)getManagerDbmodel().createIndex(index);
	}
	public String [] createIndex(){
		return null;
	}
	public void onSort(){
	}
}
