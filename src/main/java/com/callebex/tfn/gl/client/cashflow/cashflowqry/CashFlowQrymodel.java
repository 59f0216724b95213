package com.callebex.tfn.gl.client.cashflow.cashflowqry;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

/**
 * 现金流量查询数据模型定义
 *
 */
public class CashFlowQrymodel extends DBTableModel {
	
	/**
	 * Building the columns needs a current operator, because the currency choices are loaded for
	 * that operator's account set.
	 */
	public CashFlowQrymodel(){
		super(createCols());
	}
	
	/**
	 * 返回现金流量查询表格的数据模型列设置
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new  Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("credate","date","日期");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accyear","number","年");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accmonth","number","月");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("serialnum","varchar","凭证字号");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("summery","varchar","摘要");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountid","varchar","科目id");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountcode","varchar","科目编码");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountname","varchar","科目名称");
		cols.add(col);
		
		// Currency is shown as a combobox that maps each fmid to its fmname.
		col = new DBColumnDisplayInfo("fmid","number","币别");
		col.setEditcomptype("combobox");
		FormoneyManager fmmgr = FormoneyManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		for(int i=0;i<dm.getRowCount();i++){
			// The dropdown row whose fmid equals getAll_fmid() is left out of the choices.
			if( fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid"))){
				continue;
			}
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"), 
					dm.getItemValue(i, "fmname"));
		}
		cols.add(col);
		
		col = new DBColumnDisplayInfo("foramount","number","原币金额");
		// Amounts use thousands separators and two decimals, so 1234567.5 shows as 1,234,567.50.
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("debit","number","借方");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("credit","number","贷方");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("flowcost","number","流量金额");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		
		// Main-table and attached-table items each carry an id, a code and a name column.
		col = new DBColumnDisplayInfo("maincashflowid","number","主表项目ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("maincashflowcode","varchar","主表项目编码");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("maincashflowname","varchar","主表项目");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("attcashflowid","number","附表项目ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("attcashflowcode","varchar","附表项目编码");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("attcashflowname","varchar","附表项目");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("voucherid","number","凭证ID");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("voucherentryid","number","凭证分录ID");
		cols.add(col);
		
		return cols;
	}

}
