/*
 * Loads the payables detail report from the last query's conditions and, after each load, calls
 * refreshCalcSum to recompute the total fields. Two row commands act on the selected row. One
 * opens the purchase-invoice page and loads the record whose key is the row's invoiceid. The other
 * hands the component and page name to BusiViewVouHelper.viewVou. onInitAuthmap links each command
 * name to a permission constant in methodauthmap, and doInitialPage installs a cell renderer on
 * the table.
 */
package com.callebex.tfn.ss.rpt.pay;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class PayDtlRptController extends STEditmodeController  {

	
	HashMap<String, String> map = null;	
	
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
		// Totals are recomputed only after retrieve has bound the new rows, so they match what is
		// displayed.
		refreshCalcSum(comp);//合计字段汇总 
	}

	public void onRefresh() {
		 if (this.map != null)
		 {retrieve();
		 refreshCalcSum(comp);}
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map==null){
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) { 
		    pc.addParam(entry.getKey(), entry.getValue());
		}
		
		ClientRequest req = new ClientRequest("SS.应付账款明细报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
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
	
	public int doInitialPage() {
		super.doInitialPage();
		// The renderer gets the table, billno as its key column and a comma-separated list of four
		// columns.
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase)comp).getTable(), "billno",
				"busidate,billno,supplyname,supplycode");
		render.installCellRender();
		
		
		  
		return 0;
	}
	/**
	 * The command texts serve both as the strings matched in onKeycmdHandler and as keys in
	 * methodauthmap, so the two must stay identical.
	 */
	private static String CMD_VIEWORG = "查看原单";

	private static String CMD_VIEWVOU = "查看凭证";

	protected void onKeycmdHandler(String cmd) {
		// The base handler sees every command first. Only the two names below get extra handling
		// here.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_VIEWORG)) {
			onViewOrg();
		} else if (cmd.equals(CMD_VIEWVOU)) {
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(),getProdname());
		}
	}

	//查看采购发票原单
	private void onViewOrg() {
		// A negative row means nothing is selected.
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Stops with an error when the business system is not enabled for the component's account
		// set.
		boolean ischeckout=BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
		if(!ischeckout)
		{ErrorManager.showError("业务系统没有启用，不能查看初始数据");
		return;
		}
		
		String seqid = comp.getDbmodel().getItemValue(row, "invoiceid");
		// A row without an invoiceid is ignored silently, with no message.
		if (seqid == null || seqid.trim().length() == 0) {
			return;
		}
		// Opens the purchase-invoice page and casts its controller to BREditmodeController, which
		// loads the invoice by its primary key.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL","CGFP","采购管理.采购发票");
		BREditmodeController controller = (BREditmodeController) runpage
		.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(seqid);
	}
	
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEWORG, AuthConstant.button_ss_paydtl_vieworg);
		methodauthmap.put(CMD_VIEWVOU, AuthConstant.button_ss_paydtl_viewvou);
	}
	
	
}
