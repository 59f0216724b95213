/*
 * Writes a status value sent by the client into one column of one row. It runs inside
 * SmartBaseProcessor's connection, which commits when onProcess returns and rolls back on a thrown
 * error.
 */
package com.callebex.smartserver.processor;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/** Sets a row in use or out of use: Param{tablename,colname,status,pkcol,pkvalue} -> "+OK". */
public class SmartUsestatusProcessor extends SmartBaseProcessor {
	protected String getSmartCommand() {
		return "TFN:设置启用停用状态";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		// status is written exactly as sent, not checked against any set of values. The update's
		// row count is ignored, so a pkvalue that matches nothing still answers +OK.
		SqlUpdate update = new SqlUpdate().table(pc.getValue("tablename"))
				.columnvalue(pc.getValue("colname"), pc.getValue("status"), 0)
				.where(pc.getValue("pkcol"), pc.getValue("pkvalue"));
		SqlapiFactory.getDefault().execUpdate(con, update);
		resp.addCommand(new StringCommand("+OK"));
	}
}
