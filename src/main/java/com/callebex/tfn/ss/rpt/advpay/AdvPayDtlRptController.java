/*
 * Detail report controller ordered by supplycode with the extra condition billtypes=2; it keeps
 * the inherited query flow and overrides no retrieval. It installs a cell renderer on the grid and
 * adds two row commands. CMD_VIEWORG opens the row's source record in another page, after checking
 * the account set's business checkout. CMD_VIEWVOU passes the grid, page name and product name to
 * BusiViewVouHelper. onInitAuthmap binds both commands to permission constants.
 */
package com.callebex.tfn.ss.rpt.advpay;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.TablecompBase;

public class AdvPayDtlRptController extends STEditmodeController {

	public String getSqlOrderby() {
		return "supplycode";
	}
	
	public String getOtherWheres()
	{
		return "billtypes=2";
	}
	
	public int doInitialPage() {
		super.doInitialPage();
		// The cast assumes comp is a TablecompBase. The renderer is given billno and the column
		// list busidate,billno,supplyname,supplycode.
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(), "billno","busidate,billno,supplyname,supplycode");
		render.installCellRender();
		return 0;
	}
	
	private static String CMD_VIEWORG = "查看原单";
	private static String CMD_VIEWVOU = "查看凭证";

	protected void onKeycmdHandler(String cmd) {
		// The superclass handles cmd first, so these branches run after it. Matching is exact
		// string equality with the CMD_ constants.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_VIEWORG)) {
			onViewOrg();
		} else if (cmd.equals(CMD_VIEWVOU)) {
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(),getProdname());
		}
	}
	
	private void onViewOrg() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Nothing is opened while the checkout check for the grid's account set returns false.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
		if(ischeckout == false){
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		}
		
		// supayid is passed unchanged to qryBusiByPkid of the launched page.
		String seqid = comp.getDbmodel().getItemValue(row,"supayid"); // 原单主键
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKD","应收应付.付款单");
		// The cast requires the page started by onRun to be driven by a BREditmodeController.
		BREditmodeController controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(seqid);
	}
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		// The command text itself is the map key, so changing a CMD_ constant also changes which
		// permission entry is looked up.
		methodauthmap.put(CMD_VIEWORG, AuthConstant.button_ss_prepaydtl_vieworg);
		methodauthmap.put(CMD_VIEWVOU, AuthConstant.button_ss_prepaydtl_viewvou);
	}
}
