/*
 * Registers a command that maps to the tosuplan method, sorts rows by billno ascending, and turns
 * on multi-row selection before the inherited page setup runs.
 */
package com.callebex.tfn.pd.tasktosuplan;

import com.callebex.smart.controller.STEditmodeController;

public class PdTaskToPlanController extends STEditmodeController {
	private String tosuplan="采购建议";
	@Override
	public void onInitMethodcmdmap() {
		methodcmdmap.put(this.tosuplan, "tosuplan");
		super.onInitMethodcmdmap();
	}

	public String getSqlOrderby() {
		return " billno asc";
	}
	@Override
	public int doInitialPage() {
		setTableMultSelect(this.comp);
		return super.doInitialPage();
	}
	public void tosuplan(){
		
	}
	

	
	

	
}
