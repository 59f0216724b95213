/*
 * Rejects a request when the business period it names is already closed: onProcess reads accyear
 * and accmonth from the request's third command and asks BusiCheckoutService whether that month of
 * the user's account set has been checked out. If it has, it throws, so the request fails with a
 * message naming the year and month.
 */
package com.callebex.tfn.saserver.saservice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class SaCmdHandleProcessor extends SmartBaseProcessor {
	public static String CMD_APPROVE = "审核";
	public static String CMD_UNAPPROVE = "弃审";
	
	@Override
	protected String getSmartCommand() {
		return null;
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		if (BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid())) {
			throw new Exception("业务期间"+accyear+"年"+accmonth+"月已经结账，不能对数据进行操作");
		}
	}
}
