/*
 * Defines a lookup for choosing a cashier account. createTablemodel lays out the result columns,
 * getDefaultsql reads rows from t_cm_cashacc_v, getQuerycond offers code and name filters, and
 * getCondcolname sends name lookups to the code column. Both the default SQL and the currency
 * combobox are limited to the current operator's account set, so TUserinfo.getCurrentoperator()
 * must return an operator whenever these methods run.
 */
package com.callebex.tfn.cm.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;

import java.util.Vector;

import javax.swing.table.TableModel;

public class CashaccHov extends CHovBase
{
	// 表格字段定义
	protected TableModel createTablemodel()
	{
		Vector<DBColumnDisplayInfo> colinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("cashacccode", "varchar", "编码");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("cashaccname", "varchar", "名称");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("accountname", "varchar", "科目名称");
		colinfos.add(col);
		// The currency column shows as a combobox. Its options come from pub_formoney for the same
		// account set, with fmid stored and fmname displayed.
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(), "fmid", "fmname");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		colinfos.add(col);
		col = new DBColumnDisplayInfo("cashaccid", "number", "账户ID");
		colinfos.add(col);
		return new DBTableModel(colinfos);
	}

	// 缺省SQL语句
	@Override
	public String getDefaultsql()
	{
		return "select cashacccode,cashaccname,cashaccid,accountid,fmid,accountcode,accountname from t_cm_cashacc_v where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid();
	}

	// 说明
	@Override
	public String getDesc()
	{
		return "选择出纳账户";
	}

	// 缺省查询条件
	@Override
	public Querycond getQuerycond()
	{
		Querycond cond = new Querycond();
		DBColumnDisplayInfo col;
		Querycondline ql;
		col = new DBColumnDisplayInfo("cashacccode", "varchar", "编码");
		col.setUppercase(true);// 强制转换为大写
		ql = new Querycondline(cond, col);
		cond.add(ql);
		col = new DBColumnDisplayInfo("cashaccname", "varchar", "名称");
		// Only the name filter is flagged for all-match; the code filter is upper-cased instead.
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		return cond;
	}

	@Override
	public String[] getColumns()
	{
		return new String[] { "cashacccode", "cashaccname", "cashaccid", "accountid", "accountcode", "accountname", "fmid" };
	}

	// 对名称查询做特殊处理
	@Override
	protected String getCondcolname(String invokecolname)
	{
		// When the caller asks for cashaccname, the condition column becomes cashacccode, so a
		// value entered against the name is matched on the account code. Every other column falls
		// through to the base mapping.
		if (invokecolname.equals("cashaccname"))
		{
			return "cashacccode";
		}
		return super.getCondcolname(invokecolname);
	}
}
