/*
 * Defines the one-row parameter layout for the report-fetch dialog. Report name, row and column
 * are free text. Report type, account set, year, month and quarter are combo boxes. The static
 * createCols builds the columns once per constructor call and hands them to DBTableModel. The
 * account set choices are loaded from the remote nfn_accountset table at that time; the year list
 * holds only the placeholder and previous year until BbqsRefDlg refills it.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class BbqsParamDBTableModel extends DBTableModel {
    /**
     * Used only to record a failed remote account-set lookup.
     */
    static Category logger=Category.getInstance(BbqsParamDBTableModel.class);
	public BbqsParamDBTableModel(){
		super(createCols());
	}
	private static Vector<DBColumnDisplayInfo> createCols() {
	    Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
	    DBColumnDisplayInfo col=new DBColumnDisplayInfo("reportname","varchar","报表名称");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("rnum","varchar","行");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("colnum","varchar","列");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("type","varchar","类型");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("月报", "月报");
	    col.addComboxBoxItem("年报", "年报");
        col.addComboxBoxItem("季报", "季报");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("accountsetid","number","账套ID");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Each construction makes a remote select, adding one choice per account set that pairs
	    // its id with its name.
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
	    
	    col=new DBColumnDisplayInfo("accyear","number","年");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Concrete years are added later by BbqsRefDlg from the chosen account set.
	    col.addComboxBoxItem("上年","上年");
	    cols.add(col);
	    
	    col=new DBColumnDisplayInfo("accmonth","number","月");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Months 1 to 12 follow the placeholder.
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
	    
	    col=new DBColumnDisplayInfo("quarter","number","季度");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("默认", "默认");
	    // Quarters 1 to 4 follow the placeholder.
	    col.addComboxBoxItem("1", "1");
	    col.addComboxBoxItem("2", "2");
	    col.addComboxBoxItem("3", "3");
	    col.addComboxBoxItem("4", "4");
	    cols.add(col);
		return cols;
	}

}
