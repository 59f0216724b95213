/*
 * Stops a stock command when its business period is already closed. onProcess reads accyear and
 * accmonth from the request's third command and asks BusiCheckoutService whether that period is
 * checked out for the user's account set. If it is, onProcess throws. SttracHandleProcess calls it
 * before doing any work.
 */
package com.callebex.tfn.stserver.stservice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class StCmdHandleProcessor extends SmartBaseProcessor {

    /**
     * These two strings are compared against the request's second command to choose between
     * approval and unapproval.
     */
    public static String CMD_APPROVE = "审核";
    public static String CMD_UNAPPROVE = "弃审";

    protected String getSmartCommand() {
        return null;
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        ParamCommand pc = (ParamCommand) req.commandAt(2);
        String accyear = pc.getValue("accyear");
        String accmonth = pc.getValue("accmonth");
        boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
        if (ischeckout) {
            throw new Exception("业务期间" + accyear + "年" + accmonth + "月已经结账，不能对数据进行操作");
        }
    }
}
