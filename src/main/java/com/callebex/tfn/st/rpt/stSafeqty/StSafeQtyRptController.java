/*
 * Lists only goods whose quantity is below their safety quantity, sorted by goods code, and adds
 * one key command that opens the sellable-stock query page filtered to the selected row's goods
 * id; onInitAuthmap ties that command to its permission entry.
 */
package com.callebex.tfn.st.rpt.stSafeqty;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.rpt.stqtyrpt.StSumQtyRptController;

public class StSafeQtyRptController extends STEditmodeController {
	
	private String CMD_VIEWINTRPT = "查看可销库存";
		
	@Override
	protected void onKeycmdHandler(String cmd) {
		
		// The custom command runs first, and the command still goes on to the parent handler
		// afterwards.
		if(cmd.equals(CMD_VIEWINTRPT))
		{
			onViewIntrpt();
		}
		super.onKeycmdHandler(cmd);
	}
	public void onInitAuthmap(){
	methodauthmap.put(CMD_VIEWINTRPT,AuthConstant.button_st_rpt_safeint_viewint);		
	}
	private void onViewIntrpt() {
		comp.stopEdit();
		int row=comp.getRow();
		if(row<0)
			{ErrorManager.showError("请先选中行！");return;}
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("8", "CKGL", "KXKCCX", "仓库管理.可销库存查询");
	   	   StSumQtyRptController controller=(StSumQtyRptController) 
	   	     runpage.getSplitpane().getCompmanager().getSmartcontroller();
	   	   String pkid=comp.getItemvalue(row, "goodsid");
	   	   controller.autoRetrieve("goodsid="+pkid);
	}
	@Override
	public String getOtherWheres() {
		// nvl treats null as zero; for example goodsqty null and SAVEQTY 5 gives 0 < 5, so the row
		// is listed.
		return "nvl(goodsqty,0) < nvl(SAVEQTY,0)";
	}
	
	public String getSqlOrderby() {
		return " goodscode asc";
	}
}
