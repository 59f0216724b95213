/*
 * Controls the receipt listing table. A command opens the receipt on the selected row in the
 * receipt page, checked against a permission set in onInitAuthmap. doInitialPage registers this
 * controller as the table's control interface, so the table asks it for cell editability and
 * colours. It also installs a renderer on the bill number column. Rows whose slinvflag is "1" are
 * shown in red, and the listing adds a fixed ordering and an extra where condition.
 */
package com.callebex.tfn.ss.rpt.sarecscan;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.ss.rpt.supayscan.SsSupayScanRptController;
import com.callebex.tfn.ss.saacc.SaaccController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SsSarecScanRptController extends STEditmodeController implements TablecontrolIF
{
	Category logger = Category.getInstance(SsSupayScanRptController.class);

	/**
	 * The same text is the dispatch key in onKeycmdHandler and the key in methodauthmap, so the
	 * two must stay identical.
	 */
	private static String CMD_CHECKSAREC = "查看原单";

	protected void onKeycmdHandler(String cmd)
	{
		// The base handler runs first for every command, and only then is this controller's own
		// command checked.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHECKSAREC))
		{
			onCheckSarec();
		}
	}

	public void onInitAuthmap()
	{
		super.onInitAuthmap();
		methodauthmap.put(CMD_CHECKSAREC, AuthConstant.button_ss_sarec_cho);
	}

	private void onCheckSarec()
	{
		int row = comp.getRow();
		if (row < 0)
		{
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The id is read from this listing's row before the receipt page is opened.
		String sarecid = comp.getDbmodel().getItemValue(row, "sarecid");
		// 运行收款单页面
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD",
				"应收应付.收款单");

		// The cast expects the opened page's controller to be a SaaccController; any other type
		// throws ClassCastException.
		SaaccController controller = (SaaccController) runpage.getSplitpane()
				.getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(sarecid);
	}

	// 注册表格控制接口，并为单据编号列安装渲染器
	public int doInitialPage()
	{
		super.doInitialPage();
		((TablecompBase) comp).getTable().setTablecontrolif(this);

		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno",
				"busidate,billno,customname,customcode");
		render.installCellRender();

		return 0;
	}

	 public boolean isCelleditable(int row, String colname) {
		 // Answers true for every row and column.
		 return true;
	 }
	/**
	 * 反冲单据的行红色显示.
	 */
	public Color getCellcolor(int row, String colname) {
		// Rows below zero, or at or beyond the row count, get no colour.
		if (row < 0)
			return null;
		if (row >= comp.getDbmodel().getRowCount())
			return null;
		String slinvflag = comp.getDbmodel().getItemValue(row, "slinvflag");
		if (slinvflag != null && slinvflag.equals("1")) {
			// Besides returning red, this also sets the record's negflag to 1 each time the colour
			// is asked for.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		} else {
			return null;
		}
	}
	/**
	 * 不用上一行重复的冠字头的背景色功能
	 */
	 public Color getCellbgcolor(int row,String colname)
	 {
	 return null;
	 }

	public String getSqlOrderby() {
		return "busidate,billno";
	}
	/**
	 * 其他where条件
	 */
	public String getOtherWheres() {
		// Limits the rows to those whose sourcetable is 25.
		return "sourcetable=25";
	}

}
