/*
 * Builds the fixed column list of a table model with one row per account, holding its cash-flow
 * amount, its counterpart account, voucher ids, and tree and expansion markers. The constructor
 * hands the vector from createCols to DBTableModel, so column order is the order of the add calls.
 * Only the two name columns and the amount column get a width. Only the name columns can be
 * resized, and only the amount column gets a number format.
 */
package com.callebex.tfn.gl.client.cashflow.attflowaccount;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class AttflowAccountmodel extends DBTableModel{
	public AttflowAccountmodel(){
		super(createCols());
	}
	/**
	 * Each column is a database name, a type ("number" or "varchar") and a display label. The
	 * amount column's format "#,##0.00" shows a cost of 1234.5 as "1,234.50".
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		col=new DBColumnDisplayInfo("accountid","number","科目ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("accountcode","varchar","科目编码");
		cols.add(col);
		col=new DBColumnDisplayInfo("accountname","varchar","科目");
		col.setTablecolumnwidth(500);
		col.setAllowcolumnresize(true);
		cols.add(col);
		col=new DBColumnDisplayInfo("cost","number","金额");
		col.setTablecolumnwidth(100);
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		col=new DBColumnDisplayInfo("toaccountid","number","对方科目ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("toaccountcode","varchar","对方科目编码");
		cols.add(col);
		col=new DBColumnDisplayInfo("toaccountname","varchar","对方科目");
		col.setTablecolumnwidth(200);
		col.setAllowcolumnresize(true);
		cols.add(col);
		col=new DBColumnDisplayInfo("voucherid","number","凭证ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("tovoucherdtlid","number","对方凭证分录ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("mainaccountstage","number","科目级次");
		cols.add(col);
		col=new DBColumnDisplayInfo("isleaf","number","是否叶子结点");
		cols.add(col);
		col=new DBColumnDisplayInfo("dirc","number","方向");
		cols.add(col);
		col=new DBColumnDisplayInfo("expandflag","number","展开标记");
		cols.add(col);
		col=new DBColumnDisplayInfo("auxflag","number","辅助核算类型");
		cols.add(col);
		col=new DBColumnDisplayInfo("auxid","number","辅助核算ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("cashattflowid","number","展开的现金项目ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("toaccountflag","number","按对方科目展开");
		cols.add(col);
		col=new DBColumnDisplayInfo("tabbank","number","空格数");
		cols.add(col);
		return cols;

	}

}
