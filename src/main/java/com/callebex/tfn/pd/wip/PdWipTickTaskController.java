package com.callebex.tfn.pd.wip;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;

/**
 * 在制品选择任务单Controller.
 * 
 * 
 */
public class PdWipTickTaskController extends STEditmodeController {
	
	/** 年设置的当前业务期间**/
	private String accyear="";
	/** 月设置的当前业务期间**/
	private String accmonth="";
	@Override
	public int doInitialPage() {
		// The period is cached here so that getOtherWheres uses the earliest open period.
		ParamCommand pc=BusiCheckoutManager.getMiniPeriod();
		accyear=pc.getValue("accyear");
		accmonth=pc.getValue("accmonth");
		return super.doInitialPage();
	}
	/**
	 * Keeps tasks with usestatus 1 whose year and month, taken as one period, are at most the
	 * cached period. It excludes tasks already referenced by a WIP row of this account set.
	 * Values are unquoted.
	 */
	public String getOtherWheres(){
		StringBuilder buf=new StringBuilder();
		buf.append(" nvl(usestatus,0)=1")
		   .append(" and (accyear<").append(accyear)
		   .append(" or (accyear=").append(accyear).append(" and accmonth<=").append(accmonth).append("))")
		   .append(" and ")
		   .append(" not exists (select taskid from T_PD_WIP ")
		   .append("where accountsetid=").append(TUserinfo.getCurrentoperator().getAccountsetid()).append(" ")
		   .append("and T_PD_WIP.taskid=T_PD_TASK_V.taskid )");
		return buf.toString();
	}
	String wheres;
	@Override
	public void autoRetrieve(String wheres) {
		this.wheres=wheres;
		// The dialog passes "", which loads with the page's own conditions.
		execQuery(this.wheres, comp);
	}
	private String  CMD_SELECTALL="全选";	
	private String  CMD_SELLECTNO="全消";
	protected void onKeycmdHandler(String cmd) {
		// After the base handler, select-all or select-none sets checkflag on every row, then the
		// table is repainted.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_SELECTALL)){
			for(int k=0;k<comp.getRowcount();k++){
				comp.getDbmodel().setItemValue(k, "checkflag", "1");
			}
		}else if(cmd.equals(CMD_SELLECTNO)){
			for(int k=0;k<comp.getRowcount();k++){
				comp.getDbmodel().setItemValue(k, "checkflag", "0");
			}
		}
		comp.dataChanged();
	}
	@Override
	public boolean isAuthCheck() {
		return false;
	}

}
