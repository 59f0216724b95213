/*
 * Runs general-ledger month-end closing and its reversal for one account set and period, using the
 * caller's JDBC connection for every query and save. onGlCheckout checks the period in a fixed
 * order: it must not be closed, its vouchers must be valid, the previous period must be closed and
 * the trial must balance. Only then does it close fixed assets and balances, mark the period
 * closed and open the next one, creating the next year's periods when they are absent.
 * unGlCheckout reverses this in the opposite order for the following period. Both report each step
 * through appendTranscationmsg, which uses the shared transactionid.
 */
package com.callebex.tfn.gl.server.checkout.proc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.busiserver.BusiCheckoutInitProc;
import com.callebex.tfn.faserver.checkout.FachechoutProc;
import com.callebex.tfn.gl.server.checkout.serivce.AccountBudgetService;
import com.callebex.tfn.gl.server.checkout.serivce.CheckoutSerivce;
import com.callebex.tfn.gl.server.checkout.serivce.TrialService;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherDateSerivce;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.admin.period.GenPeriodHelper;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class CheckoutProc {


    /**
     * Any failed check throws before the closing steps start, so a rejected period leaves nothing
     * written from here; the caller owns the connection and any commit or rollback.
     */
    public void onGlCheckout(Connection con, String accountsetid, String accyear,
            String accmonth, TUserinfo userinfo) throws Exception {
        appendTranscationmsg("检查期间结账状态");
        // A true result means the period is already closed, so closing it again is refused.
        if (PeriodService.onCheckOut(con, accyear, accmonth, accountsetid)) {
            throw new Exception("期间(" + accyear + "-" + accmonth + ") 已经结账，请刷新检查！");
        }
        appendTranscationmsg("检查期间凭证");
        onCheckVoucher(con, accountsetid, accyear, accmonth, "1");
        appendTranscationmsg("检查会计期间");
        // The returned info is the period after this one, computed from the account set's
        // last-month setting; the closing steps below write into it.
        TAccyearmonthInfo info = onCheckPeriod(con, accountsetid, accyear, accmonth, "1");
        String naccyear = info.getAccyear();
        String naccmonth = info.getAccmonth();
        appendTranscationmsg("检查试算平衡");
        TrialService.onCheckTrial(con, accountsetid, accyear, accmonth, false);
        appendTranscationmsg("检查是否固定资产结账");
        // The fixed-asset step gets this instance's transactionid, so its messages go to the same
        // transaction as ours.
        FachechoutProc faproc = new FachechoutProc(transactionid);
        faproc.onCheckout(con, accountsetid, naccyear, naccmonth, accyear, accmonth, userinfo);

        appendTranscationmsg("开始总账期末结账处理");
        TSerialnumService.deleteHyphen(con, accountsetid, accyear, accmonth, null, null);
        BalanceCheckoutProc proc = new BalanceCheckoutProc(transactionid);
        // Balances are carried from the closed period into the next one, so this runs after every
        // check above has passed.
        proc.onClose(con, accountsetid, accyear, accmonth, naccyear, naccmonth);
        // A next month of "1" means this close rolled into a new year, which is the only case
        // where the prior year's budget is recalculated.
        if (naccmonth.equals("1")) {//结转年初的预算
            appendTranscationmsg("处理上年实际预算");
            AccountBudgetService.onCalcBudget(con, accountsetid, accyear);
        }
        appendTranscationmsg("处理结账状态");
        // The closed flag is set on this period first, and a status row is then created for the
        // next period.
        CheckoutSerivce.updateCheckoutPeriod(con, accountsetid, accyear, accmonth, "1");
        CheckoutSerivce.genCheckoutPeriod(con, accountsetid, naccyear, naccmonth);
        appendTranscationmsg("期末结账完成！");
    }

    /**
     * Reopens a closed period. Voucher checks and balance rollback run against the following
     * period, not the one being reopened.
     */
    public void unGlCheckout(Connection con, String accountsetid, String accyear,
            String accmonth, TUserinfo userinfo) throws Exception {
        appendTranscationmsg("检查期间结账状态");
        // Only a period that is already closed can be reopened.
        if (!PeriodService.onCheckOut(con, accyear, accmonth, accountsetid)) {
            throw new Exception("期间(" + accyear + "-" + accmonth + ") 还没有结账，请刷新检查！");
        }
        appendTranscationmsg("检查会计期间");
        TAccyearmonthInfo info = onCheckPeriod(con, accountsetid, accyear, accmonth, "0");
        String naccyear = info.getAccyear();
        String naccmonth = info.getAccmonth();
        appendTranscationmsg("检查期间凭证");
        // With flag "0", the next period must have no posted vouchers, or its balances could not
        // be rolled back.
        onCheckVoucher(con, accountsetid, naccyear, naccmonth, "0");

        appendTranscationmsg("开始期末反结账处理");
        BalanceCheckoutProc proc = new BalanceCheckoutProc(transactionid);
        // The balance rollback runs before the fixed-asset rollback, the reverse of the order used
        // when closing.
        proc.unClose(con, accountsetid, naccyear, naccmonth);

        appendTranscationmsg("开始检查固定资产反结账处理");
        FachechoutProc faproc = new FachechoutProc(transactionid);
        faproc.unCheckout(con, accountsetid, naccyear, naccmonth, accyear, accmonth, userinfo);
        appendTranscationmsg("处理结账状态");
        CheckoutSerivce.updateCheckoutPeriod(con, accountsetid, accyear, accmonth, "0");
        // Removes the next period's status row that genCheckoutPeriod made at closing, so the
        // account set returns to this period.
        CheckoutSerivce.delCheckoutPeriod(con, accountsetid, naccyear, naccmonth);
        appendTranscationmsg("期末反结账完成！");
    }


    /**
     * 检查期间，返回下一个会计期间
     */
    private TAccyearmonthInfo onCheckPeriod(Connection con,
            String accountsetid, String accyear, String accmonth, String closeflag)
            throws Exception {
        // This period's status row is selected with the for-update flag set, and the query result
        // is not used.
        SqlSelect select = new SqlSelect("t_sys_period_checkout");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("accountsetid",
                "=", accountsetid, 0));
        select.where.addSubcond(new SqlWheresubcond("accyear", "=",
                accyear, 0));
        select.where.addSubcond(new SqlWheresubcond("accmonth", "=",
                accmonth, 0));
        select.setForupdate(true);
        SqlExecHelper.doSelect(con, select);
        TAccyearmonthInfo info=null;
        if (closeflag.equals("1")) {
            // 结账-- 检查上个月期间是否结账了（账套已经进入下个月）
            boolean isout = PeriodService.onLastCheckOut(con, accyear, accmonth, accountsetid);
            if (!isout) {//没结账
                throw new Exception("上一个会计期间尚未结账！！！请刷新！");
            }
            //有可能是进入新年度
            select = new SqlSelect("t_sys_accountset");
            select.addSelectcolumn("*");
            select.where.addSubcond(new SqlWheresubcond("accountsetid",
                    "=", accountsetid, 0));
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0) {
                throw new Exception("没有找到账套信息！");
            }
            String cnt = dm.getItemValue(0, "isthirteenperiod");
            String iscommonperiod=dm.getItemValue(0, "iscommonperiod");
            // The isthirteenperiod column holds the number of the year's last month. For example,
            // with cnt "12", closing month "12" gives (accyear + 1, "1"), and month "5" gives
            // (accyear, "6").
            if (cnt.equals(accmonth)) {
                info = new TAccyearmonthInfo(DecimalHelper.add(accyear, "1", 0), "1");
            } else {
                info = new TAccyearmonthInfo(accyear, DecimalHelper.add(accmonth, "1", 0));
            }
            //有可能新年度没有生成期间，生成下个会计期间
            boolean isexists = PeriodService.isNextExists(con, accountsetid, info.getAccyear(), info.getAccmonth());
            if (!isexists) {//创建一个账期
                select = new SqlSelect("t_sys_period");
                select.addSelectcolumn("begindate");
                select.where.addSubcond(new SqlWheresubcond("accountsetid",
                        "=", accountsetid, 0));
                select.where.addSubcond(new SqlWheresubcond("accyear",
                        "=", accyear, 0));
                select.where.addSubcond(new SqlWheresubcond("accmonth",
                        "=", accmonth, 0));
                DBTableModel perioddm = SqlExecHelper.doSelect(con, select);
                // Characters 8 and 9 of this period's begin date are taken as the day of the
                // month. For example, "05" becomes "5" and then 5; the new year's periods are
                // generated to start on that day.
                String begindate=perioddm.getItemValue(0, "begindate").substring(8, 10);
                if(begindate.startsWith("0")) {
                    begindate=begindate.substring(1);
                }
                int date=Integer.parseInt(begindate);
                // The new year's group row is saved first, because the period rows need the
                // masterid it is given when saved.
                DBTableModel mdm=GenPeriodHelper.genPeriodYearDbmodel(Integer.parseInt(info.getAccyear()),1, iscommonperiod, accountsetid);
                ResultCommand rc=SqlExecHelper.doSave(con, mdm, "t_sys_period_grp", "t_sys_period_grp");
                int idx = mdm.getColumnindex("masterid");
                // The generated masterid is read from the first line of the save result, at the
                // column position of masterid in the group model.
                String masterid = (String) rc.getLineresult(0).elementAt(idx);
                // Creates the new year's monthly periods. The month count comes from cnt, so cnt
                // must be a numeric string.
                DBTableModel ddm = GenPeriodHelper.genPeriodDbmodel(Integer.parseInt(info.getAccyear()), date, iscommonperiod, Integer.parseInt(cnt), masterid, accountsetid);
                SqlExecHelper.doSave(con, ddm, "t_sys_period", null);
                // the business system started: the new year's business periods, as its start makes them
                if ("1".equals(dm.getItemValue(0, "busicheckout")))
                    BusiCheckoutInitProc.genBusiPeriod(con, accountsetid, info.getAccyear());
           }
        } else {
            // 反结账-- 检查下个月是否结账了
            boolean isout = PeriodService.onNextCheckout(con, accyear, accmonth, accountsetid);
            // A period cannot be reopened once the period after it is closed; reopening must go
            // backwards one period at a time.
            if (isout) {//已经结账了
                throw new Exception("下一个会计期间已经结账！！！请刷新！");
            }
            select = new SqlSelect("t_sys_accountset");
            select.addSelectcolumn("*");
            select.where.addSubcond(new SqlWheresubcond("accountsetid",
                    "=", accountsetid, 0));
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm == null || dm.getRowCount() == 0) {
                throw new Exception("没有找到账套信息！");
            }
            String cnt = dm.getItemValue(0, "isthirteenperiod");
            // The next period is computed by the same rule as in closing, but no period rows are
            // created here.
            if (cnt.equals(accmonth)) {
                info = new TAccyearmonthInfo(DecimalHelper.add(accyear, "1", 0), "1");
            } else {
                info = new TAccyearmonthInfo(accyear, DecimalHelper.add(accmonth, "1", 0));
            }

        }
        return info;
    }

    /**
     * 检查期间凭证：结账时不能有未记账凭证，并检查凭证日期和流水号重号；反结账时不能有已记账凭证
     */
    private void onCheckVoucher(Connection con,
            String accountsetid, String accyear, String accmonth, String closeflag)
            throws Exception {
        // Its return value is not used; only its side effects, if any, matter here.
        TVoucherService.getVoucherDbmodel(con, accyear, accmonth, accountsetid);
        if (closeflag.equals("1")) {//结账
            //不能有未记账凭证
            SqlSelect select = new SqlSelect("t_gl_voucher");
            select.addSelectcolumn("*");
            select.where.addSubcond(new SqlWheresubcond("accountsetid",
                    "=", accountsetid, 0));
            select.where.addSubcond(new SqlWheresubcond("accyear",
                    "=", accyear, 0));
            select.where.addSubcond(new SqlWheresubcond("accmonth",
                    "=", accmonth, 0));
            // The nvl wrapper treats a null ispost as 0, so vouchers with no posting flag also
            // count as unposted and block closing.
            select.where.addSubcond(new SqlWheresubcond("nvl(ispost,0)",
                    "<>", "1", 0));
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm != null && dm.getRowCount() > 0) {
                throw new Exception("期间(" + accyear + "-" + accmonth + ")存在未记账凭证，不能进行期末结账处理");
            }
            // Voucher dates are checked only when this account-set parameter equals "1". The
            // serial-number duplicate check below always runs.
            String pvalue = SysparamHelper.getParamValue(con, "GL.34", accountsetid);
            if (pvalue.equals("1")) {
                TVoucherDateSerivce.onCheckVoucherDate(con, accountsetid, accyear, accmonth, null);
            }
            TSerialnumService.onCheckRepeat(con, accountsetid, accyear, accmonth);//检查日期，流水号重号
        } else {//反结账
            //不能有已记账凭证
            SqlSelect select = new SqlSelect("t_gl_voucher");
            select.addSelectcolumn("*");
            select.where.addSubcond(new SqlWheresubcond("accountsetid",
                    "=", accountsetid, 0));
            select.where.addSubcond(new SqlWheresubcond("accyear",
                    "=", accyear, 0));
            select.where.addSubcond(new SqlWheresubcond("accmonth",
                    "=", accmonth, 0));
            // When reopening, any voucher with ispost equal to 1 blocks it. Vouchers with null or
            // other values are ignored.
            select.where.addSubcond(new SqlWheresubcond("nvl(ispost,0)",
                    "=", "1", 0));
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if (dm != null && dm.getRowCount() > 0) {
                throw new Exception("期间(" + accyear + "-" + accmonth + ")存在记账凭证，不能进行反结账！");
            }
        }
    }
    /**
     * Holds -1 until setTransactionid is called. While it is negative, progress messages go only
     * to the console.
     */
    int transactionid=-1;

    public int getTransactionid() {
        return transactionid;
    }

    public void setTransactionid(int transactionid) {
        this.transactionid = transactionid;
    }

    /**
     * Every message is printed to standard output. It is also added to the TransactionManager
     * entry when transactionid is 0 or greater.
     */
    void appendTranscationmsg(String msg) {
        System.out.println(msg);
        if (transactionid < 0) {
            return;
        }
        TransactionManager tm = TransactionManager.getInstance();
        tm.appendMessage(transactionid, msg);
    }
}
