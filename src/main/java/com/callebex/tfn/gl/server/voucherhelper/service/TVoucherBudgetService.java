/*
 * Checks one voucher detail row against its account's yearly and monthly budget limits, then warns
 * or rejects according to the account set's GL.32 parameter. onCheckBudget locks the matching
 * yearly row in t_gl_ybudget and compares the projected balance from getBalance with its maximum
 * and minimum. It then locks that budget's row for the voucher month in t_gl_mbudget and checks
 * the month totals from getMonthSum, and the row's own amounts, against that row's limits. All
 * three methods match ledger and budget rows by account set, year, account, fmid and every
 * auxiliary column in cols. The master model supplies account set, year and month from its row 0,
 * and the detail model supplies the row's account and amounts.
 */
package com.callebex.tfn.gl.server.voucherhelper.service;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class TVoucherBudgetService {
	/**
	 * 联动检查预算
	 * 
	 * @param con
	 * @param mdm
	 *            主表
	 * @param ddm
	 *            明细表
	 * @param row
	 *            明细表的行
	 * @param accinfo
	 *            科目信息 方向
	 * @param cols
	 *            核算项字段名
	 * */
	public static String onCheckBudget(Connection con, DBTableModel mdm,
			DBTableModel ddm, int row, TAccountInfo accinfo, String[] cols)
			throws Exception {
		// A missing or empty GL.32 value is handled like "1": the method returns before running
		// any query.
		String accountsetid = mdm.getItemValue(0, "accountsetid");
		String pvalue = SysparamHelper
				.getParamValue(con, "GL.32", accountsetid);
		if (pvalue == null || pvalue.length() == 0)
			return "";
		if (pvalue.equals("1")) {// 设置成不检查预算
			return "";
		}
		String accyear = mdm.getItemValue(0, "accyear");
		// 获得年度预算ID ,限额
		SqlSelect select = new SqlSelect("t_gl_ybudget");
		select.addSelectcolumn("ybudgetid");
		select.addSelectcolumn("maxbudget");
		select.addSelectcolumn("minbudget");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", ddm
				.getItemValue(row, "accountid"), 0));
		select.where.addSubcond(new SqlWheresubcond("fmid", "=", ddm
				.getItemValue(row, "fmid"), 0));
		// The yearly budget row is read for update on the caller's connection, so the row stays
		// locked until that transaction ends.
		select.setForupdate(true);// 加锁
		// 核算项
		String item = "";
		// Each auxiliary column narrows the match. A blank value in the row becomes "0", and the
		// table column is compared through nvl(col,0), so an empty cell matches a null column. For
		// example, cols {"deptid"} with an empty deptid adds nvl(deptid,0) = "0".
		for (int i = 0; i < cols.length; i++) {
			item = ddm.getItemValue(row, cols[i]);
			if (item == null || item.length() == 0)
				item = "0";
			select.where.addSubcond(new SqlWheresubcond("nvl(" + cols[i]
					+ ",0)", "=", item, 0));
		}
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// With no budget row for this combination there is no limit to check, so "" is returned
		// even when GL.32 is "3".
		if (dm == null || dm.getRowCount() == 0)
			return "";
		String ybudgetid = dm.getItemValue(0, "ybudgetid");
		// The balance is computed once and reused for both the maximum and the minimum check.
		String balance = getBalance(con, cols, ddm, row, mdm, accinfo
				.getDirection());
		// An empty limit value means that bound is not set, and its comparison is skipped. The
		// same rule holds for every limit read below.
		String maxbudget = dm.getItemValue(0, "maxbudget");
		// Every breached limit adds its own line, so the result lists all breaches rather than
		// only the first. Rows are reported 1-based, so detail row 0 appears as 第1行.
		StringBuffer sb = new StringBuffer();
		//检查预算余额
		if (maxbudget.length() > 0)
			if (DecimalHelper.comparaDecimal(balance, maxbudget) > 0)
				sb.append(
						"第" + (row + 1) + "行 科目余额(" + balance
								+ ")超出最高年预算(" + maxbudget + ")").append("\n");	
		
		
		//检查预算余额
		String minbudget = dm.getItemValue(0, "minbudget");
		if (minbudget.length() > 0)
			if (DecimalHelper.comparaDecimal(balance, minbudget) < 0)
				sb.append("第" + (row + 1) + "行 科目余额(" + balance
						+ ")低于最低年预算(" + minbudget + ")").append("\n");
		// 获得月预算
		select = new SqlSelect("t_gl_mbudget");
		select.addSelectcolumn("*");
		// Monthly limits belong to the yearly budget id found above and are picked by the master
		// row's accmonth.
		select.where.addSubcond(new SqlWheresubcond("ybudgetid", "=", ybudgetid,
				0));
		select.where.addSubcond(new SqlWheresubcond("accmonth", "=", mdm
				.getItemValue(0, "accmonth"), 0));
		select.setForupdate(true);
		dm = SqlExecHelper.doSelect(con, select);
		if (dm!=null&&dm.getRowCount() > 0) {
			// The month totals are fetched lazily and shared by the debit and credit checks.
			// getMonthSum runs at most once, and not at all when neither monthly maximum is set.
			String[] money = null;
			//借方最高发生
			String maxdebit = dm.getItemValue(0, "maxdebit");
			if (maxdebit.length() > 0) {
				if (money == null)
					money = getMonthSum(con, mdm, ddm, row, cols);
				// A null result from getMonthSum skips the check. money[0] is the debit total.
				if (money != null)
					if (DecimalHelper.comparaDecimal(money[0], maxdebit) > 0)
						sb.append(
								"第" + (row + 1) + "行 本期借方发生("
										+ money[0]
										+ ")超出预算借方最高发生("
										+ maxdebit + ")").append(
								"\n");
			}
			//贷方最高发生
			String maxcredit = dm.getItemValue(0, "maxcredit");
			if (maxcredit.length() > 0) {
				if (money == null)
					money = getMonthSum(con, mdm, ddm, row, cols);
				// money[1] is the credit total from the same lookup.
				if (money != null)
					if (DecimalHelper.comparaDecimal(money[1], maxcredit) > 0)
						sb.append(
								"第" + (row + 1) + "行 本期贷方发生("
										+ money[1]
										+ ")超出预算贷方最高发生("
										+ maxcredit + ")").append(
								"\n");
			}
			
			//借方单笔最高、最低发生
			String debit=ddm.getItemValue(row, "debit");
			// Single-entry limits use only this row's own amount, not the month totals. An empty
			// debit skips both single-debit checks.
			if(debit.length()>0)
			{
				String singmaxdebit=dm.getItemValue(0, "singmaxdebit");
				if(singmaxdebit.length()>0)
					if(DecimalHelper.comparaDecimal(debit, singmaxdebit)>0)
					sb.append(
							"第" + (row + 1) + "行 单笔借方("
									+ debit
									+ ")超出最高单笔借方预算("
									+ singmaxdebit + ")").append(
							"\n");
				String singmindebit=dm.getItemValue(0, "singmindebit");
				if(singmindebit.length()>0)
					if(DecimalHelper.comparaDecimal(debit, singmindebit)<0)
					sb.append(
							"第" + (row + 1) + "行 单笔借方("
									+ debit
									+ ")低于最低单笔借方预算("
									+ singmindebit + ")").append(
							"\n");
			}
			//贷方单笔最高、最低发生
			String credit=ddm.getItemValue(row, "credit");
			// The credit side follows the same rule, so a row with only a debit amount skips these
			// checks.
			if(credit.length()>0)
			{
				String singmaxcredit=dm.getItemValue(0, "singmaxcredit");
				if(singmaxcredit.length()>0)
					if(DecimalHelper.comparaDecimal(credit, singmaxcredit)>0)
					sb.append(
							"第" + (row + 1) + "行 单笔贷方("
									+ credit
									+ ")超出最高单笔贷方预算("
									+ singmaxcredit + ")").append(
							"\n");
				String singmincredit=dm.getItemValue(0, "singmincredit");
				if(singmincredit.length()>0)
					if(DecimalHelper.comparaDecimal(credit, singmincredit)<0)
					sb.append(
							"第" + (row + 1) + "行 单笔贷方("
									+ credit
									+ ")低于最低单笔贷方预算("
									+ singmincredit + ")").append(
							"\n");
			}
		}
		// "2" returns the collected messages, and "3" throws them. Any other non-empty value runs
		// every check but still returns "".
		if (sb.length() > 0) {
			if (pvalue.equals("2")) {
				// 返回警告信息
				return sb.toString();
			} else if (pvalue.equals("3")) {
				// 超预算时拒绝
				throw new Exception(sb.toString());
			}
		}
		return "";
	}

	/***
	 * 获得科目余额
	 * 
	 * @param con
	 *            连接
	 * @param cols
	 *            核算项字段名
	 * @param ddm
	 *            明细表
	 * @param row
	 *            明细的行
	 * @param mdm
	 *            主表模型
	 * @param dc
	 *            科目发生方向
	 * */
	private static String getBalance(Connection con, String[] cols,
			DBTableModel ddm, int row, DBTableModel mdm, int dc)
			throws Exception {
		// The result is built in three parts: the opening balance of the earliest open month, all
		// ledger movement from that month to the end of the year, and this row's own amounts. Each
		// part is signed by dc.
		String accountsetid = mdm.getItemValue(0, "accountsetid");
		String accyear = mdm.getItemValue(0, "accyear");
		/**
		 * 使用sql语句 select accyear,accmonth from t_sys_period_checkout where
		 * accountsetid='内存中的账套id' and accyear='内存中的业务年度' and checkout<>'1'
		 * 
		 * accmonth 是未结帐的月份
		 */
		SqlSelect select = new SqlSelect("t_sys_period_checkout");
		select.addSelectcolumn("accyear");
		select.addSelectcolumn("accmonth");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		select.where
				.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		select.where
				.addSubcond(new SqlWheresubcond("checkout", "<>", "1", 0));
		select.orderAsc("accmonth");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// accmonth is the earliest of the year's periods that are not checked out.
		// With no such period, "" is returned instead of a balance.
		if(dm==null||dm.getRowCount()==0)
			return "";
		String accmonth = dm.getItemValue(0, "accmonth");
		/**
		 * 余额=帐本的上期余额+未结帐月份的借贷发生+本行的借贷发生（按科目方向）
		 */
		
		/* 获得帐本的上期余额*/	   
		String beginbalance = "";
		// fmbeginbalance of the open month is the balance carried into it. It stays "" when no
		// ledger row matches.
		select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("fmbeginbalance");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				accountsetid, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		select.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth,
				0));
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", ddm
				.getItemValue(row, "accountid"), 0));
		select.where.addSubcond(new SqlWheresubcond("fmid", "=", ddm
				.getItemValue(row, "fmid"), 0));
		String item = "";
		for (int i = 0; i < cols.length; i++) {
			item = ddm.getItemValue(row, cols[i]);
			if (item == null || item.length() == 0)
				item = "0";
			select.where.addSubcond(new SqlWheresubcond("nvl(" + cols[i]
					+ ",0)", "=", item, 0));
		}
		dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() > 0) {
			beginbalance = dm.getItemValue(0, "fmbeginbalance");
		}

		/**
		 * 加上未结帐月份及以后的借贷发生
		 * */
		select = new SqlSelect("t_gl_accountbalance");
		// Each ledger row's two debit columns and its two credit columns are added together in
		// SQL.
		select.addSelectcolumn("urfmdebit+fmdebit debit");
		select.addSelectcolumn("urfmcredit+fmcredit credit");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		select.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		// ">=" takes the open month and every later month of the year, so movement already
		// recorded after it is included.
		select.where.addSubcond(new SqlWheresubcond("accmonth", ">=", accmonth,
				0));
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", ddm
				.getItemValue(row, "accountid"), 0));
		select.where.addSubcond(new SqlWheresubcond("fmid", "=", ddm
				.getItemValue(row, "fmid"), 0));
		for (int i = 0; i < cols.length; i++) {
			item = ddm.getItemValue(row, cols[i]);
			if (item == null || item.length() == 0)
				item = "0";
			select.where.addSubcond(new SqlWheresubcond("nvl(" + cols[i]
					+ ",0)", "=", item, 0));
		}
		dm = SqlExecHelper.doSelect(con, select);
		String debit = "";
		String credit = "";
		if (dm != null && dm.getRowCount() > 0) {
			// Totals are accumulated at scale 2, starting from "".
			for (int i = 0; i < dm.getRowCount(); i++) {
				debit = DecimalHelper.add(debit, dm.getItemValue(i,"debit"), 2);
				credit = DecimalHelper.add(credit, dm.getItemValue(i,"credit"), 2);
			}
		}
		String sum1="";//本行按科目方向的发生净额
		String sum2="";//帐本按科目方向的发生净额
		// dc 1 nets debit minus credit, and dc 2 nets credit minus debit. Any other dc leaves both
		// nets "", so only the opening balance is added. Example with dc=1: opening 1000, ledger
		// debit 300 and credit 100, row debit 50 gives 1000 + (50 + 200) = 1250.
		if (dc == 1) {
			sum1 = DecimalHelper.sub(ddm.getItemValue(row, "debit"), ddm
					.getItemValue(row, "credit"), 2);
			sum2 = DecimalHelper.sub(debit,credit, 2);
		} else if (dc == 2) {
			sum1 = DecimalHelper.sub(ddm.getItemValue(row, "credit"), ddm
					.getItemValue(row, "debit"), 2);
			sum2= DecimalHelper.sub(credit,debit, 2);
		}
		
		//加总：
		return 
			DecimalHelper.add(beginbalance,DecimalHelper.add(sum1,sum2, 2), 2);
	}

	/**
	 * 本月借贷方发生
	 * @param con
	 * @param mdm
	 * @param ddm
	 * @param row
	 * @param cols
	 * @return
	 * @throws Exception
	 */
	private static String[] getMonthSum(Connection con, DBTableModel mdm,
			DBTableModel ddm, int row, String[] cols) throws Exception {
		// Unlike getBalance, only the voucher's own month is summed (accmonth "="), across all
		// matching ledger rows.
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("sum(fmdebit+urfmdebit) debit");
		select.addSelectcolumn("sum(fmcredit+urfmcredit) credit");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", mdm
				.getItemValue(0, "accountsetid"), 0));
		select.where.addSubcond(new SqlWheresubcond("accyear", "=", mdm
				.getItemValue(0, "accyear"), 0));
		select.where.addSubcond(new SqlWheresubcond("accmonth", "=", mdm
				.getItemValue(0, "accmonth"), 0));
		select.where.addSubcond(new SqlWheresubcond("accountid", "=", ddm
				.getItemValue(row, "accountid"), 0));
		select.where.addSubcond(new SqlWheresubcond("fmid", "=", ddm
				.getItemValue(row, "fmid"), 0));
		String item = "";
		for (int i = 0; i < cols.length; i++) {
			item = ddm.getItemValue(row, cols[i]);
			if (item == null || item.length() == 0)
				item = "0";
			select.where.addSubcond(new SqlWheresubcond("nvl(" + cols[i]
					+ ",0)", "=", item, 0));
		}
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() != 0) {
			String debit = dm.getItemValue(0, "debit");
			String credit = dm.getItemValue(0, "credit");
			// Adding the row's amounts projects the month total as if this line were already
			// posted. For example, ledger debit 800 plus row debit 200 gives 1000, which is then
			// compared with maxdebit.
			debit = DecimalHelper.add(debit, ddm.getItemValue(row, "debit"), 2);
			credit = DecimalHelper.add(credit, ddm.getItemValue(row, "credit"), 2);
			String[] moneys = new String[] { debit, credit };
			return moneys;
		}
		// null tells onCheckBudget to skip the monthly maximum checks.
		return null;
	}

}
