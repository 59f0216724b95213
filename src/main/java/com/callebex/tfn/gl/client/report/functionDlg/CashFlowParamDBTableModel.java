/*
 * Defines the one-row parameter layout for a cash-flow function: cash-flow number as text, then
 * combo boxes for debit or credit direction, a year-to-date yes/no flag, account set, year and
 * period. As with the report-fetch model, the static createCols builds the columns for the
 * DBTableModel constructor. It loads the account-set choices from the remote nfn_accountset table,
 * logging any failure. It has no type or quarter column, and its year list holds only the
 * placeholder and previous year.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class CashFlowParamDBTableModel extends DBTableModel {
	static Category logger=Category.getInstance(CashFlowParamDBTableModel.class);
	public CashFlowParamDBTableModel(){
		super(createCols());
	}
	private static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("cashflowid","varchar","现金流量号");
		// Keeps the cash-flow number column at a fixed width of 180 that the user cannot resize.
		col.setTablecolumnwidth(180);
		col.setAllowcolumnresize(false);
		cols.add(col);
		col=new DBColumnDisplayInfo("dc","varchar","方向");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("借", "借");
	    col.addComboxBoxItem("贷", "贷");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("isyeartotal","varchar","是否本年累计");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("是", "是");
		col.addComboxBoxItem("否", "否");
		cols.add(col);
	    col=new DBColumnDisplayInfo("accountsetid","number","账套ID");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Each construction makes a remote select, adding one choice per account set that pairs
	    // its id with its name; a failure leaves only the placeholder.
	    RemoteSelectHelper rh =new RemoteSelectHelper("nfn_accountset");
	    try {
			DBTableModel dm=rh.select();
			for(int i=0;i<dm.getRowCount();i++){
				col.addComboxBoxItem(dm.getItemValue(i, "accountsetid"), dm.getItemValue(i, "accountsetname"));
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
	    cols.add(col);
	    col=new DBColumnDisplayInfo("accyear","number","会计年");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // No concrete years are listed, only the placeholder and previous year.
	    col.addComboxBoxItem("上年","上年");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("accmonth","number","会计期");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Periods 1 to 12 follow the placeholder.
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
		return cols;
	}

}
