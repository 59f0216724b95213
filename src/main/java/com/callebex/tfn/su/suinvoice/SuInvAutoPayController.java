/*
 * Sums the payment rows and keeps the card's remaining amount, remmoney, in step with the invoice
 * amount. It reads and writes the card and table components that the dialog passes in through
 * setHcomp and setTcomp, so those setters must run before any edit or double-click reaches this
 * controller.
 */
package com.callebex.tfn.su.suinvoice;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class SuInvAutoPayController extends STEditmodeController {
	ISppaneComponent hcomp = null; 
	
	public void setHcomp(ISppaneComponent hcomp) {
		this.hcomp = hcomp;
	}
	
	ISppaneComponent tcomp = null; 
	
	public void setTcomp(ISppaneComponent tcomp) {
		this.tcomp = tcomp;
	}


	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// Only a money edit recomputes remmoney, as invmoney on card row 0 minus the two-decimal
		// sum of money over every row of comp; invmoney 1000 with rows totalling 500 leaves
		// remmoney 500.
		if(colname.equals("money")){
			String invmoney=hcomp.getDbmodel().getItemValue(0,"invmoney");
			String summoney="";
			for (int i = 0; i < comp.getRowcount(); i++) {
				summoney=DecimalHelper.add(summoney, comp.getDbmodel().getItemValue(i,"money"), 2);
			}
			hcomp.getDbmodel().setItemValue(0, "remmoney", DecimalHelper.sub(invmoney, summoney, 2));
		}
		// The card is refreshed after every item change, not only money edits.
		hcomp.dataChanged();
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	@Override
	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		super.doMouse2Click(eventcomp, event);
		// Double-clicking a detail row fills its money with the current remmoney, so one click
		// settles whatever is still unallocated.
		if(eventcomp.equals(tcomp)){
			tcomp.getDbmodel().setItemValue(tcomp.getRow(), "money", hcomp.getDbmodel().getItemValue(0,"remmoney"));
			tcomp.dataChanged();
		}
		
		
		
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

}
