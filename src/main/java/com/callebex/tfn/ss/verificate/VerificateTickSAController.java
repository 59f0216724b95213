/*
 * Controls an editable table of verification lines with usestatus 1 and a positive remmoney. It
 * supports checking or unchecking every row, and converts an entered tickuseqty into curtickuseqty
 * using the row's exchange value.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class VerificateTickSAController extends STEditmodeController {

    String wheres;
	
	public String getOtherWheres() {
		return " nvl(usestatus,0)=1 and remmoney >0";
	}
	 
	
	public void autoRetrieve(String wheres) {
		this.wheres = wheres;
		execQuery(wheres, comp);
	}
	
	
	private String CMD_SELECTALL = "全选";
	private String CMD_SELLECTNO = "全消";
	/**
	 * Sets checkflag to 1 or 0 on every row for the select-all or clear-all command; the table is
	 * refreshed after any command.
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
	 
	
	protected int onItemchangedAfter(ISppaneComponent eventcomp,
						int row,
						String colname,
						String value) {
				// Only non-empty tickuseqty edits are converted; an empty entry leaves
				// curtickuseqty unchanged.
				if ("tickuseqty".equals(colname) 
						&& !"".equals(value)){
					String exchange  = comp.getDbmodel().getItemValue(row, "exchange");
					// tickuseqty times exchange at 6 decimals, so 10 and 6.5 give 65.
					String curtickuseqty = DecimalHelper.multi(value,exchange,6);
					comp.getDbmodel().setItemValue(row, "curtickuseqty", curtickuseqty); 
				}
				// The base handler still runs for every change, converted or not.
				return super.onItemchangedAfter(eventcomp, row, colname, value); 
			}

}
