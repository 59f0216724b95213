/*
 * Keeps the header's remaining amount equal to the invoice amount minus the sum of the table's
 * money column. On a double-click in the table it copies that remaining amount into the clicked
 * row. Both handlers use the header and table set through setHcomp and setTcomp, so those must be
 * called before any event arrives.
 */
package com.callebex.tfn.sa.sainvoice;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class SaInvAutoRecController  extends STEditmodeController{
    ISppaneComponent hcomp = null;
    ISppaneComponent tcomp = null;

	public void setHcomp(ISppaneComponent hcomp) {
		this.hcomp = hcomp;
	}

	public void setTcomp(ISppaneComponent tcomp) {
		this.tcomp = tcomp;
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
		// Worked example: an invmoney of 4000 with rows of 1500 and 1000 gives a remmoney of 1500,
		// kept to two decimals.
		if (colname.equals("money")) {
			//算剩余金额
			String invmoney = hcomp.getDbmodel().getItemValue(0, "invmoney");
			String summoney = "";
			for (int i=0; i<comp.getRowcount(); i++) {
				summoney = DecimalHelper.add(summoney, comp.getDbmodel().getItemValue(i, "money"), 2);
			}
			hcomp.getDbmodel().setItemValue(0, "remmoney", DecimalHelper.sub(invmoney, summoney, 2));
		}
		
		// The header is refreshed after every column change, not only after a change to money.
		hcomp.dataChanged();
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	@Override
	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		super.doMouse2Click(eventcomp, event);
		
		if (eventcomp.equals(tcomp)) {
			//双击行时填入剩余金额
			tcomp.getDbmodel().setItemValue(tcomp.getRow(), "money", hcomp.getDbmodel().getItemValue(0, "remmoney"));
			
			tcomp.dataChanged();
		}
	}
}
