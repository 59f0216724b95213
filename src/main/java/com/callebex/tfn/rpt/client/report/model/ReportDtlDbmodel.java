/*
 * Defines a DBTableModel for per-cell report data with nine columns: the primary key seqid from
 * sequence t_report_data_seq, then report id, year, sheet index, cell row and column, value v,
 * account set id and item name.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ReportDtlDbmodel extends DBTableModel {
	private static final long serialVersionUID = 1L;
	public ReportDtlDbmodel(){
		super (createcols());
	}
	/**
	 * Static because it runs as the super(...) argument, before the instance exists. Column names
	 * are lower case except ACCOUNTSETID.
	 */
	private static Vector<DBColumnDisplayInfo> createcols(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number","seqID");
	      col.setIspk(true);
	      col.setSeqname("t_report_data_seq");
	      v.add(col);
	      col = new DBColumnDisplayInfo("reportid","number","报表ID");
	      v.add(col);
	      col = new DBColumnDisplayInfo("accyear","number","年度");
	      v.add(col);
	      col = new DBColumnDisplayInfo("tabindex","number","表页");
	      v.add(col);
	      col = new DBColumnDisplayInfo("cellrow","number","行");
	      v.add(col);
	      col = new DBColumnDisplayInfo("cellcol","number","列");
	      v.add(col);
	      col = new DBColumnDisplayInfo("v","varchar","值");
	      v.add(col);
	      col = new DBColumnDisplayInfo("ACCOUNTSETID","number","帐套ID");
	      v.add(col);
	      col = new DBColumnDisplayInfo("itemname","varchar","值");
	      v.add(col);
	      return v;
	}
}
