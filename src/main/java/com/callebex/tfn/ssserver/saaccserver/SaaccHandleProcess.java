/*
 * Sets the approval state of one row in T_ACC_SAREC. onProcess first rejects the request if
 * BusiCheckoutService reports the given accyear and accmonth as checked out. It then reads the
 * command word and the sarecid, and calls execAppro with "1" for CMD_APPROVE or "0" for
 * CMD_UNAPPROVE. execAppro checks the row's current state through SsService.getUsestatus, then
 * writes usestatus together with the approver id and date, or blanks them.
 */
package com.callebex.tfn.ssserver.saaccserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.ssserver.ssservice.SsService;

import java.sql.Connection;

public class SaaccHandleProcess extends com.callebex.smartserver.processor.SmartBaseProcessor{

    /**
     * Command words compared with the string command at index 1 of the request; any other word
     * leaves the table untouched, but onProcess still replies +OK.
     */
    private static String CMD_APPROVE ="审核";
	private static String CMD_UNAPPROVE = "弃审";
	
	@Override
	protected String getSmartCommand() {
		return "SS:更改收款单状态";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(2);     
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");	
		// The period check runs before anything else, so no status is written for a checked-out
		// month.
		boolean ischeckout = com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
		if(ischeckout){
			throw new Exception("业务期间"+accyear+"年"+accmonth+"月已经结账，不能对数据进行操作");	
		}
		StringCommand sw = (StringCommand)req.commandAt(1);
		String sarecid = pc.getValue("sarecid");
		
		if(sw.getString().equals(CMD_APPROVE)) ///审核
		{
			execAppro(con ,userinfo ,"1" ,sarecid);
		}
		else if(sw.getString().equals(CMD_UNAPPROVE)) ////取消审核
		{
			execAppro(con ,userinfo ,"0" ,sarecid);
		}
		resp.addCommand(new StringCommand("+OK"));	
	}

    public void execAppro(Connection con ,TUserinfo userinfo ,String value, String sarecid) throws Exception 
    {   
    	// A negative result from getUsestatus aborts before the update; the two branches differ
    	// only in the last argument, true when approving and false when unapproving.
    	if("1".equals(value)) 	//审核
    	{
    		int t = SsService.getUsestatus(con,"t_acc_sarec","sarecid",sarecid,true);
			if(t<0)   {		 throw  new Exception("该单据状态与数据库状态不一致，请重新打开页面！");	}
    	}
    	if("0".equals(value)) //取消审核
    	{
    		int t = SsService.getUsestatus(con,"t_acc_sarec","sarecid",sarecid,false);
			if(t<0)   {		 throw  new Exception("该单据状态与数据库状态不一致，请重新打开页面！");	}    		
    	}
    	
    	
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("T_ACC_SAREC");
        update.addColumnvalue(
                new SqlUpdateColumnvalue("usestatus",value,0));
        
        // Approving stamps the operator id and operate date from the session; unapproving writes
        // empty strings to both, so an unapproved row keeps no approver.
        if ("1".equals(value))
        {
        	update.addColumnvalue(new SqlUpdateColumnvalue("appmanid",userinfo.getOperatorid(),0));
        	update.addColumnvalue(new SqlUpdateColumnvalue("appdate",userinfo.getOperatedate(),2));
        }
        else if("0".equals(value))
        {
        	update.addColumnvalue(new SqlUpdateColumnvalue("appmanid","",0));
        	update.addColumnvalue(new SqlUpdateColumnvalue("appdate","",2));
        }
        	
        // Only the row whose sarecid equals the requested id is updated; for a value other than
        // "1" or "0", usestatus is still written but neither approver column is.
        update.where.addSubcond(
        		new SqlWheresubcond("sarecid","=",sarecid,0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
}
