/*
 * Guards the saving and deleting of initial data. Each of the three hooks first runs the base
 * processor's own hook. It then asks BusiCheckoutService whether the business system is active for
 * the user's account set. If it is, the hook throws, so the save or delete does not go ahead.
 */
package com.callebex.tfn.suserver.suinit;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class SuInitProcessor extends SmartMDSaveProcessor {
	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel,
			DBTableModel detaildbmodel, ParamCommand pc) throws Exception {
		// The base hook runs first, so any exception it raises is reported before the checkout
		// check is made.
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel,
				pc);
        // The check is made per account set, taken from the current user. A true result stops the
        // save with an exception whose message says the initial data can no longer be saved.
        boolean ischeckout  = BusiCheckoutService.onCheckBusiOut(con, userinfo.getAccountsetid());
        if(ischeckout) {
        	 throw new Exception("业务系统已经启用，不能保存初始数据");
        }

	}

	/**
	 * This is the fixed command label that the base save processor is given for this save.
	 */
	protected String getSmartSaveCommand() {
		return "SU:暂估入库初始化保存处理";
	}

	/**
	 * 当启用业务系统，不能删除初始数据
	 */
	@Override
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		boolean ischeckout  = BusiCheckoutService.onCheckBusiOut(con, userinfo.getAccountsetid());
        if(ischeckout) {
        	 throw new Exception("业务系统已经启用，不能删除初始数据");
        }
	}

	@Override
	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String masterpkid,
			ParamCommand pc) throws Exception {
		// Master deletion gets the same guard as detail deletion, so neither level can be removed
		// once the check reports true.
		super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);
		boolean ischeckout  = BusiCheckoutService.onCheckBusiOut(con, userinfo.getAccountsetid());
        if(ischeckout) {
        	 throw new Exception("业务系统已经启用，不能删除初始数据");
        }
	}

	
}
