/*
 * Builds the single list of parameter columns that both the NM and YC dialogs use: each column's
 * key, type, label, editor and fixed choices. The account set choices come from a remote lookup
 * that runs every time a model is constructed. The accyear column starts with only its two marker
 * items, and the dialogs fill in real years once an account set is known.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class ParamDBTableModel extends DBTableModel {
	static Category logger = Category.getInstance(ParamDBTableModel.class);

	public ParamDBTableModel() {
		// createCols must be static, because its result is passed to super before the instance
		// exists.
		super(createCols());
	}

	private static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo id = new DBColumnDisplayInfo("accountid", "varchar", "科目");
		id.setReadonly(false);
		id.setTablecolumnwidth(180);
		id.setAllowcolumnresize(false);
		cols.add(id);
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		col.setEditcomptype("combobox");
		// "默认" comes first so that a parameter string without an account set still matches an
		// item. Each remote row then adds its accountsetid as the stored value and its
		// accountsetname as the label.
		col.addComboxBoxItem("默认", "默认");
		RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountset");
		try {
			DBTableModel dm = rh.select();
			for (int i = 0; i < dm.getRowCount(); i++) {
				col.addComboxBoxItem((dm.getItemValue(i, "accountsetid")), (dm.getItemValue(i, "accountsetname")));
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
		cols.add(col);

		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		col.setEditcomptype("combobox");
		// Only the markers are added here; the dialogs' bind and valueChanged add the years of the
		// chosen account set.
		col.addComboxBoxItem("默认", "默认");
		col.addComboxBoxItem("上年", "上年");
		cols.add(col);

		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		col.setEditcomptype("combobox");
		// "默认" plus periods 1 to 12, stored and shown as the same text.
		col.addComboxBoxItem("默认", "默认");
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
		col.addComboxBoxItem("余额", "余额");
		col.addComboxBoxItem("数量", "数量");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("GOODSID", "varchar", "商品ID");
		// A lookup column gets a Hovdefine that names a lookup class and key column; each
		// putColpair pairs a lookup column with a model column.
		Hovdefine hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_goods_hov", "GOODSID");
		hovdef.putColpair("goodsid", "goodsid");
		col.setHovdefine(hovdef);
		cols.add(col);

		col = new DBColumnDisplayInfo("employeeid", "varchar", "人员ID");
		// Hidden on the form but kept in the model, so bind can still fill it and onOk can still
		// encode it.
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Employee_hov", "employeeid");
		hovdef.putColpair("employeeid", "employeeid");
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
		// Only these two choices are listed, but the dialogs' short-form test also accepts "" or
		// "默认" here.
		col.addComboxBoxItem("借", "借");
		col.addComboxBoxItem("贷", "贷");
		cols.add(col);

		col = new DBColumnDisplayInfo("projectid", "varchar", "项目ID");
		hovdef = new Hovdefine("com.callebex.nfn.hov.Project_hov", "projectid");
		hovdef.putColpair("seqid", "projectid");
		col.setHovdefine(hovdef);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("tjwd", "number", "统计维度");
		col.setEditcomptype("combobox");
		// Each stored value is a model column name and each label is what the user sees. "默认",
		// like "", counts as unset in the dialogs' short-form test.
		col.addComboxBoxItem("默认","默认");
		col.addComboxBoxItem("companyid","往来单位");
		col.addComboxBoxItem("departmentid","部门");
		col.addComboxBoxItem("employeeid","人员");
		col.addComboxBoxItem("goodsid","商品");
		col.addComboxBoxItem("projectid","项目");
		cols.add(col);
		
		return cols;
	}
}
