/*
 * Enables a cash account: the id comes from the request's second command as a string,
 * CashaccStatusService.onCashaccAble changes the status with true, and "+OK" is added only if that
 * call returns without throwing.
 */
package com.callebex.tfn.cmserver.cashacc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;

import java.sql.Connection;

public class CashaccEnableDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:启用出纳账户";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		String cashaccid=((StringCommand)req.commandAt(1)).getString();
		
		CashaccStatusService.onCashaccAble(con,cashaccid,true);
		
		resp.addCommand(new StringCommand("+OK"));
	}

}
