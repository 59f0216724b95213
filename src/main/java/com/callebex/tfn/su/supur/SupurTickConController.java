/*
 * Table controller for the order-ticking dialog. autoRetrieve stores the caller's filter and runs
 * the query, and getOtherWheres prefixes that filter with fixed conditions. "全选" and "全消" set
 * checkflag to 1 or 0 on every row, and permission checks are turned off.
 */
package com.callebex.tfn.su.supur;

import com.callebex.smart.controller.STEditmodeController;

/**
 * 采购订单勾兑表格事务层控制器.
 */
public class SupurTickConController extends STEditmodeController {
	
	String wheres;

	public String getOtherWheres(){
		// Keeps active rows whose status is 0 (or null), joined to the filter stored by
		// autoRetrieve.
		return " nvl(usestatus,0)=1 and nvl(status,0)=0 and "+wheres;
	}
	
	public void autoRetrieve(String wheres){
		// Stored before the query runs, because getOtherWheres reads this field.
		this.wheres=wheres;
		this.execQuery(wheres, this.comp);
	}

	private String CMD_SELECTALL="全选";
	private String CMD_SELLECTNO="全消";
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_SELECTALL)){
			for(int i=0;i<comp.getRowcount();i++){
				comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		}
		else if(cmd.equals(CMD_SELLECTNO)){
			for(int i=0;i<comp.getRowcount();i++){
				comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// Repaints after every command, not only the two selection commands.
		comp.dataChanged();
	}
	
	/**
	 *不需要权限控制 
	 */
	@Override
	public boolean isAuthCheck() {
		return false;
	}

}
