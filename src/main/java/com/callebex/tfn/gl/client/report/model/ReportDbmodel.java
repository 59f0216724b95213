/*
 * Builds the column layout for a report header table and hands it to the DBTableModel superclass
 * on construction. Each descriptor is given a column name, a type string (number, varchar or date)
 * and a display label, and the order of the vector is the order of the columns.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ReportDbmodel extends DBTableModel{

	private static final long serialVersionUID = 1L;

	public ReportDbmodel() {
		super(createcols());
	}



	private static Vector createcols() {
		Vector v = new Vector();

		DBColumnDisplayInfo col;

		// SEQID is the only column marked as primary key here, and its value is tied to the
		// sequence named below.
		col = new DBColumnDisplayInfo("SEQID", "number", "序列号");
		col.setIspk(true);
		col.setSeqname("nfn_report_seq");
		v.add(col);
		
		col = new DBColumnDisplayInfo("REPORTNAME", "varchar", "名称");
		v.add(col);

		col = new DBColumnDisplayInfo("REPORTTYPE", "varchar", "类型");
		v.add(col);
		
		col = new DBColumnDisplayInfo("REPORTKEYWORD", "varchar", "关键字");
		v.add(col);
		col = new DBColumnDisplayInfo("ACCOUNTSETID", "number", "账套ID");
		v.add(col);
		col = new DBColumnDisplayInfo("ACCYEAR", "number", "会计年");
		v.add(col);
		col = new DBColumnDisplayInfo("ACCMONTH", "number", "会计期");
		v.add(col);
		col = new DBColumnDisplayInfo("QUARTER", "number", "季度");
		v.add(col);
		col = new DBColumnDisplayInfo("HALFYEAR", "number", "半年");
		v.add(col);
		col = new DBColumnDisplayInfo("CREATETIME", "date", "生成时间");
		v.add(col);
		col = new DBColumnDisplayInfo("INCUNREC", "number", "包含未记账");
		v.add(col);

		return v;
	}

	
}
