/*
 * Controller for a selection table that shows rows with usestatus 1, remuseqty above zero and
 * billtypes 1 (nulls counted as 0), plus any condition the caller adds, sorted by bill number; the
 * select-all and deselect-all commands set checkflag on every row.
 */
package com.callebex.tfn.pd.accept;

import com.callebex.smart.controller.STEditmodeController;

public class PdAcTickAcController extends STEditmodeController{
	String wheres;
	/**
	 * 最终过滤条件。子类重载
	 * 
	 * @return 最终过滤条件
	 */
	public String getOtherWheres() {
		// The stored wheres is appended directly after the fixed conditions, so a non-empty value
		// must start with its own "and".
		return " nvl(usestatus,0)=1 "
				+ "and nvl(remuseqty,0)>0 "
				+ "and  nvl(billtypes,0)=1 "
				+ this.wheres;
	}

	/**
	 * 默认按照单据编号排序
	 */
	public String getSqlOrderby() {
		return "billno asc";
	}
		private String CMD_SELECTALL = "全选";

		private String CMD_SELLECTNO = "全消";
		  /**
		   * Inherited handling runs first; then checkflag becomes "1" or "0" on every row, and
		   * dataChanged is called for any command so the table redraws.
		   */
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
	
	public void autoRetrieve(String wheres) {
			// Stored before querying so getOtherWheres appends it to the fixed filter.
			this.wheres = wheres;
			execQuery(wheres, comp);
		} 
	}
