/*
 * Drives a supplier payment summary report: doQuery captures the query conditions into map,
 * retrieve sends them as parameters of the request 'SS.付款单汇总报表查询' and binds the returned rows into
 * the table, and refreshCalcSum then updates the totals. onRefresh repeats the fetch only after a
 * query has set map. The 查看付款单 command opens the payment query page filtered by the grouping
 * columns of the selected row.
 */
package com.callebex.tfn.ss.rpt.supay;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.rpt.supayxs.SupayxsRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SupayRptController extends STEditmodeController {
	/**
	 * Query conditions from the last doQuery; null until the first query, which is what makes
	 * onRefresh do nothing before then.
	 */
	HashMap<String,String> map=null;
	private static String CMD_viewsource="查看付款单";
	
	public void onInitAuthmap(){
		
		methodauthmap.put(CMD_viewsource, AuthConstant.button_ss_supaysum_viewsupay);
		
		super.onInitAuthmap();
	}
	
	protected void onKeycmdHandler(String cmd){
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_viewsource)){
			viewsupay();
		}
	}  
	
	/**
	 * 查看付款单
	 */
	private void viewsupay(){
		int row=comp.getRow();
		if(row<0) {
			ErrorManager.showError("请先选中行！");
			return;
		} 
		// Each non-empty column of the selected row adds an equality term, e.g. deptid D1 and
		// supplyid S'2 give deptid = 'D1' and supplyid = 'S''2'.
		String groupcolumns[]=new String[]{"deptid","buyerid","fmid","supplyid","settlemode","billtypes","exchange"};
		String sql="";
		for(int i=0;i<groupcolumns.length;i++){
			String sourceid=groupcolumns[i];
			String value=comp.getDbmodel().getItemValue(row, sourceid);
			if(value==null||("").equals(value)) continue;
			if("".equals(sql)||sql.length()==0)
				sql=sourceid+" = "+quoteLiteral(value);
			else 
				sql+=" and "+sourceid+" = "+quoteLiteral(value);
		}
		
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("7", "YSYF", "FKDCX", "应收应付.付款单查询");
		SupayxsRptController controller=(SupayxsRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// If every grouping column was empty, the page still opens but no query is run on it.
		if(!"".equals(sql)&&sql!=null){
			controller.autoRetrieve(sql);
		}
	}

	private static String quoteLiteral(String value){
		return "'"+value.replace("'", "''")+"'";
	}

	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map=this.getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	public void onRefresh() {
		if(map!=null){
			retrieve();
			refreshCalcSum(comp);
		}
	}
	private void retrieve(){
		ParamCommand pc = new ParamCommand();
		if(map==null) return;
		for(Map.Entry<String,String> entry:map.entrySet())
		{
			pc.addParam(entry.getKey(), entry.getValue());
		} 
		ClientRequest req = new ClientRequest("SS.付款单汇总报表查询");
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			// The table is emptied before the call, so a failed or errored request leaves it blank
			// rather than showing old rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Rows come from the second command of the response; with only the status command the
			// table stays empty.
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
