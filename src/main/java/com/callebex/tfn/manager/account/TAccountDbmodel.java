/*
 * Table model whose columns come from a component model created once for the class from
 * COMPNAME_MASTER, and the no-argument constructor uses its column infos. freeMemory is
 * overridden, so only realfreeMemory releases the parent's memory.
 */
package com.callebex.tfn.manager.account;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.util.Vector;

public class TAccountDbmodel extends DBTableModel {
	

	private static final long serialVersionUID = 1L;
	public static final String COMPNAME_MASTER = "总账.科目管理_table";
	private static CompModel compmodel = CompModel.create(COMPNAME_MASTER);
	public TAccountDbmodel ()	{
		super(createCols(compmodel));
	}
	static Vector <DBColumnDisplayInfo> createCols(CompModel compmodel){
		// A missing component model gives null column infos to the parent constructor.
		if(compmodel==null)return null;
		return compmodel.getInfos();
				
	}
	public CompModel getCompmodel(){
		return compmodel;
	}
	public TAccountDbmodel(Vector<DBColumnDisplayInfo> displaycolumninfos) {
		super(displaycolumninfos);
	}
	
	public void freeMemory() {
		System.out.println("donn't free");
	}
	public void realfreeMemory() {
		super.freeMemory();
	}

}
