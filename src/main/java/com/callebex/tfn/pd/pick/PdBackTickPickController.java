/*
 * Query settings for picking production issue rows for a return. The period comes from
 * BusiCheckoutManager.getMiniPeriod once, when the controller is built, and is written into the
 * filter. The select commands change checkflag on every row.
 */
package com.callebex.tfn.pd.pick;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;

public class PdBackTickPickController extends STEditmodeController{
	
	/**
	 * Field initializers run in order, so pc is set before accyear and accmonth read from it; the
	 * period stays fixed for the controller's lifetime.
	 */
	ParamCommand pc=BusiCheckoutManager.getMiniPeriod();
	
	String accyear=pc.getValue("accyear");
	
	String accmonth=pc.getValue("accmonth");
	
	String wheres;

	@Override
	public String getOtherWheres() {
		// Year and month go into the condition unquoted, alongside in-use status 1 and remuseqty
		// above zero.
		return " nvl(usestatus,0)=1 and remuseqty >0 and accyear="+accyear+" and accmonth="+accmonth;
	}

	@Override
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		execQuery(wheres, comp);		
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
	
	public String getSqlOrderby(){
		return "busidate,billno,goodscode";
	}
    
}
