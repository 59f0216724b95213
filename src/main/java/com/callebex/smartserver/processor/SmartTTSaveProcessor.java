/*
 * Saves a tree table's changed rows in one transaction. onProcess reads the parameter and data
 * commands, lets onBeforeSave adjust the model, then hands it to SmartBaseProcessor.save, which
 * fires the table's save events around the write.
 */
package com.callebex.smartserver.processor;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

/** Saves the rows of a tree table: Param{tablename,viewname}, Data -> "+OK", Result. */
public class SmartTTSaveProcessor extends SmartBaseProcessor {
	protected String getSmartCommand() {
		return "Smart:树状结构数据保存";
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		DBTableModel savedm = ((DataCommand) req.commandAt(2)).getDbmodel();
		// Runs before save's 保存前 event, so rows changed or added here are what the event handlers
		// and the write see.
		onBeforeSave(con, savedm, userinfo);
		ResultCommand rc = save(con, userinfo, req, resp, savedm, pc.getValue("tablename"), pc.getValue("viewname"));
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(rc);
	}

	protected void onBeforeSave(Connection con, DBTableModel savedm, TUserinfo userinfo) throws Exception {
	}
}
