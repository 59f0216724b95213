/*
 * Controller for a selection table. Its query filter keeps rows with usestatus 1 and billtypes 1,
 * plus whatever condition was last passed to autoRetrieve. Two key commands set checkflag to 1 or
 * to 0 on every row.
 */
package com.callebex.tfn.su.sufee;

import com.callebex.smart.controller.STEditmodeController;

public class SuFeeTickPurController extends STEditmodeController {
	
	String wheres;
	
	public String getOtherWheres() {
		return " nvl(usestatus,0)=1 and billtypes=1 and "+wheres;}

	@Override
	public void autoRetrieve(String wheres) {
		this.wheres = wheres;
		execQuery(wheres, this.comp);		
	}

	private String CMD_SELECTALL = "全选"; 
	private String CMD_SELLECTNO = "全消";
	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_SELECTALL)) {
			for (int i = 0; i < this.comp.getRowcount(); i++) {
				this.comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		} else if (cmd.equals(CMD_SELLECTNO)) {
			for (int i = 0; i < this.comp.getRowcount(); i++) {
				this.comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// The table is refreshed after every command, including commands other than the two
		// handled here.
		this.comp.dataChanged();
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

	
	
}
