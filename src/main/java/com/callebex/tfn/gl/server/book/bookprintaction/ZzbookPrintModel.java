/*
 * Defines the 24 columns of the model that ZzbookPrintAction fills. The constructor hands the list
 * from createCols to DBTableModel. The names here are the keys that setdata writes, so the two
 * must stay the same.
 */
package com.callebex.tfn.gl.server.book.bookprintaction;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ZzbookPrintModel extends DBTableModel {

	public ZzbookPrintModel() {
		super(createCols());
	}

	/**
	 * Builds a new list on each call, in order. Each entry gives a column name, a data type and a
	 * caption.
	 */
	public static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// seqid is the only column marked as primary key and is given the sequence name
		// T_ZZBOOK_PRINT_TMP_SEQ; setdata never sets it.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid", "number",
				"主键ID");
		col.setIspk(true);
		col.setSeqname("T_ZZBOOK_PRINT_TMP_SEQ");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("ACCYEAR", "number", "年");
		cols.add(col);
		col = new DBColumnDisplayInfo("ACCMONTH", "number", "月");
		cols.add(col);
		col = new DBColumnDisplayInfo("ACCOUNTCODE", "varchar", "科目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("ACCOUNTNAME", "varchar", "科目名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("SUMMERY", "varchar", "摘要");
		cols.add(col);
		col = new DBColumnDisplayInfo("DEBITCOST", "number", "借方金额");
		cols.add(col);
		col = new DBColumnDisplayInfo("CREDITCOST", "number", "贷方金额");
		cols.add(col);
		col = new DBColumnDisplayInfo("DIRC", "varchar", "方向");
		cols.add(col);
		col = new DBColumnDisplayInfo("REMCOST", "number", "余额");
		cols.add(col);
		col = new DBColumnDisplayInfo("DEBITQTY", "number", "借方数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("CREDITQTY", "number", "贷方数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("REMQTY", "number", "余额数量");
		cols.add(col);
		col = new DBColumnDisplayInfo("FMNAME", "varchar", "外币");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXCHANGE", "number", "汇率");
		cols.add(col);
		col = new DBColumnDisplayInfo("FORDEBITCOST", "number", "原币借金额");
		cols.add(col);
		col = new DBColumnDisplayInfo("FORCREDITCOST", "number", "原币贷金额");
		cols.add(col);
		col = new DBColumnDisplayInfo("FORREMCOST", "number", "原币余额");
		cols.add(col);
		col = new DBColumnDisplayInfo("LEADER", "varchar", "会计主管");
		cols.add(col);
		col = new DBColumnDisplayInfo("COMPANYNAME", "varchar", "公司名称");
		cols.add(col);
		// setdata sets PKID to "1" on every row and ROWTAB to the row's position in the model.
		col = new DBColumnDisplayInfo("PKID", "number", "临时主键");
		cols.add(col);
		col = new DBColumnDisplayInfo("ACCOUNTSETID", "number", "帐套ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("ROWTAB", "number", "行号");
		cols.add(col);
		col = new DBColumnDisplayInfo("accqry", "varchar", "查询期间");
		cols.add(col);
		
		return cols;
	}
	
	
	
}
