/*
 * Controller for a task table that keeps rows with usestatus 1 whose Goodsqty minus finishqty is
 * positive, nulls counted as 0: Goodsqty 10 with finishqty 10 gives 0 and is excluded. Select-all
 * and deselect-all set checkflag on every row.
 */
package com.callebex.tfn.pd.accept;

import com.callebex.smart.controller.STEditmodeController;

public class PdAcTickTaskController extends STEditmodeController{
	String wheres;
	/**
	 * 最终过滤条件。子类重载
	 * 
	 * @return 最终过滤条件
	 */
	public String getOtherWheres() {
		// A non-empty wheres must begin with "and", since it follows the fixed conditions
		// directly.
		return " nvl(usestatus,0)=1 " +
				"and (nvl(Goodsqty,0)-nvl(finishqty,0))>0  " + this.wheres;
	}
	
	public void autoRetrieve(String wheres) {
		// Kept so getOtherWheres can append it when the query is built.
		this.wheres = wheres;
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

	@Override
	public boolean isAuthCheck() {
		return false;
	}
	
}
