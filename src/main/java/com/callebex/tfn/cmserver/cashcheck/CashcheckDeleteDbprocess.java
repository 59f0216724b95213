/*
 * Handles the cash-check deletion command. It takes a check id from the request, loads and locks
 * the check's header row, and refuses the deletion when the header's accounting period is already
 * closed. Only then does it delete the detail rows and the header row, and it replies "+OK". Any
 * thrown exception stops the work before a later delete runs.
 */
package com.callebex.tfn.cmserver.cashcheck;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;

import java.sql.Connection;

/**
 * 	 删除现金盘点表  
 */
public class CashcheckDeleteDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:删除现金盘点表";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		// Slot 1 of the request must be a StringCommand holding the check id; another command type
		// there fails the cast.
		String checkid = ((StringCommand)req.commandAt(1)).getString();
		
		//判断是否期间结账。
		DBTableModel checkdm = getCashcheckDbmodel(con, checkid);
		
		if(checkdm == null || checkdm.getRowCount() == 0){
			throw new Exception("没有找到现金盘点表！");
		}
		
		String accountsetid = checkdm.getItemValue(0, "accountsetid");
		String accyear = checkdm.getItemValue(0, "accyear");
		String accmonth = checkdm.getItemValue(0, "accmonth");
		
		// The period comes from the stored header's own account set, year and month, not from the
		// user session; "1" marks a closed period.
		String checkout = CnglService.getCnglCheckout(con, accountsetid, accyear, accmonth);
		if(checkout.equals("1")){
			throw new Exception("期间：" + accyear + "-" + accmonth + "已经结账，不能删除盘点表");
		}
		
		// Detail rows keyed by the same checkid are removed before their header, so headerless
		// details are never left behind by a successful run.
		SqlDelete delete = new SqlDelete();
		delete.table = new SqlTable("t_cm_cashcheck_dtl");
		delete.where("checkid", checkid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		delete = new SqlDelete();
		delete.table = new SqlTable("t_cm_cashcheck");
		delete.where("checkid", checkid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		resp.addCommand(new StringCommand("+OK"));
	}
	
	private DBTableModel getCashcheckDbmodel(Connection con, String checkid) throws Exception {		
		SqlSelect select = new SqlSelect("t_cm_cashcheck");
		select.addSelectcolumn("*");
		select.where("checkid", checkid);
		// The lock keeps the header from changing between the period check and the deletes.
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}

}
