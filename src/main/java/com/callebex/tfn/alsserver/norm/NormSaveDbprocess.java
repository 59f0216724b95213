/*
 * Saves the client's edited financial indicator settings into t_als_norm_item through
 * SqlExecHelper.doSave. It replies "+OK" followed by the ResultCommand that doSave returns. The
 * table model arrives as the request's second command, a DataCommand.
 */
package com.callebex.tfn.alsserver.norm;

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

/**
 * <p>Description:保存财务指标分析设置</p>
 */
public class NormSaveDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:保存指标分析设置";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
        DataCommand dc=(DataCommand)req.commandAt(1);
        DBTableModel dbmodel=dc.getDbmodel();
        
        // The table name is passed twice, as the target table and as the fourth argument, matching
        // the "als" save in the settings processor.
        ResultCommand rc=SqlExecHelper.doSave(con, dbmodel, "t_als_norm_item", "t_als_norm_item");
        resp.addCommand(new StringCommand("+OK"));
        // The result goes after "+OK", so the client reads it as the second command.
        resp.addCommand(rc);
	}

}
