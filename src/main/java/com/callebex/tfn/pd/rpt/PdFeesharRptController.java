/*
 * Controller for the fee-sharing report, with the same layout as the other bill reports here. Its
 * renderer groups rows by busidate and billno. "查看原单" checks a fee-specific permission and opens
 * the fee-sharing bill of the selected row by its feesharid. "查看凭证" delegates to
 * BusiViewVouHelper. After the local handling, each command also reaches the superclass handler.
 */
package com.callebex.tfn.pd.rpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.pd.feeshar.PdFeesharController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

/**
 *  <p>Title: PdFeesharRptController.java</p>
 *  <p>Description:  费用分摊单-控制器 </p>
 */
public class PdFeesharRptController extends STEditmodeController {
	/** “查看原单”命令 */
	private static String CMD_source = "查看原单";
	/** “查看凭证”命令 */
	private static String CMD_viewvou = "查看凭证";
	
	@Override
	public int doInitialPage() {		
		//设置相同的网格
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno", "busidate,billno");
		render.installCellRender();
		return super.doInitialPage();
	}

	/**
	 * 进行权限的初始化
	 */
	@Override
	public void onInitAuthmap() {
		// The voucher command has no permission mapping in this method.
		methodauthmap.put(CMD_source, AuthConstant.button_pd_fee_vieworg);
	}
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		if(cmd.equals(CMD_source)){
			viewsource();
		}else if(cmd.equals(CMD_viewvou)){
			BusiViewVouHelper.viewVou(comp,this.compmgr.getPagename(),this.getProdname());
		}
		super.onKeycmdHandler(cmd);
	}

	/**
	 * 查看原单
	 */
	private void viewsource() {
		int row = comp.getRow();
		// A negative row means no row is selected, so the user is asked to pick one first.
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String feesharid = comp.getDbmodel().getItemValue(row, "feesharid");
		// A blank or null feesharid ends the command without a message.
		if ("".equals(feesharid) || feesharid == null) {
			return;
		}
		
		//FYFTD 是页面code
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL", "FYFTD", "生产管理.费用分摊单");
		// This cast assumes that page FYFTD runs a PdFeesharController.
		PdFeesharController controller = (PdFeesharController) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();
		controller.qryBusiByPkid(feesharid);
	}
	public String getSqlOrderby(){
		// Rows come back ordered by business date, then bill number.
		return " busidate asc, billno asc";
	}
}
