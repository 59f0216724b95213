/*
 * Runs the inbound detail report query on the server and loads the result into the table
 * component. doQuery saves the query dialog's conditions and onRefresh reuses them, so a refresh
 * does nothing until a query has run once. retrieve sends each saved condition as a parameter and
 * binds the data from the response's second command when there is one.
 */
package com.callebex.tfn.st.rpt.stinrpt;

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
import java.util.Iterator;
import java.util.Map;

public class StInDtlRptController extends STEditmodeController {
	/**
	 * Stays null until the first doQuery; while it is null, retrieve and onRefresh return without
	 * sending anything.
	 */
	HashMap<String,String> map=null;
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map=getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}
	@Override
	public void onRefresh() {
		if (map!=null){
			retrieve();
			refreshCalcSum(comp);
		}
	}
	private void retrieve(){
		ParamCommand pc=new ParamCommand();
		if (map==null)return;
		Iterator iter=map.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry ent=(Map.Entry) iter.next();
			String key=(String)ent.getKey();
			String value=(String)ent.getValue();
			pc.addParam(key,value);
		}
		ClientRequest req = new ClientRequest("ST.入库明细报表查询");
		req.addCommand(pc);	
		ServerResponse resp=null;
		try {
			// The table is cleared before the request, so a failed, rejected or empty response
			// leaves it empty instead of showing old rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);							
			if (resp.getCommand().startsWith("+OK")) {
					DBTableModel dm=null;
					if (resp.getCommandcount()>1){
						DataCommand dc=(DataCommand) resp.commandAt(1);
						dm=dc.getDbmodel();						
						comp.getDbmodel().bindMemds(dm);	
					}
					comp.dataChanged();
			} else {
					ErrorManager.showError(resp.getCommand());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
}
	
}
