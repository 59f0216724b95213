/*
 * Save processor for the account-save command; it runs account-specific checks before the generic
 * pre-save step.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartTTSaveProcessor;

import java.sql.Connection;

public class AccountSaveDbprocess extends SmartTTSaveProcessor {

    protected String getSmartCommand() {
    	return "GL:保存科目";
    }
	protected void onBeforeSave(Connection con, DBTableModel savedm,TUserinfo userinfo) throws Exception {
		String accountsetid=userinfo.getAccountsetid();
		// Runs first, so an exception here stops the superclass pre-save step from running.
		AccountSaveService.onBeforeSave(con,savedm,accountsetid);
		super.onBeforeSave(con, savedm, userinfo);
	}

}
