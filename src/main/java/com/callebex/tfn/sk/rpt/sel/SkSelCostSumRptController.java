/*
 * Runs a server query for a report page and loads the result into the page's data model. doQuery
 * stores the query dialog's condition map. Both doQuery and onRefresh then call retrieve and
 * recompute sums, but onRefresh does nothing until a query has stored a map. retrieve copies each
 * map entry into a ParamCommand and sends it as a named ClientRequest. It then binds the second
 * command of a "+OK" response as the table's data.
 */
package com.callebex.tfn.sk.rpt.sel;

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

public class SkSelCostSumRptController extends STEditmodeController {

	/**
	 * Conditions from the last query; null until doQuery runs, which is what onRefresh tests.
	 */
	HashMap<String,String>  map=null;  
	public void doQuery(ISppaneComponent eventcomp,CompEventDefine event)
	{	
		map=this.getQryReturnWheresMap();
		retrieve();	
		refreshCalcSum(comp);
		
	}
	
	public void onRefresh()
	{ 
		if (map!=null) {
			retrieve();	
			refreshCalcSum(comp);
		}
		
	}
	
	private void retrieve()
	{
		ParamCommand pc = new ParamCommand();
		if (map==null) return;
		for (Map.Entry<String,String> entiy:map.entrySet())  {
			pc.addParam(entiy.getKey(), entiy.getValue());
		}
		ClientRequest req=new ClientRequest("SK.销售成本汇总报表查询");
		req.addCommand(pc);
	    ServerResponse resp=null;
	    try {
	    	// Clearing and notifying before sending means a failed request or error response
	    	// leaves the table empty, not showing old rows.
	    	comp.getDbmodel().clearAll();
	    	comp.dataChanged();
		    resp=SendHelper.sendRequest(req);
		    if (!resp.getCommand().startsWith("+OK")) {
		        ErrorManager.showError(resp.getCommand());
		        return;
		    }
    	    DBTableModel dm=null;
    	    // Only a response with two or more commands carries data; with one command the table
    	    // stays empty.
    	    if (resp.getCommandcount()>1) { 	
                DataCommand dc=(DataCommand)resp.commandAt(1);
                dm=dc.getDbmodel();
                comp.getDbmodel().bindMemds(dm); //把得到的结果放到对话框的memds模型表上
    	    }
    	    comp.dataChanged();  //通知数据已变化
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	ErrorManager.showError(e.getMessage());
	    }
		
	}
}
