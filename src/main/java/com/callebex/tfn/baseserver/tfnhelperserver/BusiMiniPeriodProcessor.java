/*
 * Answers the command for the earliest open business period of the user's account set. It asks
 * BusiCheckoutService.getMinCheckoutYM first. When no open period row exists, it falls back to the
 * configured start period from getBusiStart. The reply is "+OK" followed by a parameter command
 * with accyear and accmonth.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 
 *业务：查询最小未结账期间
 *
 */

public class BusiMiniPeriodProcessor extends RequestProcessorAdapter {
    Category logger = Category.getInstance(BusiMiniPeriodProcessor.class);

    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String cmd = req.getCommand();
        if (cmd.equals("BUSI.查询最小未结账期间")) {
         
            String accountsetid = userinfo.getAccountsetid();
           
           
            Connection con = null;
            try {
            	 String accyear="";
            	 String accmonth="";
                con = getConnection();
                
                TAccyearmonthInfo info=BusiCheckoutService.getMinCheckoutYM(con, accountsetid);
                // Null means the period table has no open row for this account set, either because
                // it has no rows yet or because every period is closed.
                if(info==null)
                {
                	//如果没有数据就从系统参数里获取
                	TAccyearmonthInfo infostart=BusiCheckoutService.getBusiStart(con, accountsetid);
                	accyear=infostart.getAccyear();
                	accmonth=infostart.getAccmonth();
                }else{
                	 accyear=info.getAccyear();
                	 accmonth=info.getAccmonth();
                }
                
                ParamCommand pc=new ParamCommand();
                pc.addParam("accyear", accyear);
                pc.addParam("accmonth", accmonth);
                // The commit ends the transaction and releases the row lock that
                // getMinCheckoutYM's for-update query took.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                
                resp.addCommand(pc);
            } catch (Exception e) {
                if (con != null)
                    con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
                // Only a failure returns -1; success and other commands return 0.
                return -1;
            } finally {
                if (con != null)
                	close(con);
            }
        }
        return 0;
    }

}
