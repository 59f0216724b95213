/*
 * Serves a sales order detail report whose rows link to related records. onKeycmdHandler routes
 * three row commands: each checks that a row is selected, opens another page through
 * RunFreepageHelper, casts that page's controller and has it load the records tied to the selected
 * row. onInitAuthmap ties the same three command strings to permission constants. doInitialPage
 * installs a cell renderer and runs a first retrieve. getOtherWheres adds a row filter that
 * depends on system parameter SU.01 and the operator's audit permission.
 */
package com.callebex.tfn.sa.saconrpt;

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
import com.callebex.tfn.sa.sacon.SaConController;
import com.callebex.tfn.sa.saplanrpt.SaPlanRptController;
import com.callebex.tfn.sa.sasellrpt.SaSellRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

public class SaConPerDtlRptController extends STEditmodeController {

	/**
	 * These strings serve two purposes: onKeycmdHandler matches commands against them, and
	 * onInitAuthmap uses them as permission keys. The two uses must therefore keep identical text.
	 */
	private static String CMD_VIEORG = "查看原单";
	private static String CMD_VIEWPLAN = "查看计划";
	private static String CMD_VIEWSELL = "查看发货";

	@Override
	protected void onKeycmdHandler(String cmd) {
		// The base handler runs first. A command matching none of the branches below is left
		// entirely to it.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_VIEORG)) {
			onViewOrg();
		} else if (cmd.equals(CMD_VIEWPLAN)) {
			onViewPlan();
		} else if (cmd.equals(CMD_VIEWSELL)) {
			onViewPur();
		}
	}

	public void onInitAuthmap() {
		super.onInitAuthmap();
		// Each key here is the same constant that onKeycmdHandler compares against, so the
		// permission and the action stay paired.
		methodauthmap.put(CMD_VIEORG, AuthConstant.button_sa_sacondtlrpt_vieworg);
		methodauthmap.put(CMD_VIEWPLAN, AuthConstant.button_sa_sacondtlrpt_viewplan);
		methodauthmap.put(CMD_VIEWSELL, AuthConstant.button_sa_sacondtlrpt_viewsell);
	}

	/**
	 * 查看发货
	 */
	private void onViewPur() {
		// A negative row means nothing is selected, and the method stops before any page is
		// opened.
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The cast below assumes this page's smart controller is a SaSellRptController; any other
		// controller type throws ClassCastException.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFHWTXSMX", "销售管理.销售发货(委托销售)明细");
		SaSellRptController controller = (SaSellRptController) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();

		// The filter is plain concatenation. For example, condtlid 105 gives "sourceid=105 and
		// sourcetable=22".
		controller.autoRetrieve("sourceid=" + comp.getDbmodel().getItemValue(row, "condtlid") + " and sourcetable=22");
	}

	/**
	 * 查看计划
	 */
	private void onViewPlan() {
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The row's sourceid is taken as the plan detail id.
		String plandtlid = comp.getDbmodel().getItemValue(row, "sourceid");
		// This check runs before the plan page is opened, so a row with no plan source never opens
		// an empty page.
		if (plandtlid == null || plandtlid.equals("")) {
			ErrorManager.showError("该单据不是由计划生成的！");
			return;
		}

		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDJHMX", "销售管理.销售计划明细");
		SaPlanRptController controller = (SaPlanRptController) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();

		// For example, sourceid 88 retrieves with "plandtlid=88".
		controller.autoRetrieve("plandtlid=" + plandtlid);
	}

	/**
	 * 查看原单
	 */
	private void onViewOrg() {
		int row = this.comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// The sales order page is opened first. Its controller then loads the single order whose
		// key is the row's conid.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSDD", "销售管理.销售订单");
		SaConController controller = (SaConController) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();
		String conid = comp.getDbmodel().getItemValue(row, "conid");
		controller.qryBusiByPkid(conid);
	}

	public String getSqlOrderby() {
		// The ordering is by business date, then by bill number.
		return "busidate,billno";
	}

	public int doInitialPage() {
		// The renderer is attached to the billno column and is given the listed columns.
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(), "billno",
				"busidate,billno,supplyname,supplycode");
		render.installCellRender();
		// An empty extra condition retrieves before the base page initialisation runs, so the
		// report shows data as soon as it opens.
		this.autoRetrieve("");
		return super.doInitialPage();
	}

	/**
	 * 灵活权限配置: salerid=人员编码
	 */
	public String getOtherWheres() {
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
				"SU.01");
		// "0".equals also handles a null parameter: only an exact "0" lifts the restriction, and
		// null or any other value keeps it.
		if ("0".equals(param)) {
			return "";
		} else {
			// An operator who holds the order audit action sees every row.
			boolean bln = ClientauthManager.getInstance().isActionenable("销售管理.销售订单.能否审核");
			if (bln) {
				return "";
			} else {
				// All other operators are mapped to an employee through pub_employee by
				// operatorid.
				RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
				re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
				DBTableModel dm = null;
				try {
					dm = re.select();
				} catch (Exception ex) {
					// A failed lookup yields "1=2", which matches no row. The restricted operator
					// therefore sees nothing instead of everything.
					return "1=2";
				}
				if (dm == null || dm.getRowCount() == 0) {
					return "1=2";
				} else {
					// Only the first matching row is used. For example, employeeid 37 gives
					// "salerid=37".
					String employeeid = dm.getItemValue(0, "employeeid");
					return "salerid=" + employeeid;
				}
			}
		}

	}
}
