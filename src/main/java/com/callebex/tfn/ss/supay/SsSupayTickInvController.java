/*
 * Lists a supplier's invoices that can still take payment and lets the user check or uncheck them
 * all. The query filter always keeps rows with usestatus 1 and some unpaid amount, and adds the
 * caller's condition once autoRetrieve has stored it. After each retrieve, the tickmoney column is
 * summed into the thissumcost field of the panel given to setJlp, so setJlp must be called before
 * the first retrieve ends.
 */
package com.callebex.tfn.ss.supay;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SsSupayTickInvController extends STEditmodeController implements TablecontrolIF {

	
	
	/**
	 * Extra condition last passed to autoRetrieve; empty until then.
	 */
	String where = "";
	
	/**
	 * With where " supplyid=5 and fmid= 7" this gives the base filter followed by " and supplyid=5
	 * and fmid= 7".
	 */
	public String getOtherWheres() {
	    if(where.length() >0)
		 return " nvl(usestatus,0)=1  and (nvl(abs(money),0)-nvl(abs(ordersmoney),0))>0"
		 +" and"
		 + where; 
	    else
	    return " nvl(usestatus,0)=1  and (nvl(abs(money),0)-nvl(abs(ordersmoney),0))>0";
	}
	
	/**
	 * The condition is stored before the query runs, so later getOtherWheres calls append it.
	 */
	public void autoRetrieve(String wheres) {
		where = wheres;
		execQuery(wheres, comp);
	}
	
	
	 
	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase) comp).getTable().setTablecontrolif(this);
		return 0;
	}

	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	public Color getCellcolor(int row, String colname) {
		if (row < 0)
			return null;
		if (row >= this.comp.getDbmodel().getRowCount())
			return null;

		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	private String CMD_SELECTALL = "全选";
	private String CMD_SELLECTNO = "全消";

	/**
	 * Sets checkflag to 1 for select-all or 0 for clear-all on every row. The table is refreshed
	 * after every command, matched or not.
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
	  
	
	 public boolean isAuthCheck() { 
         return false;       
   } 
	 DesignablePanel jlp = null;
	 
	 

	 
	 public DesignablePanel getJlp() {
		return jlp;
	}

	public void setJlp(DesignablePanel jlp) {
		this.jlp = jlp;
	}

	protected void AfterRetrieveFinish() {
		super.AfterRetrieveFinish();
		// Total of tickmoney over all retrieved rows.
		String sumcost =comp.getDbmodel().sum("tickmoney").toPlainString();
		jlp.getDbmodel().setItemValue(0, "thissumcost", sumcost);
		// Copies the model value into the visible form field.
		jlp.dbmodel2form();
	}


}
