/*
 * Runs a product cost detail query on the server and loads the returned rows into the report
 * table. doQuery stores the page's query conditions as a key/value map, and retrieve sends each
 * entry as a request parameter. onRefresh repeats the same query only after doQuery has stored a
 * map. Both paths call refreshCalcSum after retrieve, so the totals follow the new rows.
 */
package com.callebex.tfn.pd.rpt;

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

public class PdAccSumRptController extends STEditmodeController{
	/**
	 * Conditions from the last doQuery. It stays null until the first query, and onRefresh uses
	 * that to skip reloading.
	 */
	HashMap <String, String> map = null;

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = this.getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}
	
	@Override
	public void onRefresh(){
		if(map!=null){
		    retrieve();
	        refreshCalcSum(comp);
		}
	}
	
	//通过查询条件执行查询
	private void retrieve(){
		ParamCommand pc = new ParamCommand();
		if(map==null){
			return;
		}
        for(Map.Entry<String, String> entry  : map.entrySet()){
        	pc.addParam(entry.getKey(), entry.getValue());
        }
        ClientRequest req = new ClientRequest("PD.产品成本明细表查询");
        req.addCommand(pc);

        ServerResponse resp = null;
        try{
        	// The table is cleared and redrawn before the request is sent, so after an error reply
        	// or an exception it is left empty rather than showing the previous results.
        	comp.getDbmodel().clearAll();
        	comp.dataChanged();
            resp = SendHelper.sendRequest(req);
            if (!resp.getCommand().startsWith("+OK")) {
            	ErrorManager.showError(resp.getCommand());
            	return;
            }
            DBTableModel dm = null;
            // The rows arrive in the second command of the reply. A reply holding only the status
            // command leaves the cleared table empty.
            if (resp.getCommandcount() > 1) {
            	DataCommand dc = (DataCommand) resp.commandAt(1);
            	dm = dc.getDbmodel();
            	comp.getDbmodel().bindMemds(dm);
            }
            comp.dataChanged();
        }
        catch(Exception e){
        	e.printStackTrace();
        	ErrorManager.showError(e.getMessage());
        }
	}
}
