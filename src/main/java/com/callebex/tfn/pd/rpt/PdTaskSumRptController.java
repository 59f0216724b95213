/*
 * Controller for the production task summary report, with two drill-down commands on the selected
 * row. Both read the row's taskid. "查看原单" opens the task bill page and loads that bill by id.
 * "查看明细" opens the task detail report and calls its autoRetrieve with a "taskid=" condition, so
 * that report shows only this task's lines. Each command is passed on to the superclass
 * afterwards.
 */
package com.callebex.tfn.pd.rpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.pd.task.PdTaskController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

/**
 * 
 *  生产任务单汇总表-控制器
 *  
 */
public class PdTaskSumRptController extends STEditmodeController {
	/** 查看原单按钮 */
	private static String CMD_ORG = "查看原单";
	/** 查看明细按钮 */
	private static String CMD_VIEWDTL = "查看明细";

	/**
	 * 设置相同单据号的网格背景默认显示
	 */
	@Override
	public int doInitialPage() {
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno", "busidate,billno");
		render.installCellRender();
		return super.doInitialPage();
	}

	/**
	 * 初始化权限操作
	 */
	@Override
	public void onInitAuthmap() {
		methodauthmap.put(CMD_ORG, AuthConstant.button_pd_tasksum_vieworg);
		// The two commands are guarded by separate permissions.
		methodauthmap.put(CMD_VIEWDTL, AuthConstant.button_pd_tasksum_viewdtl);
	}

	/**
	 * 按钮命令的处理入口
	 */
	@Override
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(CMD_ORG)) {
			viewOrg();
		} else if (cmd.equals(CMD_VIEWDTL)) {
			viewDtl();
		}
		super.onKeycmdHandler(cmd);
	}


	/**
	 * 查看明细
	 * 
	 */
	private void viewDtl() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String taskid = comp.getDbmodel().getItemValue(row,
				"taskid");
		// A blank or null taskid ends the command silently.
		if ("".equals(taskid) || taskid == null) {
			return;
		}

		// SCRWDMXB是对应的明细表的code
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL",
				"SCRWDMXB", "生产管理.生产任务单明细表");
		// 根据跳转的明细表的后台controller对象，调用这个对象的自动查询的方法实现单据的查询
		PdTaskRptController controller = (PdTaskRptController) runpage
				.getSplitpane().getCompmanager().getSmartcontroller();
		// The condition is built as "taskid=" plus the id, so id 1001 gives "taskid=1001". The
		// cast above requires page SCRWDMXB to run PdTaskRptController.
		controller.autoRetrieve("taskid=" + taskid);
	}

	/**
	 * 查看原单
	 */
	private void viewOrg() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String taskid = comp.getDbmodel().getItemValue(row,
				"taskid");
		if ("".equals(taskid) || taskid == null) {
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("11", "SCGL",
				"SCRWD", "生产管理.生产任务单");
		// This cast requires page SCRWD to run a PdTaskController.
		PdTaskController controller = (PdTaskController) runpage.getSplitpane()
				.getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(taskid);
	}

	public String getSqlOrderby() {
		// Sorted only by business date, although the renderer groups by busidate and billno.
		return " busidate asc";
	}
}
