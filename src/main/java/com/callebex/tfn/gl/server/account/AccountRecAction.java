/*
 * Server action that answers whether an account is referenced. It reads accountid from the
 * parameter command and asks AccountSaveService, then replies "+OK" followed by "1" or "0".
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 *检查科目是否被引用
 *传入accountid:科目id
 *返回recflag:1被引用，0没有被引用
 */

public class AccountRecAction extends ServerAction {
	Category logger = Category.getInstance(AccountRecAction.class);
	private static final String action_name = "GL:检查科目是否被引用";

	public AccountRecAction() {
		super(action_name);
	
	}
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		// The parameter command is expected at index 1; a different command type there fails the
		// cast before the try block, so no rollback happens and no error response is added.
		ParamCommand pc=(ParamCommand)req.commandAt(1);
		String accountid=pc.getValue("accountid");
		try{
			boolean isrec=AccountSaveService.onCheckAccountRec(con,accountid);
			String recflag= isrec?"1":"0";
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(new StringCommand(recflag));
			return 0;
		}catch(Exception e){
			// Any failure rolls back and answers "-Error:" with the message, with no flag.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}

	}


}
