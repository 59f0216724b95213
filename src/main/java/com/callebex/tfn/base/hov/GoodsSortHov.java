/*
 * Lookup of goods categories: rows of t_sys_ext_v with typecode EXT_GOODS and isleaf = 1 for the
 * current account set, ordered by extcode. Users search by code or by name (name uses all-match).
 * The grid shows code, name and ID, and a search started from extname is matched against extcode.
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

public class GoodsSortHov extends CHovBase {

	public GoodsSortHov() {
	}

	public String getDefaultsql() {
		return "select extid,extname,extcode from t_sys_ext_v where typecode='EXT_GOODS' and isleaf = 1 and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+" order by extcode asc";
	}

	protected String getOtherwheres() {
		// Repeats the account-set test already in the default SQL. A null or empty base condition
		// becomes that test alone; otherwise the test is appended with and. For account set 5,
		// name like 'A%' becomes name like 'A%' and accountsetid = 5.
		String wheres = super.getOtherwheres();
		if (wheres==null||wheres.length() == 0)
			wheres="accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		else
			wheres +=" and accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid();
		return wheres;
	
	}

	public String[] getColumns() {
		return new String[] { "extid","extname", "extcode"};
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		// 初始化查询表单
		DBColumnDisplayInfo col = null;
		Querycondline ql = null;
		// --------添加查询控件--------
		col = new DBColumnDisplayInfo("extcode", "varchar","编码");
		col.setUppercase(true);//首先将转换成大写，查询时也将转换成大写
		ql = new Querycondline(cond, col);
		cond.add(ql);
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		// ----添加表控件-
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		colinfos.addElement(col);
		col = new DBColumnDisplayInfo("extid", "number", "ID");
		colinfos.addElement(col);

		return new DBTableModel(colinfos);
	}

	public String getDesc() {
		return "选择货品的分类";
	}

	protected String getCondcolname(String invokecolname) {
		// Searches started from the extname column are redirected to extcode; other columns keep
		// the base mapping.
		if (invokecolname.equals("extname")) {
			return "extcode";
		}
		return super.getCondcolname(invokecolname);
	}
	/**
	 * Standalone entry point; getDefaultsql and getOtherwheres both read the current operator from
	 * TUserinfo.
	 */
	public static void main(String args[]) {
		GoodsSortHov hov = new GoodsSortHov();
		hov.showDialog(null, "select customsort");
	}
}
