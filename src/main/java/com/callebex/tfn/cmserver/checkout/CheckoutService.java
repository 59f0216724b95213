/*
 * Static helpers that read and write the cashier period records. t_sys_accountset holds the
 * account set's cmcheckout flag. t_cm_checkout holds one row per opened period, with a checkout
 * flag and a logical month logicmm equal to year*100+month. t_sys_param stores the current year
 * and month under codes CM.01 and CM.02. Every method runs on the caller's Connection and none
 * commits, so the caller owns the transaction. onCheckoutPeriod calls unCheckoutPeriod first, and
 * getMinCheckoutYM and getMaxCheckoutYM find the earliest open and latest closed period by
 * ordering on logicmm.
 */
package com.callebex.tfn.cmserver.checkout;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;
import java.util.HashMap;

/**
 *  出纳服务类  
 * */
public class CheckoutService {
    
    /**
     * 获取出纳初始化信息
     *
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    public static DBTableModel getCminitcheckout(Connection con, String accountsetid) throws Exception {
        // Returns the whole account set row, selected for update so it stays locked until the
        // caller's transaction ends.
        SqlSelect select = new SqlSelect("t_sys_accountset");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.setForupdate(true);

        return SqlExecHelper.doSelect(con, select);
    }

    /**
     * 是否出纳期初
     *
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    public static boolean onCmCheckout(Connection con, String accountsetid) throws Exception {
        SqlSelect select = new SqlSelect("t_sys_accountset");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        // nvl treats a null cmcheckout as 0, so only rows explicitly set to "1" match.
        select.where("nvl(cmcheckout,0)", "1");
        select.setForupdate(true);

        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        // True means no row has cmcheckout = 1, so the opening is not yet checked out; a null
        // model gives false, the same as a match.
        if ((dm != null) && (dm.getRowCount() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * 出纳期初结账
     */
    public static void onCheckoutPeriod(Connection con, String accyear, String accmonth, String accountsetid)
        throws Exception {
        // Deleting the period row first makes reruns for the same year and month replace the row
        // instead of adding a second one.
        unCheckoutPeriod(con, accyear, accmonth, accountsetid);
        //插入出纳期初结账表
        SqlInsert insert = new SqlInsert();
        insert.table = new SqlTable("t_cm_checkout");
        //系统生成 主键
        insert.columnvalue("seqid", "t_cm_checkout_seq", 3);
        insert.columnvalue("accountsetid", accountsetid, 0);

        insert.columnvalue("accyear", accyear, 0);
        insert.columnvalue("accmonth", accmonth, 0);
        // New period rows start open with checkout 0, which makes them candidates for
        // getMinCheckoutYM.
        insert.columnvalue("checkout", "0", 0);
        //生成逻辑月份
        insert.columnvalue("logicmm", DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0), 0);
        SqlapiFactory.getDefault().execInsert(con, insert);
    }

    /**
     * 反期初结账
     *
     * @param accyear
     * @param accmonth
     * @param accountsetid
     */
    public static void unCheckoutPeriod(Connection con, String accyear, String accmonth, String accountsetid)
        throws Exception {
        // Removes only rows matching all three keys; if there is no such row, nothing changes.
        SqlDelete delete = new SqlDelete();
        delete.table = new SqlTable("t_cm_checkout");
        delete.where("accountsetid", accountsetid);
        delete.where("accyear", accyear);
        delete.where("accmonth", accmonth);
        SqlapiFactory.getDefault().execDelete(con, delete);
    }

    /**
     * 更新账套信息
     *
     * @param con
     * @param cmcheckout
     * @param accountsetid
     * @throws Exception
     */
    public static void onUpdateAccountsetInfo(Connection con, String cmcheckout, String accountsetid)
        throws Exception {
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sys_accountset");
        // The value is stored as given; onCmCheckout treats only "1" as checked out.
        update.columnvalue("cmcheckout", cmcheckout, 0);
        update.where("accountsetid", accountsetid);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    /**
     * 更新系统参数表
     */
    public static void onUpdateSysparam(Connection con, String accyear, String accmonth, String accountsetid)
        throws Exception {
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sys_param");
        // Two separate updates: CM.01 receives the year and CM.02 receives the month, both limited
        // to this account set.
        update.columnvalue("paramvalue", accyear, 0);
        update.where("accountsetid", accountsetid);
        update.where("paramcode", "=", "CM.01", 1);
        SqlapiFactory.getDefault().execUpdate(con, update);
        // A fresh SqlUpdate is built for the month, with its own where clauses.
        update = new SqlUpdate();
        update.table = new SqlTable("t_sys_param");
        update.columnvalue("paramvalue", accmonth, 0);
        update.where("accountsetid", accountsetid);
        update.where("paramcode", "=", "CM.02", 1);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    /**
     * 出纳期初结账校验
     */
    public static int isCmcheckoutCount(Connection con, String accyear, String accmonth, String accountsetid)
        throws Exception {
        int cnt = 0;
        SqlSelect select = new SqlSelect("t_cm_checkout");
        select.addSelectcolumn("count(*) cnt");
        // Counts closed rows whose logicmm is at or after the given period; a non-zero count means
        // that period or a later one is already checked out.
        select.where("logicmm", ">=", DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0), 0);
        select.where("checkout", "1");
        select.where("accountsetid", accountsetid);

        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if ((dm != null) && (dm.getRowCount() != 0)) {
            String c = dm.getItemValue(0, "cnt");
            // An empty count value is read as 0, so Integer.parseInt does not get an empty string.
            if (c.length() == 0) {
                c = "0";
            }
            cnt = Integer.parseInt(c);
        }

        return cnt;
    }

    /**
     * 启用出纳管理期间 对于 日记账 与 对账单 数据 进行初始化记录校验
     *
     * @param con
     * @param busitype  业务类型  1=日记账;2=对账单
     * @param accyear
     * @param accmonth
     * @param accountsetid
     * @throws Exception
     */
    public static void onCheckInitBusidate(Connection con,
                                           String busitype,
                                           String accyear,
                                           String accmonth,
                                           String accountsetid) throws Exception {

        HashMap<String, String> maps = new HashMap<>();
        String dateerror;
        SqlSelect select = null;
        // Only "1" (journal view) and "2" (statement view) are handled, and the rest of the method
        // needs one of them to be chosen.
        if (busitype.equals("1")) {          // 日记账
            select = new SqlSelect("t_cm_journal_v");
        } else if (busitype.equals("2")) {   // 对账单
            select = new SqlSelect("t_cm_stats_v");
        }
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        // Only opening items (initflag = 1) are checked.
        select.where("nvl(initflag,0)", "1");
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        String busidate = "";  // 业务日期
        dateerror = "";
        // Rows are checked in order, and the first flagged row stops the loop with an exception.
        for (int row = 0; row < dm.getRowCount(); row++) {
            dateerror = "";
            busidate = dm.getItemValue(row, "busidate");
            if (busidate.length() > 0) {
                // Keeps the first 10 characters, which is the year-month-day part, so all rows on
                // the same day share one cache key.
                busidate = busidate.substring(0, 10);  // 日期型 只要 年月日
            }
            // maps caches the result per date, so each distinct date queries t_sys_period only
            // once.
            if (maps.containsKey(busidate)) {
                dateerror = maps.get(busidate);
            } else {
                select = new SqlSelect("t_sys_period");
                select.addSelectcolumn("*");
                select.where("accountsetid", accountsetid);
                select.where("begindate", "<=", busidate, 2);
                select.where("enddate", ">=", busidate, 2);
                DBTableModel perioddm = SqlExecHelper.doSelect(con, select);
                String saccyear = "";
                String saccmonth = "";
                if (perioddm != null && perioddm.getRowCount() > 0) {
                    saccyear = perioddm.getItemValue(0, "accyear");
                    saccmonth = perioddm.getItemValue(0, "accmonth");
                }
                // cm1 is the logical month of the enabling period and cm2 is that of the period
                // containing busidate. Example: enabling at Y03 with an item in period Y05 flags
                // it, because Y03 <= Y05. An item in period Y02 passes, because Y03 > Y02.
                String cm1 = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
                String cm2 = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
                if (DecimalHelper.comparaDecimal(cm1, cm2) <= 0) {
                    dateerror = "1";
                }
                maps.put(busidate, dateerror);
            }

            if (dateerror.equals("1")) {
                String message = null;
                if (busitype.equals("1")) {      // 日记账
                    message = "银行日记账";
                } else if (busitype.equals("2")) {  // 对账单
                    message = "银行对账单";
                }

                // The message names the account, the item type, the trimmed date and the enabling
                // period.
                message = new StringBuilder("账户(").append(dm.getItemValue(row, "cashaccname")).append(")期初未达项(")
                    .append(message).append(")业务日期(").append(busidate).append(")大于等于出纳管理启用期间(")
                    .append(accyear).append("-").append(accmonth).append(")，不能操作").toString();
                throw new Exception(message);
            }
        }
    }

    /**
     * 获取最开始未结账期间
     *
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    public static TAccyearmonthInfo getMinCheckoutYM(Connection con, String accountsetid) throws Exception {
        SqlSelect select = new SqlSelect("t_cm_checkout");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        // Open rows, with a null flag counted as 0, are sorted by ascending logicmm, so row 0 is
        // the earliest open period; with no open rows the method returns null.
        select.where("nvl(checkout,0)", "0");
        select.orderAsc("logicmm");
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0) {
            return null;
        }

        return new TAccyearmonthInfo(dm.getItemValue(0, "accyear"), dm.getItemValue(0, "accmonth"));
    }

    /**
     * 获取最后结账期间
     *
     * @param con
     * @param accountsetid
     * @return
     * @throws Exception
     */
    public static TAccyearmonthInfo getMaxCheckoutYM(Connection con, String accountsetid) throws Exception {
        SqlSelect select = new SqlSelect("t_cm_checkout");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        // Closed rows are sorted by descending logicmm, so row 0 is the most recently closed
        // period; with no closed rows the method returns null.
        select.where("nvl(checkout,0)", "1");
        select.orderDesc("logicmm");
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0) {
            return null;
        }

        return new TAccyearmonthInfo(dm.getItemValue(0, "accyear"), dm.getItemValue(0, "accmonth"));
    }
}
