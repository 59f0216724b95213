/*
 * Server command handler that issues the next asset code for a class, commits it and returns it.
 */
package com.callebex.tfn.faserver.gdzc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

/**
 * 计算资产编码
 */
public class GdzccodeDbprocess extends SmartBaseProcessor{
	protected String getSmartCommand() {
		return "FA:计算资产编码";
	}

	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// The class id is carried in the request's second command, at index 1.
		String classid = ((StringCommand) req.commandAt(1)).getString();
		
		String code = GdzcService.onResetCode(con, classid);
		// The commit persists the counter advance made by onResetCode and ends its row lock before
		// replying.
		con.commit();
		// The reply is "+OK" followed by the formatted code.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(new StringCommand(code));
	}

}
