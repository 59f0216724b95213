/*
 * Handles the transfer document's approve and unapprove command. onProcess first runs the
 * inherited closed-period check, then reads tracid from the third request command and the action
 * string from the second. Approval loads the document's detail rows and calls StioDbHelper.AppStIo
 * with "7" and "8" and true for each detail id, then marks the header approved. Unapproval refuses
 * if any detail row has recoutflag or recinflag "1". Otherwise it calls AppStIo with false, resets
 * the header and clears every detail batchid. Each successful branch replies "+OK".
 */
package com.callebex.tfn.stserver.sttraceserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StCmdHandleProcessor;

import java.sql.Connection;

public class SttracHandleProcess extends StCmdHandleProcessor {

    protected String getSmartCommand() {
        return "ST:库间调拨单修改审核标记";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Called first so that a closed period throws before any row is read or changed.
        super.onProcess(con, userinfo, req, resp);

        ParamCommand pc1 = (ParamCommand) req.commandAt(2);
        String tracid = pc1.getValue("tracid");

        StringCommand sw = (StringCommand) req.commandAt(1);

        // Any string other than CMD_APPROVE or CMD_UNAPPROVE falls through both branches, so
        // nothing is changed and no "+OK" command is added to the response.
        if (sw.getString().equals(CMD_APPROVE)) {         //单据审核
            onApproval(con, userinfo, req, resp, tracid);
        } else if (sw.getString().equals(CMD_UNAPPROVE)) {       //单据弃审
            onUnApproval(con, userinfo, req, resp, tracid);
        }
    }

    /**
     * 单据审核后的处理
     *
     * @param con
     * @param userinfo
     * @param req
     * @param resp
     * @param tracid
     * @throws Exception
     */
    private void onApproval(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tracid) throws Exception {

        ParamCommand pc = (ParamCommand) req.commandAt(2);
        pc.getValue("accyear");
        pc.getValue("accmonth");

        SqlSelect sql = new SqlSelect("T_ST_TRAC_DTL");
        sql.column("tracdtlid");
        sql.column("goodsid");
        sql.column("goodsauxcode");
        sql.column("batchid");
        sql.column("lotid");
        sql.column("fromposid");
        sql.column("batchid");
        sql.column("goodsqty");
        sql.where("accountsetid", userinfo.getAccountsetid());
        sql.where("tracid", tracid);
        // Rows are limited to this tracid within the user's account set, so a tracid from another
        // account set yields no rows.
        DBTableModel db = execSelect(con, sql);

        if (db.getRowCount() > 0) {
            for (int i = 0; i < db.getRowCount(); i++) {
                String tracdtlid = db.getItemValue(i, "tracdtlid");
                // "7" is the code SttraceProcess uses for the generated stock-out records and "8"
                // for the stock-in records, so both sides of each detail line receive the approval
                // flag true.
                StioDbHelper.AppStIo(con, "7", tracdtlid, true);
                StioDbHelper.AppStIo(con, "8", tracdtlid, true);
            }
        }

        //更新状态
        updateStInUsetatus(con, userinfo, tracid, true);
        // The header update runs after all detail rows, and "+OK" is added only if nothing above
        // threw.
        resp.addCommand(new StringCommand("+OK"));
    }

    /**
     * 单据弃审后的处理
     *
     * @param con
     * @param userinfo
     * @param req
     * @param resp
     * @param tracid
     * @throws Exception
     */
    private void onUnApproval(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tracid) throws Exception {
        SqlSelect sql = new SqlSelect("T_ST_TRAC_DTL");
        sql.column("tracdtlid");
        sql.column("recinflag");
        sql.column("recoutflag");
        sql.where("accountsetid", userinfo.getAccountsetid());
        sql.where("tracid", tracid);
        DBTableModel db = execSelect(con, sql);
        // The flags are checked row by row inside the loop. If a later row has a flag set, AppStIo
        // has already been called with false for the earlier rows on the same connection before
        // the exception is thrown.
        if (db.getRowCount() > 0) {
            for (int i = 0; i < db.getRowCount(); i++) {
                String tracdtlid = db.getItemValue(i, "tracdtlid");
                String recinflag = db.getItemValue(i, "recinflag");
                String recoutflag = db.getItemValue(i, "recoutflag");
                // recoutflag is checked before recinflag, so when both are "1" the stock-out
                // message is the one reported.
                if ("1".equals(recoutflag)) {
                    throw new Exception("生成的出库单已记账，不能反审核。");
                }
                if ("1".equals(recinflag)) {
                    throw new Exception("生成的入库单已记账，不能反审核。");
                }

                StioDbHelper.AppStIo(con, "7", tracdtlid, false);
                StioDbHelper.AppStIo(con, "8", tracdtlid, false);
            }
        }

        // Reached only when no detail row had either posted flag set to "1".
        updateStInUsetatus(con, userinfo, tracid, false);
        resp.addCommand(new StringCommand("+OK"));
    }

    /**
     * 修改调拨单单据的使用状态
     *
     * @param con
     * @param userinfo
     * @param inid
     * @param appflag
     * @throws Exception
     */
    private void updateStInUsetatus(Connection con, TUserinfo userinfo, String inid, boolean appflag) throws Exception {
        // The header update is keyed on tracid and the user's account set. Approval sets usestatus
        // "1" with the operator id and operate date; unapproval sets "0" and clears both.
        String usestatus = "";
        String appmanid = "";
        String appdate = "";

        //修改单据实体中使用状态字段
        if (appflag) {
            usestatus = "1";
            appmanid = userinfo.getOperatorid();
            appdate = userinfo.getOperatedate();
        } else {
            usestatus = "0";
            appmanid = "";
            appdate = "";
        }
        SqlUpdate su = new SqlUpdate();
        su.table("t_st_trac");
        su.addColumnvalue(new SqlUpdateColumnvalue("usestatus", usestatus, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("appmanid", appmanid, 0));
        su.addColumnvalue(new SqlUpdateColumnvalue("appdate", appdate, 2));
        su.where.addSubcond(new SqlWheresubcond("tracid", "=", inid, 0));
        su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
        SqlapiFactory.getDefault().execUpdate(con, su);

        //清空批号
        if (!appflag) {
            // Only unapproval clears batchid. It covers every detail row of this tracid in the
            // account set, not just the rows handled in the loop.
            SqlUpdate sus = new SqlUpdate();
            sus.table("T_ST_TRAC_DTL");
            sus.addColumnvalue(new SqlUpdateColumnvalue("batchid", "", 0));
            sus.where.addSubcond(new SqlWheresubcond("tracid", "=", inid, 0));
            sus.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
            SqlapiFactory.getDefault().execUpdate(con, sus);
        }
    }
}
