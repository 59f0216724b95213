/*
 * Stops saving or deleting work-in-process documents whose accounting period is already closed.
 * Before a delete, it reads and locks the header row named in the request and checks that row's
 * accyear/accmonth with BusiCheckoutService. Before a save, it checks every row of the submitted
 * model the same way. Each guard aborts by throwing an exception whose message names the closed
 * period or the missing header. The parent's hook runs first in both cases.
 */
package com.callebex.tfn.pdserver.wipserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;

import java.sql.Connection;

public class PdWipSaveProcessor extends SmartSTSaveProcessor{

	protected String getSmartSaveCommand() {
		return "PD:在制品单保存处理";
	}

	protected String getSmartDeleteCommand() {
		return "PD:在制品单删除处理";
	}
	
	@Override
	protected void onDeleteBefore(Connection con, TUserinfo userinfo,
		ClientRequest req, ServerResponse resp, String pkid, ParamCommand pc)
		throws Exception {
		super.onDeleteBefore(con, userinfo, req, resp, pkid, pc);
		
		// Table, key column and key value are read from the request's second command, not from the
		// pkid argument, so the lookup follows what the client sent.
		ParamCommand pcl = (ParamCommand) req.commandAt(1);
		String tablename = pcl.getValue("tablename");
		String pkcolname = pcl.getValue("pkcolname");
		String pkvalue = pcl.getValue("pkvalue");
		
		SqlSelect se = new SqlSelect();
		se.table(tablename);
		se.where(pkcolname, pkvalue);
		se.addSelectcolumn("*");
		// Filtering by the user's account set means a key from another account set finds no row,
		// and the delete is refused as not found.
		se.where("accountsetid", userinfo.getAccountsetid());
		// FOR UPDATE locks the selected row for the rest of this connection's transaction while
		// the period is checked.
		se.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, se);
		if (dm!=null) {
			if (dm.getRowCount()==0) {
				throw new Exception("找不到"+pkvalue+"对应的总单");
			}
			// Only the first matching row's period is checked.
			String accyear = dm.getItemValue(0, "accyear");
			String accmonth = dm.getItemValue(0, "accmonth");
			//校验属于几月已经结账
			boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
			if (ischeckout) {
				throw new Exception("单据业务期间"+accyear+"年"+accmonth+"月已经结账，不能删除单据");
			}
		}else{
			throw new Exception("找不到"+pkvalue+"对应的总单");
		}
	}


	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, 
			DBTableModel dbmodel, ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, dbmodel, pc);
		// One row in a closed period blocks the whole save; an empty model passes unchecked.
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			String accyear = dbmodel.getItemValue(i, "accyear");
			String accmonth = dbmodel.getItemValue(i, "accmonth");
			//校验属于几月已经结账
			boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
			if (ischeckout) {
				throw new Exception("业务期间"+accyear+"年"+accmonth+"月已经结账，不能保存数据");
			}
		}
	}
}
