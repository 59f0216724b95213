/*
 * Provides the base ledger table with frozen left columns. The month and day columns are shown in
 * the left table under a header whose month title setAccyear can set. The right table is empty
 * here for subclasses to fill. Both tables are set read-only once the superclass constructor
 * returns.
 */
package com.callebex.nfn.ledger;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**账面基本表格定义类，用于定义账面的左侧表格和右侧表格
 * 
 *
 */
public class LedgerTableBase extends CFreezecolTable {
	/**
	 * Set by createLefttable here or by a subclass override. It stays null until then, which is
	 * why setAccyear checks it.
	 */
	protected ColumnMergeInfo yearmonthcolmerger;
	public LedgerTableBase(DBTableModel dbmodel) {
		super(dbmodel, 2);

		// This needs both tables to exist by the time the superclass constructor returns.
		lefttable.setReadonly(true);
		righttable.setReadonly(true);
	}
	
	protected void createLefttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accmonth", "number", "月");
		col.setTablecolumnwidth(20);
		cols.add(col);

		col = new DBColumnDisplayInfo("accday", "number", "日");
		col.setTablecolumnwidth(20);
		cols.add(col);
		
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);

		// The left model takes its rows from the shared dbmodel.
		leftdbmodel.bindMemds(dbmodel);
		CMultilevelTableheader mtablehead = new CMultilevelTableheader(
				lefttable.getColumnModel());
		lefttable.setTableHeader(mtablehead);
		LevelMerger lefttabletitlelevelmerger = new LevelMerger();

		yearmonthcolmerger = new ColumnMergeInfo("accmonth", "accmonth");
		lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);
		mtablehead.addLevelMerger(lefttabletitlelevelmerger);
	}
	public void setAccyear(String year){
		// If the month merge has not been created, the call does nothing.
		if(yearmonthcolmerger!=null)
			yearmonthcolmerger.setTitle(year);
	}
	/**
	 * Builds nothing. Subclasses such as LedgerTable override it to create righttable.
	 */
	protected void createRighttable() {
	}
	
	protected int calcTableheadHeight(){
		// The header height is a fixed 60 and does not depend on how many merge levels are added.
		return 60;
	}
}
