/*
 * Lists sales bills in a report ordered by business date, then bill number, with a cell renderer
 * on the bill number column over the listed columns, and loads rows when the page opens. Its
 * view-original command opens the sales bill page and loads the selected row's bill there by
 * listid.
 */
package com.callebex.tfn.sa.salist;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.TablecompBase;

public class SaListRptController extends STEditmodeController
{
	private static String CMD_VIEORG = "查看原单";
	public SaListRptController()
	{
	}
	public String getSqlOrderby()
	{
		return "busidate,billno";
	}
	@Override
	public void onInitAuthmap()
	{
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEORG, AuthConstant.button_sa_salistrpt_vieworg);
	}
	@Override
	protected void onKeycmdHandler(String cmd)
	{
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_VIEORG))
			onViewList();
	}
	private void onViewList()
	{
		int row = comp.getRow();
		if (row < 0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSBJD", "销售管理.销售报价单");
		// The opened page's controller is cast to SaListController, and the selected row's listid
		// picks the bill it queries.
		SaListController controller = (SaListController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(comp.getItemvalue(row, "listid"));
	}
    public int doInitialPage()
    {
    	BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,customname,customcode,total");
    	render.installCellRender();
    	// Rows are fetched with an empty condition before the base initialisation runs.
    	autoRetrieve("");
        return super.doInitialPage();
    }
	
}
