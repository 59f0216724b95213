/*
 * Supplies a CHovBase lookup over t_busi_units that returns unitsid, unitsname and unitscode. The
 * rows are always limited to the current operator's account set. Users can query by code or by
 * name, and the result grid shows code, name and ID. A request coming from the unitsname column is
 * redirected to search on unitscode.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class UnitHov extends CHovBase {

	@Override
	public String getDefaultsql() {
		return 
		 "select unitsid,unitsname,unitscode from t_busi_units ";
	}

	/**
	 * Appends the account-set filter to any inherited one. For example, an inherited "status=1"
	 * with account set 7 gives "status=1 and accountsetid = 7", and an empty or null inherited
	 * filter gives just "accountsetid = 7".
	 */
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		if (wheres == null || wheres.length() == 0) {
			// The id is concatenated into the SQL text, so TUserinfo must have a current operator
			// when this runs.
			return "accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid(); 
		} else {
			return wheres + " and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid(); 
		}
	}

	@Override
	public String[] getColumns() {
		// Result column order is id, name, code, while createTablemodel displays them as code,
		// name, ID.
		return new String[] { "unitsid", "unitsname","unitscode"};
	}

	@Override
	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		DBColumnDisplayInfo col = null;
		Querycondline ql = null;

		col = new DBColumnDisplayInfo("unitscode", "varchar", "编码");
		// The code condition is flagged uppercase, and the name condition is flagged all-match.
		col.setUppercase(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("unitsname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	@Override
	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("unitscode", "varchar", "编码");
		colinfos.addElement(col);

		col = new DBColumnDisplayInfo("unitsname", "varchar", "名称");
		colinfos.addElement(col);
		
		col = new DBColumnDisplayInfo("unitsid", "number", "ID");
		colinfos.addElement(col);
		
		return new DBTableModel(colinfos);
	}

	@Override
	public String getDesc() {
		return "选择单位";
	}
	/**
	 * A lookup invoked from unitsname searches by unitscode instead; every other column name goes
	 * to the inherited mapping.
	 */
	protected String getCondcolname(String invokecolname) {
		if(invokecolname.equals("unitsname")){
			return "unitscode";
		}
		return super.getCondcolname(invokecolname);
	}
	public static void main(String[] args) {
		UnitHov hov = new UnitHov();
		hov.showDialog(null, "select Unit");
	}
}
