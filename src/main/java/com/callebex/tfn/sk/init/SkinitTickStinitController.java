/*
 * Supplies the query filter for the stock-initialization selection table and handles the
 * select-all and clear-all commands, which write isskflag "1" or "0" into every row.
 */
package com.callebex.tfn.sk.init;

import com.callebex.smart.controller.STEditmodeController;

public class SkinitTickStinitController extends STEditmodeController {

	public String getOtherWheres() {
		// The extra clause is appended with no separator, so a non-empty value must start with its
		// own " and ".
		return "nvl(isskflag,0)=0 and nvl(usestatus,0)=1" + wheres;
	}

	String wheres = "";

	public void autoRetrieve(String wheres) {
		this.wheres = wheres;
		execQuery(wheres,comp);
	}

	public boolean isAuthCheck() {
		return false;
	}

	private String CMD_SELECTALL = "全选";

	private String CMD_SELLECTNO = "全消";

	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_SELECTALL)) {
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "isskflag", "1");
			}
		} else if (cmd.equals(CMD_SELLECTNO)) {
			for (int i = 0; i < comp.getRowcount(); i++) {
				comp.getDbmodel().setItemValue(i, "isskflag", "0");
			}
		}
		// The table is repainted for every command, including ones not handled here.
		comp.dataChanged();
	}

}
