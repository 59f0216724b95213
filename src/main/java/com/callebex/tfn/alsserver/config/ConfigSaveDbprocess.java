/*
 * Saves a client-edited table model for one of two settings screens, chosen by a flag. Flag "als"
 * saves into t_als_case_item and returns "+OK" followed by the ResultCommand from doSave. Flag
 * "rpt" saves into t_als_report_col and returns only "+OK".
 */
package com.callebex.tfn.alsserver.config;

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
 * <p>Description: 分析方案服务设置和报表数据项设置共用</p>
 */
public class ConfigSaveDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:保存报表分析设置";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		String flag=((StringCommand)req.commandAt(1)).getString();
		DataCommand dc=(DataCommand)req.commandAt(2);
		DBTableModel dbmodel=dc.getDbmodel();
		//分析方案 批注ResultCommand 报表数据项设置不需
		if (flag.equals("als")) {
		 // In this branch the fourth argument is the table name, while the "rpt" branch passes
		 // null. The returned result is forwarded to the client.
		 ResultCommand rc=SqlExecHelper.doSave(con, dbmodel, "t_als_case_item","t_als_case_item");
		 resp.addCommand(new StringCommand("+OK"));
		 // The result follows "+OK", so the client reads it as the second command.
		 resp.addCommand(rc);
		}else if(flag.equals("rpt")){
		 SqlExecHelper.doSave(con, dbmodel,"t_als_report_col",null);
		 resp.addCommand(new StringCommand("+OK"));
		}
		
		
	}

}
