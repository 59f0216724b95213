/*
 * Query and selection settings for choosing a BOM in a picking dialog; rows are limited to
 * usestatus 1, and select-all/none set checkflag on every row.
 */
package com.callebex.tfn.pd.pick;

import com.callebex.smart.controller.STEditmodeController;

public class PdPickTickBomController extends STEditmodeController{
	String wheres;
	
	@Override
	public String getOtherWheres() {
		return " nvl(usestatus,0)=1";
	}
	
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		execQuery(wheres, comp);
	}

	private String CMD_SELECTALL = "全选";

	private String CMD_SELLECTNO = "全消";
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		// Commits any cell still being edited before checkflag values are rewritten across all
		// rows.
		comp.stopEdit();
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
