/*
 * Runs the cashier period-end checkout and its reversal. onCnglCheckout closes the earliest open
 * period. It runs CheckProc checks and warns about journal entries not yet turned into vouchers.
 * It then recalculates the three balance types, carries them into the next period, removes zero
 * balances and opens a row for the next period before marking the current one closed.
 * unCnglCheckout undoes the latest closed period in reverse order. Progress text goes to stdout,
 * and also to TransactionManager when a transaction id has been set.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CheckProc;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;

/**
 * 出纳 总账  期末结账 对账    处理类
 * 
 * */
public class CnglCheckoutProc {
	
	public void onCnglCheckout(Connection con,String accountsetid) throws Exception{
        appendTranscationmsg("计算结账期间");
		TAccyearmonthInfo info = CheckoutService.getMinCheckoutYM(con, accountsetid);
		if(info == null)
			throw new Exception("没有找到可结账的期间");
		String accyear = info.getAccyear();
		String accmonth = info.getAccmonth();
        appendTranscationmsg("开始出纳结账,期间：" + accyear + "-" + accmonth);
		//结账前检查
		CheckProc cp = new CheckProc();
		cp.setTransactionid(transactionid);
		
		// Any non-zero result aborts the checkout; the caller then rolls back.
		int r = cp.onCheckAdjustable(con, accountsetid, accyear, accmonth, "0",true);
		if(r != 0)
		{
			throw new Exception("出纳结账失败！");
		}
        // 判断当前期间是否存在未转财务的日记账单据
        int re = onJouranlVoucher(con, accyear, accmonth, accountsetid);
        if (re != 0) {
            appendTranscationmsg("期间：" + accyear + "年" + accmonth + "月存在未转财务的日记账单据！");
        }
		// Next period rule: month 13 rolls to month 1 of the next year, and month 12 does the same
		// only when isthirteenperiod reads "12". Otherwise month 12 goes to month 13 of the same
		// year, and any other month adds 1.
		String naccyear = accyear;
		String naccmonth = DecimalHelper.add(accmonth, "1", 0);
        if (accmonth.equals("13")) { // 十三期
            naccyear = DecimalHelper.add(accyear, "1", 0);
            naccmonth = "1";
        } else if (accmonth.equals("12")) { // 第十二期
            SqlSelect select = new SqlSelect("t_sys_accountset");
            select.addSelectcolumn("isthirteenperiod cnt");
            select.where("accountsetid", accountsetid);
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0) {
                throw new Exception("没有找到账套信息");
            }
            String cnt = dm.getItemValue(0, "cnt");
            if (cnt.equals("12")) { // 十二期
                naccyear = DecimalHelper.add(accyear, "1", 0);
                naccmonth = "1";
            }
        }

        appendTranscationmsg("开始计算现金日记账余额");
        // Type codes 0, 1 and 2 are cash journal, bank journal and bank statement, as the messages
        // show; true marks a checkout calculation.
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "0", true);
        appendTranscationmsg("开始计算银行日记账余额");
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "1", true);
        appendTranscationmsg("开始计算银行对账单余额");
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "2", true);

		//结转出纳余额
        appendTranscationmsg("开始结转出纳余额");
		// Balances are computed before they are carried forward. The next period's row is inserted
		// before the current one is closed, so a later run always finds an open period.
		TransferBalanceService.onTransferBalance(con, accyear, accmonth, naccyear, naccmonth, accountsetid);
		TransferBalanceService.onDeleteZeroBalance(con , accountsetid,naccyear,naccmonth);
		CheckoutService.onCheckoutPeriod(con, naccyear, naccmonth, accountsetid);
		
		//更新期期结账标志位
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_cm_checkout");
		update.columnvalue("checkout", "1",0);
		update.where("accountsetid",accountsetid);
		update.where("accyear", accyear);
		update.where("accmonth", accmonth);
		
		SqlapiFactory.getDefault().execUpdate(con, update);
		
        appendTranscationmsg("出纳期末结账完成！");
	}
	
    public void unCnglCheckout(Connection con, String accountsetid) throws Exception {
        appendTranscationmsg("计算反结账期间");
		TAccyearmonthInfo info = CheckoutService.getMaxCheckoutYM(con, accountsetid);
		if(info == null)
			throw new Exception("没有找到可反结账的期间");
		String accyear = info.getAccyear();
		String accmonth = info.getAccmonth();
        appendTranscationmsg("开始出纳反结账,期间：" + accyear + "-" + accmonth);
		
        appendTranscationmsg("删除出纳余额");
        String naccyear = accyear;
        // Uses the same next-period rule as onCnglCheckout, so the reversal finds exactly the
        // balances and row that the checkout created.
        String naccmonth = DecimalHelper.add(accmonth, "1", 0);
        if (accmonth.equals("13")) { // 十三期
            naccyear = DecimalHelper.add(accyear, "1", 0);
            naccmonth = "1";
        } else if (accmonth.equals("12")) { // 第十二期
            SqlSelect select = new SqlSelect("t_sys_accountset");
            select.addSelectcolumn("isthirteenperiod cnt");
            select.where("accountsetid", accountsetid);
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0) {
                throw new Exception("没有找到账套信息");
            }
            String cnt = dm.getItemValue(0, "cnt");
            if (cnt.equals("12")) { // 十二期
                naccyear = DecimalHelper.add(accyear, "1", 0);
                naccmonth = "1";
            }
        }
        // The carried-forward balances are removed before the closed period's balances are
        // recalculated with false and its zero balances are cleared.
        TransferBalanceService.onBackBalance(con, naccyear, naccmonth, accountsetid);
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "0", false);
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "1", false);
        TransferBalanceService.onCalcBalance(con, accyear, accmonth, accountsetid, "2", false);
		TransferBalanceService.onDeleteZeroBalance(con,accountsetid, accyear, accmonth);
		
		//更新结账标志，
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_cm_checkout");
		update.columnvalue("checkout", "0",0);
		update.where("accountsetid",accountsetid);
		update.where("accyear", accyear);
		update.where("accmonth", accmonth);
		SqlapiFactory.getDefault().execUpdate(con, update);
		//删除新增的记录
		SqlDelete delete = new SqlDelete();
		delete.table= new SqlTable("t_cm_checkout");
		delete.where("accountsetid",accountsetid);
		delete.where("accyear", naccyear);
		delete.where("accmonth", naccmonth);
		SqlapiFactory.getDefault().execDelete(con, delete);
		appendTranscationmsg("出纳期末反结账完成");
	}

    /**
     * 出纳期末结账校验  日记账单据是否都已转财务
     *
     * @param con
     * @param accyear
     * @param accmonth
     * @param accountsetid
     * @return
     * @throws Exception
     */
    private int onJouranlVoucher(Connection con, String accyear, String accmonth, String accountsetid) throws Exception {
        // Looks at journal rows of the period that are neither opening items nor flagged as
        // vouchers, and returns -1 if any exist, otherwise 0.
        SqlSelect select = new SqlSelect("t_cm_journal");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("nvl(voucherflag,0)", "0");
        select.where("nvl(initflag,0)", "0");
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if ((dm != null) && (dm.getRowCount() > 0)) {
            return -1;
        }
        return 0;
    }


    /**
     * -1 means no transaction is attached, so messages go to stdout only.
     */
    int transactionid = -1;

    public int getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(int transactionid) {
        this.transactionid = transactionid;
    }

    void appendTranscationmsg(String msg) {
        System.out.println(msg);
		if(transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
}
