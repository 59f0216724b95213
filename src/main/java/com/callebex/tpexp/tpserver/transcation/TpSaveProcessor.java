/*
 * Handles two save commands on one connection, with save inherited from the parent processor. The
 * single-table save stores one DataCommand and answers "+OK" followed by its result. The
 * master-detail save stores the master first, copies the master's key into the detail rows, then
 * stores the detail. It answers "+OK", then the master result, then the detail result, in that
 * order.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;

import java.sql.Connection;

/**
 * The saves of the page platform, with the events bound to their tables.
 * tp:保存单表: Param{tablename,viewname,compname,pagename}, Data -> "+OK", Result.
 * tp:保存总单细单: Param{mastertablename,detailtablename,masterviewname,detailviewname}, Data(master),
 * Data(detail) -> "+OK", Result(master), Result(detail); new detail rows take the master's key.
 */
public class TpSaveProcessor extends SmartBaseProcessor {
	static final String MASTERDETAILCOMMAND = "tp:保存总单细单";

	protected String getSmartCommand() {
		return "tp:保存单表";
	}

	/**
	 * Accepts the master-detail command besides what the parent accepts, so both commands reach
	 * onProcess.
	 */
	protected boolean isSmartCommand(String command) {
		return super.isSmartCommand(command) || command.equals(MASTERDETAILCOMMAND);
	}

	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// Both commands carry their parameters at position 1 and the first model at position 2;
		// only the master-detail command has a detail model at position 3.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		DBTableModel dm = ((DataCommand) req.commandAt(2)).getDbmodel();
		if (!req.getCommand().equals(MASTERDETAILCOMMAND)) {
			ResultCommand rc = save(con, userinfo, req, resp, dm, pc.getValue("tablename"), pc.getValue("viewname"));
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(rc);
			return;
		}
		DBTableModel detaildm = ((DataCommand) req.commandAt(3)).getDbmodel();
		ResultCommand mrc = save(con, userinfo, req, resp, dm, pc.getValue("mastertablename"),
				pc.getValue("masterviewname"));
		String pkcolname = dm.getPkcolname();
		// This has to follow the master save, because the key it writes into the detail model
		// comes from the master model and the master's save result, named by the master's key
		// column.
		SmartMDSaveProcessor.setMasterid(detaildm, pkcolname, SmartMDSaveProcessor.masterid(dm, mrc, pkcolname));
		ResultCommand drc = save(con, userinfo, req, resp, detaildm, pc.getValue("detailtablename"),
				pc.getValue("detailviewname"));
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(mrc);
		resp.addCommand(drc);
	}
}
