/*
 * Handles two BOM commands, each in its own connection and transaction. The first sets usestatus
 * on a T_BUSI_BOM header row, and the second deletes every T_BUSI_BOM_DTL row of a bomid. Both
 * limit rows to the caller's accountsetid. On success they commit and reply "+OK"; on failure they
 * roll back and reply "-ERROR" followed by the exception message. Either way they then close the
 * connection. Whatever the command, the method ends by handing the request to the superclass and
 * returns the superclass's result.
 */
package com.callebex.tfn.pdserver.bomserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class PdBomHandleProcess extends RequestProcessorAdapter {
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {

		String SERCERCOMMAND = req.getCommand();
		Connection con=null;
		
		
		// Parameters come from fixed positions: usestatus from the command at index 1 and bomid
		// from the one at index 2. The casts sit outside the try, so a request with a different
		// layout throws out of process without an error reply.
		if(SERCERCOMMAND.equals("PD:\u4fee\u6539BOM\u5355\u636e\u72b6\u6001")){
			ParamCommand pc2 = (ParamCommand)req.commandAt(1);
			String usestatus = pc2.getValue("usestatus");

			ParamCommand pc3 = (ParamCommand)req.commandAt(2);
			String bomid = pc3.getValue("bomid");

			try{
				con=getConnection();
				
				//更新BOM单据状态
				SqlUpdate sqlup=new SqlUpdate();
				sqlup.table=new SqlTable("T_BUSI_BOM");	
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
				sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
				sqlup.where.addSubcond(new SqlWheresubcond("bomid","=",bomid,0));
				SqlapiFactory.getDefault().execUpdate(con,sqlup);
				
				// Nothing is visible to other connections until this commit; an exception before
				// it rolls back the single update.
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			}catch(Exception e){
				if (con != null)
					con.rollback();
				logger.error(e);
				// The exception message is appended directly after "-ERROR" with no separator.
				resp.addCommand(new StringCommand("-ERROR"+e.getMessage()));
			}finally{
				if (con != null)
					con.close();
			}
		}
		else if(SERCERCOMMAND.equals("PD:BOM\u5220\u9664\u539f\u7ec6\u5355")){
			ParamCommand pc2 = (ParamCommand)req.commandAt(1);
			String bomid = pc2.getValue("bomid");

			try{
				con=getConnection();
				SqlDelete sd=new SqlDelete();					
				sd.table("T_BUSI_BOM_DTL");		
				sd.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(),0));
				sd.where.addSubcond(new SqlWheresubcond("bomid", "=", bomid,0));	
				SqlapiFactory.getDefault().execDelete(con, sd);
					
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
			}catch(Exception e){
				if (con != null)
					con.rollback();
				logger.error(e);
				resp.addCommand(new StringCommand("-ERROR"+e.getMessage()));
			}finally{
				if (con != null)
					con.close();
			}
		}
		return super.process(userinfo, req, resp);
	}

}
