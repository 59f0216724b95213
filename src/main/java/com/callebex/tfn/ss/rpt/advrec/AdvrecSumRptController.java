/*
 * Summary report controller that loads its grid through its own server request and then
 * recalculates sums. doQuery captures the query form's conditions in map and runs retrieve.
 * onRefresh repeats it only when conditions exist. CMD_VIEWDTL turns the selected row's grouping
 * ids into an and-joined equality filter. It opens a detail page and passes the filter to that
 * page's controller through autoRetrieve.
 */
package com.callebex.tfn.ss.rpt.advrec;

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

public class AdvrecSumRptController extends STEditmodeController {
	/**
	 * Null until the first doQuery; onRefresh relies on this to skip refreshing before any query.
	 */
	HashMap<String, String> map = null;
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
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
		// Each condition from the query form is sent as one named parameter.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			pc.addParam((String) entry.getKey(), (String) entry.getValue());
		}
		ClientRequest req = new ClientRequest("SS.预收账款汇总报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The grid is emptied before sending, so errors leave it blank.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// Only a reply whose first command starts with +OK is treated as success; otherwise
			// its text is shown as the error message.
			if (resp.getCommand().startsWith("+OK")) {
				DBTableModel dm = null;
				// Data is read from command index 1; a reply without it leaves the grid empty.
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
		// The grouping ids of a summary row; each adds one equality term.
		String[] groupcolumns = new String[] { "customid", "salerid", "deptid", "fmid" };
		String sqls = "";
		for(int i=0;i<groupcolumns.length;i++)
		{
			String sourceid = groupcolumns[i];
			String value = comp.getDbmodel().getItemValue(row,sourceid);
			// Missing values compare nvl(column,0) with 0. For example, customid 8, salerid 2,
			// empty deptid and fmid 5 give customid = 8 and salerid = 2 and nvl(deptid,0) = 0 and
			// fmid = 5.
			if("".equals(value) || value == null)
			{
				value = "0";
				sourceid = "nvl("+sourceid+",0)";
			}
			// The first term starts the filter; each later one is appended with and, values
			// unquoted.
			if(("".equals(sqls)) || sqls.length() == 0)
			{
				sqls = sourceid + " = "  + value;
			} else {
				sqls = sqls + " and " + sourceid + " = "  + value;
			}
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "YSZKMX2","应收应付.预收账款明细");
		// Assumes the opened page is driven by an STEditmodeController.
		STEditmodeController controller = (STEditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.autoRetrieve(sqls);
	}
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEWDTL, AuthConstant.button_ss_prerecdoc_viewdtl);
	}
}
