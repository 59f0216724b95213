/*
 * Sets or clears the approval mark on an other-stock-in bill. The request carries the action at
 * command 1 and a ParamCommand with inid at command 2. Approve marks each detail through AppStIo,
 * sets the header status and replies "+OK" plus pc with the joined detail ids. Unapprove refuses
 * if any detail has recflag "1". Otherwise it clears each detail's batchid, unmarks it and resets
 * the header.
 */
package com.callebex.tfn.stserver.stinserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.stserver.stservice.StCmdHandleProcessor;

import java.sql.Connection;

public class StInHandleProcess extends StCmdHandleProcessor {
	@Override
	protected String getSmartCommand() {
		return "ST:其他入库单修改审核标记";
	}
	/**
	 * The action string is compared with these two values; any other string does nothing beyond
	 * super.onProcess.
	 */
	private static String CMD_APPROVE="审核";//审核
	private static String CMD_UNAPPROVE="弃审";//弃审
	//业务处理
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		super.onProcess(con, userinfo, req, resp);
		StringCommand sw = (StringCommand)req.commandAt(1);
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String inid=pc.getValue("inid");
		if(sw.getString().equals(CMD_APPROVE)){//...执行审核
			onApproval(con,userinfo,req, resp,inid);
		}else if(sw.getString().equals(CMD_UNAPPROVE)){//...执行反审
			onUnApproval(con,userinfo,req, resp,inid);
		}
	}
	//审核标记
	private void onApproval(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String inid) throws Exception {
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		SqlSelect sql=new SqlSelect("T_ST_IN_DTL");
		sql.column("indtlid");
		sql.where("accountsetid",userinfo.getAccountsetid());
		sql.where("inid",inid);
		DBTableModel db=execSelect(con,sql);
		String dtlid="";
		// Each detail is marked approved under code "5", and its id is added to a comma list, e.g.
		// ids 7 and 9 give "7,9".
		if(db.getRowCount()>0){
			for(int i=0;i<db.getRowCount();i++){
				String indtlid=db.getItemValue(i, "indtlid");
				StioDbHelper.AppStIo(con, "5",indtlid,true);
				if("".equals(dtlid)){
					dtlid=indtlid;
				}else{
					dtlid+=","+indtlid;
				}	
			}	
		}
		updateStInUsetatus(con,userinfo,inid,true);
		
		resp.addCommand(new StringCommand("+OK"));
		// The request's own ParamCommand is sent back with dtlid added after the "+OK" reply.
		pc.addParam("dtlid", dtlid);
		resp.addCommand(pc);
	}
	//反审标记
	private void onUnApproval(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String inid) throws Exception {
		
		SqlSelect sql=new SqlSelect("T_ST_IN_DTL");
		sql.column("indtlid");
		sql.column("recflag");
		sql.where("accountsetid",userinfo.getAccountsetid());
		sql.where("inid",inid);
		DBTableModel db=execSelect(con,sql);
		if(db.getRowCount()>0){
			for(int i=0;i<db.getRowCount();i++){
				String indtlid=db.getItemValue(i, "indtlid");
				String recflag=db.getItemValue(i, "recflag");
				// The check runs inside the loop, so the exception stops at the first recorded
				// detail; earlier details in the loop have already been updated on this
				// connection.
				if("1".equals(recflag)){
					throw new Exception("生成的入库单已记账，不能反审核。");
				}
				
				SqlUpdate sqlup = new SqlUpdate();
				sqlup.table = new SqlTable("T_ST_IN_DTL");
				// Empties batchid on the detail, scoped by account set and detail id, before it is
				// unmarked.
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("batchid", "" ,0));
				sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				sqlup.where.addSubcond(new SqlWheresubcond("indtlid", "=", indtlid, 0));
				SqlapiFactory.getDefault().execUpdate(con, sqlup);
				
				StioDbHelper.AppStIo(con, "5",indtlid,false);
			}
		}
		updateStInUsetatus(con, userinfo, inid, false);
		resp.addCommand(new StringCommand("+OK"));
	}	
	
    /**
     * appflag true writes usestatus "1" with the operator and operate date; false writes "0" and
     * empties appmanid and appdate.
     */
    private void updateStInUsetatus(Connection con,TUserinfo userinfo,String inid,boolean appflag) throws Exception {
    	//标记表头审核状态
    	String usestatus="";
    	String appmanid="";
    	String appdate="";
    	if(appflag){
    		usestatus="1";
    		appmanid=userinfo.getOperatorid();
    		appdate=userinfo.getOperatedate();
    	}else{
    		usestatus="0";
    		appmanid="";
    		appdate="";
    	}
    	SqlUpdate su = new SqlUpdate();
    	su.table("t_st_in");
    	su.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus, 0));
    	su.addColumnvalue(new SqlUpdateColumnvalue("appmanid",appmanid, 0));
    	su.addColumnvalue(new SqlUpdateColumnvalue("appdate",appdate, 2));
    	su.where.addSubcond(new SqlWheresubcond("inid", "=", inid, 0));
    	// The update is limited to this inid within the user's account set.
    	su.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
    	SqlapiFactory.getDefault().execUpdate(con, su);		
	}    

}
