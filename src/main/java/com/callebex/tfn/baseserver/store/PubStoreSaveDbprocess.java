/*
 * Saves stores as master rows and their locations as detail rows through the SmartMDSaveProcessor
 * base, supplying the two delete command names. It refuses to delete a row that is still in use.
 * Each before-delete hook probes one table or view with the row's id on the caller's connection.
 * If the probe finds a row, the hook throws, and the superclass hook is never called.
 */
package com.callebex.tfn.baseserver.store;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;

import java.sql.Connection;

/**
 * 仓库管理的主从表保存
 *
 */
public class PubStoreSaveDbprocess extends SmartMDSaveProcessor {

	protected String getSmartDeleteMasterCommand() {
		return "BASE:仓库管理删除仓库";
	}

	protected String getSmartDeleteDetailCommand() {
		return "BASE:仓库管理删除货位";
	}
	
	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String masterpkid,
			ParamCommand pc) throws Exception {
		// The master primary key is used directly as the storeid to look for in pub_store_check_v.
		String storeid = masterpkid;
		String sql = "select 1 from pub_store_check_v v where v.storeid=?";

		SelectHelper sh = new SelectHelper(sql);
		sh.bindParam(storeid);
		DBTableModel dbmodel = sh.executeSelect(con, 0, 1);
		
		// Only existence matters; the probe selects the constant 1, and a null or empty result
		// counts as unreferenced.
		if (dbmodel != null && dbmodel.getRowCount() > 0) {
			throw new Exception("仓库已经被引用，不允许删除！");
		}
		
		super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);
	}

	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid,
			ParamCommand pc) throws Exception {
		String posid = detailid;
		// A location counts as referenced as soon as any t_st_io_dtl row carries its posid.
		String sql = "select 1 from t_st_io_dtl v where v.posid=?";

		SelectHelper sh = new SelectHelper(sql);
		sh.bindParam(posid);
		DBTableModel dbmodel = sh.executeSelect(con, 0, 1);
		
		if (dbmodel != null && dbmodel.getRowCount() > 0) {
			throw new Exception("货位已经被引用，不允许删除！");
		}
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
	}




}
