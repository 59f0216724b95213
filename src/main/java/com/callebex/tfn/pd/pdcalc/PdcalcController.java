/*
 * Runs production cost accounting when the page opens, without showing a page. doInitialPage
 * checks that the business start period is set and that the business system is enabled for the
 * current operator's account set. doPdCalc then takes the period from BusiCheckoutManager, refuses
 * it if it is already checked out, and otherwise sends the cost request to the server.
 */
package com.callebex.tfn.pd.pdcalc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import org.apache.log4j.Category;

public class PdcalcController extends SmartBaseController {

	Category logger = Category.getInstance(PdcalcController.class);
	
	protected void onInitController(String compnames) {}
	/**
	 * 初始化界面所执行的逻辑代码，由于产品成本计算不需要显示界面，所以在这里进行全部处理并且返回-100.
	 */
	public int doInitialPage() {
		TAccyearmonthInfo info=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		// A null or empty year or month both count as not set.
		if(info.getAccyear()==null||info.getAccyear().equals("")||info.getAccmonth()==null||info.getAccmonth().equals("")){
			//没有设置业务启用期间，提示后返回
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout=TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		// Only the value "1" lets processing go on; null or any other value stops here.
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		doPdCalc();
		// Every path returns -100, whether or not the calculation ran.
		return -100;
	}
	
	private void doPdCalc(){
		String accyear = BusiCheckoutManager.getMiniPeriod().getValue("accyear");
		String accmonth = BusiCheckoutManager.getMiniPeriod().getValue("accmonth");
		if(BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(), accyear, accmonth)){
			ErrorManager.showError("提示;期间："+accyear+"-"+accmonth+"已经结账，不能进行成本核算");
			return;
		}
		/**
		 * 构建请求，调用服务器端模块进行成本核算
		 */
		ClientRequest req = new ClientRequest("PD:生产成本核算");

		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		try {
			 res = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			// String.valueOf gives the text "null" when the exception has no message.
			ErrorManager.showError(res != null ? res.getCommand() : String.valueOf(e.getMessage()));
		}
	}
}
