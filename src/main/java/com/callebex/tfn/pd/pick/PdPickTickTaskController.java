/*
 * Query settings for matching production issue rows against task rows, sorted by bill number, with
 * select-all/none commands that set checkflag on every row.
 */
package com.callebex.tfn.pd.pick;

import com.callebex.smart.controller.STEditmodeController;

public class PdPickTickTaskController extends STEditmodeController{
	String wheres;

	@Override
	public String getOtherWheres() {
		// Allows usestatus 1 or 2, with nulls counting as 0, and only rows whose remaining
		// quantity is above zero.
		return " nvl(usestatus,0) in (1,2) and remuseqty >0";
	}

	@Override
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		execQuery(wheres, comp);		
	}
	
	public String getSqlOrderby(){
		return "billno asc";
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
		comp.dataChanged();
	}
	
	public boolean isAuthCheck(){
		return false;
	}
	
}
