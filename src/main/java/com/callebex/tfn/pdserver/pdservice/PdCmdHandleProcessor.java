/*
 * Refuses any operation on a business period that is already closed. onProcess reads accyear and
 * accmonth from the request's command at index 2 and asks BusiCheckoutService whether that month
 * is checked out for the user's account set. If it is, it throws with a message naming the period.
 * PdPickHandleProcess calls it before doing its own work.
 */
package com.callebex.tfn.pdserver.pdservice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

/**
 * 生产命令处理基类，操作前检查业务期间是否已结账
 */

public class PdCmdHandleProcessor extends SmartBaseProcessor{
	public static String CMD_APPROVE="审核";
	public static String CMD_UNAPPROVE="弃审";
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		ParamCommand pc=(ParamCommand)req.commandAt(2);
		String accyear=pc.getValue("accyear");
		String accmonth=pc.getValue("accmonth");
		boolean ischeckout=BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
		if(ischeckout){
			throw new Exception("业务期间"+accyear+"年"+accmonth+"月已经结账，不能对数据进行操作");
		}
	}
	
	/**
	 * Returns null here; PdPickHandleProcess overrides it with its own command name.
	 */
	protected String getSmartCommand() {
		return null;
	}

}
