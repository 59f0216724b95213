/*
 * Writes an operator id onto an employee record. The handler reads operatorid and employeeid from
 * the request, updates that employee's row in pub_employee, limited to the caller's account set,
 * and answers +OK.
 */
package com.callebex.tfn.baseserver.employee;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class EmpPointUserDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "SYS:职员指定用户";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Command index 1 must be a ParamCommand carrying both ids.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String operatorid = pc.getValue("operatorid");
		String employeeid = pc.getValue("employeeid");
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("pub_employee");
		update.columnvalue("operatorid", operatorid,0);
		update.where("accountsetid", userinfo.getAccountsetid());
		update.where("employeeid", employeeid);
		// This method neither commits nor rolls back, and any exception from the update propagates
		// out of onProcess.
		SqlapiFactory.getDefault().execUpdate(con, update);
		resp.addCommand(new StringCommand("+OK"));
	}

}
