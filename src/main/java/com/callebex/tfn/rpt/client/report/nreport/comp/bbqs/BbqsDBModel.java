/*
 * Defines the four parameter columns of the BBQS form: report and tab-page name as comboboxes,
 * then cell name and a numeric year. Only the report combobox is filled here; tab-page items are
 * added later by the panel that uses this model.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.bbqs;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.util.Vector;

class BbqsDBModel extends DBTableModel {

	public BbqsDBModel() {
		super(createcols());
	}

	private static Vector<DBColumnDisplayInfo> createcols() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("reportid", "varchar", "报表");
		info.setEditcomptype("combobox");
		// Reports are listed once per model construction, each item pairing report_id as value
		// with reportname as label.
		DBTableModel dm = ClientContext.getReportStore().listReport(false);
		for(int row = 0 ;row < dm.getRowCount();row++){
			info.addComboxBoxItem(dm.getItemValue(row, "report_id"), dm.getItemValue(row, "reportname"));
		}
		v.add(info);
		info = new DBColumnDisplayInfo("tabname", "varchar", "表页名称");
		info.setEditcomptype("combobox");
		v.add(info);
		info = new DBColumnDisplayInfo("cellname", "varchar", "单元格名称");
		v.add(info);
		info = new DBColumnDisplayInfo("accyear", "number", "年度");
		v.add(info);
		return v;
	}
}
