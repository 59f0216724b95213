/*
 * Defines the columns of the multi-column ledger grid. The default set is year, month, entry date,
 * voucher number, voucher id, explanation, currency, posted flag, debit, credit and balance.
 * reBuildDbmodel keeps the first eight columns and replaces the amount columns with the dynamic
 * right-hand columns, in their order.
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class MultBookDBModel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public MultBookDBModel(){
		super(createCols());
	}
	
	/**
	 * Year and month get narrow fixed widths and the explanation a wider one. The three amount
	 * columns use the two-decimal grouped format.
	 */
	static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		//******** 凭证-分录关联信息
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("accyear","number","年");
		col.setTablecolumnwidth(30);
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth","number","月");
		col.setTablecolumnwidth(20);
		cols.add(col);
		col = new DBColumnDisplayInfo("credate","date","制单日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("serialnum","varchar","凭证号");
		cols.add(col);
		col = new DBColumnDisplayInfo("voucherid","number","凭证ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("explanation","varchar","摘要");
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid","number","币别");
		cols.add(col);
		col = new DBColumnDisplayInfo("ispost","number","是否记账");
		cols.add(col);
		col = new DBColumnDisplayInfo("debit","number","借方");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		col = new DBColumnDisplayInfo("credit","number","贷方");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		col = new DBColumnDisplayInfo("endbalance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		return cols;
	}

	//重新构造动态表头数据模型
	public static DBTableModel reBuildDbmodel(DBTableModel rdm) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("accyear","number","年");
		col.setTablecolumnwidth(30);
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth","number","月");
		col.setTablecolumnwidth(20);
		cols.add(col);
		col = new DBColumnDisplayInfo("credate","date","制单日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("serialnum","varchar","凭证号");
		cols.add(col);
		col = new DBColumnDisplayInfo("voucherid","number","凭证ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("explanation","varchar","摘要");
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid","number","币别");
		cols.add(col);
		col = new DBColumnDisplayInfo("ispost","number","是否记账");
		cols.add(col);
		for (int i = 0; i<rdm.getColumnCount(); i++) {
			// The right model's own column descriptors are reused, so their names, types and
			// formats carry over.
			col = rdm.getDBColumnDisplayInfo(rdm.getColumnDBName(i));
			cols.add(col);
		}
		return new DBTableModel(cols);
	}
	
}
