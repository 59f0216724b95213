/*
 * Saves the client's edited budget rows: the model at request command index 1 goes to
 * SqlExecHelper.doSave with the t_als_case_budget table and the t_als_case_budget_v view, and the
 * returned result command follows "+OK" in the response.
 */
package com.callebex.tfn.alsserver.budget;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class BudgetSaveDbprocess extends SmartBaseProcessor{
	@Override
	protected String getSmartCommand() {
		return "ALS:保存预算";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Index 1 must hold a DataCommand, or the cast fails.
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dbmodel = dc.getDbmodel();
		ResultCommand rc = SqlExecHelper.doSave(con,dbmodel,"t_als_case_budget","t_als_case_budget_v");
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(rc);
	}

}
