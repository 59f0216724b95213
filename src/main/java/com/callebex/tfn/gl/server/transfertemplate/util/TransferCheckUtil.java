/*
 * Validates a transfer template's detail rows before use and looks up template and voucher records
 * by id. onCheckTransfer runs the fatal checks first and, only when warnings are requested, the
 * per-row checks. Those checks dispatch on each row's transmode: 1 is a transfer-in row, 2 a
 * formula transfer-in row, 6 a formula transfer-out row, and any other value is a transfer-out
 * row. Every check reports failure by throwing an Exception whose message is the user-facing text.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.Vector;

/**
 * 凭证模板检测辅助类
 */

public class TransferCheckUtil {

	public TransferCheckUtil() {
	}

	/**
	 * Reads only the first matching template row: returns 0 when usestatus is "1" and -1 for any
	 * other value, and throws when no template has this transferid.
	 */
	public int isTransferUsestatus(Connection con, String transferid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_transfertemplate");
		select.addSelectcolumn("*");
		select.where("transferid", transferid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() != 0) {
			String usestatus = dm.getItemValue(0, "usestatus");
			if (!usestatus.equals("1")) {
				return -1;//转账模板未启用
			} else {
				return 0;
			}
		} else {
			throw new Exception("没有找到转账模板！");
		}
	}

	/**
	 * onCheckError always runs first, so the warning checks only see details that already share
	 * one fmid and have valid in and out rows.
	 */
	public void onCheckTransfer(Connection con, DBTableModel transferdtl, boolean iswarn) throws Exception
	{
		onCheckError(con, transferdtl);
		if(iswarn)
		{
			onCheckWarn(con, transferdtl);
		}
	}
	
	/**
	 * Makes one pass over the rows, collecting the currency, the in-mode kind, the in/out presence
	 * flags and the rate total, then checks the totals after the loop.
	 */
	private void onCheckError(Connection con, DBTableModel dbmodel) throws Exception//致命,转入金额只要不是100%停止
	{
		String fmid = "";
		String tfmid = "";
		String transmode = "";
		String accountid = "";
		TAccountInfo accinfo = null;
		String ttransmode = "";
		boolean isinn = false;
		boolean isout = false;
		String ratesum = null;
		for (int row = 0; row < dbmodel.getRowCount(); row++) 
		{
			fmid = dbmodel.getItemValue(row, "fmid");
			// The first row's fmid becomes the reference, and every later row must match it
			// exactly.
			if (tfmid == null || tfmid.length() == 0) 
			{
				tfmid = fmid;
			}
			if (!fmid.equals(tfmid)) 
			{
				throw new Exception("转账模板明细，币别必须一致！");
			}
			accountid = dbmodel.getItemValue(row, "accountid");
			transmode = dbmodel.getItemValue(row, "transmode");
			// Mode 1 rows must use leaf accounts and are the only rows whose transrate is summed.
			if(transmode.equals("1"))
			{
				accinfo = TAccountService.getAccountinfo(con, accountid);
				if(!accinfo.isLeaf())
				{
					throw new Exception("转账方式为转入的明细，科目必须是明细科目！");
				}
				// The first transfer-in row fixes ttransmode, so a template that mixes mode 1 and
				// mode 2 rows fails on the first row of the other kind.
				if(ttransmode == null || ttransmode.length() == 0)
				{
					ttransmode = "1";
				}
				if(!ttransmode.equals(transmode))
				{
					throw new Exception("转账方式中，不能同时存在转入和转入公式！");
				}
				isinn = true;
				if(ratesum == null)
				{
					ratesum = "0";
				}
				// Adds at 2 decimal places: rates 60 and 40 give "100.00", which passes, while 60
				// and 30 give "90.00" and throw below.
				ratesum = DecimalHelper.add(ratesum,dbmodel.getItemValue(row, "transrate"), 2);
			}
			else if(transmode.equals("2"))
			{
				if(ttransmode == null || ttransmode.length() == 0)
				{
					ttransmode = "2";
				}
				if(!ttransmode.equals(transmode))
				{
					throw new Exception("转账方式中，不能同时存在转入和转入公式！");
				}
				isinn = true;	
			}
			else
			{
				// Any mode other than 1 or 2, including 6, counts as a transfer-out row.
				isout = true;	
			}
		}
		if(!isinn || !isout)
		{
			throw new Exception("转账明细，有且至少有一条转入和转出");
		}
		// ratesum stays null when there are no mode 1 rows, for example when only mode 2 formula
		// rows exist, so the 100 check is skipped.
		if(ratesum != null)
		{
			if(DecimalHelper.comparaDecimal(ratesum, "100") != 0)
			{
				throw new Exception("转入比例合计不等于100");
			}
		}
	}
	/**
	 * Runs the per-row checks, and the first row that fails throws, so later rows are not checked.
	 * Rows whose mode is not 1, 2 or 6 are not checked here.
	 */
	private void onCheckWarn(Connection con, DBTableModel dbmodel) throws Exception//警告,转入公式和转出公式不能对应也自动结转,只不过分录信息不完整
	{
		String transmode = "";
		Vector<String> auxv = null;
		TransferAuxUtil auxutil = new TransferAuxUtil();
		TransferFuncUtil funcutil = new TransferFuncUtil();
		for (int row = 0; row < dbmodel.getRowCount(); row++) 
		{
			transmode = dbmodel.getItemValue(row, "transmode");
			if(transmode.equals("1"))
			{
				checkInn(con, dbmodel, row, auxutil, auxv);
			}
			else if(transmode.equals("2"))
			{
				checkExprInn(con, dbmodel, row, auxutil, funcutil);
			}
			else if(transmode.equals("6"))
			{
				checkExprOut(con, dbmodel, row, auxutil, funcutil);
			}
		}
	}
	/**
	 * Skips rows whose accounting is not "1" and rows where getConfirmAuxResult returns 0.
	 * Otherwise it compares the formula's account through getFuncAccount.
	 */
	private void checkExprOut(Connection con, DBTableModel transdtl, int row, TransferAuxUtil auxutil, TransferFuncUtil funcutil) throws Exception
	{
		String accountid = transdtl.getItemValue(row, "accountid");
		TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
		String accounting = transdtl.getItemValue(row, "accounting");
		if(!accounting.equals("1"))
		{
			return ;
		}
		int auxresult = auxutil.getConfirmAuxResult(accinfo, transdtl, row);
		if(auxresult == 0)
		{
			return;
		}
		int funcresult  = funcutil.getFuncAccount(con, transdtl, row, accinfo, accinfo.getAccountsetid());
		// A leaf account accepts funcresult 0 or 1, while a non-leaf account accepts only 0.
		if(accinfo.isLeaf())
		{
			if(funcresult != 0 && funcresult != 1)
			{
				throw new Exception("转出公式未明确辅助核算，且与公式中科目不一致，自动结转的凭证分录信息将不完整");
			}
		}
		else
		{
			if(funcresult != 0)
			{
				throw new Exception("转出公式未明确辅助核算，且与公式中科目不一致，自动结转的凭证分录信息将不完整");
			}
		}
	}
	/**
	 * Uses the same early returns as checkExprOut, but accepts only funcresult 0 whether or not
	 * the account is a leaf.
	 */
	private void checkExprInn(Connection con, DBTableModel transdtl, int row, TransferAuxUtil auxutil, TransferFuncUtil funcutil) throws Exception
	{
		String accountid = transdtl.getItemValue(row, "accountid");
		TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
		String accounting = transdtl.getItemValue(row, "accounting");
		if(!accounting.equals("1"))
		{
			return ;
		}
		int auxresult = auxutil.getConfirmAuxResult(accinfo, transdtl, row);
		if(auxresult == 0)
		{
			return;
		}
		int funcresult  = funcutil.getFuncAccount(con, transdtl, row, accinfo, accinfo.getAccountsetid());
		if(funcresult != 0)
		{
			throw new Exception("转入公式未明确辅助核算，且与公式中科目不一致，自动结转的凭证分录信息将不完整");
		}

	}
	/**
	 * Rejects non-leaf accounts before the accounting check. A row that needs auxiliary accounting
	 * then passes only if at least one transfer-out row's account has exactly the same set of
	 * auxiliary flags.
	 */
	private void checkInn(Connection con, DBTableModel transdtl, int row, TransferAuxUtil auxutil, Vector<String> auxv) throws Exception
	{
		String accountid = transdtl.getItemValue(row, "accountid");
		TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
		if(!accinfo.isLeaf())
		{
			throw new Exception("转入，必须是明细科目");
		}
		String accounting = transdtl.getItemValue(row, "accounting");
		if(!accounting.equals("1"))
		{
			return ;
		}
		int auxresult = auxutil.getConfirmAuxResult(accinfo, transdtl, row);
		if(auxresult == 0)
		{
			return;
		}
		// 由各辅助核算标志组成的键，用于与转出科目比对
		String acckey = "";
		// Example: an account with only the dept and project flags set gives
		// "1:0:0:0:1:0:0:0:0:0:0".
		acckey +=  (accinfo.isDeptflag()     ? "1" : "0") + ":";
		acckey +=  (accinfo.isCompanyflag()  ? "1" : "0") + ":";
		acckey +=  (accinfo.isEmployeeflag() ? "1" : "0") + ":";
		acckey +=  (accinfo.isGoodsflag()    ? "1" : "0") + ":";
		acckey +=  (accinfo.isProjectflag()  ? "1" : "0") + ":";
		acckey +=  (accinfo.isExt1flag()     ? "1" : "0") + ":";
		acckey +=  (accinfo.isExt2flag()     ? "1" : "0") + ":";
		acckey +=  (accinfo.isExt3flag()     ? "1" : "0") + ":";
		acckey +=  (accinfo.isExt4flag()     ? "1" : "0") + ":";
		acckey +=  (accinfo.isExt5flag()     ? "1" : "0") + ":";
		acckey +=  accinfo.isExt6flag()     ? "1" : "0" ;	
		// When auxv is null, it is filled with one key per transfer-out row, built in the same
		// flag order as acckey so that plain string equality compares the flag sets.
		if(auxv == null)
		{
			auxv = new Vector<String>();
			String key = "";
			String accid = "";
			String trsm = "";
			TAccountInfo outaccinfo = null;
			for(int r = 0; r < transdtl.getRowCount(); r ++)
			{
				trsm = transdtl.getItemValue(r, "transmode");
				// Skips modes 1 and 2 to match onCheckError's split, so mode 6 formula rows count
				// as transfer-out rows here.
				if(trsm.equals("1") || trsm.equals("2"))
				{
					continue;
				}
				accid = transdtl.getItemValue(r, "accountid");
				outaccinfo = TAccountService.getAccountinfo(con, accid);
				key = "";
				key +=  (outaccinfo.isDeptflag()     ? "1" : "0") + ":";
				key +=  (outaccinfo.isCompanyflag()  ? "1" : "0") + ":";
				key +=  (outaccinfo.isEmployeeflag() ? "1" : "0") + ":";
				key +=  (outaccinfo.isGoodsflag()    ? "1" : "0") + ":";
				key +=  (outaccinfo.isProjectflag()  ? "1" : "0") + ":";
				key +=  (outaccinfo.isExt1flag()     ? "1" : "0") + ":";
				key +=  (outaccinfo.isExt2flag()     ? "1" : "0") + ":";
				key +=  (outaccinfo.isExt3flag()     ? "1" : "0") + ":";
				key +=  (outaccinfo.isExt4flag()     ? "1" : "0") + ":";
				key +=  (outaccinfo.isExt5flag()     ? "1" : "0") + ":";
				key +=  outaccinfo.isExt6flag()     ? "1" : "0" ;
				auxv.add(key);
			}
		}
		if(!auxv.contains(acckey))
		{
			throw new Exception("转入没有明确辅助核算，且没有与其核算属性相同的转出科目，自动结转的凭证分录信息将不完整！");
		}
	}
	/**
	 * Returns the serialnum of the first voucher in the given account set, year and month that has
	 * internalind "3" and this transferid as voucheroriginid, or "" when there is none. A
	 * non-empty result therefore means the period already has such a voucher.
	 */
	public String isRepeatTransfer(Connection con, String transferid, String accyear, String accmonth, String accountsetid) throws Exception
	{
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		select.where("internalind", "3");
		select.where("voucheroriginid", transferid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if (dm != null && dm.getRowCount() != 0) {
			return dm.getItemValue(0, "serialnum");
		}
		return "";
	}

}
