/*
 * Switches a cashier account between enabled (usestatus "1") and disabled ("0") on the caller's
 * connection. It reads the account row with a locking select first, rejects a request that would
 * leave the status as it is, and only then writes the new value, so the caller decides when the
 * change is committed.
 */
package com.callebex.tfn.cmserver.cashacc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 出纳账户的可用状态业务处理
 */
public class CashaccStatusService {
	
	/**
	 * 启用/禁用出纳账户
	 * @param enable true为启用，false为禁用
	 * @throws Exception
	 */
	public static void onCashaccAble(Connection con, String cashaccid, boolean enable) throws Exception {
		SqlSelect select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("cashaccid", cashaccid);
		// Locks the row so that a concurrent toggle waits, and the status check below and the
		// update see the same value.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm == null || dm.getRowCount()==0){
			throw new Exception("没有找到对应的出纳账户！");
		}
		String usestatus = dm.getItemValue(0, "usestatus");
		if(enable){
			if(usestatus.equals("1")){
				throw new Exception("出纳账户已经是启用状态，不能重复启用，请刷新！");
			}
		} else {
			// Any stored value other than "1", not only "0", counts as disabled here, so disabling
			// such a row is refused.
			if(!usestatus.equals("1")){
				throw new Exception("出纳账户已经是禁用状态，不能重复禁用，请刷新！");
			}
		}
		
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_cm_cashacc");
		if(enable){
			update.columnvalue("usestatus", "1", 0);
		} else {
			update.columnvalue("usestatus", "0", 0);
		}
		update.where("cashaccid", cashaccid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}

}
