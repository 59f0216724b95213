/*
 * Controller for the purchase payment overview table: it restricts the data to sourcetable=14
 * ordered by busidate then billno, colors rows whose slinvflag is "1" red, and its 查看原单 command
 * opens the payment document page loaded with the selected row's supayid. doInitialPage registers
 * the controller with the table so the color callbacks are consulted.
 */
package com.callebex.tfn.ss.rpt.supayscan;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.supay.SsSupayController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SsSupayScanRptController extends STEditmodeController implements
		TablecontrolIF {
	Category logger = Category.getInstance(SsSupayScanRptController.class);

	private static String CMD_CHECKSUPAY = "查看原单";

	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHECKSUPAY)) {
			onCheckSupay();
		}
	}

	public void onInitAuthmap() {
		// Here the base permissions are registered before the 查看原单 key is added.
		super.onInitAuthmap();
		methodauthmap.put(CMD_CHECKSUPAY, AuthConstant.button_ss_supay_cho);
	}

	private void onCheckSupay() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The payment page is opened first; its controller then loads the document whose id is
		// this row's supayid.
		String supayid = comp.getDbmodel().getItemValue(row, "supayid");

		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "FKD",
				"应收应付.付款单");
		SsSupayController controller = (SsSupayController) runpage
				.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(supayid);
	}

	public int doInitialPage() {
		super.doInitialPage();

		((TablecompBase)comp).getTable().setTablecontrolif(this);

		BsuiInstallCellRender render=new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,supplyname,supplycode");
		render.installCellRender();

		return 0;
	}

	/**
	 * 单元格是否可编辑
	 */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	/**
	 * 单元格前景颜色
	 */
	public Color getCellcolor(int row, String colname) {
		// Rows outside the model give no color; a row flagged with slinvflag "1" is painted red
		// and its record's negflag set to 1.
		if (row < 0)
			return null;
		if (row >= comp.getDbmodel().getRowCount())
			return null;
		String slinvflag = comp.getDbmodel().getItemValue(row, "slinvflag");

		if (slinvflag != null && slinvflag.equals("1")) {
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;
	}

	/**
	 * 单元格背景颜色
	 */
	public Color getCellbgcolor(int row, String colname) {
		return null;
	}

	public String getSqlOrderby() {
		return "busidate,billno";
	}
	
	public String getOtherWheres() {
		// Extra filter for the report data: only rows with sourcetable 14 are listed.
		return "sourcetable=14";
	}
}
