/*
 * Two-part grid for the aging report. The left side holds fixed code, name and balance columns.
 * The right side starts with one placeholder interval column and is replaced by the model from
 * createDynRightDbmodel once a scheme is loaded. Both sides disable column reordering and sorting,
 * so columns stay in the order built here.
 */
package com.callebex.tfn.ss.rpt.analysis;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

public class BusiAnalysisTable extends BookLedgerTablebase {
	private static final long serialVersionUID = 1L;
	public BusiAnalysisTable(DBTableModel dbmodel) {
		super(dbmodel);
	}

	@Override
	protected int calcTableheadHeight() {
		// Fixed header height returned to the base table.
		return 30;
	}

	@Override
	protected void createLefttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("code", "varchar", "往来单位编码");
		cols.addElement(col);
		col = new DBColumnDisplayInfo("name", "varchar", "往来单位名称");
		cols.addElement(col);
		col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		cols.addElement(col);
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);
		TableXUIHelper.updateTableBodyUI(lefttable, true);
		TableXUIHelper.updateTableHeaderUI(lefttable);
		// With reordering and sorting off, the left columns stay aligned with the combined model's
		// column order.
		lefttable.getTableHeader().setReorderingAllowed(false);
		lefttable.setSortable(false);
	}

	@Override
	protected void createRighttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("tmpcol", "varchar", "账龄区间");
		cols.addElement(col);
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		TableXUIHelper.updateTableBodyUI(righttable, true);
		TableXUIHelper.updateTableHeaderUI(righttable);
		righttable.getTableHeader().setReorderingAllowed(false);
		righttable.setSortable(false);
	}

	/**
	 * Example: scheme rows with commodityid 1 and 2 give numeric columns aging1 and aging2, titled
	 * by each row's memo and formatted #,##0.00. Returns null for a null or empty scheme, so the
	 * caller keeps its current right model.
	 */
	public static DBTableModel createDynRightDbmodel(DBTableModel schemedm){
		DBColumnDisplayInfo col = null;
		if(schemedm==null||schemedm.getRowCount()==0) return null;
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for(int row = 0;row<schemedm.getRowCount();row++){
			col = new DBColumnDisplayInfo("aging"+schemedm.getItemValue(row, "commodityid"), "number", schemedm.getItemValue(row, "memo"));
			col.setNumberDisplayformat("#,##0.00");
			cols.addElement(col);
		}
		return new DBTableModel(cols);
	}

	
}
