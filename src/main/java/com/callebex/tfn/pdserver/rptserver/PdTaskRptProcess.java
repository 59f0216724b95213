/*
 * Answers one command that writes unit prices into task detail rows, then always hands the request
 * on to the parent processor. Two comma-separated parameters, a price list and a detail-id list,
 * drive one update per id on t_pd_task_dtl. All updates share one connection and one commit, so
 * the batch succeeds or rolls back as a whole. The reply is "+OK" or "-Error:" with the exception
 * message.
 */
package com.callebex.tfn.pdserver.rptserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class PdTaskRptProcess extends RequestProcessorAdapter {
    public PdTaskRptProcess() {
    }

    public int process(TUserinfo userinfo, ClientRequest req,
			   ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		Connection con = null;
    	// Any other command goes straight to the parent processor.
    	if (cmd.equals("PD:任务单明细表生成单价")) {
    		ParamCommand pc=(ParamCommand)req.commandAt(1);
    		String Costprices=pc.getValue("Costprices");
    		String taskdtlids=pc.getValue("taskdtlids");
    	     try{
    	     con = this.getConnection();
    	     // If either list is an empty string, no row is updated, but the commit and the "+OK"
    	     // reply still happen.
    	     if(Costprices.length()>0&&taskdtlids.length()>0){
    	    	 String Costprice[]=Costprices.split(",");
    	    	 String taskdtlid[]=taskdtlids.split(",");
    		    // prices and detail ids are paired by position
    		    for(int i=0;i<taskdtlid.length;i++){
    		    	SqlUpdate sqlup=new SqlUpdate();
    		    	sqlup.table=new SqlTable("t_pd_task_dtl");
    		    	// The loop bound is the id count, so price i goes to id i, and any extra
    		    	// prices are not used.
    		    	sqlup.addColumnvalue(new SqlUpdateColumnvalue("useprice",Costprice[i],0));
    		    	sqlup.where.addSubcond(new SqlWheresubcond("taskdtlid","=",taskdtlid[i],0));
    		    	// The account set condition limits each update to rows of the caller's own
    		    	// account set.
    		    	sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
    		    	SqlapiFactory.getDefault().execUpdate(con, sqlup);
    			}
    	     }
    	     // There is a single commit after every row, so an exception on any row rolls back all
    	     // updates made earlier in this request.
    	     con.commit();
    	     resp.addCommand(new StringCommand("+OK"));
    	     } catch (Exception e) {
    	    	if(con!=null){
    	    		con.rollback();
    	    	}
                this.logger.error(e);
    	        resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
    	     }
    	     finally{
   	    		if(con!=null){
   	    			con.close();
       			}
    	     }
    	}
        // The parent processor runs for every command, including after this command's reply is
        // added, and its return value becomes the method's result.
        return super.process(userinfo,req,resp);
    }
    
    
}
