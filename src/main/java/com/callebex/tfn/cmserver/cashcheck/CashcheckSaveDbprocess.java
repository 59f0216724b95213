/*
 * Saves a cash-check header and its detail lines in one request. The request carries both tables,
 * and validation runs before any write: the period must be open, and no other check may exist for
 * the same business date and cashier account. The status of header row 0 then picks the path. A
 * new header is saved first so that its assigned checkid can be copied into detail rows that have
 * none, and the details follow. A modified header is saved after its details. The reply is "+OK"
 * followed by the header and detail results. When the header is neither new nor modified, nothing
 * is saved and both results sent are null.
 */
package com.callebex.tfn.cmserver.cashcheck;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;

import java.sql.Connection;

/**
 * 	
 *	 保存现金盘点表
 *	
 */
public class CashcheckSaveDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "CM:保存现金盘点表";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Slots 1 and 2 carry the header and detail tables; other command types there fail the
		// cast.
		DataCommand mdc = (DataCommand)req.commandAt(1);
		DataCommand ddc = (DataCommand)req.commandAt(2);
		DBTableModel masterdbmodel = mdc.getDbmodel();
		DBTableModel detaildbmodel = ddc.getDbmodel();
		
		ResultCommand masterrc = null;
		ResultCommand detailrc = null;
		
		// The period and duplicate checks use the logged-in user's account set, not a value taken
		// from the header rows.
		onCheckMaster(con, masterdbmodel, userinfo.getAccountsetid());
		
		int mr = 0;
		// 1：新增行，2：修改行
		if(masterdbmodel.getdbStatus(mr) == DBTableModel.STATUS_NEW){
			masterrc = SqlExecHelper.doSave(con, masterdbmodel, "t_cm_cashcheck", "t_cm_cashcheck_v");
			if(masterrc.getResult() != 0){
				throw new Exception("总单保存失败，" + masterrc.getMessage());
			}
			int index = masterdbmodel.getColumnindex("checkid");
			// The checkid column index of the model is used to read the id out of the first line
			// result of the header save.
			String masterid = (String)masterrc.getLineresult(0).elementAt(index);
			
			//设置各种相同的masterid
			String checkid = "";
			for(int row = 0; row < detaildbmodel.getRowCount(); row++) {
				checkid = detaildbmodel.getItemValue(row, "checkid");
				// Only blank or null checkids are filled, so detail rows that already carry an id
				// keep it.
				if(checkid == null || checkid.length() == 0) {
					detaildbmodel.setItemValue(row, "checkid", masterid);
				}
			}
			
			detailrc = SqlExecHelper.doSave(con, detaildbmodel, "t_cm_cashcheck_dtl", "t_cm_cashcheck_dtl");
			// A failed save throws, so the response is never built with a partial result.
			if(detailrc.getResult() != 0){
				throw new Exception("细单保存失败，" + detailrc.getMessage());
			}
			
			masterdbmodel.setResultByTmppkid(masterrc.getLineresults());
			detaildbmodel.setResultByTmppkid(detailrc.getLineresults());
		} else if(masterdbmodel.getdbStatus(mr) == DBTableModel.STATUS_MODIFIED){
			//先保存细单再保存主单
			detailrc = SqlExecHelper.doSave(con, detaildbmodel, "t_cm_cashcheck_dtl", "t_cm_cashcheck_dtl");
			if(detailrc.getResult() != 0){
				throw new Exception("细单保存失败，" + detailrc.getMessage());
			}
			
			masterrc = SqlExecHelper.doSave(con, masterdbmodel, "t_cm_cashcheck", "t_cm_cashcheck_v");
			if(masterrc.getResult() != 0){
				throw new Exception("总单保存失败，" + masterrc.getMessage());
			}
			
			masterdbmodel.setResultByTmppkid(masterrc.getLineresults());
			detaildbmodel.setResultByTmppkid(detailrc.getLineresults());
		}
		
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(masterrc);
		resp.addCommand(detailrc);
	}
	
	//检查期间是否结账，以及同一业务日期、出纳账户是否已有盘点表
	private void onCheckMaster(Connection con, DBTableModel masterdbmodel, String accountsetid) throws Exception {
		// An empty header table skips all checks.
		if(masterdbmodel.getRowCount() == 0) return;
		String accyear = masterdbmodel.getItemValue(0, "accyear");
		String accmonth = masterdbmodel.getItemValue(0, "accmonth");
		
		String cmcheckout = CnglService.getCnglCheckout(con, accountsetid, accyear, accmonth);
		if(cmcheckout.equals("1")){
			throw new Exception("期间：" + accyear + "-" + accmonth + " 出纳管理已经结账，不能保存！");
		}
		
		String busidate = masterdbmodel.getItemValue(0, "busidate");
		String cashaccid = masterdbmodel.getItemValue(0, "cashaccid");
		
		// A new header has no id yet, so nothing is excluded; an edited header excludes its own
		// checkid so it isn't reported as its own duplicate.
		if(masterdbmodel.getdbStatus(0) == DBTableModel.STATUS_NEW){
			onQueryCashcheck(con, busidate, cashaccid, null, accountsetid);
		} else if(masterdbmodel.getdbStatus(0) == DBTableModel.STATUS_MODIFIED){
			String checkid = masterdbmodel.getItemValue(0, "checkid");
			onQueryCashcheck(con, busidate, cashaccid, checkid, accountsetid);
		}
		 
		
	}
	
	private void onQueryCashcheck(Connection con, String busidate, String cashaccid, 
			String checkid, String accountsetid) throws Exception {
		SqlSelect select = new SqlSelect("t_cm_cashcheck");
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("busidate", "=", busidate, 2);
		select.where("cashaccid", cashaccid);
		if(checkid != null && checkid.length() > 0)
			select.where("checkid", "<>", checkid, 0);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// Example: a new check for the same busidate and cashaccid as a stored one finds that row
		// and fails, while re-saving the stored one excludes its id and passes.
		if(dm.getRowCount() > 0){
			throw new Exception("存在相同业务日期，出纳账户的现金盘点表，不能保存！");
		}
	}

}
