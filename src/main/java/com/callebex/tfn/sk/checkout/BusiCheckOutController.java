/*
 * Drives the business period-end checkout screen. On init it checks that a business start period
 * is set and that business checkout is enabled for the operator's account set, then loads rows for
 * the current and next accounting year, ordered by year and month. The checkout and
 * reverse-checkout commands send the same server request, differing only in a flag.
 */
package com.callebex.tfn.sk.checkout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import org.apache.log4j.Category;

public class BusiCheckOutController extends STEditmodeController {
	Category logger = Category.getInstance(BusiCheckOutController.class);

	private static String CMD_CHECKOUT = "结账";
	private static String CMD_UNCHECKOUT = "反结账";

	/** 初始化页面 */
	public int doInitialPage() {
		super.doInitialPage();

		TAccyearmonthInfo bi = BusiStartHelper.getBusiStartAcc(TUserinfo
				.getCurrentoperator().getAccountsetid());

		if (bi.getAccyear() == null || bi.getAccyear().equals("")
				|| bi.getAccmonth() == null || bi.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			// Returning -100 skips the query below, so no rows are loaded.
			return -100;
		}

		String busicheckout = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}

		String accyear = TUserinfo.getCurrentoperator().getAccyear();

		// Integer.valueOf throws NumberFormatException on a non-numeric year. For a year string N,
		// the filter becomes accyear>=N and accyear<=N+1.
		int i = Integer.valueOf(accyear).intValue() + 1;

		// 查询当前会计年度及下一年度的数据
		String wheres = " accyear>="
				+ accyear + " and accyear<=" + String.valueOf(i);

		execQuery(wheres, comp);
		return 0;
	}

	public void onInitAuthmap() {
		// The keys are the same labels onKeycmdHandler compares, which ties each command to its
		// permission constant.
		methodauthmap.put(CMD_CHECKOUT, AuthConstant.button_sk_checkout);
		methodauthmap.put(CMD_UNCHECKOUT, AuthConstant.button_sk_uncheckout);
	}

	public String getSqlOrderby() {
		return " accyear asc,accmonth asc";
	}

	protected void onKeycmdHandler(String cmd) {
		// Matching is exact, and any other command is ignored.
		if (cmd.equals(CMD_CHECKOUT)) {
			onCheckout("1");
		} else if (cmd.equals(CMD_UNCHECKOUT)) {
			onCheckout("0");
		}
	}

	/**
	 * ischeck "1" checks out and "0" reverses it. The grid refreshes only on a "+OK" reply. A send
	 * exception is logged, and any other reply is shown to the operator.
	 */
	private void onCheckout(String ischeck) {

		// The request carries one StringCommand holding the flag.
		ClientRequest req = new ClientRequest("BUSI:业务期末结账");
		StringCommand st = new StringCommand(ischeck);
		req.addCommand(st);
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return;
		}

		// Only an exact "+OK" counts as success. Any other reply text is shown as the message.
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			CMessageDialog.infoMessage("提示", cmd);
			return;
		} else
			// 刷新数据
			onRefresh();
	}

}
