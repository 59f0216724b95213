/*
 * Supplies a lookup of leaf extension items from t_sys_ext_v, showing code, name and id. The
 * default query fixes isleaf=1, and getOtherwheres adds the current operator's account set. The
 * code search line is flagged all-match and the name line is left plain. getCondcolname maps name
 * lookups onto the code column.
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

public class ExtHov extends CHovBase {
	protected TableModel createTablemodel() {
		java.util.Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		/** 代码 */
		col = new DBColumnDisplayInfo("extcode", "varchar", "编码");
		colinfos.add(col);
		/** 名称 */
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		colinfos.add(col);

		/** 主ID */
		col = new DBColumnDisplayInfo("extid", "number", "ID");
		colinfos.add(col);
		return new DBTableModel(colinfos);
	}

	public String getDefaultsql() {
		// Only leaf entries (isleaf=1) are offered here, and the account set condition comes from
		// getOtherwheres.
		return "select extid,extcode,extname from t_sys_ext_v where isleaf=1 ";
	}

	@Override
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		// A null or empty inherited clause yields the account set condition alone, with no leading
		// " and ".
		if (wheres != null && wheres.length() != 0) {
			return wheres + " and accountsetid = "
					+ TUserinfo.getCurrentoperator().getAccountsetid();
		} else {
			return "accountsetid = "
					+ TUserinfo.getCurrentoperator().getAccountsetid();
		}
	}

	public Querycond getQuerycond() {

		Querycond cond = new Querycond();

		/** 代码 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("extcode", "varchar",
				"编码");
		col.setIsAllmatch(true);
		Querycondline ql = new Querycondline(cond, col);
		cond.add(ql);

		/** 名称 */
		col = new DBColumnDisplayInfo("extname", "varchar", "名称");
		ql = new Querycondline(cond, col);
		cond.add(ql);

		return cond;
	}

	public String getDesc() {
		return "选择通用扩展hov";
	}

	@Override
	protected String getCondcolname(String invokecolname) {
		// Extension names are looked up by their code.
		if (invokecolname.equals("extname")) {
			return "extcode";
		}
		return super.getCondcolname(invokecolname);
	}

	public String[] getColumns() {
		return new String[] { "extid", "extcode", "extname" };
	}

	public static void main(String[] args) {
		ExtHov hov = new ExtHov();

		hov.showDialog(null, "select Proj");

	}

}
