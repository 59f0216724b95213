/*
 * Queries fixed-asset workload with the same condition-plus-table pattern as the asset list, and
 * offers no row commands. createCondDBModel builds the condition pane with account-set-filtered
 * dropdowns and a department lookup. afterCondPanel fills in the earliest unchecked-out year and
 * month. Ticking init locks those two fields in condValueChanged, and onBeforeQuery requires them
 * only when init is not "1". Results appear read-only in the "固定资产.工作量_table" table, and the query
 * is named "FA:查询工作量".
 */
package com.callebex.tfn.fa.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class GdzcQueryworkComp extends CondtableBaseComp {

	Category logger = Category.getInstance(GdzcQueryworkComp.class);
	public static final String COMPNAME = "固定资产.工作量查询元件";

	public GdzcQueryworkComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "工作总量查询";
		initComp();
	}

	public static GdzcQueryworkComp createComp() {
		return new GdzcQueryworkComp();
	}

	protected void initComp() {
		super.initComp();
		// Workload results can only be viewed, not edited, in the grid.
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}

	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		info.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		info.add(col);
		col = new DBColumnDisplayInfo("gdzccode", "varchar", "资产编码");
		col.setUppercase(true);
		info.add(col);
		col = new DBColumnDisplayInfo("classid", "number", "资产类别");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select classid,classname from t_fa_class where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid(), "classid", "classname");
		info.add(col);
		col = new DBColumnDisplayInfo("usestatus", "number", "使用状态");
		col.setEditcomptype("combobox");
		col.setSystemddl("FA_USESTATUS");
		info.add(col);
		col = new DBColumnDisplayInfo("changetypeid", "number", "变动方式");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select changetypeid,changetypename from t_fa_changetype where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid(), "changetypeid", "changetypename");
		info.add(col);
		col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		info.add(col);
		col = new DBColumnDisplayInfo("deptname", "number", "使用部门");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyid", "deptid");
		map.put("companyname", "deptname");
		CompHovHelp hh = new CompHovHelp();
		hh.SetColHov(col, "deptname", "com.callebex.tfn.base.hov.DeptHov", map, "table");
		info.add(col);
		col = new DBColumnDisplayInfo("init", "number", "初始期间");
		col.setEditcomptype("checkbox");
		info.add(col);

		return new DBTableModel(info);
	}

	// 结果列表表格名
	protected String getTableCompname() {
		return "固定资产.工作量_table";
	}

	protected String queryCommand() {
		return "FA:查询工作量";
	}

	protected void afterCondPanel() {
		super.afterCondPanel();
		// When no unchecked-out period exists, the year and month fields are left unset.
		TAccyearmonthInfo info = FaHelper.getMinUncheckoutYM(getAccountsetid());
		if (info == null)
			return;
		condpane.getDbmodel().setItemValue(0, "accyear", info.getAccyear());
		condpane.getDbmodel().setItemValue(0, "accmonth", info.getAccmonth());
	}

	protected void condValueChanged(String colname, String value) {
		// "1" marks the initial period, so year and month become read-only; any other value makes
		// them editable again.
		if (colname.equals("init")) {
			condpane.getDbmodel().getDBColumnDisplayInfo("accyear").setReadonly(value.equals("1"));
			condpane.getDbmodel().getDBColumnDisplayInfo("accmonth").setReadonly(value.equals("1"));
		}
		super.condValueChanged(colname, value);
	}

	protected int onBeforeQuery() {
		// For example, with init unticked and an empty year, the year message is shown and -1
		// cancels the query before the base checks run.
		String init = condpane.getDbmodel().getItemValue(0, "init");
		if (!init.equals("1")) {
			String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
			if (accyear.length() == 0) {
				ErrorManager.showError("会计年不能为空！");
				return -1;
			}
			String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
			if (accmonth.length() == 0) {
				ErrorManager.showError("会计期不能为空！");
				return -1;
			}
		}

		return super.onBeforeQuery();
	}

	public static Compbase createComp_2() {
		// Returns the same component as createComp, typed as Compbase.
		return GdzcQueryworkComp.createComp();
	}

}
