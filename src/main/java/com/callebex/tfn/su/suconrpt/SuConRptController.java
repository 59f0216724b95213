/*
 * Drives the read-only purchase contract report, with a single command that opens the purchase
 * order behind the selected row. It uses the same buyer filter and cell renderer as
 * SuConPerDtlRptController. Unlike that class, it enables multi-row selection before the page
 * setup runs.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.sucon.SuconController;
import com.callebex.tfn.su.suplanrpt.SuplanRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import org.apache.log4j.Category;

public class SuConRptController extends STEditmodeController {
	Category logger = Category.getInstance(SuplanRptController.class);

	/**
	 * The command label is also the key in methodauthmap, so both must stay identical.
	 */
	private static String CMD_CHECKCON = "查看原单";

	public String getSqlOrderby() {
		return "busidate,billno";
	}

	protected void onKeycmdHandler(String cmd) {
		// Inherited commands are handled first, and only this one label is added here.
		super.onKeycmdHandler(cmd);

		if (cmd.equals(CMD_CHECKCON)) {
			onCheckCon();
		}

	}

	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_CHECKCON, AuthConstant.button_su_suconrpt_checkcon);
	}

	private void onCheckCon() {
		// 打开采购订单
		int row = comp.getRow();
		// A negative row means nothing is selected, so no order page opens.
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String conid = comp.getDbmodel().getItemValue(row, "conid");

		SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGDD", "采购管理.采购订单");
		// The cast needs the launched page to be backed by SuconController.
		SuconController controller = (SuconController) (runpage.getSplitpane().getCompmanager().getSmartcontroller());

		controller.qryBusiByPkid(conid);
	}

	@Override
	public int doInitialPage() {
		// 安装单元格渲染
		setTableMultSelect(comp);
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase) comp).getTable(), "billno",
				"busidate,billno,supplyname,supplycode");
		render.installCellRender();
		return super.doInitialPage();
	}

	@Override
	public String getOtherWheres() {
		// 参数SU.01为0时不按采购员过滤
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid())
				.getSysParam("SU.01");
		// Only the exact value "0" turns the buyer filter off for all users.
		if ("0".equals(param))
			return "";

		// 判断是否有审核权限
		if (ClientauthManager.getInstance().isActionenable("采购管理.采购订单.能否审核")) {
			return "";
		} else {
			RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
			re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
			DBTableModel dm = null;
			try {
				dm = re.select();
			} catch (Exception e) {
				// Failures give "1=2", which matches no rows, so an operator without an employee
				// record sees an empty report.
				return "1=2";
			}
			if (dm == null || dm.getRowCount() == 0) {
				return "1=2";
			}
			String employeeid = dm.getItemValue(0, "employeeid");
			// The first employee row found for the operator decides the buyer, so an employeeid of
			// 8 gives " buyerid=8".
			return " buyerid=" + employeeid;
		}
	}
}
