/*
 * Handles the "ST:组装拆卸命令处理" command, approving (审核) or reversing (弃审) an assembly/disassembly bill
 * after the base class's own onProcess has run. Command 1 names the action and command 2 carries
 * assemblyid, billtypes, accyear and accmonth. billtypes "1" uses code 21 for the header and 22
 * for each detail row; "2" uses 23 and 24. Each code goes to StioDbHelper.AppStIo with true to
 * apply or false to reverse. The bill's usestatus and approver fields are then set. Reversal stops
 * on the first header or detail already flagged as recorded ("1"). All statements run on the
 * caller's connection, and nothing here commits or rolls back.
 */
package com.callebex.tfn.stserver.stassserver;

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
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StCmdHandleProcessor;

import java.sql.Connection;

public class StAssHandleProcessor extends StCmdHandleProcessor {

    /**
     * Action words compared against command 1's string to choose approve or reverse.
     */
    private static String CMD_APPROVE = "审核";
    private static String CMD_UNAPPROVE = "弃审";

    public StAssHandleProcessor() {
    }

    @Override
    protected String getSmartCommand() {
        return "ST:组装拆卸命令处理";
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // The base class processing runs before any approve or reverse work.
        super.onProcess(con, userinfo, req, resp);

        // Command 1 must be a StringCommand; any word other than the two actions adds no response
        // command here.
        StringCommand sw = (StringCommand)req.commandAt(1);
        if (sw.getString().equals(CMD_APPROVE)) {
            onApprove(con, userinfo, req, resp);
        }
        //弃审
        else if (sw.getString().equals(CMD_UNAPPROVE)) {
            onUnApprove(con, userinfo, req, resp);
        }
    }

    /************************************************************************
     *                               审核使用
     *
     *************************************************************************/
    //审核
    private void onApprove(Connection con,TUserinfo userinfo,
                           ClientRequest req,
                           ServerResponse resp) throws Exception {
        //2参数字段名assemblyid billtypes accyear accmonth
        ParamCommand pc = (ParamCommand)req.commandAt(2);
        // Which table pairing and stock codes are used depends on billtypes; a value other than
        // "1" or "2" does no work yet still answers "+OK".
        String assemblyid = pc.getValue("assemblyid");
        String billtypes = pc.getValue("billtypes");

        String accyear = pc.getValue("accyear");
        String accmonth = pc.getValue("accmonth");


        if (billtypes.equals("1")) {
          stAssApp(con,userinfo,assemblyid,accyear,accmonth);
        }

        else  if(billtypes.equals("2")){
          stAssBackApp(con,userinfo,assemblyid,accyear,accmonth);
        }

        // Reached only when the chosen flow throws nothing, so an error propagates without "+OK".
        resp.addCommand(new StringCommand("+OK"));
    }

    private void stAssBackApp(Connection con, TUserinfo userinfo, String assemblyid, String accyear, String accmonth) throws Exception {
        // A type 2 approval first locks the header row with FOR UPDATE and fails if the assembly
        // id has no header.
        SqlSelect sc = new SqlSelect();
        sc.table("t_st_assembly");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }
        dm.getItemValue(0, "batchid");


        //===================执行组装拆卸单业务====================
        StioDbHelper.AppStIo(con,"23", assemblyid, true);



        //=========重新查出组装拆卸分录单======================
        sc = new SqlSelect();
        // After the header is applied with code 23, the detail rows are read and locked; each is
        // then applied with code 24.
        sc.table("t_st_assembly_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         sc.setForupdate(true);
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }



        //BEGIN 遍历分录
        int count = dm.getRowCount();
        // Rows are applied in the order returned; an exception on any row stops the loop, leaving
        // the earlier calls on this connection and skipping the status update.
        for (int i = 0; i < count; i++) {
            String assemblydtlid = dm.getItemValue(i, "assemblydtlid");

            //===================执行组装拆卸分录单业务====================
            StioDbHelper.AppStIo(con,"24",assemblydtlid, true);

        }


        // The bill is marked approved only after the header and every detail row have been
        // applied.
        updateAssUsestatus(con, userinfo,assemblyid, true);
    }

    //审核
    private void stAssApp(Connection con, TUserinfo userinfo, String assemblyid, String accyear, String accmonth) throws Exception {
        //===================执行组装拆卸单业务====================
        StioDbHelper.AppStIo(con,"21", assemblyid, true);



        //=========重新查出组装拆卸分录单======================
        SqlSelect sc = new SqlSelect();
        // Type 1 has no header lookup before the header call with code 21; the detail rows are
        // read and locked afterwards.
        sc.table("t_st_assembly_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);

        // A bill with no detail rows raises this error, so it cannot be approved.
        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }



        //BEGIN 遍历分录
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String assemblydtlid = dm.getItemValue(i, "assemblydtlid");

            //===================执行组装拆卸分录单业务====================
            StioDbHelper.AppStIo(con,"22",assemblydtlid, true);

        }


        updateAssUsestatus(con, userinfo, assemblyid,true);
    }


    //更新审核状态
    private void updateAssUsestatus(Connection con,
                                 TUserinfo userinfo,
                                   String assemblyid, boolean appflag) throws Exception {
        // Approving writes usestatus "1" with the operator id and operate date; reversing writes
        // "0" with empty appmanid and appdate, clearing the earlier approver.
        String usestatus = "";
        String appmanid = "";
        String appdate = "";
        if (appflag) {
            usestatus = "1";
            appmanid = userinfo.getOperatorid();
            appdate = userinfo.getOperatedate();
        } else {
            usestatus = "0";
        }

        SqlUpdate su = new SqlUpdate();
        su.table("t_st_assembly");
        su.addColumnvalue(
                new SqlUpdateColumnvalue("usestatus",usestatus, 0));
        su.addColumnvalue(
                new SqlUpdateColumnvalue("appmanid",appmanid, 0));
        su.addColumnvalue(
                new SqlUpdateColumnvalue("appdate",appdate, 2));
        su.where.addSubcond(new SqlWheresubcond("assemblyid", "=", assemblyid,0));
        // Applies to every t_st_assembly row whose assemblyid matches.
        SqlapiFactory.getDefault().execUpdate(con,su);


    }






    /************************************************************************
     *                               弃审使用
     *
     *************************************************************************/
    //2弃审
    private void onUnApprove(Connection con,
                              TUserinfo userinfo,
                           ClientRequest req,
                           ServerResponse resp) throws Exception {
        //2参数
        ParamCommand pc = (ParamCommand)req.commandAt(2);
        // Same parameter layout as approval; billtypes again picks the type 1 or type 2 reversal.
        String assemblyid = pc.getValue("assemblyid");
        String billtypes = pc.getValue("billtypes");

        String accyear = pc.getValue("accyear");
        String accmonth = pc.getValue("accmonth");
        if (billtypes.equals("1")) {
           stAssUnApp(con, userinfo, assemblyid,accyear,accmonth);
        }else  if(billtypes.equals("2")){
          stAssBackUnApp(con, userinfo, assemblyid,accyear,accmonth);
        }

        resp.addCommand(new StringCommand("+OK"));
    }

    private void stAssUnApp(Connection con, TUserinfo userinfo, String assemblyid, String accyear, String accmonth) throws Exception {
        //==================取得组装拆卸单数据=====================
        SqlSelect sc = new SqlSelect();
        sc.table("t_st_assembly");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }

        // A docrecflag of "1" stops reversal before any stock call, leaving the bill untouched.
        String recflag = dm.getItemValue(0, "docrecflag");

        if (recflag.equals("1")) {
            throw new Exception("提示：组装拆卸单ID:" + assemblyid + "已经记账不能弃审");
        }



        //===================执行组装拆卸单业务====================
        StioDbHelper.AppStIo(con,"21",assemblyid, false);

        //===================清除组装拆卸单准备记账的批次号====================
        SqlUpdate su = new SqlUpdate();
        // After the header's code 21 is reversed, the header's docbatchid is cleared.
        su.table("t_st_assembly");
        su.addColumnvalue(
                new SqlUpdateColumnvalue("docbatchid","", 0));
        su.where.addSubcond(new SqlWheresubcond("assemblyid", "=", assemblyid,0));
        SqlapiFactory.getDefault().execUpdate(con,su);



        //=========重新查出分录单======================
        sc = new SqlSelect();
        sc.table("t_st_assembly_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         sc.setForupdate(true);
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }


        //BEGIN 遍历分录
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String assemblydtlid = dm.getItemValue(i, "assemblydtlid");
            // Each detail's dtlrecflag is checked just before its own reversal, so a recorded row
            // midway throws after earlier rows were already reversed on this connection.
            recflag = dm.getItemValue(i, "dtlrecflag");

            if (recflag.equals("1")) {
                throw new Exception("提示：组装拆卸细单ID:" + assemblydtlid + "已经记账不能弃审");
            }

            //===================执行组装拆卸细单业务====================
            StioDbHelper.AppStIo(con,"22",assemblydtlid, false);
        }




        // Runs only after every detail reversal succeeds, returning the bill to usestatus "0".
        updateAssUsestatus(con, userinfo, assemblyid, false);
    }

    //2 弃审
    private void stAssBackUnApp(Connection con,
                                 TUserinfo userinfo,
                               String assemblyid, String accyear, String accmonth) throws Exception {
        //==================取得组装拆卸单数据=====================
        SqlSelect sc = new SqlSelect();
        sc.table("t_st_assembly");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         // Type 2 reversal locks the header row before checking its docrecflag.
         sc.setForupdate(true);
        DBTableModel dm = null;
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }

        String recflag = dm.getItemValue(0, "docrecflag");

        if (recflag.equals("1")) {
            throw new Exception("提示：组装拆卸单ID:" + assemblyid + "已经记账不能弃审");
        }



        //===================执行组装拆卸单业务====================
        StioDbHelper.AppStIo(con,"23",assemblyid, false);


        //=========重新查出分录单======================
        sc = new SqlSelect();
        sc.table("t_st_assembly_dtl");
        sc.addSelectcolumn("*");
        sc.where.addSubcond(new SqlWheresubcond("assemblyid", "=",assemblyid, 0));
         sc.setForupdate(true);
        dm = SqlExecHelper.doSelect(con, sc);

        if (dm == null || dm.getRowCount() == 0) {
            throw new Exception("提示：没有找到组装拆卸单ID:" + assemblyid);
        }


        //BEGIN 遍历分录
        int count = dm.getRowCount();
        for (int i = 0; i < count; i++) {
            String assemblydtlid = dm.getItemValue(i, "assemblydtlid");
            recflag = dm.getItemValue(i, "dtlrecflag");
            if (recflag.equals("1")) {
                throw new Exception("提示：组装拆卸细单ID:" + assemblydtlid + "已经记账不能弃审");
            }


            //===================执行组装拆卸细单业务====================
            StioDbHelper.AppStIo(con,"24",assemblydtlid, false);

        }
        // After all detail rows are reversed with code 24, batchid is cleared on every detail row
        // of the bill; type 1 clears docbatchid on the header instead.
        SqlUpdate su = new SqlUpdate();
        su.table("t_st_assembly_dtl");
        su.addColumnvalue(
                new SqlUpdateColumnvalue("batchid","", 0));
        su.where.addSubcond(new SqlWheresubcond("assemblyid", "=", assemblyid,0));
        SqlapiFactory.getDefault().execUpdate(con,su);




        // The bill returns to unapproved status only after the detail batch ids are cleared.
        updateAssUsestatus(con, userinfo, assemblyid, false);
    }




}
