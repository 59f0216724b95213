/*
 * Lookup of goods units from t_busi_units_dtl_v, showing unit ID, unit name and conversion rate.
 * The default query has no where clause. getOtherwheres is therefore what limits rows to the
 * current operator's account set, added on top of any conditions the base supplies.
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

/**
 * 货品单位Hov
 *
 */

public class GoodsUnitHov extends CHovBase {

	public GoodsUnitHov() {
	}

	public String getDefaultsql() {
		// There is no account-set filter here; getOtherwheres adds it.
		return "select unitsid,unitid,unit,converrate from t_busi_units_dtl_v ";
	}

	protected String getOtherwheres() {
		// A null or empty base condition becomes accountsetid = n alone; otherwise " and
		// accountsetid = n" is appended to it.
		String wheres = super.getOtherwheres();
		if (wheres==null||wheres.length() == 0)
			wheres="accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		else
			wheres +=" and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		return wheres;
	
	}

	public String[] getColumns() {
		// unitsid is selected by the default query but is not listed here.
		return new String[] { "unitid","unit", "converrate"};
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		// 初始化查询表单
		DBColumnDisplayInfo col = null;
		Querycondline ql = null;
		// --------添加查询控件--------
		col = new DBColumnDisplayInfo("unitid", "number","单位ID");
		col.setUppercase(true);//首先将转换成大写，查询时也将转换成大写
		ql = new Querycondline(cond, col);
		cond.add(ql);
		col = new DBColumnDisplayInfo("unit", "varchar", "单位");
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		// ----添加表控件-
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("unitid", "number", "ID");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("unit", "varchar", "单位");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("converrate", "number", "转换率");
		colinfos.addElement(col);

		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择单位";
	}
 
	/**
	 * Standalone entry point; getOtherwheres reads the current operator from TUserinfo.
	 */
	public static void main(String args[]) {
		GoodsUnitHov hov = new GoodsUnitHov();
		hov.showDialog(null, "select Unit");
		
	}
}
