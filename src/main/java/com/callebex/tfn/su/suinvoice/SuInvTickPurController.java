/*
 * Drives the table of purchase receipts offered for invoicing. autoRetrieve stores a caller filter
 * and runs the query, and getOtherWheres combines that stored filter with fixed conditions for
 * active rows that still have quantity left to invoice. After doInitialPage registers the
 * controller as the table's control interface, the table asks it for cell colours and editability.
 * Two key commands tick or clear every row.
 */
package com.callebex.tfn.su.suinvoice;

import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SuInvTickPurController extends STEditmodeController implements TablecontrolIF{

	String wheres;
	/**
	 * Rows need usestatus 1 and a positive remuseqty, with nulls read as 0, and the stored filter
	 * is appended with "and".
	 */
	public String getOtherWheres() {
		return " nvl(usestatus,0)=1 and " +
			   " nvl(remuseqty,0)>0 and " +
			   " " + wheres;
	}

	public void autoRetrieve(String wheres) {
		this.wheres = wheres;
		this.execQuery(wheres, comp);
	}

	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase) this.comp).getTable().setTablecontrolif(this);
		return 0;
	}
	
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	public Color getCellcolor(int row, String colname) {  
		// Rows outside the model's range get the default colour.
		if (row<0)return null;
		if (row>=this.comp.getDbmodel().getRowCount())return null;
		String billtypes= this.comp.getDbmodel().getItemValue(row,"billtypes");
		if (billtypes.equals("2")){
			// A row with billtypes "2" is marked with negflag 1 and drawn in red whenever any of
			// its cells is painted.
			this.comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}
	private String CMD_SELECTALL  	  = "全选";
	private String CMD_SELLECTNO = "全消";
	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_SELECTALL)){
			for (int i = 0; i < this.comp.getRowcount(); i++) {
				this.comp.getDbmodel().setItemValue(i, "checkflag", "1");
			}
		}else if(cmd.equals(CMD_SELLECTNO)){
			for (int i = 0; i < this.comp.getRowcount(); i++) {
				this.comp.getDbmodel().setItemValue(i, "checkflag", "0");
			}
		}
		// The table is refreshed after every command, including ones not handled here.
		this.comp.dataChanged();
	}
	
	@Override
	public boolean isAuthCheck() {
		return false;
	}
}
