/*
 * Server-side handler that deletes the T_SK_CALC_LOG rows whose accountsetid is the calling user's
 * account set and whose logtype is "1", then replies "+OK". It runs on the Connection it is
 * handed.
 */
package com.callebex.tfn.skserver.sklog;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * SK:清空出货出库核算日志
 */
public class SklogCommandProcessor extends SmartBaseProcessor {
	/**
	 * Identifies the request this processor answers by its exact command text.
	 */
	protected String getSmartCommand(){
		return "SK:清空出货出库核算日志";
	}

	protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest request,
			ServerResponse response) throws Exception{
		try{
			SqlDelete del = new SqlDelete();
			del.table("T_SK_CALC_LOG"); 
            // Both conditions apply together, so rows of other account sets or other logtype
            // values are kept.
            del.where("accountsetid", userinfo.getAccountsetid());
            del.where("logtype", "1");
			SqlapiFactory.getDefault().execDelete(con, del);     	
			response.addCommand(new StringCommand("+OK"));
		}catch(Exception ex){
			ex.printStackTrace();
			// Rethrowing means "+OK" is never added when the delete fails, and the caller sees the
			// failure.
			throw new Exception(ex);
		}
	}
}
