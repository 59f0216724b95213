/*
 * Loads the supplier credit-alert report into the page's table from the conditions of the last
 * query. doQuery saves those conditions in map and calls retrieve, and onRefresh repeats the load
 * only once a query has set map.
 */
package com.callebex.tfn.ss.rpt.crerpt;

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

import org.apache.log4j.Category;

/**
 * 供应商信用额度预警
 */
public class SupCreAlertRptController extends STEditmodeController  {


	Category logger = Category.getInstance(SupCreAlertRptController.class) ;
	
	/**
	 * Conditions from the last query. Null until doQuery runs, so a refresh before any query does
	 * nothing.
	 */
	HashMap<String, String> map = null;
	
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
	}

	public void onRefresh() {
		 if (this.map != null)
			 retrieve();
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map==null){
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) { 
		    pc.addParam(entry.getKey(), entry.getValue());
		}
		
		ClientRequest req = new ClientRequest("SS:供应商信用额度预警查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is cleared first, so an error response or exception leaves it empty rather
			// than showing stale rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// Any status command without the "+OK" prefix is shown to the user as the error
			// message.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Only the second command carries rows. With a single command the cleared table is
			// just repainted.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}
	
}
