/*
 * Rejects a request whose accounting period is already closed: onProcess reads accyear and
 * accmonth from the request's third command, asks BusiCheckoutService whether that period is
 * checked out for the user's account set, and throws an exception naming the period if it is.
 */
package com.callebex.tfn.suserver.suservice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

/**
 * 描述:系统操作通用处理。业务期间已结账时不允许对数据进行操作
 */
public class SuCmdHandleProcessor extends SmartBaseProcessor {
	/**
	 * Returns null, so this class names no smart command.
	 */
	protected String getSmartCommand() {
		return null;
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
	        throws Exception {
		// The command at index 2 must be a ParamCommand, otherwise the cast throws
		// ClassCastException.
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String accyear = pc.getValue("accyear");
		String accmonth = pc.getValue("accmonth");
		boolean ischeckout = BusiCheckoutService.onCheckOut(con,accyear,accmonth, userinfo.getAccountsetid());
		if (ischeckout == true) {
			throw new Exception("业务期间" + accyear + "年" + accmonth + "月已经结账，不能对数据进行操作");
		}
	}
}
