/*
 * Defines the table model for report column rows. Each row links a report and a named information
 * item with its coordinate, analysis type and account set. Unlike the Dupont and norm item models,
 * every column here carries a display label.
 */
package com.callebex.tfn.als.common.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class RptcncolDBModel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public RptcncolDBModel() {
		super(createCols());
	}

	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("colid", "number",
				"主键");
		// colid is the only key column, and setSeqname ties it to the sequence
		// t_als_report_col_seq.
		col.setIspk(true);
		col.setSeqname("t_als_report_col_seq");
		infos.add(col);
		col = new DBColumnDisplayInfo("reportid", "number", "报表ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("reportname", "varchar", "报表名称");
		// reportname is the only column marked not updateable.
		col.setUpdateable(false);
		infos.add(col);
		col = new DBColumnDisplayInfo("rptcolname", "varchar", "报表信息项");
		infos.add(col);
		col = new DBColumnDisplayInfo("coordinate", "varchar", "信息项坐标");
		infos.add(col);
		col = new DBColumnDisplayInfo("anaflag", "number", "分析类型");
		// anaflag is edited through a combobox offering values 1 and 2.
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "资产负债表");
		col.addComboxBoxItem("2", "利润表");
		infos.add(col);
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);
		return infos;
	}
}
