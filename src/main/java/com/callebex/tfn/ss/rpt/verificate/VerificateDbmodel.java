/*
 * Defines the columns of the reconciliation result table. The receivable, payable and discount
 * money columns are all defined here, and BusiVerificateComp.removeTableColumn hides those that do
 * not fit the chosen item type.
 */
package com.callebex.tfn.ss.rpt.verificate;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class VerificateDbmodel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public VerificateDbmodel() {
		super(getModelCols());
		
	}

	/**
	 * Static because it runs inside the super call, before the instance exists.
	 */
	private static Vector<DBColumnDisplayInfo> getModelCols() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		//日期
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("busidate", "date", "日期");
		infos.add(col);
		//单据类型
		col = new DBColumnDisplayInfo("billtypes", "varchar", "单据类型");
		col.setEditcomptype("combobox");
		// The system dropdown shows names for the codes, but BusiVerificateComp still compares the
		// raw code values.
		col.setSystemddl("SYS_SS_VERIFICATE_RPT_BILLTYPES");
		infos.add(col);
		//单据编号
		col = new DBColumnDisplayInfo("billno", "varchar", "单据编号");
		infos.add(col);
		//单据id
		col = new DBColumnDisplayInfo("seqid", "varchar", "单据id");
		// Hidden, yet it holds the bill id used to open the source bill.
		col.setHide(true);
		infos.add(col);
		//应收金额
		col = new DBColumnDisplayInfo("ysmoney", "number", "应收金额");
		// For example, 1234.5 displays as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//核销金额
		col = new DBColumnDisplayInfo("ssmoney", "number", "核销金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//期末应收
		col = new DBColumnDisplayInfo("endysmoney", "number", "期末应收");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//应付金额
		col = new DBColumnDisplayInfo("yfmoney", "number", "应付金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//核销金额
		col = new DBColumnDisplayInfo("sfmoney", "number", "核销金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//期末应付
		col = new DBColumnDisplayInfo("endyfmoney", "number", "期末应付");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		//折扣金额
		col = new DBColumnDisplayInfo("disaccountmoney", "number", "折扣金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		return infos;
	}
}
