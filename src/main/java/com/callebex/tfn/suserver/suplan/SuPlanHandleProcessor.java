/*
 * Carries out the approve, unapprove, detail-stop and finish actions on a purchase plan and its
 * detail rows. onProcess runs the inherited processing first, then reads the action text from
 * request command 1 and sends it to one handler. Each handler reads its parameters from request
 * command 2 and updates the plan's usestatus in t_su_plan and the status of rows in t_su_plan_dtl.
 * It then commits on the shared connection and adds "+OK" to the response. Any failure is caught
 * and written to the response as a message instead of being thrown.
 */
package com.callebex.tfn.suserver.suplan;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.suserver.suservice.SuCmdHandleProcessor;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

public class SuPlanHandleProcessor extends SuCmdHandleProcessor {
	/**
	 * Action texts compared with request command 1 to choose a handler; text matching none of them
	 * runs no handler.
	 */
	private  static String CMD_APPROVE="审核";
	private  static String CMD_UNAPPROVE="弃审";
	private  static String CMD_DTLSTOP="明细中止";
	private  static String CMD_FINI="完成";
	protected String getSmartCommand() {
		return "SU:采购计划命令处理";
	}
	
	protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception{
		super.onProcess(con,userinfo,req,resp);
		// The cast expects command 1 to be a StringCommand; anything else throws
		// ClassCastException out of onProcess.
		StringCommand cmd= (StringCommand )req.commandAt(1);
		//  审核
		if(cmd.getString().equals(CMD_APPROVE)){
			  onApprove(con,userinfo,req,resp);
		}//  弃审
		else if(cmd.getString().equals(CMD_UNAPPROVE)){
			  onUnApprove(con,userinfo,req,resp);
		}//  明细中止
		else if(cmd.getString().equals(CMD_DTLSTOP)){
			  onDtlStop(con,userinfo,req,resp);
		}//  完成
		else if(cmd.getString().equals(CMD_FINI)){
			  onFini(con,userinfo,req,resp);
		}
	}
	/**
	 * 完成
	 */
	private int onFini(Connection con,TUserinfo userinfo,
    		ClientRequest req,ServerResponse resp)throws Exception{
		try{
			ParamCommand paramCmd = (ParamCommand)req.commandAt(2);
			
			SqlUpdate update = new SqlUpdate();
			update.table=new SqlTable("t_su_plan");
			// Finishing sets the plan's usestatus to 2.
			update.columnvalue("usestatus","2",0);
			update.where("planid",paramCmd.getValue("planid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			update = new SqlUpdate();
			update.table=new SqlTable("t_su_plan_dtl");
			update.columnvalue("status","1",0);
			update.where("planid",paramCmd.getValue("planid"));
			// Detail rows already at status 2, the value onDtlStop writes, keep it; every other
			// row of the plan becomes 1.
			update.where("status", "<>", "2",0);
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// The commit follows both updates, so a failure in either skips it and only the error
			// message reaches the response.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * 明细中止
	 */
	private int onDtlStop(Connection con,TUserinfo userinfo,
    		ClientRequest req,ServerResponse resp)throws Exception{
		try{
			ParamCommand paramCmd = (ParamCommand)req.commandAt(2);
			
			SqlUpdate update = new SqlUpdate();
			update.table=new SqlTable("t_su_plan_dtl");
			// Only the single detail row named by plandtlid is stopped, with status 2.
			update.columnvalue("status","2",0);
			update.where("plandtlid",paramCmd.getValue("plandtlid"));
			SqlapiFactory.getDefault().execUpdate(con, update);
			String planid = paramCmd.getValue("planid");
			String delallflag = paramCmd.getValue("delallflag");
			// Only a delallflag of exactly "1" also marks the whole plan with usestatus 3; any
			// other value leaves the master row as it is.
			if(delallflag.equals("1")){
				SqlUpdate planUpdate = new SqlUpdate();
				planUpdate.table=new SqlTable("t_su_plan");
				planUpdate.columnvalue("usestatus","3",0);
				planUpdate.where("planid",planid);
				SqlapiFactory.getDefault().execUpdate(con, planUpdate);
			}
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
			e.printStackTrace();
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * 审核
	 */
    public int onApprove(Connection con,TUserinfo userinfo,
    		ClientRequest req,ServerResponse resp)throws Exception{
    	try{
            ParamCommand paramCmd = (ParamCommand)req.commandAt(2);
            //检查状态发生改变
            int usestatus=SuService.getUsestatus(con,"t_su_plan","planid",paramCmd.getValue("planid"),true);
            if(usestatus<0){
            	throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
            }
            SqlUpdate update = new SqlUpdate();
            update.table=new SqlTable("t_su_plan");
            // Approval records the operator and operate date as approver and approval date, and
            // sets usestatus to 1.
            update.columnvalue("appmanid",userinfo.getOperatorid(),0);
            update.columnvalue("usestatus","1",0);
            update.columnvalue("appdate",userinfo.getOperatedate(),2);
            update.where("planid",paramCmd.getValue("planid"));
            SqlapiFactory.getDefault().execUpdate(con, update);
            
            update = new SqlUpdate();
            update.table=new SqlTable("t_su_plan_dtl");
            update.columnvalue("status","0",0);
            update.where("planid",paramCmd.getValue("planid"));
            // nvl counts a null status as 0, so finished (1) and stopped (2) rows keep their
            // status and all the others are reset to 0.
            update.where("nvl(status,0)", "<>", "1",0);
            update.where("nvl(status,0)", "<>", "2",0);
            SqlapiFactory.getDefault().execUpdate(con, update);
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
        }catch(Exception e){
            e.printStackTrace();
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));

        }
        return 0;
    }
    
    public int onUnApprove(Connection con,TUserinfo userinfo,
    		ClientRequest req,ServerResponse resp)throws Exception{
        try{
        	ParamCommand paramCmd = (ParamCommand)req.commandAt(2);
        	//已下单的计划不能弃审
            boolean isordered = SuService.checkIsOrdered(con,"t_su_plan_dtl","planid",paramCmd.getValue("planid"),"orderqty");
			if (isordered) {
				throw new Exception("该单据已经下单，其状态与数据库状态不一致，请重新打开页面！");
			}

            SqlUpdate update = new SqlUpdate();
            update.table=new SqlTable("t_su_plan");
            // Unapproval clears the approver and approval date and returns usestatus to 0.
            update.columnvalue("appmanid","",0);
            update.columnvalue("usestatus","0",0);
            update.columnvalue("appdate","",2);
            update.where("planid",paramCmd.getValue("planid"));
            SqlapiFactory.getDefault().execUpdate(con, update);
            
            update = new SqlUpdate();
            update.table=new SqlTable("t_su_plan_dtl");
            update.columnvalue("status","",0);
	        update.where("planid",paramCmd.getValue("planid"));
	        // Stopped rows (status 2) are left alone; every other detail row of the plan gets an
	        // empty status.
	        update.where("nvl(status,0)", "<>", "2",0);
	        SqlapiFactory.getDefault().execUpdate(con, update);
            con.commit();
            resp.addCommand(new StringCommand("+OK"));
        }catch(Exception e){
            e.printStackTrace();
            resp.addCommand(new StringCommand(e.getMessage()));

        }
        return 0;
    }

}
