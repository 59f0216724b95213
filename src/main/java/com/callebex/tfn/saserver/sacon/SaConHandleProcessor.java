/*
 * Carries out the sales order state commands: onProcess reads the command word at request position
 * 1 and hands control to one of five private handlers. Each handler reads a ParamCommand at
 * position 2, whose "master" and "entry" values name the order, detail or plan rows, and updates
 * those rows through SqlapiFactory on the caller's connection. Approve and unapprove first check
 * database state and throw on a mismatch. A handler adds "+OK" to the response only when its
 * updates complete without an exception.
 */
package com.callebex.tfn.saserver.sacon;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.saserver.saservice.SaCmdHandleProcessor;
import com.callebex.tfn.saserver.saservice.SaService;

import java.sql.Connection;

public class SaConHandleProcessor extends SaCmdHandleProcessor {

    /**
     * Command words matched with equals against the request's string, so only exact text selects a
     * handler.
     */
    private static String CMD_APPROVE = "审核";
    private static String CMD_UNAPPROVE = "弃审";
    private static String CMD_DTLSTOP = "明细中止";
    private static String CMD_FINI = "完成";
    private static String CMD_CHOPLAN = "选择销售计划";

    @Override
    protected String getSmartCommand(){
        return "SA:销售订单命令处理";
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req,
                             ServerResponse resp) throws Exception {
        // The base processing runs first. The cast fails if position 1 is not a StringCommand. A
        // word matching no constant runs no handler and adds nothing to the response.
        super.onProcess(con, userinfo, req, resp);
        StringCommand sw = (StringCommand) req.commandAt(1);
        if(sw.getString().equals(CMD_APPROVE)) {
            onApprove(con, userinfo, req, resp);
        }
        else if(sw.getString().equals(CMD_UNAPPROVE)) {
            onUnApprove(con, userinfo, req, resp);
        }
        else if(sw.getString().equals(CMD_DTLSTOP)) {
            onDtlStop(con, userinfo, req, resp);
        }
        else if(sw.getString().equals(CMD_FINI)){
            onFini(con,userinfo,req,resp);
        }
        else if(sw.getString().equals(CMD_CHOPLAN)){
            onUpdatePlan(con,userinfo,req,resp);
        }
    }

    /**
     * Writes the client's "entry" value straight into orderqty of the plan detail whose plandtlid
     * is "master", rather than recomputing it from order details as
     * SaConSaveProcessor.updateOrders does. The returned 0 is ignored by onProcess.
     */
    private int onUpdatePlan(Connection con, TUserinfo userinfo, ClientRequest req,
                             ServerResponse resp) throws Exception{
        ParamCommand sw1 = (ParamCommand) req.commandAt(2);

        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_plan_dtl");
        update.columnvalue("orderqty", sw1.getValue("entry"), 0);
        update.where("plandtlid", sw1.getValue("master"));

        SqlapiFactory.getDefault().execUpdate(con, update);

        con.commit();
        resp.addCommand(new StringCommand("+OK"));
        return 0;
    }


    //订单完成
    private void onFini(Connection con, TUserinfo userinfo, ClientRequest req,
                        ServerResponse resp) throws Exception {

        // Marks the order header usestatus 2 and moves its details to status 1.
        ParamCommand sw1 = (ParamCommand) req.commandAt(2);
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con");
        update.columnvalue("usestatus", "2", 0);
        update.where("conid", sw1.getValue("master"));
        SqlapiFactory.getDefault().execUpdate(con, update);
        update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con_dtl");
        update.columnvalue("status", "1", 0);
        update.where("conid", sw1.getValue("master"));
        // Stopped details (status 2) keep their status. Because this is a plain SQL inequality
        // without nvl, rows whose status is NULL are not matched either.
        update.where("status", "<>", "2", 0);
        SqlapiFactory.getDefault().execUpdate(con, update);

        con.commit();
        resp.addCommand(new StringCommand("+OK"));
    }

    //明细中止
    private void onDtlStop(Connection con, TUserinfo userinfo, ClientRequest req,
                           ServerResponse resp) throws Exception {
        // Sets status 2 on the single detail named by "entry".
        ParamCommand sw1 = (ParamCommand) req.commandAt(2);
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con_dtl");
        update.columnvalue("status", "2", 0);
        update.where("condtlid", sw1.getValue("entry"));
        SqlapiFactory.getDefault().execUpdate(con, update);

        String conid = sw1.getValue("master");
        // The header becomes usestatus 3 only when "master" is present, non-empty and not the
        // literal "notall". With "notall", as with an empty or missing master, only the detail
        // changes.
        if(conid != null && !conid.equals("") && !conid.equals("notall")) {
            SqlUpdate update2 = new SqlUpdate();
            update2.table = new SqlTable("t_sa_con");
            update2.columnvalue("usestatus", "3", 0);
            update2.where("conid", sw1.getValue("master"));
            SqlapiFactory.getDefault().execUpdate(con, update2);
        }
        con.commit();
        resp.addCommand(new StringCommand("+OK"));
    }

    //审核
    private void onApprove(Connection con, TUserinfo userinfo, ClientRequest req,
                           ServerResponse resp) throws Exception {

        ParamCommand sw1 = (ParamCommand) req.commandAt(2);

        // Reads the stored usestatus for this order. Any value other than "0", including null,
        // aborts before any update, so a page opened against an order that has since changed
        // cannot approve it.
        String usestatus = SaService.getUsestatus(con,  "t_sa_con", "conid", sw1.getValue("master"))
                .getItemValue(0, "usestatus");
        if (!"0".equals(usestatus)){
            throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
        }

        // Records the approving operator and date and sets usestatus to 1.
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con");
        update.columnvalue("appmanid", userinfo.getOperatorid(), 0);
        update.columnvalue("appdate", userinfo.getOperatedate(), 2);
        update.columnvalue("usestatus", "1", 0);
        update.where("conid", sw1.getValue("master"));
        SqlapiFactory.getDefault().execUpdate(con, update);
        update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con_dtl");
        update.columnvalue("status", "0", 0);
        update.where("conid", sw1.getValue("master"));
        // Because nvl maps NULL to 0, details that are null or 0 become "0". Those already at 1 or
        // 2 keep their status.
        update.where("nvl(status,0)", "<>", "1", 0);
        update.where("nvl(status,0)", "<>", "2", 0);
        SqlapiFactory.getDefault().execUpdate(con, update);

        resp.addCommand(new StringCommand("+OK"));

    }

    //弃审
    private void onUnApprove(Connection con, TUserinfo userinfo, ClientRequest req,
                             ServerResponse resp) throws Exception {

        ParamCommand sw1 = (ParamCommand) req.commandAt(2);
        // If SaService.checkIsOrdered reports the order's details as ordered, it aborts before
        // anything is cleared.
        boolean isordered = SaService.checkIsOrdered(con, "t_sa_con_dtl", "conid", sw1.getValue("master"), "orders");
        if (isordered){
            throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
        }
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con");
        // Clears the approver and approval date with empty strings and returns usestatus to 0.
        update.columnvalue("appmanid", "", 0);
        update.columnvalue("usestatus", "0", 0);
        update.columnvalue("appdate", "", 2);
        update.where("conid", sw1.getValue("master"));
        SqlapiFactory.getDefault().execUpdate(con, update);
        update = new SqlUpdate();
        update.table = new SqlTable("t_sa_con_dtl");
        // Blanks every detail status except stopped ones (2). Null-status rows match through nvl.
        update.columnvalue("status", "", 0);
        update.where("conid", sw1.getValue("master"));
        update.where("nvl(status,0)", "<>", "2", 0);
        SqlapiFactory.getDefault().execUpdate(con, update);

        con.commit();
        resp.addCommand(new StringCommand("+OK"));

    }

}
