/*
 * Supplies the query filter, sort order and select-all/none commands for the table where
 * fee-allocation entries are matched to product receipt rows. The dialog passes its period
 * condition to autoRetrieve, which stores it so getOtherWheres can append it to the fixed
 * conditions.
 */
package com.callebex.tfn.pd.feeshar;

import com.callebex.smart.controller.STEditmodeController;

public class PdFeesharTickAccController extends STEditmodeController{
	 String wheres;
	public String getOtherWheres() {		
		// Rows must have billtypes 1, usestatus 1, feeflag 0 and a positive goodsqty, with nulls
		// counting as 0.
		return " nvl(billtypes,0)=1 and nvl(usestatus,0)=1 and nvl(feeflag,0)=0 and goodsqty>0 and "+wheres;
	}
	
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		execQuery(wheres, comp);
	}
	
	public String getSqlOrderby(){
		return "busidate,billno,goodscode";
	}
	private String CMD_SELECTALL = "全选";
	private String CMD_SELLECTNO = "全消";
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_SELECTALL)) {
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		} else if (cmd.equals(CMD_SELLECTNO)) {
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// This runs after every key command, not only the two selection commands, so the table
		// redraws each time.
		comp.dataChanged();
	}
	public boolean isAuthCheck(){
		return false;
	}
}
