/*
 * Lookup of asset classes for the current operator's account set. getDefaultsql supplies the rows,
 * ordered by code. createTablemodel defines the columns that are shown. getQuerycond offers
 * filters on code and name, and getCondcolname redirects the class-name column to the code filter.
 */
package com.callebex.tfn.fa.classtype;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.np.gui.control.CHovBase;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * 资产类别: the asset classes of the account set, for the card's class (固定资产卡片_card classname).
 */
public class ClassHov extends CHovBase {

	public String getDefaultsql() {
		// Only classes of the operator's current account set are listed, in ascending code order.
		return "select classid,classcode,classname from t_fa_class where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid() + " order by classcode asc";
	}

	public String[] getColumns() {
		return new String[] { "classid", "classcode", "classname" };
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("classcode", "varchar", "编码");
		cond.add(new Querycondline(cond, col));
		col = new DBColumnDisplayInfo("classname", "varchar", "名称");
		// Only the name condition is marked all-match; the code condition keeps its default.
		col.setIsAllmatch(true);
		cond.add(new Querycondline(cond, col));
		return cond;
	}

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		colinfos.add(new DBColumnDisplayInfo("classcode", "varchar", "编码"));
		colinfos.add(new DBColumnDisplayInfo("classname", "varchar", "名称"));
		// The display order (code, name, id) differs from getColumns (id, code, name).
		colinfos.add(new DBColumnDisplayInfo("classid", "number", "ID"));
		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择资产类别";
	}

	protected String getCondcolname(String invokecolname) {
		// When the lookup is invoked from the classname column, the condition works on classcode
		// instead. Every other column name goes to the base rule.
		if (invokecolname.equals("classname")) {
			return "classcode";
		}
		return super.getCondcolname(invokecolname);
	}
}
