/*
 * Validates year-to-date debit, credit and profit/loss amounts on balance rows against rules
 * chosen by a type flag, throwing an Exception with a message when a rule fails. The constructor
 * loads the account set's start month, and when that month is "1" the client check is skipped.
 * onCheckProfitloss checks one row of a client table model using columns named by the caller.
 * onCheckProfitlossImp reloads a stored balance row by seqid and checks both its local and fm
 * year-to-date columns. Both pass their work to onCheck.
 */
package com.callebex.tfn.gl.server.accountbalance.helper;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ProfitlossHelper {
	Category logger = Category.getInstance(ProfitlossHelper.class);
	/**
	 * Defaults to "1", which makes onCheckProfitloss skip every check; it stays "1" if the lookup
	 * in the constructor fails.
	 */
	String startmonth = "1";//账套启用期间的月份

	public ProfitlossHelper(Connection con, String accountsetid) {
		try {
			this.getStartmonth(con, accountsetid);
		} catch (Exception e) {
			// Lookup errors are only logged, so the constructor never fails.
			logger.error(e);
		}
	}
	private void getStartmonth(Connection con, String accountsetid)
			throws Exception {
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("startmonth");
		select.where("accountsetid", accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() != 0) {
			this.startmonth = dm.getItemValue(0, "startmonth");
		} else {
			// An unknown account set throws here, and the constructor catches and logs it.
			throw new Exception("查询账套失败！");
		}
	}

	/*
	 * 检查客户端的数据
	 */
	public void onCheckProfitloss(String typeflag, DBTableModel dbmodel,
			int row, String ytdcolname, String debitcolname,
			String creditcolname) throws Exception {
		// Uses the start month loaded in the constructor.
		if (startmonth.equals("1")) {
			return;
		}

		onCheck(dbmodel, row, ytdcolname, debitcolname, creditcolname, typeflag);
	}

	/*
	 * 检查导入的数据
	 */
	public void onCheckProfitlossImp(Connection con, String startmonth,
			String seqid, String typeflag) throws Exception {
		// Uses the startmonth argument, which hides the field, so this check does not depend on
		// the constructor's lookup.
		if (startmonth.equals("1")) {
			return;
		}
		if (seqid == null || seqid.length() == 0) {
			return;
		}

		//取余额表中的实际值
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("*");
		select.where("seqid", seqid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);

		if (dm == null || dm.getRowCount() == 0) {
			return;
		}
		// The local columns are checked before the fm columns, and the first rule that fails
		// throws and stops the checks.
		onCheck(dm, 0, "ytdprofitloss", "ytddebit", "ytdcredit", typeflag);
		onCheck(dm, 0, "ytdfmprofitloss", "ytdfmdebit", "ytdfmcredit",
				typeflag);

	}

	private void onCheck(DBTableModel dbmodel, int row, String ytdcolname,
			String debitcolname, String creditcolname, String typeflag)
			throws Exception {
		// "606" is tested first because it also starts with "60"; a flag that matches neither
		// branch passes with no checks.
		if (typeflag.equals("606")) {
			//损益发生值必须为空值
			String value = dbmodel.getItemValue(row, ytdcolname);
			// For this flag any nonzero profit/loss fails, whatever the debit and credit are.
			if (DecimalHelper.comparaDecimal(value, "0") != 0) {
				throw new Exception("损益发生必须为空！");
			}

			String debit = dbmodel.getItemValue(row, debitcolname);
			String credit = dbmodel.getItemValue(row, creditcolname);

			if (DecimalHelper.comparaDecimal(debit, credit) != 0) {
				throw new Exception("年累计借贷不等");
			}
		} else if (typeflag.startsWith("60")) {
			// 1.年累计借、年累计贷、损益发生必须都有值或都为空！
			String debit = dbmodel.getItemValue(row, debitcolname);
			String credit = dbmodel.getItemValue(row, creditcolname);
			String profitloss = dbmodel.getItemValue(row, ytdcolname);
			boolean isv1 = DecimalHelper.comparaDecimal(debit, "0") == 0;
			boolean isv2 = DecimalHelper.comparaDecimal(credit, "0") == 0;
			// Each boolean records whether its value compares equal to zero.
			boolean isv3 = DecimalHelper.comparaDecimal(profitloss, "0") == 0;
			//三个都是0或都有值为正常，其他情况下都是不正常的
			if ((isv1 && isv2 && isv3) || (!isv1 && !isv2 && !isv3)) {

			} else {
				// Rejects mixed cases, for example debit 100, credit 100 and profitloss 0.
				throw new Exception("年累计借、年累计贷、损益发生必须都有值或都为空！");
			}

			// 2.年累计借====年累计贷
			if (DecimalHelper.comparaDecimal(debit, credit) != 0) {
				throw new Exception("年累计借贷必须相等！");
			}

			// Since debit equals credit here, the sign of debit sets the bound. Debit 100 allows
			// profitloss up to 100, so 120 throws; debit -50 allows down to -50, so -60 throws. A
			// zero debit has no bound, and the rule above already forces profitloss to zero then.
			if (DecimalHelper.comparaDecimal(debit, "0") > 0) {
				//正数
				if (DecimalHelper.comparaDecimal(profitloss, debit) > 0) {
					throw new Exception("损益发生必须小于等于年累计");
				}
			} else if (DecimalHelper.comparaDecimal(debit, "0") < 0) {
				//负数
				if (DecimalHelper.comparaDecimal(profitloss, debit) < 0) {
					throw new Exception("损益发生必须大于等于年累计");
				}
			}
		}
	}

}
