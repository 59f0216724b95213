/*
 * Runs the receipt summary report and lets the user drill into the receipts behind a summary row.
 * doQuery stores the query condition map and sends it as the parameters of the request
 * "SS.收款单汇总报表查询". It then binds the returned rows and recalculates the sums. onRefresh repeats
 * this only after a query has stored the map. The view command builds a where clause from the
 * selected row's grouping columns and passes it to the controller of the receipt query page it
 * opens.
 */
package com.callebex.tfn.ss.rpt.sarecsum;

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
import com.callebex.tfn.ss.rpt.sarecxs.SarecxsRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SarecSumRptController extends STEditmodeController
{
	/**
	 * The map stays null until doQuery runs, and while it is null both onRefresh and retrieve do
	 * nothing.
	 */
	HashMap<String ,String>  map = null;
	
	private static String CMD_viewsarec = "查看收款";
	
	@Override
	public void onInitAuthmap()
	{
		methodauthmap.put(CMD_viewsarec, AuthConstant.button_ss_sarec_serachsa);
		super.onInitAuthmap();
	}
	
	
	
    @Override
    protected void onKeycmdHandler(String cmd) {
    	super.onKeycmdHandler(cmd);
    	if(cmd.equals(CMD_viewsarec))viewsarecdtl();
    }
    
    private void viewsarecdtl()
    {
        int row = comp.getRow();
        if(row<0){
            ErrorManager.showError("请先选中行！");
            return;
        }
        // Each of these grouping columns that holds a value on the row adds one equality
        // condition.
        String[] groupcolumns = {"deptid",  "salerid", "fmid", "customid","settlemode","billtypes","exchange"};
        String sql = "";
        for(int i=0;i<groupcolumns.length;i++){
        	String sourceid =  groupcolumns[i];
        	String value = comp.getDbmodel().getItemValue(row, sourceid);
        	// Empty or null values are skipped, and values go in unquoted. For example, deptid 3
        	// and customid 12 with the rest empty give "deptid = 3 and customid = 12".
        	if("".equals(value)||value == null)continue;
        	else
        	if("".equals(sql)||sql.length() == 0)
        		sql = sourceid+" = "+value+"";
        	else
        		sql = sql+" and "+sourceid+" = "+value+"";
        }
        
        
        // The query page opens before the empty check, so a row with no grouping values still
        // opens it but starts no retrieval.
        SplitpagerunJpane runpage = RunFreepageHelper.onRun(
				"7",  "YSYF", "SKDCX", "应收应付.收款单查询");
		SarecxsRptController  controller = (SarecxsRptController ) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();
		if("".equals(sql)||sql == null) return ;
		controller.autoRetrieve(sql);
    	
    }
	/**
	 * 手工查询，需要取出 map值;
	 */
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// The map is taken before retrieve because retrieve builds its parameters from it.
		map = getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}
	
	
	public void onRefresh() {
		if (map != null) {
			retrieve();
			refreshCalcSum(comp);
		}
	}
	/**
	 * 收款单汇总查询
	 */
	private void retrieve()
	{
		ParamCommand pc = new ParamCommand();
		if (map == null)
			return;

		// Each condition key and value becomes one request parameter.
		for (Map.Entry<String, String> entry : map.entrySet())
			pc.addParam(entry.getKey(), entry.getValue());
		ClientRequest req = new ClientRequest("SS.收款单汇总报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try
		{
			// The table is cleared and redrawn before sending, so after an error reply or an
			// exception it stays empty.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// The first command of the reply must start with "+OK"; otherwise its text is shown as
			// the error.
			if (!resp.getCommand().startsWith("+OK"))
			{
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// The rows come in the second command, so a reply with only one command leaves the
			// table empty.
			if (resp.getCommandcount() > 1)
			{
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);

			}
			comp.dataChanged();
		}
		catch (Exception e)
		{   
			// Any failure during the request is printed and its message shown instead of being
			// passed on.
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}

}
