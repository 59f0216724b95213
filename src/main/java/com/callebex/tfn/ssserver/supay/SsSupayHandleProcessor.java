/*
 * Handles approve and unapprove commands for payment documents kept in t_acc_supay. onProcess
 * reads the parameters from request command 2 and refuses any work in a checked-out accounting
 * period. It then picks the action by comparing the string in command 1 with the two constants; a
 * string matching neither adds no response at all. Each action re-checks the stored usestatus
 * through SsService before updating the row, and reports "+OK" or "-Error:" plus the message on
 * the response.
 */
package com.callebex.tfn.ssserver.supay;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.ssserver.ssservice.SsService;

import java.sql.Connection;

public class SsSupayHandleProcessor extends SmartBaseProcessor {

	/**
	 * 付款议付单处理,
	 * 审核 弃审
	 */
	private static String CMD_APPROVE= "审核";
	private static String CMD_UNAPPROVE= "弃审";


	protected String getSmartCommand() {
		return "SS:付款单命令处理";
	}


	protected void onProcess(Connection con,TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {
	    

	    ParamCommand pc = (ParamCommand) req.commandAt(2);
	    String accyear = pc.getValue("accyear");
	    String accmonth = pc.getValue("accmonth");
	    
        // The period check throws outside any try block, so a closed period propagates out of
        // onProcess instead of becoming an -Error response.
        boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
        if(ischeckout)    throw new Exception("业务期间"+accyear +"年"+ accmonth +"月已经结账，不能对数据进行操作");
        
        
	    StringCommand strCmd = (StringCommand)req.commandAt(1);
		if (strCmd.getString().equals(CMD_APPROVE)){
           onApprove(con, userinfo, req, resp);
        }else if(strCmd.getString().equals(CMD_UNAPPROVE)){
           onUnApprove(con, userinfo, req, resp);
        }
    }    

	/**
	 * 单据审批
	 * @param con
	 * @param userinfo
	 * @param req
	 * @param resp
	 * @return
	 * @throws Exception
	 */
	private int onApprove(Connection con,TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {

		
		try
		{
		    ParamCommand pc = (ParamCommand) req.commandAt(2);
		    // With isapp true the row must still have usestatus 0; any other value means the
		    // client's copy is stale and the approval is refused.
		    int status = SsService.getUsestatus(con,"t_acc_supay","supayid", pc.getValue("supayid"),true);
	        if(status < 0)    throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
		    execappro(con, userinfo, pc.getValue("supayid"));
		    resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
		    e.printStackTrace();
		    // Every failure, including the status mismatch, is turned into an -Error response
		    // rather than rethrown, and the method returns 0 either way.
		    resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		return 0;
	}
	
	public void execappro(Connection con, TUserinfo userinfo, String supayid) throws Exception
	{

	    // Marks the document approved by recording the session's operator id and operate date and
	    // setting usestatus to 1, the state getUsestatus requires before an unapproval is allowed.
	    SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_acc_supay");
        update.columnvalue("appmanid",userinfo.getOperatorid(),0);
        update.columnvalue("appdate",userinfo.getOperatedate(),2);
        update.columnvalue("usestatus","1",0);
	    update.where("supayid", supayid);
	    SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	/**
	 * 单据弃审
	 * @param con
	 * @param userinfo
	 * @param req
	 * @param resp
	 * @return
	 * @throws Exception
	 */
	private int onUnApprove(Connection con,TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {
		
	    ParamCommand pc = (ParamCommand) req.commandAt(2);
		try
		{
		    // With isapp false the change is refused unless usestatus is 1 and no voucherid is
		    // recorded.
		    int status = SsService.getUsestatus(con,"t_acc_supay","supayid", pc.getValue("supayid"),false);
	        if(status < 0)    throw new Exception("该单据状态与数据库状态不一致，请重新打开页面！");
		    
	        SqlUpdate update = new SqlUpdate();
	        update.table = new SqlTable("t_acc_supay");
	        // Clears the approver and date and returns usestatus to 0, so the document passes the
	        // approval check again.
	        update.columnvalue("appmanid","",0);
	        update.columnvalue("usestatus","0",0);
            update.columnvalue("appdate","",2);
	        update.where("supayid", pc.getValue("supayid"));
	        SqlapiFactory.getDefault().execUpdate(con, update);
			
			resp.addCommand(new StringCommand("+OK"));
		}catch(Exception e){
		    e.printStackTrace();
            resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return 0;
	}

}
