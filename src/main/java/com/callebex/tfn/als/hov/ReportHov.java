/*
 * A lookup that lists the current account set's reports by ID and name. The SQL, the table model
 * and getColumns all use the same two columns, and getQuerycond offers a filter line on each of
 * them.
 */
package com.callebex.tfn.als.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class ReportHov extends CHovBase{

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("report_id","number","报表ID");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("reportname","varchar","报表名称");
		colinfos.add(col);
		return new DBTableModel(colinfos);
	}

	public String getDefaultsql() {
		// The query is limited to the current operator's account set ID, which is concatenated
		// into the text, and sorts the results by ascending report ID.
		return "Select report_id,reportname from t_report where accountsetid = "
		+ TUserinfo.getCurrentoperator().getAccountsetid()
		+ "  order by report_id asc";
	}
	
	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("report_id","number","报表ID");
        Querycondline ql = new Querycondline(cond,col);
        cond.add(ql);
        
        col = new DBColumnDisplayInfo("reportname","varchar","报表");
        ql = new Querycondline(cond,col);
        cond.add(ql);
        
		return cond;
	}
	
	/**
	 * These names match the SQL select list and the columns in createTablemodel.
	 */
	public String[] getColumns() {
		return new String[] { "report_id","reportname" };
	}

	public String getDesc() {
		return "选择报表";
	}
}
