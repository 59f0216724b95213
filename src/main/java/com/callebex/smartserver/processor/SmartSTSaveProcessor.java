/*
 * Serves a save command and a delete command on one table, both inside SmartBaseProcessor's
 * transaction. A save sends the data model through onSaveBefore, save and onSaveAfter. A delete
 * runs onDeleteBefore and then removes the row by its key. A hook that throws stops the command,
 * and the whole transaction is rolled back.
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
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * Saves and deletes the rows of one table. Save: Param{tablename,viewname}, Data -> "+OK", Result.
 * Delete: Param{tablename,pkcolname,pkvalue} -> "+OK". Subclasses check in the hooks.
 */
public class SmartSTSaveProcessor extends SmartBaseProcessor {
	protected String getSmartCommand() {
		return getSmartSaveCommand();
	}

	protected String getSmartSaveCommand() {
		return "Smart:单表元件数据保存";
	}

	protected String getSmartDeleteCommand() {
		return "Smart:单表元件数据删除";
	}

	protected boolean isSmartCommand(String command) {
		return command.equals(getSmartSaveCommand()) || command.equals(getSmartDeleteCommand());
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String tablename = pc.getValue("tablename");
		// A delete does not go through save, so the table's 保存前 and 保存后 events are not fired for
		// it, and no hook runs after the row is removed.
		if (req.getCommand().equals(getSmartDeleteCommand())) {
			String pkid = pc.getValue("pkvalue");
			onDeleteBefore(con, userinfo, req, resp, pkid, pc);
			SqlDelete delete = new SqlDelete().table(tablename).where(pc.getValue("pkcolname"), pkid);
			SqlapiFactory.getDefault().execDelete(con, delete);
			resp.addCommand(new StringCommand("+OK"));
			return;
		}
		DBTableModel dbmodel = ((DataCommand) req.commandAt(2)).getDbmodel();
		// onSaveBefore sees the rows as they were sent, before any sequence key is filled in.
		// onSaveAfter sees them after save has written keys into new rows.
		onSaveBefore(con, userinfo, req, resp, dbmodel, pc);
		// An empty viewname counts as no view, so the saved rows are then re-read from tablename
		// itself.
		ResultCommand rc = save(con, userinfo, req, resp, dbmodel, tablename, pc.getValue("viewname"));
		onSaveAfter(con, userinfo, req, resp, dbmodel, pc);
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(rc);
	}

	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel dbmodel, ParamCommand pc) throws Exception {
	}

	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel dbmodel, ParamCommand pc) throws Exception {
	}

	protected void onDeleteBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String pkid, ParamCommand pc) throws Exception {
	}
}
