/*
 * Defines the eleven read-only, non-focusable columns of the balance adjustment grid. Columns 0 to
 * 5 hold journal-side items and columns 6 to 10 hold statement-side items, matching the spans and
 * merged headers AdjustableComp sets up.
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class CnglAdjustDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public CnglAdjustDbmodel() {
		// The column list comes from a static method because it must exist before the superclass
		// constructor runs.
		super(createcols());
	}
	
	private static Vector<DBColumnDisplayInfo> createcols(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("journaldate", "date", "日期");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("journalsummary", "varchar", "摘要");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("journalsettleno", "varchar", "结算号");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("journaldebit", "number", "加:企业已收银行未收");
		col.setReadonly(true);
		// The four amount columns use two decimal places.
		col.setNumberscale(2);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("journalcredit", "number", "减:企业已付银行未付");
		col.setReadonly(true);
		col.setNumberscale(2);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("statsdate", "date", "日期");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("statssummary", "varchar", "摘要");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("statssettleno", "varchar", "结算号");
		col.setReadonly(true);
		col.setFocusable(false);
		v.add(col);
		// Statement columns carry no voucher number, so this side has one column fewer than the
		// journal side.
		col = new DBColumnDisplayInfo("statsdebit", "number", "加:银行已收企业未收");
		col.setReadonly(true);
		col.setNumberscale(2);
		col.setFocusable(false);
		v.add(col);
		col = new DBColumnDisplayInfo("statscredit", "number", "减:银行已付企业未付");
		col.setReadonly(true);
		col.setNumberscale(2);
		col.setFocusable(false);
		v.add(col);
		return v;
	}

}
