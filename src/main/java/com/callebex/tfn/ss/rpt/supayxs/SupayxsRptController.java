/*
 * Runs the payment-bill sequential report and opens related pages for the selected row. doQuery
 * stores the conditions from the query dialog in map, and retrieve sends each of them as a
 * parameter of one server request and binds the returned rows into the table. onRefresh repeats
 * that request only after a query has stored conditions. The commands read supayid from the
 * selected row and open either the payment bill or the payment detail report filtered to that id.
 */
package com.callebex.tfn.ss.rpt.supayxs;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.rpt.supaydtl.SupayDtlRptController;
import com.callebex.tfn.ss.supay.SsSupayController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SupayxsRptController extends STEditmodeController {

	
	/**
	 * Conditions from the last doQuery; while null, onRefresh and retrieve do nothing.
	 */
	HashMap<String,String> map = null;
	
	/**
	 * 查看原单（对应菜单权限）
	 */
	private static String CMD_CHECKSUPAY = "查看原单";
	/**
	 * 查看付款（对应菜单权限）
	 */
	private static String CMD_viewpay = "查看付款";
	
	/**
	 * 查看凭证(无权限)
	 */
	private static String CMD_viewvou="查看凭证";
	
	/**
	 * Only the two page-opening commands get a permission key; the voucher command stays
	 * unregistered, as its comment says.
	 */
	@Override
	public void onInitAuthmap() {
		methodauthmap.put(CMD_CHECKSUPAY, AuthConstant.button_ss_supay_serach);
		methodauthmap.put(CMD_viewpay, AuthConstant.button_ss_supay_viewpay);
		super.onInitAuthmap();
	}
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_CHECKSUPAY)){
			onCheckSupay();
		}else if(cmd.equals(CMD_viewpay)){
			viewpay();
		}else if(cmd.equals(CMD_viewvou)){
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
		}
		
	}
	/**
	 * The selection check comes before the business-system check, so with no row selected only the
	 * row message appears.
	 */
	private void onCheckSupay(){
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());//判断业务系统是否启用。
		if(!ischeckout){
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
		   return;
		}
		String supayid = this.comp.getDbmodel().getItemValue(row, "supayid");
		
		SplitpagerunJpane runpage =RunFreepageHelper.onRun("7","YSYF","FKD","应收应付.付款单");
		// The cast assumes the opened page's controller is an SsSupayController, which would
		// otherwise raise ClassCastException.
		SsSupayController controller=(SsSupayController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(supayid);
		

	}
	/**
	 * Unlike onCheckSupay, there is no business-system check here, and the detail page opens even
	 * when supayid is empty; only the filtering is skipped then.
	 */
	private void viewpay(){
		int row = comp.getRow();
		if(row<0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		String supayid = this.comp.getDbmodel().getItemValue(row, "supayid");
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKDMX", "应收应付.付款单明细");
		SupayDtlRptController  controller = (SupayDtlRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
		if("".equals(supayid)||null==supayid)
			return;
		// For example, supayid 42 becomes the condition "supayid=42".
		controller.autoRetrieve("supayid="+supayid);
		
	}
	
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// The map must be captured before retrieve, which reads it.
		this.map = getQryReturnWheresMap();
		retrieve();
		this.refreshCalcSum(comp);
		
	}
	@Override
	public void onRefresh() {
		if(map!=null){
			retrieve();
			this.refreshCalcSum(comp);
		}
	}
	
	/**
	 * The table is cleared and repainted before sending, so a refused or failed request leaves it
	 * empty rather than showing stale rows.
	 */
	private void retrieve(){
		ParamCommand pc = new ParamCommand();
		if (map == null)
			return;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			pc.addParam(entry.getKey(), entry.getValue());
		}
		ClientRequest req = new ClientRequest("SS.付款单序时报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			this.comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// Any reply not starting with "+OK" is shown as the error text itself.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// Rows are expected in the second reply command; if the reply has only one command,
			// the table stays empty.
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
	/**
	 * 固化表格显示宽度
	 */
	@Override
	public int doInitialPage() {
		super.doInitialPage();
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)this.comp).getTable(),
				"billno","busidate,billno,supplyname,supplycode");
		render.installCellRender();
		return 0;
	}
	
	
}
