/*
 * Defines the fixed column layout of the temporary table used while printing a detail ledger, as a
 * DBTableModel whose columns come from a static builder. The constructor hands the list from
 * createCols to the base model, and the same list can also be fetched without creating an
 * instance. The columns cover the posting date and period, the account, the summary, amounts and
 * quantities, foreign currency figures, heading fields, the voucher number, and code and name
 * pairs for each analysis dimension.
 */
package com.callebex.tfn.gl.client.book.bookprint;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 明细账打印过程中调用的后台临时数据表MxbookPrintModel
 */
public class MxbookPrintModel extends DBTableModel {
	/**
	 * Every instance starts with exactly the columns from createCols, in the order they are added
	 * there.
	 */
	public MxbookPrintModel() 
	{
		super(createCols());
	}

	/**
	 * A new Vector with new column objects is built on each call. The order of the adds here
	 * becomes the column order of any model built from it.
	 */
	public static Vector<DBColumnDisplayInfo> createCols(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		
		//主键id
		col = new DBColumnDisplayInfo("seqid", "number", "主键ID");
		// seqid is the only column marked as a key in this layout, and its values come from the
		// named sequence. ZzPrint.bookprint looks up columns named seqid and PKID on the model it
		// prints and moves the key flag from the first to the second.
		col.setIspk(true);
		col.setSeqname("t_mxbook_print_tmp_seq");
		cols.add(col);
		//日期
		col = new DBColumnDisplayInfo("CREDATE", "date", "日期");
		cols.add(col);
		//年
		col = new DBColumnDisplayInfo("ACCYEAR", "number", "年");
		cols.add(col);
		//月
		col = new DBColumnDisplayInfo("ACCMONTH", "number", "月");
		cols.add(col);
		//科目编码
		col = new DBColumnDisplayInfo("ACCOUNTCODE", "varchar", "科目编码");
		cols.add(col);
		//科目名称
		col = new DBColumnDisplayInfo("ACCOUNTNAME", "varchar", "科目名称");
		cols.add(col);
		//摘要
		col = new DBColumnDisplayInfo("SUMMERY", "varchar", "摘要");
		cols.add(col);
		//借方金额
		col = new DBColumnDisplayInfo("DEBITCOST", "number", "借方金额");
		cols.add(col);
		//贷方金额
		col = new DBColumnDisplayInfo("CREDITCOST", "number", "贷方金额");
		cols.add(col);
		//方向
		col = new DBColumnDisplayInfo("DIRC", "varchar", "方向");
		cols.add(col);
		//余额
		col = new DBColumnDisplayInfo("REMCOST", "number", "余额");
		cols.add(col);
		//借方数量
		col = new DBColumnDisplayInfo("DEBITQTY", "number", "借方数量");
		cols.add(col);
		//贷方数量
		col = new DBColumnDisplayInfo("CREDITQTY", "number", "贷方数量");
		cols.add(col);
		//余额数量
		col = new DBColumnDisplayInfo("REMQTY", "number", "余额数量");
		cols.add(col);
		//外币名称
		col = new DBColumnDisplayInfo("FMNAME", "varchar", "外币");
		cols.add(col);
		//外币汇率
		col = new DBColumnDisplayInfo("EXCHANGE", "number", "汇率");
		cols.add(col);
		//原币借金额
		col = new DBColumnDisplayInfo("FORDEBITCOST", "number", "原币借金额");
		cols.add(col);
		//原币贷金额
		col = new DBColumnDisplayInfo("FORCREDITCOST", "number", "原币贷金额");
		cols.add(col);
		//原币余额
		col = new DBColumnDisplayInfo("FORREMCOST", "number", "原币余额");
		cols.add(col);
		//会计主管
		col = new DBColumnDisplayInfo("LEADER", "varchar", "会计主管");
		cols.add(col);
		//公司名称
		col = new DBColumnDisplayInfo("CORPNAME", "varchar", "公司名称");
		cols.add(col);
		//临时主键
		col = new DBColumnDisplayInfo("PKID", "number", "临时主键");
		// PKID is a plain number column here and is not flagged as a key in this layout.
		cols.add(col);
		//账套id
		col = new DBColumnDisplayInfo("ACCOUNTSETID", "number", "帐套ID");
		cols.add(col);
		//行号
		col = new DBColumnDisplayInfo("ROWTAB", "number", "行号");
		cols.add(col);
		//查询期间
		col = new DBColumnDisplayInfo("accqry", "varchar", "查询期间");
		cols.add(col);
		
		//凭证号
		col = new DBColumnDisplayInfo("SERIALNUM", "varchar", "凭证号");
		cols.add(col);
		
		//核算项
		col = new DBColumnDisplayInfo("DEPTCODE", "varchar", "部门编码");
		// Code and name pairs follow for department, company, employee, goods and project, then
		// six numbered extension pairs. Within each pair the code column comes before its name
		// column.
		cols.add(col);
		col = new DBColumnDisplayInfo("DEPTNAME", "varchar", "部门名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("COMPANYCODE", "varchar", "单位编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("COMPANYNAME", "varchar", "单位名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("EMPLOYEECODE", "varchar", "人员编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("EMPLOYEENAME", "varchar", "人员名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("GOODSCODE", "varchar", "货品编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("GOODSNAME", "varchar", "货品名称");
		cols.add(col);
		col = new DBColumnDisplayInfo("PROJECTCODE", "varchar", "项目编码");
		cols.add(col);
		col = new DBColumnDisplayInfo("PROJECTNAME", "varchar", "项目名称");
		cols.add(col);
		// Extension pairs run from 1 to 6, the same number of extension dimensions that
		// AnalysisTable maps from ext1flag to ext6flag.
		col = new DBColumnDisplayInfo("EXTCODE1", "varchar", "扩展编码1");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME1", "varchar", "扩展名称1");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTCODE2", "varchar", "扩展编码2");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME2", "varchar", "扩展名称2");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTCODE3", "varchar", "扩展编码3");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME3", "varchar", "扩展名称3");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTCODE4", "varchar", "扩展编码4");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME4", "varchar", "扩展名称4");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTCODE5", "varchar", "扩展编码5");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME5", "varchar", "扩展名称5");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTCODE6", "varchar", "扩展编码6");
		cols.add(col);
		col = new DBColumnDisplayInfo("EXTNAME6", "varchar", "扩展名称6");
		cols.add(col);
		return cols;
	}
}
