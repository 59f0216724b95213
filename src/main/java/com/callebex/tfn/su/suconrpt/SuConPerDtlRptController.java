/*
 * Drives a read-only report of purchase contract detail rows and adds three commands, each of
 * which reads the selected row and opens a related page. onKeycmdHandler sends each command to its
 * viewer, and onInitAuthmap ties each command label to a permission constant. Each viewer launches
 * a page through RunFreepageHelper.onRun, casts that page's controller, and passes it either a
 * where clause or a key. getOtherWheres adds a buyer filter to queries, unless parameter SU.01 is
 * "0" or the user may approve orders.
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
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import org.apache.log4j.Category;

public class SuConPerDtlRptController extends STEditmodeController {
	Category logger = Category.getInstance(SuplanRptController.class);

	/**
	 * These labels are the keys that onKeycmdHandler and onInitAuthmap both match with equals, so
	 * a command label and its permission key must stay identical.
	 */
	private static String CMD_VIEORG = "查看原单";

	private static String CMD_VIEWPLAN = "查看计划";

	private static String CMD_VIEWPUR = "查看进货";

	protected void onKeycmdHandler(String cmd) {
		// The base handler runs first, so these commands add to the inherited ones rather than
		// replace them.
		super.onKeycmdHandler(cmd);

		if (cmd.equals(CMD_VIEORG)) {
			onViewOrg();
		} else if (cmd.equals(CMD_VIEWPLAN)) {
			onViewPlan();
		} else if (cmd.equals(CMD_VIEWPUR)) {
			onViewPur();
		}

	}

	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_VIEORG, AuthConstant.button_su_sucondtlrpt_vieworg);
		methodauthmap.put(CMD_VIEWPLAN, AuthConstant.button_su_sucondtlrpt_viewplan);
		methodauthmap.put(CMD_VIEWPUR, AuthConstant.button_su_sucondtlrpt_viewpur);

	}

	private void onViewPur() {
		// 打开采购进货明细页面

		int row = comp.getRow();
		// A negative row means nothing is selected, so the user gets a message and no page opens.
		if (row < 0) {
			ErrorManager.showError("请先选中一行！");
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "CGGL", "CGJHMX1", "采购管理.采购进货明细");
		// The cast only holds while the page launched above is backed by SupurRptController; any
		// other controller throws ClassCastException.
		SupurRptController controller = (SupurRptController) (runpage.getSplitpane().getCompmanager().getSmartcontroller());

		// Receipt details are matched to the selected detail row, so a condtlid of 305 gives the
		// condition "sourceid=305 and sourcetable=12".
		controller.autoRetrieve("sourceid=" + comp.getDbmodel().getItemValue(row, "condtlid") + " and sourcetable=12");

	}

	private void onViewPlan() {
		// 打开采购计划明细页面
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中一行！");
			return;
		}
		String plandtlid = comp.getDbmodel().getItemValue(row, "sourceid");
		// A null or empty sourceid means the row did not come from a plan, so no plan page is
		// opened.
		if (plandtlid == null || plandtlid.equals("")) {
			ErrorManager.showError("该单据不是由计划生成的！");
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "CGGL", "CGDJHMX", "采购管理.采购计划明细");
		SuplanRptController controller = (SuplanRptController) (runpage.getSplitpane().getCompmanager().getSmartcontroller());

		// A sourceid of 77 loads the plan page with "plandtlid=77".
		controller.autoRetrieve("plandtlid=" + plandtlid);

	}

	public String getSqlOrderby() {
		return "busidate,billno";
	}

	private void onViewOrg() {
		// 打开采购订单
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String conid = comp.getDbmodel().getItemValue(row, "conid");

		SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL", "CGDD", "采购管理.采购订单");
		SuconController controller = (SuconController) (runpage.getSplitpane().getCompmanager().getSmartcontroller());

		// The order page is opened by its key through qryBusiByPkid rather than by a where clause.
		controller.qryBusiByPkid(conid);
	}

	@Override
	public void autoRetrieve(String wheres) {
		// Other pages can call this, as this class calls autoRetrieve on the receipt and plan
		// controllers, to load this table with a condition they supply.
		execQuery(wheres, comp);
	}

	@Override
	public int doInitialPage() {
		// 安装单元格渲染

		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase) comp).getTable(), "billno", "busidate,billno,supplyname,supplycode");
		// The renderer is installed before the base page setup runs.
		render.installCellRender();
		return super.doInitialPage();
	}

	@Override
	public String getOtherWheres() {
		// 参数SU.01为0时不按采购员过滤
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");
		// Only the exact value "0" turns the buyer filter off; a null or any other value goes on
		// to the checks below.
		if ("0".equals(param))
			return "";

		// 判断是否有审核权限
		if (ClientauthManager.getInstance().isActionenable("采购管理.采购订单.能否审核"))
			return "";

		RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
		re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
		DBTableModel dm = null;

		try {
			dm = re.select();
		} catch (Exception e) {
			// A lookup failure or a missing employee record gives "1=2", which matches no rows, so
			// the user sees nothing rather than every buyer's rows.
			return "1=2";
		}

		if (dm == null || dm.getRowCount() == 0) {
			return "1=2";
		}

		// The first matching employee is used, so an employeeid of 15 gives " buyerid=15"; the
		// leading space keeps it apart from whatever text it is joined to.
		String employeeid = dm.getItemValue(0, "employeeid");
		return " buyerid=" + employeeid;

	}
}
