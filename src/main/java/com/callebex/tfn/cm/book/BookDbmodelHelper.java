/*
 * Builds fresh DBTableModel column templates, one shared by the cash and bank journals and one for
 * bank statements. Both use the same settlement combobox and the same two-decimal amount format.
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class BookDbmodelHelper {
	/*
	 * 现金日记账及银行日记账通用表格模板
	 */
	static public DBTableModel getJournalBookmodel() {
		// Column order here sets the model's column order; callers hide journalid and orderid by
		// name.
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("journalid", "number", "日记账ID");
		info.add(col);
		col = new DBColumnDisplayInfo("cashaccname", "varchar", "账户");
		info.add(col);
		col = new DBColumnDisplayInfo("busidate", "date", "业务日期");
		info.add(col);
		col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
		info.add(col);
		col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
		info.add(col);
		col = new DBColumnDisplayInfo("settleid", "number", "结算方式");
		col.setEditcomptype("combobox");
		// The combobox lists extid/extname rows filtered by the current operator's account set
		// when the model is built, so a model built earlier keeps that earlier filter.
		col.setSqlDdl("select extid,extname from t_sys_ext_settle where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid(), "extid","extname");
		info.add(col);
		col = new DBColumnDisplayInfo("settleno", "varchar", "结算号");
		info.add(col);
		col = new DBColumnDisplayInfo("fmdebit", "number", "借方");
		// Thousands separators and two decimals, e.g. 1234567.5 shows as 1,234,567.50.
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("fmcredit", "number", "贷方");
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("orderid", "number", "排序");
		info.add(col);
		return new DBTableModel(info);
	}
	
	/*
	 * 银行对账单表格模板
	 */
	static public DBTableModel getStatsBookmodel(){
		// Same layout as the journal template, except it uses statsid instead of journalid and has
		// no serialnum column.
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("statsid", "number", "对账单ID");
		info.add(col);
		col = new DBColumnDisplayInfo("cashaccname", "varchar", "账户");
		info.add(col);
		col = new DBColumnDisplayInfo("busidate", "date", "业务日期");
		info.add(col);
		col = new DBColumnDisplayInfo("summary", "varchar", "摘要");
		info.add(col);
		col = new DBColumnDisplayInfo("settleid", "number", "结算方式");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select extid,extname from t_sys_ext_settle where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid(), "extid","extname");
		info.add(col);
		col = new DBColumnDisplayInfo("settleno", "varchar", "结算号");
		info.add(col);
		col = new DBColumnDisplayInfo("fmdebit", "number", "借方");
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("fmcredit", "number", "贷方");
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		info.add(col);
		col = new DBColumnDisplayInfo("orderid", "number", "排序");
		info.add(col);
		return new DBTableModel(info);
	}

}
