/*
 * Controller that loads the tick-plan table with a caller-supplied filter and handles the
 * select-all and select-none commands on its checkflag column.
 */
package com.callebex.tfn.su.sucon;

import com.callebex.smart.controller.STEditmodeController;

/**
 * 采购管理 - 采购合同勾兑采购计划单
 *
 */
@SuppressWarnings("serial")
public class SuconTickPlanController extends STEditmodeController{
	String wheres;
	@Override
	public String getOtherWheres() {
		// nvl counts a null usestatus or status as 0; the filter stored by autoRetrieve is
		// appended last.
		return " nvl(usestatus,0)=1 and nvl(status,0)=0 and  "+wheres;
	}
	@Override
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		execQuery(wheres,comp);
	}
	private String CMD_SELECTALL="全选";
	private String CMD_SELLECTNO="全消";
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_SELECTALL)){
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		}
		else if(cmd.equals(CMD_SELLECTNO)){
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// Runs for every command, not only the two select commands.
		comp.dataChanged();
	}
	@Override
	public boolean isAuthCheck(){
		return false;
	}
	
}
