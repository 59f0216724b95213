/*
 * Supplies a lookup of extension types from t_sys_exttype, showing code, name and id. The current
 * operator's account set id is placed both in the default query and in getOtherwheres. In the
 * search conditions, code input is upper-cased and the name line is flagged all-match.
 * getCondcolname maps type name lookups onto the type code.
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

public class ExtTypeHov extends CHovBase {

	public String getDefaultsql() {
		return "select typeid,typecode,typename from t_sys_exttype where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid();
	}

	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		// Null and empty inherited clauses both count as none, so account set 5 gives
		// "accountsetid = 5" alone.
		if (wheres != null && wheres.length() != 0) {
			return wheres + " and accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid();
		} else {
			return "accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid();
		}
	}

	public String[] getColumns() {
		// Returns id, name, then code, which is a different order from the table model.
		return new String[] { "typeid", "typename", "typecode" };
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();

		/** 编码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("typecode",
		"varchar", "编码");
		col.setUppercase(true);
		
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("typename", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		/** 扩展编码 */
		col = new DBColumnDisplayInfo("typecode", "varchar", "编码");
		colinfos.addElement(col);
		
		/** 扩展名称 */
		col = new DBColumnDisplayInfo("typename", "varchar", "名称");
		colinfos.addElement(col);
		
		/** 扩展ID */
		col = new DBColumnDisplayInfo("typeid", "number", "ID");
		colinfos.addElement(col);

		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择扩展分类";
	}

	@Override
	protected String getCondcolname(String invokecolname) {
		if (invokecolname.equals("typename")) {
			// A type name lookup is resolved by code, and any other column falls through to the
			// base mapping.
			return "typecode";
		}
		return super.getCondcolname(invokecolname);
	}

	public static void main(String[] args) {
		ExtTypeHov hov = new ExtTypeHov();

		hov.showDialog(null, "select ExtType");

	}

}
