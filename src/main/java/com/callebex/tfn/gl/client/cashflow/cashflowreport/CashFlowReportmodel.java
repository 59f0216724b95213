package com.callebex.tfn.gl.client.cashflow.cashflowreport;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 现金流量报表数据模型定义
 *
 */
public class CashFlowReportmodel extends DBTableModel {
	
	/**
	 * The columns are fixed and need no operator or account-set lookup.
	 */
	public CashFlowReportmodel(){
		super(createCols());
	}
	
	/**
	 * 返回现金流量报表表格的数据模型列设置
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new  Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number","主键ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("fmid","number","外币ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("cashflowid","number","现金流量项目ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("cashflowname","varchar","项目");
		// The item name column is widened to 300.
		col.setTablecolumnwidth(300);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("cost","number","金额");
		// Two decimals with separators, so -1500 shows as -1,500.00.
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountsetid","number","帐套id");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("isleaf","number","是否叶子结点");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("cashflowcode","varchar","现金流量项目编码");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("isatt","number","是否附表项目");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("cashflowfullname","varchar","现金流量项目全名");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("fuc","varchar","公式");
		cols.add(col);
		
		return cols;
	}

}
