/*
 * Blocks changes to sales initial data once the business system is checked out for the account
 * set. The before-hooks for saving, deleting a detail row and deleting a master record each run
 * the parent hook first. Each then calls BusiCheckoutService.onCheckBusiOut with the caller's
 * account set id and throws an Exception when it returns true.
 */
package com.callebex.tfn.saserver.sainit;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class SaInitSaveProcessor extends SmartMDSaveProcessor {

	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		// The check runs after the parent hook, so the parent's own checks and errors come first.
		boolean ischeckout=BusiCheckoutService.onCheckBusiOut(con,userinfo.getAccountsetid());
		if(ischeckout)
			throw new Exception("业务系统已经启用，不能保存初始数据");
	}
	
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// Same guard as for saving, with a delete-specific message; the detail id plays no part in
		// the check.
		boolean ischeckout=BusiCheckoutService.onCheckBusiOut(con,userinfo.getAccountsetid());
		if(ischeckout)
			throw new Exception("业务系统已经启用，不能删除初始数据");
	}
	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String masterpkid, ParamCommand pc) throws Exception {
		super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);
		// Master deletion uses the same check and message as detail deletion.
		boolean ischeckout=BusiCheckoutService.onCheckBusiOut(con,userinfo.getAccountsetid());
		if(ischeckout)
			throw new Exception("业务系统已经启用，不能删除初始数据");
	}
	protected String getSmartSaveCommand() {
		return "SA:未核销出库单保存处理";
	}

}
