/*
 * Server action that returns, as a single row, the totals of an account's opening, year-to-date
 * and ending balances for one period. The totals cover all auxiliary dimensions. It reads year,
 * month, account and currency from the request and takes the account set from the user session.
 * When the requested currency is the comprehensive base currency it totals across all currencies.
 * The reply is "+OK" followed by the data, or an "-Error" message after a rollback.
 */
package com.callebex.tfn.gl.server.accountbalance.query;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class QueryAccSumbalanceAction extends ServerAction {
    Category logger=Category.getInstance(QueryAccSumbalanceAction.class);
    private static final String action_name="GL:查询科目核算汇总期初余额";
    public QueryAccSumbalanceAction() {
        super(action_name);
    }
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String tablename,ServerEvent srvent) throws Exception {
        //查询科目的所有辅助核算期初余额进行汇总
        ParamCommand pc=(ParamCommand)req.commandAt(1);
        // The account set comes from the logged-in user, not from the request, so a client can
        // only total its own set.
        String accountsetid=userinfo.getAccountsetid();
        String accyear=pc.getValue("accyear");
        String accmonth=pc.getValue("accmonth");
        String accountid=pc.getValue("accountid");
        String fmid=pc.getValue("fmid");
        try{
            // nvl turns null columns into 0 before summing, and with no group clause the query
            // yields exactly one row of totals.
            String[] cols={
                "endbalance","endqty","fmendbalance","ytddebit","ytddebitqty","ytdfmdebit","ytdcredit","ytdcreditqty"
                ,"ytdfmcredit","ytdprofitloss","ytdfmprofitloss","beginbalance","beginqty","fmbeginbalance"

            };
            SqlSelect select =new SqlSelect("t_gl_accountbalance");
            for(int i=0;i<cols.length;i++){
                select.addSelectcolumn("sum(nvl("+cols[i]+",0)) "+cols[i]);
            }
            select.where("accountsetid",accountsetid);
            select.where("accyear",accyear);
            select.where("accmonth",accmonth);
            select.where("accountid",accountid);
            String comfmid=ForeignMoneyService.getComFmid(con,accountsetid);
            // The comprehensive base currency omits the fmid filter and totals every currency; any
            // other fmid restricts the sums to that currency.
            if(!fmid.equals(comfmid)){
                //非综合本位币
                select.where("fmid",fmid);
            }
            DBTableModel dm=SqlExecHelper.doSelect(con,select);
            DataCommand dc=new DataCommand();
            dc.setDbmodel(dm);
            // Commit ends the transaction even though this path only reads; the reply order is
            // "+OK" then the data.
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc);
        }catch(Exception e ){
            // Any failure, including a missing comprehensive currency or missing request
            // parameter, rolls back, sends the message after "-Error:" and returns -1.
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            return -1;
        }
        return 0;
    }
}
