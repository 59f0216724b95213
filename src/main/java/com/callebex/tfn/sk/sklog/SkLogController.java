/*
 * Read-only controller for the stock costing log grid. Rows sort by creation date, then by
 * sequence id. Entries with status "2" show in red text. A clear command asks the server to empty
 * the log and reloads the grid only when the server answers "+OK".
 */
package com.callebex.tfn.sk.sklog;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;

import java.awt.Color;

public class SkLogController extends STEditmodeController implements
		TablecontrolIF {

	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		// The base class sees the command first; only the clear label then triggers the server
		// call.
		if (cmd.equals("清空")) {
			onClearAll();
		}
	}

	private void onClearAll() {

		ClientRequest req = new ClientRequest("SK:清空出货出库核算日志");

		ServerResponse resp = null;

		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("清空失败:" + e.getMessage());
			return;
		}

		if (resp == null) {
			return;
		}

		String cmd = resp.getCommand();

		if ("+OK".equals(cmd)) {
			autoRetrieve("");
		}
	}

	public String getOtherWheres() {
		return "";
	}

	public void autoRetrieve(String wheres) {
		execQuery(wheres, comp);
	}

	public boolean isCelleditable(int row, String colname) {
		return false;
	}

	public Color getCellcolor(int row, String colname) {
		// Rows outside the model get no colour, so the read below stays within range.
		if (row < 0) {
			return null;
		}

		if (row >= comp.getDbmodel().getRowCount()) {
			return null;
		}

		String status = comp.getDbmodel().getItemValue(row, "status");
		if (status.equals("2")) {
			return Color.RED;
		}

		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	public String getSqlOrderby() {
		return " credate asc,seqid asc";
	}

}
