/*
 * Builds the column layout for report detail rows and passes it to DBTableModel in vector order.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ReportDtlDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public ReportDtlDbmodel() {
		super(createcols());
	}



	private static Vector createcols() {
		Vector v = new Vector();

		DBColumnDisplayInfo col;

		// DTLSEQID is the key of this table and is drawn from its own sequence; SEQID is only a
		// plain column here, unlike in ReportDbmodel where it is the key.
		col = new DBColumnDisplayInfo("DTLSEQID", "number", "凭证细单ID");
		col.setIspk(true);
		col.setSeqname("nfn_report_dtl_seq");
		v.add(col);


		col = new DBColumnDisplayInfo("SEQID", "number", "序列号");
		v.add(col);
		
		col = new DBColumnDisplayInfo("RNUM", "number", "行");
		v.add(col);

		col = new DBColumnDisplayInfo("COLNUM", "number", "列");
		v.add(col);
		

		col = new DBColumnDisplayInfo("SHOWSTRING", "varchar", "值");
		v.add(col);

		
		return v;
	}


}
