/*
 * Queries the server for a report and loads the result into the page's data model, sorted by
 * accdate then supplycode. doQuery stores the query dialog's condition map, then retrieves and
 * recomputes sums. onRefresh repeats this only once a map has been stored. retrieve sends every
 * map entry as a parameter of a named ClientRequest and binds the second response command as the
 * table's data.
 */
package com.callebex.tfn.sk.rpt.su;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SuCostDocController extends STEditmodeController {
	public String getSqlOrderby()//设置排序语句
	{
		return "accdate,supplycode";//排序语句
	}

	/**
	 * Null until the first doQuery; onRefresh and retrieve rely on this to skip work.
	 */
	HashMap<String, String> map = null;

	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = this.getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	public void onRefresh() {
		if (map != null) {
			retrieve();
			refreshCalcSum(comp);
		}
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map == null)
			return;
		for (Map.Entry<String, String> entiy : map.entrySet()) {
			pc.addParam(entiy.getKey(), entiy.getValue());
		}
		ClientRequest req = new ClientRequest("SK:采购成本命令处理");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is emptied before the request, so any failure leaves it blank rather than
			// stale.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// A response not starting with "+OK" has its command text shown as the error.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Data sits at command index 1; a single-command response leaves the table empty.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm); // 把得到的结果放到对话框的memds模型表上
			}
			comp.dataChanged(); // 通知数据已变化
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}
}
