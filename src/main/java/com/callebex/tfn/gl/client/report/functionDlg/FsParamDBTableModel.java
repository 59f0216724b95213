/*
 * Builds the column layout for the parameter row that the FS dialog edits. It creates one
 * DBColumnDisplayInfo per parameter, with its editor type, fixed combo items or lookup definition,
 * and the constructor hands the finished list to DBTableModel. The account-set combo is the only
 * column filled from the server, by a remote select on nfn_accountset while the columns are built.
 * If that select fails, the error is logged and the column keeps only its "默认" item. The columns
 * sit in the vector in the order they are added here.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class FsParamDBTableModel extends  DBTableModel {
	static Category logger = Category.getInstance(FsParamDBTableModel.class);
	public FsParamDBTableModel() {
		super(createCols());
	}
	/**
	 * Adds each column to the vector right after configuring it, then reuses the local col and
	 * hovdef variables for the next one.
	 */
	private static  Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols =new Vector<DBColumnDisplayInfo>();
		// The account column is free text with a fixed 180-pixel width that the user cannot
		// resize.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid", "varchar",
		"科目");
		col.setReadonly(false);
		col.setTablecolumnwidth(180);
		col.setAllowcolumnresize(false); 
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid", "number",
		"账套ID");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认", "默认");
		// Every row returned by the nfn_accountset select becomes one combo item, passing
		// accountsetid and accountsetname as the two item arguments, after the fixed "默认" entry.
		RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountset");
		try {
			DBTableModel dm = rh.select();
			for (int i = 0; i < dm.getRowCount(); i++) {
				col.addComboxBoxItem(dm.getItemValue(i,
						"accountsetid"), dm.getItemValue(i, "accountsetname"));
			}

        } catch (Exception e) {
            // Swallowing the failure lets the model still be built, with the account-set combo
            // holding only "默认".
            logger.error("error", e);
        }		
		cols.add(col);
		
		// Only the two fixed year choices are set here; FsRefDlg.bind clears this list and re-adds
		// them followed by the years of the chosen account set.
		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认", "默认");
		col.addComboxBoxItem("上年", "上年");
		cols.add(col);
		
		// Besides "默认", the month combo offers the twelve periods 1 to 12, each using the same
		// string for both item arguments.
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		col.setEditcomptype("combobox");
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
		// Type has no default item; FsRefDlg.onOk treats "发生额" and an empty type as the same plain
		// case.
		col = new DBColumnDisplayInfo("type", "varchar", "类型");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("发生额", "发生额");
		col.addComboxBoxItem("本年累计发生额", "本年累计发生额");
		col.addComboxBoxItem("数量", "数量");
		col.addComboxBoxItem("本年累计发生数量", "本年累计发生数量");
		cols.add(col);		
		
		// The lookup is defined on the upper-case GOODSID column and pairs the lookup's goodsid
		// with goodsid.
		col = new DBColumnDisplayInfo("GOODSID", "varchar", "商品ID");
		Hovdefine hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_goods_hov", "GOODSID");
		hovdef.putColpair("goodsid", "goodsid");
		col.setHovdefine(hovdef);
		cols.add(col);

		// Hidden from the grid; besides employeeid, the lookup pairs its deptid with departmentid.
		col = new DBColumnDisplayInfo("employeeid", "varchar", "人员ID");
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Employee_hov", "employeeid");
		hovdef.putColpair("employeeid", "employeeid");
		hovdef.putColpair("deptid", "departmentid") ;
		col.setHovdefine(hovdef);
		cols.add(col);

		// Hidden like the employee column, with its own lookup definition.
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
		// Direction offers only the two items and no default item, so an unset direction stays an
		// empty string.
		col = new DBColumnDisplayInfo("dc", "varchar", "方向");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("借", "借");
		col.addComboxBoxItem("贷", "贷");
		cols.add(col);
		// The project lookup pairs its seqid with the projectid column.
		col = new DBColumnDisplayInfo("projectid", "varchar", "项目ID");
		hovdef = new Hovdefine("com.callebex.nfn.hov.Project_hov", "projectid");
		hovdef.putColpair("seqid", "projectid");
		col.setHovdefine(hovdef);
		cols.add(col);
		return cols;
	}
}
