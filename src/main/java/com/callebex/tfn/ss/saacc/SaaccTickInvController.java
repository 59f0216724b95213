/*
 * Controls the table of sales invoices that a receipt is ticked against and reports the ticked
 * total to the dialog's form panel. The dialog must first hand over that panel through setJlp and
 * only then call autoRetrieve. autoRetrieve stores its filter, and getOtherWheres appends it to a
 * fixed filter. After each retrieval, the sum of tickmoney is written into the panel's thissumcost
 * field. The select-all and clear-all commands rewrite checkflag on every row.
 */
package com.callebex.tfn.ss.saacc;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SaaccTickInvController extends STEditmodeController implements TablecontrolIF {

	String where = "";

	@Override
	public String getOtherWheres() {
		// Only rows whose usestatus is 1 and whose absolute money exceeds absolute ordersmoney
		// pass; with where set to " customid=5 and fmid= 7" the text ends in ">0 and customid=5
		// and fmid= 7", so the appended filter must bring its own leading space.
		if (where.length() > 0)
			return " nvl(usestatus,0)=1  and (nvl(abs(money),0)-nvl(abs(ordersmoney),0))>0 and" + where;
		else
			return " nvl(usestatus,0)=1  and (nvl(abs(money),0)-nvl(abs(ordersmoney),0))>0";

	}

	@Override
	public void autoRetrieve(String wheres) {
		where = wheres;
		this.execQuery(wheres, comp);
	}

	// 自动控制字段是否在新单整理中可编辑
	@Override
	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase) comp).getTable().setTablecontrolif(this);
		return 0;
	}

	@Override
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	@Override
	public Color getCellcolor(int row, String colname) {
		if (row < 0)
			return null;
		if (row >= comp.getDbmodel().getRowCount())
			return null;
		return null;
	}

	@Override
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	private String CMD_SELECTALL = "全选";
	private String CMD_SELLECTNO = "全消";

	@Override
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
		// The table is refreshed after every command, not only after the two selection commands.
		comp.dataChanged();

	}

	DesignablePanel jlp = null;

	public DesignablePanel getJlp() {
		return jlp;
	}

	public void setJlp(DesignablePanel jlp) {
		this.jlp = jlp;
	}

	@Override
	protected void AfterRetrieveFinish() {
		super.AfterRetrieveFinish();
		// Runs after each retrieval; jlp must already be set, which the dialog does before it
		// calls autoRetrieve.
		String sumcost = comp.getDbmodel().sum("tickmoney").toPlainString();
		jlp.getDbmodel().setItemValue(0, "thissumcost", sumcost);
		jlp.dbmodel2form();
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

}
