/*
 * Computes opening and closing balance totals for the accounts that the user's account set flags
 * as cash accounts, for a server request. process takes the filter row from the request's second
 * command and passes it to getbalandm. getbalandm selects accounts with cashflag 1, 2 or 3 and,
 * when asked, converts a date range into accounting periods. It then sums each account's balances
 * from AccountBalanceHelper into four named parameters. The reply is "+OK" plus a ParamCommand, or
 * a "-Error:" string if getbalandm throws.
 */
package com.callebex.tfn.gl.server.cashflow.cashflowreport;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.AccountBalanceHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class CashflowreportBalanQryAction extends ServerAction
{

	Category logger = Category.getInstance(this.getClass());

	private static final String action_name = "GL:查询现金及现金等价物科目余额";

	public CashflowreportBalanQryAction()
	{
		super(action_name);
	}

	/**
	 * Returns 0 on success and -1 when getbalandm throws; reading the request before the try is
	 * not covered.
	 */
	public int process(Connection con, TUserinfo userinfo,
					   ClientRequest req, ServerResponse resp, String tablename,
					   ServerEvent svrevent) throws Exception
	{
		//获取参数
		DataCommand dc = (DataCommand) req.commandAt(1);
		// Only row 0 of this table is read by getbalandm.
		DBTableModel condm = dc.getDbmodel();
		try
		{
			// This instance is discarded and replaced by the one getbalandm returns.
			ParamCommand pc = new ParamCommand();
			pc = getbalandm(con, condm, userinfo);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(pc);
			con.commit();
			return 0;
		} catch (Exception e)
		{
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}

	}

	/**
	 * This returns an empty ParamCommand, not an error, when the
	 * account set has no account with cashflag 1, 2 or 3.
	 */
	protected ParamCommand getbalandm(Connection con, DBTableModel condm,
									  TUserinfo userinfo) throws Exception
	{

		//按会计期间查询
		String byperiod = condm.getItemValue(0, "byperiod");
		//开始会计年度
		String saccyear = condm.getItemValue(0, "saccyear");
		//开始会计月份
		String saccmonth = condm.getItemValue(0, "saccmonth");
		//结束会计年度
		String eaccyear = condm.getItemValue(0, "eaccyear");
		//结束会计月份
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		//开始日期
		String sdate = condm.getItemValue(0, "sdate");
		//结束日期
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		//币别
		String fmid = condm.getItemValue(0, "fmid");
		String unrec = condm.getItemValue(0, "unrec");
		//账套ID
		String accountsetid = userinfo.getAccountsetid();
		//返回ParamCommand
		ParamCommand pc = new ParamCommand();
		DBTableModel accdm = null;
		//从科目表中查询存在现金科目
		SqlSelect sh = new SqlSelect("t_gl_account");
		sh.addSelectcolumn("*");
		sh.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo
				.getAccountsetid(), 0));
		// The three cashflag tests form one ORed group, so an account matches if its flag is any
		// of 1, 2 or 3.
		SqlwhereCondgroup wheres = new SqlwhereCondgroup();
		SqlWhereORsubcond cond = new SqlWhereORsubcond("cashflag", "=", "1",
				0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("cashflag", "=", "2",
				0);
		wheres.addCond(cond);
		cond = new SqlWhereORsubcond("cashflag", "=", "3",
				0);
		wheres.addCond(cond);

		sh.where.addSubcond(wheres);
		try
		{
			// Logs and rethrows, so process rolls back and reports the error.
			accdm = SqlExecHelper.doSelect(con, sh);
		} catch (Exception e)
		{
			logger.error(e);
			throw e;
		}
		if (accdm == null || accdm.getRowCount() == 0)
		{
			return pc;
		}
		//获取查询开始期间和结束日期
		//如果byperiod为1则清空日期区间
		if (byperiod.equals("1"))
		{
			// With byperiod "1", the period fields from the request are used as given.
			sdate = "";
			edate = "";
		}
		//如果bydate为1则通过日期区间获取年度区间
		if (bydate.equals("1"))
		{
			// With bydate "1", the period fields are replaced: the start period is the one whose
			// begin and end dates enclose sdate, and the end period the one enclosing edate.
			saccyear = "";
			saccmonth = "";
			eaccyear = "";
			eaccmonth = "";

			SqlSelect sc = new SqlSelect("t_sys_period");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
					accountsetid, 0));
			sc.where.addSubcond(new SqlWheresubcond("begindate", "<=",
					sdate, 2));
			sc.where.addSubcond(new SqlWheresubcond("enddate", ">=",
					sdate, 2));
			DBTableModel dm = null;
			try
			{
				dm = SqlExecHelper.doSelect(con, sc);
			} catch (Exception e)
			{
				logger.error(e.getMessage());
				throw e;
			}
			// If no period encloses sdate, the start falls back to month 01 of the user's
			// accounting year, whereas a missing period for edate throws.
			if (dm == null || dm.getRowCount() <= 0)
			{
				saccyear = userinfo.getAccyear();
				saccmonth = "01";
			} else
			{
				saccyear = dm.getItemValue(0, "accyear");
				saccmonth = dm.getItemValue(0, "accmonth");
			}
			SqlSelect sc1 = new SqlSelect("t_sys_period");
			sc1.addSelectcolumn("*");
			sc1.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
					accountsetid, 0));
			sc1.where.addSubcond(new SqlWheresubcond("begindate", "<=",
					edate, 2));
			sc1.where.addSubcond(new SqlWheresubcond("enddate", ">=",
					edate, 2));
			DBTableModel dm1 = null;
			try
			{
				dm1 = SqlExecHelper.doSelect(con, sc1);
			} catch (Exception e)
			{
				logger.error(e.getMessage());
				throw e;
			}
			if (dm1 == null || dm1.getRowCount() <= 0)
			{
				throw new Exception("查询结束日期对应的会计期间出错");
			}
			eaccyear = dm1.getItemValue(0, "accyear");
			eaccmonth = dm1.getItemValue(0, "accmonth");

		}
		//算出四个科目余额值
		String bcashcost = "";
		// Each total starts as an empty string and stays empty in the reply if no account has a
		// matching flag.
		String ecashcost = "";
		String bdjwcost = "";
		String edjwcost = "";
		for (int i = 0; i < accdm.getRowCount(); i++)
		{
			String cashflag = accdm.getItemValue(i, "cashflag");
			String accountcode = accdm.getItemValue(i, "accountcode");
			// Flags 1 and 2 add into the same pair of totals and flag 3 into the other pair; the
			// account query admits no other flags.
			if (cashflag.equals("1") || cashflag.equals("2"))
			{
				// The opening balance is taken at the start period and the closing balance at the
				// end period, with unrec "1" passed as true.
				String bcost = AccountBalanceHelper.GetBegin(con,
						saccyear, saccmonth, fmid, unrec.equals("1"),
						accountsetid, null, accountcode);
				String ecost = AccountBalanceHelper.GetEnd(con,
						eaccyear, eaccmonth, fmid, unrec.equals("1"),
						accountsetid, null, accountcode);
				// Adds at scale 2, so balances 100.5 and 20.25 give 120.75.
				bcashcost = DecimalHelper.add(bcashcost, bcost, 2);
				ecashcost = DecimalHelper.add(ecashcost, ecost, 2);
			} else if (cashflag.equals("3"))
			{
				String bcost = AccountBalanceHelper.GetBegin(con,
						saccyear, saccmonth, fmid, unrec.equals("1"),
						accountsetid, null, accountcode);
				String ecost = AccountBalanceHelper.GetEnd(con,
						eaccyear, eaccmonth, fmid, unrec.equals("1"),
						accountsetid, null, accountcode);
				bdjwcost = DecimalHelper.add(bdjwcost, bcost, 2);
				edjwcost = DecimalHelper.add(edjwcost, ecost, 2);
			}

		}
		// The client reads the four totals by these parameter names.
		pc.addParam("bcashcost", bcashcost);
		pc.addParam("ecashcost", ecashcost);
		pc.addParam("bdjwcost", bdjwcost);
		pc.addParam("edjwcost", edjwcost);
		return pc;
	}

}
