/*
 * Summary report controller that replaces retrieval with its own server request and binds the
 * returned table into the grid. doQuery stores the query form's conditions in map, then calls
 * retrieve and refreshCalcSum. onRefresh reuses the stored conditions and does nothing until a
 * query has run. CMD_VIEWDTL builds an equality filter from the selected row's grouping ids. It
 * opens a detail page and hands that filter to the page's controller through autoRetrieve.
 */
package com.callebex.tfn.ss.rpt.advpay;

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
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvPaySumRptController extends STEditmodeController {
	
	/**
	 * Conditions from the last doQuery; null until then, which is the state onRefresh tests.
	 */
	HashMap<String, String> map = null;
	
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// Overwrites the previous conditions, so later refreshes repeat this query.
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
	
	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map == null) {
			return;
		}
		// Each key/value pair becomes one named parameter of the single ParamCommand sent.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			pc.addParam((String) entry.getKey(), (String) entry.getValue());
		}
		ClientRequest req = new ClientRequest("SS:预付汇总查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The grid is emptied and repainted before sending, so after an error reply or
			// exception it stays empty instead of showing the previous result.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// A reply whose first command text starts with +OK counts as success; any other text
			// is shown to the user as the error.
			if (resp.getCommand().startsWith("+OK")) {
				DBTableModel dm = null;
				// Rows come from the command at index 1; if the reply holds only one command the
				// grid stays empty but is still repainted.
				if (resp.getCommandcount() > 1) {
					DataCommand dc = (DataCommand) resp.commandAt(1);
					dm = dc.getDbmodel();
					comp.getDbmodel().bindMemds(dm);
				}
				comp.dataChanged();
			} else {
				ErrorManager.showError(resp.getCommand());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
	}

	public String getSqlOrderby() {
		return "supplycode";
	}

	public String getOtherWheres() {
		return "billtypes=2";
	}

	private static String CMD_VIEWDTL = "查看明细";
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_VIEWDTL))
		{
			onViewDtl();
		}
	}
	
	private void onViewDtl()
	{
		int row = comp.getRow();
		if(row < 0)
		{
			ErrorManager.showError("请先选中行！");
			return;
		}
		// These grouping ids identify a summary row; each one becomes one equality term of the
		// detail filter.
		String[] groupcolumns = new String[] { "supplyid", "buyerid", "deptid", "fmid" };
		String sqls = "";
		for(int i=0;i<groupcolumns.length;i++)
		{
			String sourceid = groupcolumns[i];
			String value = comp.getDbmodel().getItemValue(row,sourceid);
			// An empty or null value becomes 0 compared against nvl(column,0). For example,
			// supplyid 15, empty buyerid, deptid 3 and fmid 7 give supplyid = 15 and
			// nvl(buyerid,0) = 0 and deptid = 3 and fmid = 7.
			if("".equals(value) || value == null)
			{
				value = "0";
				sourceid = "nvl("+sourceid+",0)";
			}
			// Only the first term is written without a leading and; values are inserted without
			// quotes.
			if(("".equals(sqls)) || sqls.length() == 0)
			{
				sqls = sourceid + " = "  + value;
			} else {
				sqls = sqls + " and " + sourceid + " = "  + value;
			}
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YFZKMX2","应收应付.预付账款明细");
		// The cast assumes the opened page is driven by an STEditmodeController.
		STEditmodeController controller = (STEditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.autoRetrieve(sqls);
	}
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEWDTL, AuthConstant.button_ss_prepaydoc_viewdtl);
	}
}
