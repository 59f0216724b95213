/*
 * Controls the page for opening-balance asset cards. It limits change types to typeflag = 1 and
 * refuses adding or editing once the opening period is closed. Each new card's first row is marked
 * with initflag 1 and use status 0. Two extra commands are routed by onKeycmdHandler. One opens
 * the opening-balance check dialog, and the other asks the server to build general-ledger opening
 * balances after the user confirms overwriting them.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.JOptionPane;

public class CardInitController extends GdzcBaseController {

	@Override
	protected String getChangetypeWheres() {
		return "typeflag = 1";
	}

	@Override
	protected String getInitflag() {
		return "0";
	}

	@Override
	protected int onCheckPreiod() {

		// A checkout flag of "1" for the current account set means the opening period is closed.
		// Returning -100 aborts the action, and 0 lets it continue.
		String facheckout = FaHelper.getFainitCheckout(comp
				.getAccountsetid());

		if (facheckout.equals("1")) {
			ErrorManager.showError("期初已经结账，不能新增/编辑期初卡片");
			return -100;
		}

		return 0;
	}

	// 期初检查
	private static String CMD_CHECKINIT = "期初检查";

	// 生成总账期初命令
	private static String CMD_GENGLBALANCE = "生成总账";

	@Override
	public void onInitAuthmap() {
		// Only the ledger command gets a permission entry here; the check command has none in this
		// map.
		methodauthmap.put(CMD_GENGLBALANCE, AuthConstant.button_fa_gen_glbalance);
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		// Each handled command returns early, and anything else falls through to the base handler.
		if (cmd.equals(CMD_CHECKINIT)) {
			onCheckInit();

			return;
		} else if (cmd.equals(CMD_GENGLBALANCE)) {
			onGenGLBalance();
			return;
		}

		super.onKeycmdHandler(cmd);
	}


	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {

		int row = 0;

		// Always writes row 0, whichever row was added.
		comp.getDbmodel()
		.setItemValue(row, "initflag", "1");
		
		comp.getDbmodel().setItemValue(row, "usestatus", "0");

		return super.onAddedAfter(eventcomp, event);
	}

	@Override
	protected String getNotemptyColumn() {
		return "classid,gdzcname,changetypeid,depremethodid,"
				+ "originalvalue,alreadyvalue,usedept,"
				+ "remainrate,estimatemonth,monthcount,"
				+ "estimatevalue,startdate,gdzcaccountid,depreaccountid,"
				+ "gdzcaccountname,depreaccountname";
	}

	@Override
	protected String getReadonlyColumn() {
		return "usestatus,usedept,monthdeprevalue,netvalue,netmoney,alreadywork,"
				+ "estimatework,workunit";
	}

	private void onCheckInit() {
		CheckInitBalanceDlg dlg = new CheckInitBalanceDlg();

		dlg.pack();
		dlg.setVisible(true);

		if (!dlg.isOk())
			return;

	}

	private void onGenGLBalance() {
		int r = JOptionPane.showConfirmDialog(null, "如果总账已经维护固定资产业务期初余额，"
				+ "会被当期数据覆盖，是否继续？");
		// Cancel and No both end here; only Yes sends the request.
		if (r != JOptionPane.YES_OPTION)
			return;

		ClientRequest req = new ClientRequest("FA:固定资产期初生成总账期初");

		SendhelpwithThread shwt = new SendhelpwithThread();

		ServerResponse resp = null;
		try {
			// Exceptions are logged. resp then stays null and the failure is shown below.
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			this.logger.error(e.getMessage());
		}

		// 请求失败时没有应答
		if (resp == null) {
			ErrorManager.showError("生成总账期初失败");
			return;
		}

		String cmd = resp.getCommand();
		// A reply other than +OK ends the method without a message.
		if (!cmd.equals("+OK")) {
			return;
		}

	}
}
