/*
 * Handles the approve and unapprove request for an other-outbound stock slip. onProcess reads the
 * action word from request command 1 and the slip id from the "outid" parameter of command 2, then
 * sends the request to onApproval or onUnApproval. Both paths pass each detail row of the slip to
 * StioDbHelper.AppStIo, with flag true to approve and false to unapprove, and then update the
 * master row through updateStInUsetatus. "+OK" is added to the response only after all of that
 * database work has finished without throwing.
 */
package com.callebex.tfn.stserver.stoutserver;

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

/**
 * 库存-其他出库单(单据操作) 审核单据处理
 */
public class StOutHandleProcess  extends StCmdHandleProcessor{
    public StOutHandleProcess() {
    }
    @Override
    protected String getSmartCommand() {
        return  "ST:其他出库单修改审核标记";
    }
    /**
     * These action words are compared with the string in command 1; a word matching neither one
     * makes onProcess return without calling either path and without adding "+OK".
     */
    private static String CMD_APPROVE = "审核";
    private static String CMD_UNAPPROVE = "弃审";
    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
                                    ClientRequest req,
                                    ServerResponse resp) throws Exception {
        super.onProcess(con, userinfo, req, resp);
        // Commands are read by fixed position, so index 2 must be a ParamCommand and index 1 a
        // StringCommand, or the casts throw ClassCastException.
        ParamCommand pc1 = (ParamCommand) req.commandAt(2);
        String outid = pc1.getValue("outid");
        StringCommand sw = (StringCommand) req.commandAt(1);
        //审核
        if(sw.getString().equals(CMD_APPROVE)){
            onApproval(con, userinfo, req, resp,outid);
        }
        //弃审
        else if(sw.getString().equals(CMD_UNAPPROVE)){
            onUnApproval(con, userinfo, req, resp,outid);
        }
    }
    /**
     * Posts every detail line of the slip in the user's account set, then marks the master
     * approved; a slip with no detail rows still gets its master row marked approved.
     */
    private void onApproval(Connection con, TUserinfo userinfo,
                            ClientRequest req,
                            ServerResponse resp,String outid) throws Exception {
        String outdtlid="";
        //记账处理
        SqlSelect  sql=new SqlSelect("T_ST_OUT_DTL");
        sql.column("outdtlid");
        sql.column("goodsid");
        sql.column("goodsauxcode");
        sql.column("batchid");
        sql.column("lotid");
        sql.column("posid");
        sql.where("accountsetid",userinfo.getAccountsetid());
        sql.where("outid",outid);
        DBTableModel db = this.execSelect(con,sql);
        if(db.getRowCount()>0)
         {
           for(int i=0;i<db.getRowCount();i++)
            {
              outdtlid = db.getItemValue(i,"outdtlid");
              // Each detail id is posted on its own with flag true; an exception partway through
              // stops the loop before the master row is updated.
              StioDbHelper.AppStIo(con,"6",outdtlid,true);
            }
         }
        //更新主数据表
        updateStInUsetatus(con,userinfo,outid,true);
        resp.addCommand(new StringCommand("+OK"));
    }
    /**
     * Refuses to unapprove if any detail row is already recorded; otherwise it reverses each row,
     * resets the master approval fields and commits.
     */
    private void onUnApproval(Connection con, TUserinfo userinfo,
                            ClientRequest req,
                            ServerResponse resp,String outid) throws Exception {
        String outdtlid="";
        String  recflag ="";
         //删除处理
         //去掉记账标记处理
        SqlSelect  sql=new SqlSelect("T_ST_OUT_DTL");
        sql.column("outdtlid");
        sql.column("recflag");
        sql.where("accountsetid",userinfo.getAccountsetid());
        sql.where("outid",outid);
        DBTableModel db = this.execSelect(con,sql);
        if(db.getRowCount()>0)
         {
           for(int i=0;i<db.getRowCount();i++)
            {
              outdtlid = db.getItemValue(i,"outdtlid");
              recflag  = db.getItemValue(i,"recflag");
              // One row with recflag "1" aborts the whole reversal; rows before it in the loop
              // have already gone through AppStIo with flag false, and the commit below is never
              // reached.
              if("1".equals(recflag))
              {
                throw new Exception("生成的出库单已记账，不能反审核。");
              }
             StioDbHelper.AppStIo(con, "6", outdtlid, false);
                
            }
         }
        //更新主数据表
        updateStInUsetatus(con,userinfo,outid,false);
        // The commit is reached only after every row passed the recflag check and the master row
        // was reset.
        con.commit();
        resp.addCommand(new StringCommand("+OK"));
    }

    /**
     * Writes usestatus, appmanid and appdate on the t_st_out row matching inid (the outbound slip
     * id) and the user's account set. Approving writes "1" with the operator id and operation
     * date; unapproving writes "0" and empty strings.
     */
    private void updateStInUsetatus(Connection con, TUserinfo userinfo,String inid,boolean appflag) throws Exception
     {
       String usestatus = "";
       String appmanid  = "";
       String appdate   = "";
       if(appflag==true)
         {
           usestatus ="1";
           appmanid  =userinfo.getOperatorid();
           appdate   =userinfo.getOperatedate();
         }
        else
        {
           usestatus ="0";
           appmanid  ="";
           appdate   ="";
         }
       SqlUpdate su = new SqlUpdate();
       su.table("t_st_out");
       su.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
       su.addColumnvalue(new SqlUpdateColumnvalue("appmanid",appmanid,0));
       su.addColumnvalue(new SqlUpdateColumnvalue("appdate",appdate,2));
       su.where.addSubcond(new SqlWheresubcond("outid","=",inid,0));
       su.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
       //执行更新
       SqlapiFactory.getDefault().execUpdate(con,su);
    }

}
