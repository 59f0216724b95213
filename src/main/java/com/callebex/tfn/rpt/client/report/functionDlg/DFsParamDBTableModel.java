/*
 * Builds the twelve column definitions of the parameter model that DFsRefDlg reads and fills. They
 * cover the account and opposite account, account set, year, month, amount type, direction and
 * five lookup-backed dimension ids. Account set choices are fetched from the server each time the
 * columns are built. The year list holds only the default and 上年 entries until DFsRefDlg adds the
 * real years of an account set.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class DFsParamDBTableModel extends DBTableModel{
	static Category logger = Category.getInstance(DFsParamDBTableModel.class);
	public DFsParamDBTableModel() {
		// createCols is static because the column list must exist before the superclass
		// constructor runs; every new model builds it again, remote account set query included.
		super(createCols());
	} 
	private static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo id = new DBColumnDisplayInfo("accountid", "varchar", "科目");
		id.setReadonly(false);
		id.setTablecolumnwidth(180);
		id.setAllowcolumnresize(false);
		cols.add(id);	
		DBColumnDisplayInfo id1 = new DBColumnDisplayInfo("daccountid", "varchar", "对方科目");
		id1.setReadonly(false);
		id1.setTablecolumnwidth(180);
		id1.setAllowcolumnresize(false);
		cols.add(id1);	 
		// Each choice stores the account set id as its value and shows the account set name; the
		// default entry comes first.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认", "默认");
		RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountset");
		// If the query fails, the error is logged and the column is still added with only the
		// default entry.
		try {
			DBTableModel dm = rh.select();
			for (int i = 0; i < dm.getRowCount(); i++) {
				col.addComboxBoxItem(dm.getItemValue(i, "accountsetid"),
						dm.getItemValue(i, "accountsetname"));
			}
			}catch(Exception e) {
			logger.error("error",e);
		}
		cols.add(col); 
		// Only the default and 上年 choices exist here; DFsRefDlg adds the account set's years after
		// binding and when the account set changes.
		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认","默认");
		col.addComboxBoxItem("上年", "上年");
		cols.add(col); 

		// The default entry, then months 1 to 12.
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("默认","默认");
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
		// DFsRefDlg can leave the type argument out only for 发生额 or an empty type; any other
		// choice forces it into the argument string.
		col.addComboxBoxItem("发生额", "发生额");
		col.addComboxBoxItem("本年累计发生额", "本年累计发生额");
		col.addComboxBoxItem("数量", "数量");
		col.addComboxBoxItem("本年累计发生数量", "本年累计发生数量");
		cols.add(col);
		//goodsid
		col = new DBColumnDisplayInfo("GOODSID", "varchar", "商品ID");
		// The column is edited through a lookup class, and putColpair pairs a lookup column with a
		// model column.
		Hovdefine hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_goods_hov",
					"GOODSID");
			hovdef.putColpair("goodsid", "goodsid");
			col.setHovdefine(hovdef);
		cols.add(col);
		//employeeid
		col = new DBColumnDisplayInfo("employeeid", "varchar", "人员ID");
		// Hidden from the form, yet DFsRefDlg.onOk still reads this value and writes it into the
		// full argument list.
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Employee_hov",
				"employeeid");
		hovdef.putColpair("employeeid", "employeeid");
		// Besides the employee, this lookup also pairs its deptid with the hidden departmentid
		// column.
		hovdef.putColpair("deptid", "departmentid");
		col.setHovdefine(hovdef);
		cols.add(col);
		//部门 departmentid
		col = new DBColumnDisplayInfo("departmentid","varchar", "部门ID");
		col.setHide(true);
		hovdef = new Hovdefine("com.callebex.nfn.hov.Depthov",
				"departmentid");
		hovdef.putColpair("companyid", "departmentid");
		col.setHovdefine(hovdef);
		cols.add(col);
		//往来单位
		col = new DBColumnDisplayInfo("COMPANYID", "varchar", "往来单位ID");
			hovdef = new Hovdefine("com.callebex.nfn.hov.Pub_company_hov",
					"COMPANYID");
			hovdef.putColpair("COMPANYID", "COMPANYID");
			col.setHovdefine(hovdef);
		cols.add(col);
		col = new DBColumnDisplayInfo("dc","varchar", "方向");
		col.setEditcomptype("combobox");
		// 借 means debit and 贷 means credit; with neither chosen, DFsRefDlg can omit the direction
		// argument.
		col.addComboxBoxItem("借", "借");
		col.addComboxBoxItem("贷", "贷");
		cols.add(col);
		col = new DBColumnDisplayInfo("projectid","varchar", "项目ID");
		//项目
		hovdef = new Hovdefine("com.callebex.nfn.hov.Project_hov",
				"projectid");
		hovdef.putColpair("seqid", "projectid");
		col.setHovdefine(hovdef);
		cols.add(col);
		return cols;
	}
}
