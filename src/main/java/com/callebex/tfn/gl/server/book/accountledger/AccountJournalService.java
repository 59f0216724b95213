/*
 * Works out which accounting period an end date falls in for one account set and returns its year,
 * month and begin date. getStartPeriod first reads the account set's start year and month from
 * t_sys_accountset, then asks getStartdate for that period's begin date. It compares the end date
 * with that start date. An earlier end date yields the start year with the start date; otherwise
 * the period row in t_sys_period that covers the end date is used. A missing account set, start
 * period or covering period ends the call with an Exception.
 */
package com.callebex.tfn.gl.server.book.accountledger;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

//说明：账簿服务。

/**
 * <p>Title: 通用会计--明细账</p>
 *
 * <p>Description: 公共服务类。</p>
 *
 */
public class AccountJournalService {

    //说明：查询截止日期所在期间。
    /**
     * getStartPeriod
     *
     * @param con Connection
     * @param enddate String
     * @param accountsetid String
     * @return String[]
     * @throws Exception
     */
    public static String[] getStartPeriod(Connection con, String enddate,
                                          String accountsetid) throws Exception {

        //取系统启用期间。
        SqlSelect select = new SqlSelect("t_sys_accountset");
        select.addSelectcolumn("startyear");
        select.addSelectcolumn("startmonth");
        select.where("accountsetid", accountsetid);
        // The account set must have a row, since its start year and month locate the first period
        // whose begin date the end date is compared against.
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("没有找到账套信息！");
        String startyear = dm.getItemValue(0, "startyear");
        String startmonth = dm.getItemValue(0, "startmonth");
        String begindate = getStartdate(con, startyear, startmonth, accountsetid);

        //判断enddate日结束日期属于哪一期间。
        String date1 = enddate.replace("-", "");
        // Both dates lose their dashes so that a yyyy-mm-dd value becomes an 8-digit number, which
        // DecimalHelper.comparaDecimal can order numerically; an end date one day before the start
        // date therefore gives a negative result.
        String date2 = begindate.replace("-", "");
        String accyear = "";
        String accmonth = "";
        // These three values are filled by exactly one of the two branches below and become
        // infos[0..2].
        String bdate = "";
        //比较enddate与begindate的大小(仅是比较yyyymmdd为8位数时的情况)。
        if (DecimalHelper.comparaDecimal(date1, date2) < 0) {
            //end<begin
            accyear = startyear;
            accmonth = "1";
            bdate = begindate;
        } else {
            //判断所属期间。
            select = new SqlSelect("t_sys_period");
            // Only reached when the end date is not before the start date; selects periods whose
            // begindate is at or before the end date and whose enddate is at or after it.
            select.addSelectcolumn("*");
            select.where("accountsetid", accountsetid);
            select.where.addSubcond(new SqlWheresubcond("begindate", "<=",
                    enddate, 2));
            select.where.addSubcond(new SqlWheresubcond("enddate", ">=", enddate,
                    2));
            DBTableModel perioddm = SqlExecHelper.doSelect(con, select);
            // An end date past every defined period finds no row and is reported as an Exception
            // rather than falling back to the last period.
            if (perioddm == null || perioddm.getRowCount() == 0)
                throw new Exception("日期范围不正确，找不到所在期间！");
            // If more than one period covers the date, the first returned row is taken.
            accyear = perioddm.getItemValue(0, "accyear");
            accmonth = perioddm.getItemValue(0, "accmonth");
            bdate = perioddm.getItemValue(0, "begindate");
        }
        String[] infos = new String[3];
        infos[0] = accyear;
        infos[1] = accmonth;
        // Keeps the first 10 characters, the yyyy-mm-dd part of the stored begin date; a value
        // shorter than 10 characters throws StringIndexOutOfBoundsException.
        infos[2] = bdate.substring(0, 10);
        return infos;
    }

    /**
     * getStartdate
     *
     * @param con Connection
     * @param accyear String
     * @param accmonth String
     * @param accountsetid String
     * @return String
     * @throws Exception
     */
    public static String getStartdate(Connection con, String accyear,
                                      String accmonth, String accountsetid) throws Exception {
        SqlSelect select = new SqlSelect("");
        select = new SqlSelect("t_sys_period");
        select.addSelectcolumn("begindate");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        // Looks up the single period row keyed by account set, year and month.
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0)
            throw new Exception("没有找到启用期间！");
        // Truncated to 10 characters like the value in getStartPeriod, so callers always receive a
        // yyyy-mm-dd string.
        String begindate = dm.getItemValue(0, "begindate").substring(0, 10);
        return begindate;
    }

}
