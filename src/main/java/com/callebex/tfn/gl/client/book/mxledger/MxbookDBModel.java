/*
 * Builds the detail-ledger grid's column layout from a currency list and hands it to DBTableModel.
 * createCols adds fifteen fixed entry columns, then four amount columns for each currency row,
 * then a balance-direction column and five quantity and unit columns.
 */
package com.callebex.tfn.gl.client.book.mxledger;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 明细分类账数据模型
 * 
 *
 */
public class MxbookDBModel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns are built once here, so currencies added to fmdm_com later do not add columns.
	 */
	public MxbookDBModel(DBTableModel fmdm_com) {
		super(createCols(fmdm_com));
	}

	static Vector<DBColumnDisplayInfo> createCols(DBTableModel fmdm) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear", "number", "年");
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "月");
		cols.add(col);
		col = new DBColumnDisplayInfo("credate", "date", "制单日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
		cols.add(col);
		col = new DBColumnDisplayInfo("ispost", "number", "是否记账");
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		cols.add(col);
		col = new DBColumnDisplayInfo("explanation", "varchar", "摘要");
		cols.add(col);
		col = new DBColumnDisplayInfo("direction", "number", "科目方向");
		cols.add(col);
		col = new DBColumnDisplayInfo("exchangerate", "varchar", "汇率");
		cols.add(col);
		col = new DBColumnDisplayInfo("unitid", "number", "计量单位ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("settletypeid", "number", "结算方式");
		cols.add(col);
		col = new DBColumnDisplayInfo("settleno", "varchar", "结算号");
		cols.add(col);
		col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
		cols.add(col);
		col = new DBColumnDisplayInfo("destaccount", "varchar", "对方科目");
		cols.add(col);
		// 各币别
		String fmid = "";
		String fmname = "";
		// A currency row with fmid N adds debitN, creditN, endbalanceN and beginbalanceN, each
		// formatted "#,##0.00". With three currency rows the model has 15 + 12 + 6 = 33 columns.
		for (int i = 0; i < fmdm.getRowCount(); i++) {
			fmid = fmdm.getItemValue(i, "fmid");
			fmname = fmdm.getItemValue(i, "fmname");
			// 综合本位币改成本位币显示
			if (fmname.equals("综合本位币")) {
				fmname = "本位币";
			}
			col = new DBColumnDisplayInfo("debit" + fmid, "number", fmname);
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
			col = new DBColumnDisplayInfo("credit" + fmid, "number", fmname);
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
			col = new DBColumnDisplayInfo("endbalance" + fmid, "number", fmname + "余额");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
			col = new DBColumnDisplayInfo("beginbalance" + fmid, "number", fmname + "期初");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
		}
		// 余额方向
		col = new DBColumnDisplayInfo("dc", "varchar", "余额方向");
		col.setTablecolumnwidth(15);
		cols.add(col);
		// 数量金额账
		col = new DBColumnDisplayInfo("debitqty", "number", "数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("creditqty", "number", "数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("endqty", "number", "数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("beginqty", "number", "期初");
		cols.add(col);
		col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
		cols.add(col);
		return cols;
	}
}
