/*
 * Answers a cash-journal balance query for one cash account as of a business date. The handler
 * reads the date and account id. getBalance then picks an accounting year and month through
 * getMinYMInfo and looks up that period's start date. The balance is the period's stored opening
 * amount plus the net of debits minus credits posted from that start date up to the requested
 * date. The reply is "+OK" followed by the balance string, which is empty when the account set has
 * no checkout row whose checkout value is null or 0.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;

public class CashJournalDbprocess extends SmartBaseProcessor{

    protected String getSmartCommand()
    {
        return "CM:查询现金日记账余额";
    }

    /**
     * Expects its parameters in the command at index 1. The account set comes from the logged-in
     * user, not from the request, so every query is limited to that user's account set.
     */
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
    {
        ParamCommand  pc = (ParamCommand) req.commandAt(1);
        String busidate = pc.getValue("busidate");
        String cashaccid = pc.getValue("cashaccid");

        String balance = this.getBalance(con,busidate,cashaccid,userinfo.getAccountsetid());

        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(new StringCommand(balance));

    }

    /**
     * Worked example: an opening amount of 500.00, with 300 of debits and 120 of credits up to
     * busidate, gives 500.00 + 180.00 = 680.00.
     */
    private String getBalance(Connection con,String busidate,String cashaccid,String accountsetid) throws Exception
    {
        TAccyearmonthInfo info = getMinYMInfo(con,busidate,accountsetid);
        // A null period means no open checkout row was found, so the caller receives an empty
        // string instead of a number.
        if(info==null){
            return "";
        }
        String accyear = info.getAccyear();
        String accmonth = info.getAccmonth();
        // getStartDate throws when the chosen year and month have no t_sys_period row, so the
        // whole request fails instead of returning a partial balance.
        String begindate = getStartDate(con,accyear,accmonth,accountsetid);

        String beginbalance = getBeginBalance(con,accountsetid,accyear,accmonth,cashaccid);
        String  sumbalance = getSumBalance(con,accountsetid,begindate,busidate,cashaccid);


        return DecimalHelper.add(beginbalance,sumbalance,2);
    }

    /**
     * Chooses the earlier of two periods: the first period not yet checked out (lowest logicmm
     * among rows whose checkout is null or 0) and the system period that contains busidate. If the
     * first open period has logicmm 24 and busidate falls in period 22, then 22 < 24 and period 22
     * is used. If busidate falls in period 26, open period 24 is used, and movements are summed
     * from its start up to busidate.
     */
    private TAccyearmonthInfo getMinYMInfo(Connection con,String busidate,String accountsetid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_cm_checkout");
        select.addSelectcolumn("*");
        select.where("accountsetid",accountsetid);
        select.where("nvl(checkout,0)","0");
        // The ascending order makes row 0 the earliest open period.
        select.orderAsc("logicmm");
        DBTableModel   dm = SqlExecHelper.doSelect(con, select);

        if(dm!=null && dm.getRowCount()!=0){
            String caccyear = dm.getItemValue(0,"accyear");
            String caccmonth = dm.getItemValue(0,"accmonth");
            String clogicmm = dm.getItemValue(0,"logicmm");

            String accyear = "";
            String accmonth = "";
            String logicmm = "";

            select = new SqlSelect("t_sys_period");
            select.addSelectcolumn("*");
            select.where("accountsetid",accountsetid);
            // Both bounds are inclusive, so a busidate equal to a period's first or last day
            // matches that period.
            select.where("begindate","<=",busidate,2);
            select.where("enddate",">=",busidate,2);
            dm = SqlExecHelper.doSelect(con, select);
            if(dm != null && dm.getRowCount()>0){
                 accyear = dm.getItemValue(0,"accyear");
                 accmonth = dm.getItemValue(0,"accmonth");
                 logicmm = dm.getItemValue(0,"logicmm");
            }
            String taccyear = "";
            String taccmonth = "";
            // logicmm values are compared as decimals, not as text.
            if (DecimalHelper.comparaDecimal(logicmm,clogicmm)<0)
            {
                taccyear = accyear;
                taccmonth = accmonth;
            }
            else
            {
                taccyear = caccyear;
                taccmonth = caccmonth;
            }
            return new TAccyearmonthInfo(taccyear,taccmonth);
        }

       return null;

    }
    private String getStartDate(Connection con,String accyear,String accmonth,String accountsetid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_sys_period");
        select.addSelectcolumn("*");
        select.where("accountsetid",accountsetid);
        select.where("accyear",accyear);
        select.where("accmonth",accmonth);
        DBTableModel   dm = SqlExecHelper.doSelect(con, select);
        if(dm!=null && dm.getRowCount()!=0){
            return dm.getItemValue(0,"begindate");
        }
        throw new Exception("期间不存在！");
    }
    /**
     * Returns the fmbeginbalance stored for the account in that year and month, or "0" when no
     * balance row exists, so an account with no stored opening starts from zero.
     */
    private String getBeginBalance(Connection con,String accountsetid,String accyear,String accmonth, String cashaccid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_cm_balance");
        select.addSelectcolumn("*");
        select.where("accountsetid",accountsetid);
        select.where("accyear",accyear);
        select.where("accmonth",accmonth);
        select.where("cashaccid",cashaccid);

        DBTableModel   dm = SqlExecHelper.doSelect(con, select);
        if(dm!=null && dm.getRowCount()!=0){
           return dm.getItemValue(0,"fmbeginbalance");
        }
        return "0";

    }
    /**
     * Nets the account's journal rows whose busidate lies between begindate and enddate, both
     * inclusive. Null debit or credit columns count as 0 inside each sum, and the result is the
     * debit total minus the credit total.
     */
    private String getSumBalance(Connection con,String accountsetid, String begindate,String enddate,String cashaccid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_cm_journal");
        select.addSelectcolumn("sum(nvl(fmdebit,0)) debit");
        select.addSelectcolumn("sum(nvl(fmcredit,0)) credit");
        select.where("accountsetid",accountsetid);
        select.where("cashaccid",cashaccid);
        select.where("busidate",">=",begindate,2);
        select.where("busidate","<=",enddate,2);

        DBTableModel   dm = SqlExecHelper.doSelect(con, select);
        if (dm != null && dm.getRowCount() != 0)
        {
            String debit = dm.getItemValue(0,"debit");
            String credit = dm.getItemValue(0,"credit");
            return DecimalHelper.sub(debit,credit,2);
        }else{
            // The "0" fallback keeps the addition in getBalance working on a number.
            return "0";
        }
    }
}
