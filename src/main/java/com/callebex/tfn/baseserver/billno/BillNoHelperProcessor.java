/*
 * Handles a client request for the next document number: it reads bill type, accounting year and
 * month from the request's parameter command. It then runs BillNoService on one pooled connection
 * and commits or rolls back. The reply carries "+OK" plus a billno parameter, or a "-Error:"
 * message.
 */
package com.callebex.tfn.baseserver.billno;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BillNoHelperProcessor extends RequestProcessorAdapter
{
	Category logger=Category.getInstance(BillNoHelperProcessor.class);
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception
	{
		String cmd = req.getCommand();
		// Any other command is ignored: nothing is added to the response and 0 is still returned.
		if(cmd.equals("tfn:通用取单据编号"))
		{
			// Parameters are expected in the second command of the request; the account set comes
			// from the logged-in user, not the client.
			ParamCommand pc = (ParamCommand)req.commandAt(1);		
			String billtype = pc.getValue("billtype");
			String accyear = pc.getValue("accyear");
			String accmonth = pc.getValue("accmonth");
			String accountsetid = userinfo.getAccountsetid();
			String billno="";
			Connection con=null;
			try{
				con=getConnection();	
				
				billno = BillNoService.getBillNo(con,billtype,accyear,accmonth,accountsetid);
				// The commit makes the counter update and its row locks end together; on any
				// failure the rollback leaves the counter unchanged.
				con.commit();
				
				resp.addCommand(new StringCommand("+OK"));
				ParamCommand rpc=new ParamCommand();
				rpc.addParam("billno",billno);				
				resp.addCommand(rpc);
			}catch(Exception e){
				if(con!=null) con.rollback();
				logger.error(e);
				resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			}finally{
				if(con!=null) con.close();
			}			
		}				
		return 0;
	}
}
