/*
 * Structure-analysis condition dialog that asks only for the base period, with initialisation,
 * editable-field rules and checks all taken unchanged from AlsconditeDlg.
 */
package com.callebex.tfn.als.common.alscondite;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class StrucalsDlg extends AlsconditeDlg{
	private static final long serialVersionUID = 1L;

	public StrucalsDlg(String monthcnt, String anaflag,DBTableModel conditedbmodel) {
		super(monthcnt, anaflag,conditedbmodel);
	}
	
	protected String getPaneName(){
		return "alsstruclaspane";
	}

	/**
	 * The alssel choices 1, 2 and 3 are labelled period, quarter and year. Quarter offers 1-4 and
	 * month offers 1-12, with "13" appended by createContentPanel when monthcnt is "13". Column
	 * names must match the ones the base class reads and writes.
	 */
	protected DBTableModel getCondieDBModel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	    
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("alssel", "number", "期间类别");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("1", "期");
	    col.addComboxBoxItem("2", "季");
	    col.addComboxBoxItem("3", "年");
		cols.add(col);

		col = new DBColumnDisplayInfo("alsyear", "number", "年");
	    cols.add(col);
	    
	    col = new DBColumnDisplayInfo("alsquarter", "number", "季");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("1", "1");
	    col.addComboxBoxItem("2", "2");
	    col.addComboxBoxItem("3", "3");
	    col.addComboxBoxItem("4", "4");
	    cols.add(col);
	    
	    col = new DBColumnDisplayInfo("alsmonth", "number", "期");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("1", "1");
	    col.addComboxBoxItem("2", "2");
	    col.addComboxBoxItem("3", "3");
	    col.addComboxBoxItem("4", "4");
	    col.addComboxBoxItem("5", "5");
	    col.addComboxBoxItem("6", "6");
	    col.addComboxBoxItem("7", "7");
	    col.addComboxBoxItem("8", "8");
	    col.addComboxBoxItem("9", "9");
	    col.addComboxBoxItem("10", "10");
	    col.addComboxBoxItem("11", "11");
	    col.addComboxBoxItem("12", "12");
	    cols.add(col);
		return new DBTableModel(cols);
	}
	/**
	 * Only one month column exists here to receive the extra "13" item.
	 */
	protected String getMonthColumn(){
		return "alsmonth";
	}
}
