/*
 * Client controller for inventory cost calculation. On opening, it stops unless the account set
 * has a business start period and business processing is switched on; otherwise it lists in-use
 * warehouses ordered by priority and code. The cost command checks that the earliest open business
 * period is not closed and that at least one warehouse is ticked, then sends the whole grid model
 * to the server in one request. The log command opens the calculation log dialog, and both
 * commands share one permission key.
 */
package com.callebex.tfn.sk.skcost;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.sk.sklog.ViewSkLogDialog;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

/** 存货核算*/

public class SkCalcCostController extends STEditmodeController {

	/**
	 * These labels are both the values matched in onKeycmdHandler and the keys registered in the
	 * permission map, so a rename must keep both uses in step.
	 */
	private static String CMD_CALSCOST = "成本核算";
	private static String CMD_CALCLOG = "核算日志";

	public int doInitialPage() {
		super.doInitialPage();
		
		// 业务期间无效检查
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo
				.getCurrentoperator().getAccountsetid());
		// A missing or empty year or month means no start period is set; returning -100 aborts the
		// page before any query runs.
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}

		// 业务系统启用检查
		String busicheckout = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		// Only the value "1" counts as enabled; null or any other value stops the page.
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;

		}

		String wheres = "1=1";
		// 每次打开重新查找
		execQuery(wheres, comp);
		return 0;
	}

	public void onInitAuthmap() {
		methodauthmap.put(CMD_CALSCOST, AuthConstant.button_sk_cost_calc);
		methodauthmap.put(CMD_CALCLOG, AuthConstant.button_sk_cost_calc);
	}

	/*
	 * 过滤在用的仓库
	 */
	public String getOtherWheres() {

		// nvl maps a null storetype to 0, so untyped warehouses are excluded along with every type
		// other than 1.
		return " nvl(storetype,0)=1";
	}

	public String getSqlOrderby() {
		return " priority,storecode asc";
	}

	protected void onKeycmdHandler(String cmd) {

		if (cmd.equals(CMD_CALSCOST)) {
			String accyear = BusiCheckoutManager.getMiniPeriod().getValue(
					"accyear");
			String accmonth = BusiCheckoutManager.getMiniPeriod().getValue(
					"accmonth");

			// The period checked is the earliest one BusiCheckoutManager reports, not the
			// operator's login period; if it is closed, nothing is sent.
			if (BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator()
					.getAccountsetid(), accyear, accmonth)) {
				ErrorManager.showError("提示;期间：" + accyear + "-" + accmonth
						+ "已经结账，不能进行存货核算");
				return;
			}

			// Ending the edit first pushes any pending cell change, such as a tick just made in
			// checkflag, into the model that is read and sent below.
			comp.stopEdit();
			try {
				// Sorting fixes the row order the server receives; a sort failure is only printed,
				// and the request goes out in the current order.
				comp.getDbmodel().sort("priority:asc");
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean hasselect = false;
			// One ticked row is enough to proceed; unticked rows stay in the model and are sent as
			// well, each with its own checkflag value.
			for (int i = 0; i < comp.getDbmodel().getRowCount(); i++) {
				String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
				if (checkflag.equals("1")) {
					hasselect = true;
					break;
				}
			}

			if (!hasselect) {
				ErrorManager.showError("提示:请选择仓库进行成本核算");
				return;
			}

			ClientRequest req = new ClientRequest("SK:存货成本核算");
			DataCommand dc = new DataCommand();
			dc.setDbmodel(comp.getDbmodel());

			req.addCommand(dc);

			SendhelpwithThread shwt = new SendhelpwithThread();
			ServerResponse res = null;
			try {
				// The response is not examined; only a thrown exception reaches the user, shown as
				// its message.
				res = shwt.sendRequestNotClose(req);

			} catch (Exception e) {
				ErrorManager.showError(e.getMessage());
			}

		} else if (cmd.equals(CMD_CALCLOG)) {
			Pagedefine page = Pagefactory
					.createPage("存货核算.查看核算日志");

			ViewSkLogDialog dlg = new ViewSkLogDialog(page, true);
			dlg.pack();
			dlg.setVisible(true);
			if (dlg.getDialogResult() != ViewSkLogDialog.RESULT_AFFIRMED) {
				return;
			}
		}

	}

}
