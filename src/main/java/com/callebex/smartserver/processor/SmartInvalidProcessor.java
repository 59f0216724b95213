/*
 * Turns one row's flag column to "1" in place instead of deleting the row. It runs inside
 * SmartBaseProcessor's connection, which commits when onProcess returns and rolls back if it
 * throws. The table, flag column and key all come from the request's parameter command.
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

/** Marks a row invalid instead of deleting it: Param{tablename,seqid,pkcolname,invalidname} -> "+OK". */
public class SmartInvalidProcessor extends SmartBaseProcessor {
	protected String getSmartCommand() {
		return "TFN:作废数据记录";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		// The row where pkcolname equals seqid gets invalidname set. The update's row count is not
		// read, so a seqid that matches nothing still answers +OK.
		SqlUpdate update = new SqlUpdate().table(pc.getValue("tablename"))
				.columnvalue(pc.getValue("invalidname"), "1", 0)
				.where(pc.getValue("pkcolname"), pc.getValue("seqid"));
		SqlapiFactory.getDefault().execUpdate(con, update);
		resp.addCommand(new StringCommand("+OK"));
	}
}
