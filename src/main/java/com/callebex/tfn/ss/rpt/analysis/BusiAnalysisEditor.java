/*
 * Turns the rows of the last query response into display rows and a totals row. addBookRecord
 * copies each source row into a model with the table's current structure, moving balance, code,
 * name and aging1 through agingN. onBuildBookDataModel then sums balance and each aging column
 * with DecimalHelper at the base class scale and appends the sums as a final row. orgdb and the
 * table are fixed at construction, so new response rows need a new editor.
 */
package com.callebex.tfn.ss.rpt.analysis;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

public class BusiAnalysisEditor extends BookBaseEditor {
	DBTableModel orgdb = null; 
	BusiAnalysisTable table = null;
	public BusiAnalysisEditor(BookObject object,BusiAnalysisBookObject busiobject) {
		super(object);
		orgdb = object.getOrgdb();
		table = busiobject.getTable();
	}

	/**
	 * Returns null in every case; the report rows come from onBuildBookDataModel.
	 */
	public DBTableModel onBuildBookData(DBTableModel inputdm) {
		return null;
	}

	@Override
	public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {
		int columncount = table.getRightdbmodel().getColumnCount();
		String fmid = inputdm.getItemValue(0, "fmid");
		// An empty currency falls back to comid from the base class.
		if(fmid.length()==0) fmid = comid;
		String cbunrec = inputdm.getItemValue(0, "cbunrec");
		DBTableModel bookdm = addBookRecord(fmid,cbunrec,columncount);
		String sumbalance = "";
		String[] agvalues = new String[columncount];
		// Example: balances 100.00 and 50.00 give a sumbalance of 150.00, and agvalues[i] totals
		// column aging(i+1) the same way.
		for(int row = 0;row<bookdm.getRowCount();row++){
			sumbalance = DecimalHelper.add(sumbalance, bookdm.getItemValue(row, "balance"), scale);
			for(int i = 0;i<columncount;i++){
				agvalues[i] = DecimalHelper.add(agvalues[i], bookdm.getItemValue(row, "aging"+(i+1)), scale);
			}
		}
		// When there are no rows, no totals row is added.
		if(bookdm.getRowCount()==0) return bookdm;
		int nr = bookdm.getRowCount();
		bookdm.appendRow();
		bookdm.setItemValue(nr, "balance", sumbalance);
		for(int i = 0;i<columncount;i++){
			bookdm.setItemValue(nr, "aging"+(i+1), agvalues[i]);
		}
		// Column 0 of the totals row, code in the default layout, holds the total label.
		bookdm.setItemValue(nr, 0, "合计");		
		return bookdm;
	}

	@Override
	public void onFilterBookData(DBTableModel bookdm, DBTableModel inputdm) {
		
	}
	
	/**
	 * Columns are read as aging1 to agingN, N being the right model's column count, while the
	 * right columns themselves are named from the scheme commodityids.
	 */
	private DBTableModel addBookRecord(String fmid,String cbunrec,int columncount){
		DBTableModel bookdb = table.getDbmodel().copyStruct();
		String value = "";
		for(int row = 0;row<orgdb.getRowCount();row++){
			int nr = bookdb.getRowCount();
			bookdb.appendRow();
			bookdb.bindDbmodel(orgdb, row, nr);
			for(int i = 1;i<=columncount;i++){
				value = orgdb.getItemValue(row, "aging"+i);
				bookdb.setItemValue(nr, "aging"+i, value);
			}
			value = orgdb.getItemValue(row, "balance");
			bookdb.setItemValue(nr, "balance", value);
			bookdb.setItemValue(nr, "code", orgdb.getItemValue(row, "code"));
			bookdb.setItemValue(nr, "name", orgdb.getItemValue(row, "name"));
		}
		return bookdb;
	}
	
	
	
}
