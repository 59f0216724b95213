/*
 * Builds the eight columns of the report-fetch parameter row, in the same order as the paramlist
 * BbqsRefDlg binds against. Report name, row and column are plain text fields; the others are
 * combo boxes. The combos for account set, year, month and quarter start with the placeholder
 * entry that the dialog treats as "use the default", while the type combo has no such entry and
 * offers only its three report kinds.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.util.Vector;

import org.apache.log4j.Category;

public class BbqsParamDBTableModel extends DBTableModel{
	static Category logger = Category.getInstance(BbqsParamDBTableModel.class);
	public BbqsParamDBTableModel() {
		super(createCols());
	}
	
	private static Vector<DBColumnDisplayInfo> createCols()  {
		 Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		 
		 DBColumnDisplayInfo col = new DBColumnDisplayInfo("reportname","varchar","报表名称");
		 cols.add(col);
		 col = new DBColumnDisplayInfo("rnum","varchar","行");
		 cols.add(col);
		 col = new DBColumnDisplayInfo("colnum","varchar","列");
		 cols.add(col);
		 col = new DBColumnDisplayInfo("type","varchar","类型");
		 col.setEditcomptype("combobox");
		 col.addComboxBoxItem("月报", "月报");
		 col.addComboxBoxItem("年报", "年报");
		 col.addComboxBoxItem("季报", "季报");
		 cols.add(col);
		 col = new DBColumnDisplayInfo("accountsetid","number","账套ID");
		 col.setEditcomptype("combobox");
		 col.addComboxBoxItem("默认", "默认");
		 // Each construction runs this remote query; every returned row adds an entry whose stored
		 // value is accountsetid and whose shown text is accountsetname.
		 RemoteSelectHelper rh = new RemoteSelectHelper("nfn_accountset");
		 try {
			 	DBTableModel dm= rh.select();
			 
			 	for (int i = 0; i < dm.getRowCount(); i++) {
			 		col.addComboxBoxItem(dm.getItemValue(i, "accountsetid"), dm.getItemValue(i, "accountsetname"));
			 	}
		 } catch (Exception e) {
			 // A failed query is only logged, so the combo keeps just the placeholder and the
			 // model is still built.
			 logger.error("error",e);
		 }
		 cols.add(col);
		 
		 
		 // Starts with only the placeholder and the previous-year entry; BbqsRefDlg replaces this
		 // list with the selected account set's years.
		 col = new DBColumnDisplayInfo("accyear","number","年");
		 col.setEditcomptype("combobox");
		 col.addComboxBoxItem("默认", "默认");
		 col.addComboxBoxItem("上年", "上年");
		 cols.add(col);
		 // Month choices are the placeholder plus 1 to 12, and quarter below the placeholder plus
		 // 1 to 4.
		 col = new DBColumnDisplayInfo("accmonth","number","月");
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
		 col = new DBColumnDisplayInfo("quarter","number","季度");
		 col.setEditcomptype("combobox");
		 col.addComboxBoxItem("默认", "默认");
		 col.addComboxBoxItem("1", "1");
		 col.addComboxBoxItem("2", "2");
		 col.addComboxBoxItem("3", "3");
		 col.addComboxBoxItem("4", "4");
		 cols.add(col);
		 return cols;
		}

	
	
}
