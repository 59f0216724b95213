/*
 * Controls the selection list in the return-tick dialog. autoRetrieve stores the caller's
 * condition so that getOtherWheres can append it to fixed conditions. The select-all and clear-all
 * commands set checkflag on every row.
 */
package com.callebex.tfn.sa.saentsell;

import com.callebex.smart.controller.STEditmodeController;

/**
 * 委托退回勾兑委托代销的选择控制器
 */
public class SaEntSellTickBackController extends STEditmodeController{

	/*
	 *  获得其他查询条件
	 */  
	public String getOtherWheres() {
		// The fixed conditions are usestatus 1, Goodsqty minus backqty above zero, and Billtypes
		// 3, with nulls counted as 0. This depends on autoRetrieve having set wheres first.
		return " nvl(usestatus,0)=1 and (nvl(Goodsqty,0)-nvl(backqty,0))>0 and Billtypes=3  and  " +wheres ;  
	}
	String wheres ;
	/**
	 * 自动查询数据 
	 */
	public void autoRetrieve(String wheres) {
		// The condition is stored before execQuery runs, because the query reads it back through
		// getOtherWheres.
		this.wheres=wheres;
		this.execQuery(wheres, comp);
	}
    private String CMD_SELECTALL = "全选";
    private String CMD_SELLECTNO = "全消";
	/* 处理"全选"和"全消" */
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_SELECTALL)) {
			for (int i = 0; i<this.comp.getRowcount();i++){
				this.comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		} else if (cmd.equals(CMD_SELLECTNO)) {
			for (int i = 0; i<this.comp.getRowcount();i++){
				this.comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// dataChanged runs after every command, including ones neither branch matched.
		this.comp.dataChanged();
	}
	/**
	 * Authorisation checks are turned off for this controller.
	 */
	public boolean isAuthCheck() { 
		return false ;
	}
}
