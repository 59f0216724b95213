/*
 * Server action returning an account's first-period opening balances by auxiliary dimension for a
 * requested year and currency. The busiflag parameter selects the business balance view instead of
 * the general one. It uses AccountingProc to find the comprehensive base currency. For that
 * currency it returns grouped sums across currencies; for any other currency it returns that
 * currency's rows. The reply is "+OK" followed by the data, or "-Error" after a rollback.
 */
package com.callebex.tfn.gl.server.accountbalance.query;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.accountbalance.proc.AccountingProc;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class QueryAccountingAction extends ServerAction {
    Category logger=Category.getInstance(QueryAccountingAction.class);
    private static final String action_name="GL:查询辅助核算期初余额";
    public QueryAccountingAction() {
        super(action_name);
    }
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String tablename,ServerEvent srvent) throws Exception {
        // Parameters are expected in the request's second command.
        ParamCommand pc =(ParamCommand)req.commandAt(1);
        try{
            String accountid=pc.getValue("accountid");
            String fmid=pc.getValue("fmid");
            String accyear=pc.getValue("accyear");
            String accmonth="1";//查询时间后台初始化为期初，即第一个月
            String busiflag=pc.getValue("busiflag");//是否只查询业务期初
            String accountsetid=userinfo.getAccountsetid();
            // busiflag "1" switches to the business balance view and also adds business number and
            // date grouping in the comprehensive query.
            boolean isbusi=busiflag.equals("1");
            String viewname="t_gl_accountbalance_v";
            if(isbusi){
                viewname="t_gl_busibalance_v";
            }
            AccountingProc proc=new AccountingProc(viewname);//辅助核算过程表
            // Throws when no comprehensive currency exists, which lands in the catch below.
            String comid=proc.getComprehensivefmid(con, accountsetid);
            DBTableModel dm=null;
            // The fmid chooses between cross-currency grouped sums and unaggregated
            // single-currency rows.
            if(fmid.equals(comid)){
                dm=proc.getComprehensiveAccountingDbmodel(con,accountsetid,accyear,accmonth,accountid,isbusi);
            }else{
                dm=proc.getSingleAccountingDbmodel(con,accountsetid,accyear,accmonth,accountid,fmid);
            }
            DataCommand dc=new DataCommand();
            dc.setDbmodel(dm);
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
            resp.addCommand(dc);
        }catch(Exception e ){
            // Rolls back, replies with the message after "-Error:" and returns -1; success returns
            // 0.
            con.rollback();
            logger.error(e);
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            return -1;
        }
        return 0;
    }
}
