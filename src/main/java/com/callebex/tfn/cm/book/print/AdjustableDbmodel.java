/*
 * Defines the fixed column layout of the table model that the balance adjustment print fills and
 * passes to printing. The constructor hands the superclass a column list built by one static
 * helper. The first eleven columns hold values taken from the source rows; they are read-only and
 * take no focus, and their number columns show two decimals. The last nine columns are left with
 * default settings; the print worker fills them on every row with the same balances and account
 * details.
 */
package com.callebex.tfn.cm.book.print;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * Each instance starts with no rows; callers add rows with appendRow and fill them by column name.
 */
public class AdjustableDbmodel extends DBTableModel {
	
	private static final long serialVersionUID = 1L;

	public AdjustableDbmodel() {
		// The column list comes from a static method because the superclass constructor call must
		// run before any instance code.
		super(createcols());
	}
	
	/**
	 * Column order here is the order the model uses, and the print worker sets values by these
	 * column names, so renaming one means changing both files.
	 */
	private static Vector createcols() {

			Vector v = new Vector();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("journaldate","date","日期");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("journalsummary","varchar","摘要");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("serialnum","varchar","凭证号");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("journalsettleno","varchar","结算号");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("journaldebit","number","收");
	    	col.setReadonly(true);
	    	// A scale of 2 gives the amount columns two decimal places.
	    	col.setNumberscale(2);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("journalcredit","number","付");
	    	col.setReadonly(true);
	    	col.setNumberscale(2);    
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("statsdate","date","日期");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("statssummary","varchar","摘要");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("statssettleno","varchar","结算号");
	    	col.setReadonly(true);
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("statsdebit","number","银行借");
	    	col.setReadonly(true);
	    	col.setNumberscale(2);    
	    	col.setFocusable(false);
	    	v.add(col);
	    	col = new DBColumnDisplayInfo("statscredit","number","银行贷");
	    	col.setReadonly(true);
	    	col.setNumberscale(2);    
	    	col.setFocusable(false);
	    	v.add(col);
	    	// The four balance columns are typed varchar, so the worker's string balances are
	    	// stored as given.
	    	col = new DBColumnDisplayInfo("journalbalance", "varchar",
			"日记账余额");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("statsbalance", "varchar",
			"对账单余额");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("journaladjustbalance", "varchar",
			"日记账调整后余额");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("statsadjustbalance", "varchar",
			"对账单调整后余额");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("cashaccid", "number",
			"出纳账户ID");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("cashaccname", "varchar",
			"出纳账户");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("cashacccode", "varchar",
			"出纳账户编码");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("enddate", "varchar",
			"截止日期");
			v.add(col);
	    	
	    	col = new DBColumnDisplayInfo("info", "varchar",
			"账户");
			v.add(col);
	    	
			return v;
	}
}
