/*
 * Supplies a lookup of voucher references from t_gl_voucherreference_v, ordered by code.
 * getDefaultsql carries no account set filter. getOtherwheres supplies one in every case, joining
 * the current operator's account set id onto any inherited clause. The search lines cover code,
 * name and id, and the table model shows the same three columns.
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

public class ExplanHov extends CHovBase {

	public String getDefaultsql() {

		return "select referenceid,voucherreference,referencecode from t_gl_voucherreference_v order by referencecode asc";
	}

	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		// Null and empty inherited clauses are both treated as absent. With none, account set 5
		// gives just "accountsetid = 5"; otherwise " and accountsetid = 5" is appended.
		if (wheres != null && wheres.length() != 0) {
			return wheres + " and accountsetid = "
			+ TUserinfo.getCurrentoperator().getAccountsetid();
		} else {
			return "accountsetid = "
			+ TUserinfo.getCurrentoperator().getAccountsetid();	
		}	
	}

	public String[] getColumns() {
		return new String[] { "referenceid", "voucherreference", "referencecode" };
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();

		/** 编码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("referencecode",
		"varchar", "编码");
		col.setUppercase(true);
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 名称 */
		col = new DBColumnDisplayInfo("voucherreference", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		/** 摘要ID */
		col = new DBColumnDisplayInfo("referenceid", "number", "ID");
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		return cond;
	}

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;

		/** 摘要编码 */
		col = new DBColumnDisplayInfo("referencecode", "varchar", "编码");
		colinfos.addElement(col);
		
		/** 摘要名称 */
		col = new DBColumnDisplayInfo("voucherreference", "varchar", "名称");
		colinfos.addElement(col);
		/** 摘要ID */
		col = new DBColumnDisplayInfo("referenceid", "number", "ID");
		colinfos.addElement(col);
	
		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择摘要";
	}

	@Override
	protected String getCondcolname(String invokecolname) {
		// A reference name lookup is resolved by code, and other columns use the base mapping.
		if (invokecolname.equals("voucherreference")) {
			return "referencecode";
		}
		return super.getCondcolname(invokecolname);
	}

	public static void main(String[] args) {
		ExplanHov hov = new ExplanHov();

		hov.showDialog(null, "select reference");

	}

}
