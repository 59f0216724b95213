/*
 * Defines the twelve columns of the parameter row that the DFS dialog reads at row 0. They cover
 * account, counterpart account, account set, year, month, amount type, goods, employee,
 * department, trading company, direction and project. The columns are built by a static helper and
 * handed to the DBTableModel constructor. Account-set choices come from a remote query made each
 * time a model is created. Year choices start with only the default and 上年, and the dialog
 * replaces them with the account set's real years after binding.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 针对对方函数的参数 一共包括 科目，对方科目，账套，期间，类型，职员，部门，商品，往来单位，方向，项目
 */
public class DFsParamDBTableModel extends DBTableModel {
	/**
	 * Kept static so that the static createCols can log while running inside the constructor's
	 * super call.
	 */
	static Category logger = Category.getInstance(DFsParamDBTableModel.class);

	public DFsParamDBTableModel() {
		super(createCols());
	}

	/**
	 * Must be static because it runs as the argument of super(...), before the instance exists,
	 * where Java allows no instance members.
	 */
	private static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo id = new DBColumnDisplayInfo("accountid",
				"varchar", "科目");
		// Both account columns are editable, 180 wide and fixed in width.
		id.setReadonly(false);
		id.setTablecolumnwidth(180);
		id.setAllowcolumnresize(false);
		cols.add(id);

		id = new DBColumnDisplayInfo("daccountid", "varchar", "对方科目");
		id.setReadonly(false);
		id.setTablecolumnwidth(180);
		id.setAllowcolumnresize(false);
		cols.add(id);

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid",
				"number", "账套ID");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认", "默认");
		// Queries nfn_accountset on every construction. Each returned row adds its accountsetid,
		// with accountsetname as the second argument.
		RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountset");
		try {
			DBTableModel dm = rh.select();
			for (int i = 0; i < dm.getRowCount(); i++) {
				col.addComboxBoxItem(dm.getItemValue(i, "accountsetid"), dm
						.getItemValue(i, "accountsetname"));
			}
		} catch (Exception e) {
			// A failed query is only logged, leaving 默认 as the sole account-set choice.
			logger.error("error", e);
		}
		cols.add(col);

		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		col.setEditcomptype("combobox");
		// Only the default and 上年 are added here; the dialogs rebuild this list from the selected
		// account set's years.
		col.addComboxBoxItem("默认", "默认");
		col.addComboxBoxItem("上年", "上年");
		cols.add(col);

		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认", "默认");
		// Month choices are the default plus 1 to 12.
		col.addComboxBoxItem("1", "1");
		col.addComboxBoxItem("2", "2");
		col.addComboxBoxItem("3", "3");
		col.addComboxBoxItem("4", "4");
		col.addComboxBoxItem("5", "5");
		col.addComboxBoxItem("6", "6");
		col.addComboxBoxItem("7", "7");
		col.addComboxBoxItem("8", "8");
		col.addComboxBoxItem("9", "9");
		col.addComboxBoxItem("10", "10");
		col.addComboxBoxItem("11", "11");
		col.addComboxBoxItem("12", "12");
		cols.add(col);

		col = new DBColumnDisplayInfo("type", "varchar", "类型");
		col.setEditcomptype("combobox");
		// 发生额 is also the type default that DFsRefDlg binds, and onOk treats it, like a blank, as
		// needing no type argument.
		col.addComboxBoxItem("发生额", "发生额");
		col.addComboxBoxItem("本年累计发生额", "本年累计发生额");
		col.addComboxBoxItem("数量", "数量");
		col.addComboxBoxItem("本年累计发生数量", "本年累计发生数量");
		cols.add(col);

		col = new DBColumnDisplayInfo("GOODSID", "varchar", "商品ID");
		// Goods are chosen through a lookup definition rather than a fixed list.
		Hovdefine hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_goods_hov",
				"GOODSID");
		hovdef.putColpair("goodsid", "goodsid");
		col.setHovdefine(hovdef);
		cols.add(col);

		col = new DBColumnDisplayInfo("employeeid", "varchar", "人员ID");
		// Hidden on the form, yet DFsRefDlg.onOk still reads this column from the model.
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Employee_hov", "employeeid");
		hovdef.putColpair("employeeid", "employeeid");
		// The employee lookup carries a second pair, deptid with departmentid, alongside its id
		// pair.
		hovdef.putColpair("deptid", "departmentid");
		col.setHovdefine(hovdef);
		cols.add(col);

		col = new DBColumnDisplayInfo("departmentid", "varchar", "部门ID");
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Depthov", "departmentid");
		hovdef.putColpair("companyid", "departmentid");
		col.setHovdefine(hovdef);
		cols.add(col);

		col = new DBColumnDisplayInfo("COMPANYID", "varchar", "往来单位ID");
		hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_company_hov", "COMPANYID");
		hovdef.putColpair("COMPANYID", "COMPANYID");
		col.setHovdefine(hovdef);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("dc", "varchar", "方向");
		col.setEditcomptype("combobox");
		// Only 借 and 贷 are added as choices, yet onOk still handles an empty direction.
		col.addComboxBoxItem("借", "借");
		col.addComboxBoxItem("贷", "贷");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("projectid", "varchar", "项目ID");
		hovdef = new Hovdefine("com.callebex.nfn.hov.Project_hov", "projectid");
		hovdef.putColpair("seqid", "projectid");
		col.setHovdefine(hovdef);
		cols.add(col);

		return cols;
	}
}
