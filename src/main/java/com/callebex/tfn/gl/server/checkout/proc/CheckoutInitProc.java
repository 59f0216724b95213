/*
 * Runs and reverses the initial checkout of an account set. Checkout checks opening cash flow,
 * locks balances, checks the month-1 trial balance, builds opening balances through
 * BalanceCheckoutInitProc, sets the account set's glcheckout flag to "1" and records the checkout
 * period. The steps run in order, so an exception stops every later step. Reversal refuses when
 * this period or the next is checked out, or when a next-period voucher is posted; it then removes
 * the copied balances for non-first months, resets the flag to "0" and deletes the period record.
 * Progress lines always print and also go to the transaction when an id is set.
 */
package com.callebex.tfn.gl.server.checkout.proc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.checkout.serivce.BalanceCheckoutService;
import com.callebex.tfn.gl.server.checkout.serivce.CheckoutSerivce;
import com.callebex.tfn.gl.server.checkout.serivce.TrialService;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;

public class CheckoutInitProc {
	/**
	 * 期初结账
	 */
	public void onInitCheckout(Connection con,String accountsetid, String accyear, String accmonth) throws Exception {
		appendTranscationmsg("检查期初现金流量");
		onCheckCashflow(con,accountsetid);
		BalanceCheckoutService.onLockBalance(con, accountsetid, accyear, accmonth);
		//查询试算平衡
		appendTranscationmsg("检查试算平衡");
		// The trial balance is checked for month "1" whatever accmonth is, matching the month-1
		// rows that onCheckoutInit copies.
		TrialService.onCheckTrial(con, accountsetid, accyear, "1", true);
		//生成科目余额
		appendTranscationmsg("开始期初结账，生成余额表");
		BalanceCheckoutInitProc proc = new BalanceCheckoutInitProc(accountsetid, accyear, accmonth);
		proc.onCheckoutInit(con);
		//处理账套标识
		appendTranscationmsg("处理相关标记");
		updateAccountset(con,accountsetid,"1");
		//处理结账期间
		CheckoutSerivce.genCheckoutPeriod(con,accountsetid, accyear, accmonth);
		appendTranscationmsg("期初结账完成！");
	}
	/**
	 * 期初反结账
	 */
	public void unInitCheckout(Connection con,String accountsetid, String accyear, String accmonth) throws Exception {
		//检查是否结账
		appendTranscationmsg("检查期间结账状态");
		// The three guards run before any change and each throws its own message, so nothing is
		// modified unless all of them pass.
		boolean checkout = PeriodService.onCheckOut(con, accyear,accmonth,accountsetid);
		if(checkout)throw new Exception("会计期间已经结账，不能进行反结账处理");
		//检查下期是否结账
		appendTranscationmsg("检查下期是否结账");
		boolean ischeckout = PeriodService.onNextCheckout(con, accyear, accmonth, accountsetid);
		if(ischeckout)throw new Exception("下一个期间已经结账，不能进行反结账处理");
		//检查下期的登账凭证
		appendTranscationmsg("检查下期凭证");
		boolean ispost = CheckoutSerivce.onNextVoucherPost(con, accountsetid);
		if(ispost)throw new Exception("下一个期间存在记账的凭证，不能进行反结账处理");
		//科目余额还原, 处理账套标识
		appendTranscationmsg("开始回退余额表");
		// For month 1, onCheckoutInit copies no balances, so none are removed.
		if(!accmonth.equals("1")){
			BalanceCheckoutService.unBalance(con, accountsetid, accyear, accmonth);
		}
		appendTranscationmsg("处理相关标记");
		updateAccountset(con,accountsetid,"0");
		//处理结账期间
		CheckoutSerivce.delCheckoutPeriod(con,accountsetid, accyear, accmonth);
		appendTranscationmsg("期初反结账完成");
	}
	/**
	 * 现金流量检查
	 */
	@SuppressWarnings("unchecked")
	private void onCheckCashflow(Connection con,String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_cashflow_init");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		// With setForupdate this select locks the account set's initial cash-flow rows for the
		// rest of the transaction; its result is not used.
		select.setForupdate(true);
		SqlExecHelper.doSelect(con,select);
		select = new SqlSelect("t_gl_cashflow_check_v");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		// An empty view result leaves nothing to compare, and the check passes.
		if(dm == null || dm.getRowCount() == 0) return;
		String netmoney = "", attnetmoney = "", addmoney = "", attaddmoney = "", fmname = "";
		for(int i = 0; i < dm.getRowCount(); i++)
		{
			netmoney = dm.getItemValue(i, "netmoney");		//主表经营活动产生的净额
			attnetmoney = dm.getItemValue(i, "attnetmoney");//附表经营活动产生的净额
			addmoney = dm.getItemValue(i, "addmoney");		//主表现金及现金等价物净增加额
			attaddmoney = dm.getItemValue(i, "attaddmoney");//附表现金及现金等价物净增加额
			fmname = dm.getItemValue(i, "fmname");			//币别名称
			// The first currency whose main and supplementary figures differ aborts the checkout
			// with a message naming the currency and both amounts.
			if(DecimalHelper.comparaDecimal(netmoney, attnetmoney)!=0)	//比较两个值
				throw new Exception("期初现金流量(" + fmname + ")，主表经营活动产生的净额(" + netmoney + ")" +
						"和附表经营活动产生的净额(" + attnetmoney + ")不相等！");
			if(DecimalHelper.comparaDecimal(addmoney, attaddmoney)!=0)	//比较两个值
				throw new Exception("期初现金流量(" + fmname + ")，主表现金及现金等价物的净增加额(" + addmoney + ")" +
						"和附表现金及现金等价物的净增加额(" + attaddmoney + ")不相等！");
		}
	}
	//处理账套标识
	private void updateAccountset(Connection con, String accountsetid,String glcheckout) throws Exception {
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_sys_accountset");
		// The flag is set to "1" after checkout and to "0" after reversal.
		update.addColumnvalue(new SqlUpdateColumnvalue("glcheckout", glcheckout, 0));
		update.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	/**
	 * The default of -1 means messages are only printed.
	 */
	int transactionid = -1;
	public int getTransactionid() {
		return transactionid;
	}
	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}

	void appendTranscationmsg(String msg){
		// Every message prints to standard output, even when no transaction id is set.
		System.out.println(msg);
		if(transactionid<0)return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
