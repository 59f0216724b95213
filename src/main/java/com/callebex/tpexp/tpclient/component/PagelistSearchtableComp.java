package com.callebex.tpexp.tpclient.component;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.page.Pageinfo;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * The list of all pages (pagename, pagetitle), searchable by text.
 */
public class PagelistSearchtableComp extends TablecompBase {
	protected HelpdlgSearchtable searchtable;
	protected Vector<String> cache = new Vector<String>();

	public PagelistSearchtableComp() {
		compname = "系统.页面清单";
		comptype = "表格";
		compdesc = "页面清单";
		title = "页面清单";
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("pagename", "varchar", "页面名称"));
		cols.add(new DBColumnDisplayInfo("pagetitle", "varchar", "页面标题"));
		dbmodel = new DBTableModel(cols);
		table = new CEditTableRowindicate(dbmodel);
		table.setReadonly(true);
		searchtable = new HelpdlgSearchtable(table);
		setEditcomp(searchtable);
		installListener();
	}

	public static Compbase createComp() {
		return new PagelistSearchtableComp();
	}

	public JComponent getEditcomp() {
		return searchtable;
	}

	/**
	 * Reads every page's name and title.
	 */
	public void loadFulldata() {
		dbmodel.clearAll();
		for (Pageinfo info : Pagefactory.getPageinfos()) {
			int r = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(r, "pagename", info.getPagename());
			dbmodel.setItemValue(r, "pagetitle", info.getPagetitle());
			dbmodel.setdbStatus(r, DBTableModel.STATUS_SAVED);
		}
	}

	/**
	 * Keeps each row's searchable text.
	 */
	public void buildCache() {
		cache.clear();
		for (int r = 0; r < dbmodel.getRowCount(); r++)
			cache.add(dbmodel.getItemValue(r, "pagename") + " " + dbmodel.getItemValue(r, "pagetitle"));
	}

	/**
	 * Makes the first row containing the text current; colname is not used (all columns are
	 * searched). Returns the row, or -1.
	 */
	public int search(String colname, String text) {
		for (int r = 0; r < cache.size(); r++) {
			if (cache.get(r).contains(text)) {
				setRow(r);
				return r;
			}
		}
		return -1;
	}
}
