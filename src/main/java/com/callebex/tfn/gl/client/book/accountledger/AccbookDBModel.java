/*
 * Defines the fixed column layout of the account daily report result model. createCols lists ID
 * and account attribute columns, then amount columns, most in pairs of a plain name and the same
 * name with the currency id from getCom_fmid appended. Unrecorded variants carry a "ur" prefix,
 * and beginning and ending balances also have debit and credit splits. Quantity columns, a unit
 * column and aux name and id columns follow. The currency id is read from FormoneyManager for the
 * current operator's account set each time the columns are built, so the column names follow the
 * operator at construction.
 */
package com.callebex.tfn.gl.client.book.accountledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

public class AccbookDBModel extends DBTableModel {

	private static final long serialVersionUID = 1L;

	public AccbookDBModel() {

		// createCols is static because arguments to super cannot use instance members.
		super(createCols());

	}

	/**
	 * Builds a new Vector on each call; column order is the order of the add calls.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		
		// 最首行：ID
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		cols.add(col);				
		
		// 科目信息
		col = new DBColumnDisplayInfo("accountcode", "varchar", "编码");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountname", "varchar", "名称");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		cols.add(col);	
		
		col = new DBColumnDisplayInfo("direction", "number", "科目方向");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("usestatus", "number", "科目状态");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("accountstage", "number", "科目级次");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("isleaf", "number", "明细科目");
		cols.add(col);
		
		// Requires a current operator; for a comid of 2 the suffixed columns are named like
		// beginbalance2 and debit2.
		String comid = FormoneyManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getCom_fmid();
		
		// 期初
		col = new DBColumnDisplayInfo("beginbalance", "number", "原币期初");
		cols.add(col);
		col = new DBColumnDisplayInfo("beginbalance" + comid, "number",
				"本位币期初");
		cols.add(col);
		
		// 未记账期初
		col = new DBColumnDisplayInfo("urbeginbalance", "number", "未记账原币期初");
		cols.add(col);
		col = new DBColumnDisplayInfo("urbeginbalance" + comid, "number",
				"未记账本位币期初");
		cols.add(col);
		
		// 余额方向不同的期初
		col = new DBColumnDisplayInfo("beginbalancedebit", "number",
				"原币期初");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("beginbalancecredit", "number",
				"原币期初");
		cols.add(col);
				
		col = new DBColumnDisplayInfo("beginbalancedebit" + comid, "number",
				"原币期初");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("beginbalancecredit" + comid, "number",
				"原币期初");
		cols.add(col);		
		
		// 原币借
		col = new DBColumnDisplayInfo("debit", "number", "原币借");
		cols.add(col);
		
		// 本位币借
		col = new DBColumnDisplayInfo("debit" + comid, "number", "本位币借");
		cols.add(col);
		
		// 未记账原币借
		col = new DBColumnDisplayInfo("urdebit", "number", "未记账原币借");
		cols.add(col);
		
		// 未记账本位币借
		col = new DBColumnDisplayInfo("urdebit" + comid, "number", "未记账本位币借");
		cols.add(col);
		
		// 原币贷
		col = new DBColumnDisplayInfo("credit", "number", "原币贷");
		cols.add(col);
		
		// 本位币贷
		col = new DBColumnDisplayInfo("credit" + comid, "number", "本位币贷");
		cols.add(col);
		
		// 未记账原币贷
		col = new DBColumnDisplayInfo("urcredit", "number", "未记账原币贷");
		cols.add(col);
		
		// 未记账本位币贷
		col = new DBColumnDisplayInfo("urcredit" + comid, "number", "未记账本位币贷");
		cols.add(col);
		
		// 原币余额
		col = new DBColumnDisplayInfo("endbalance", "number", "原币余额");
		cols.add(col);
		
		// 本位币余额
		col = new DBColumnDisplayInfo("endbalance" + comid, "number", "本位币余额");
		cols.add(col);
		
		// 未记账原币余额
		col = new DBColumnDisplayInfo("urendbalance", "number", "未记账原币余额");
		cols.add(col);
		
		// 未记账本位币余额
		col = new DBColumnDisplayInfo("urendbalance" + comid, "number",
				"未记账本位币余额");
		cols.add(col);
		
		// 余额
		col = new DBColumnDisplayInfo("endbalancedebit", "number", "原币余额");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("endbalancecredit", "number", "原币余额");
		cols.add(col);

		col = new DBColumnDisplayInfo("endbalancedebit" + comid, "number", "原币余额");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("endbalancecredit" + comid, "number", "原币余额");
		cols.add(col);

		// 数量期初
		col = new DBColumnDisplayInfo("beginqty", "number", "期初数量");
		cols.add(col);

		// 数量期初-借
		col = new DBColumnDisplayInfo("beginqtydebit", "number", "期初数量");
		cols.add(col);
		
		// 数量期初-贷
		col = new DBColumnDisplayInfo("beginqtycredit", "number", "期初数量");
		cols.add(col);		
		
		// 数量明细
		col = new DBColumnDisplayInfo("debitqty", "number", "数量借");
		cols.add(col);
		col = new DBColumnDisplayInfo("creditqty", "number", "数量贷");
		cols.add(col);
		
		// 数量期末
		col = new DBColumnDisplayInfo("endqty", "number", "期末数量");
		cols.add(col);

		// 数量余额
		col = new DBColumnDisplayInfo("endqtydebit", "number", "期末数量");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("endqtycredit", "number", "期末数量");
		cols.add(col);
		
		// 未记账：数量期初
		col = new DBColumnDisplayInfo("urbeginqty", "number", "未记账期初数量");
		cols.add(col);
		
		// 未记账：数量明细
		col = new DBColumnDisplayInfo("urdebitqty", "number", "未记账数量借");
		cols.add(col);
		col = new DBColumnDisplayInfo("urcreditqty", "number", "未记账数量贷");
		cols.add(col);
		
		// 未记账：数量期末
		col = new DBColumnDisplayInfo("urendqty", "number", "未记账期末数量");
		cols.add(col);	
		
		// 计量单位
		col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
		cols.add(col);	
		
		// 辅助核算：名称
		col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
		cols.add(col);
		col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
		cols.add(col);
		col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
		cols.add(col);
		col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
		cols.add(col);
		col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname1", "varchar", "扩展1");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname2", "varchar", "扩展2");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname3", "varchar", "扩展3");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname4", "varchar", "扩展4");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname5", "varchar", "扩展5");
		cols.add(col);
		col = new DBColumnDisplayInfo("extname6", "varchar", "扩展6");
		cols.add(col);
		
		// 辅助核算：ID
		col = new DBColumnDisplayInfo("deptid", "varchar", "部门");
		cols.add(col);
		col = new DBColumnDisplayInfo("companyid", "varchar", "往来单位");
		cols.add(col);
		col = new DBColumnDisplayInfo("employeeid", "varchar", "人员");
		cols.add(col);
		col = new DBColumnDisplayInfo("goodsid", "varchar", "货品");
		cols.add(col);
		col = new DBColumnDisplayInfo("projectid", "varchar", "项目");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext1id", "varchar", "扩展1");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext2id", "varchar", "扩展2");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext3id", "varchar", "扩展3");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext4id", "varchar", "扩展4");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext5id", "varchar", "扩展5");
		cols.add(col);
		col = new DBColumnDisplayInfo("ext6id", "varchar", "扩展6");
		cols.add(col);
		
		return cols;

	}
}
