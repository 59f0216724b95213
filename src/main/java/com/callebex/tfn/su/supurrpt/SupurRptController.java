/*
 * Drives the purchase receipt query table. onKeycmdHandler maps button commands to handlers that
 * read ids from the selected row, open another page through RunFreepageHelper, and pass a filter
 * or primary key to that page's controller. doInitialPage registers this object as the table's
 * control callback, so getCellcolor and isCelleditable are consulted for each cell. getOtherWheres
 * adds a row filter based on a system parameter, the operator's audit right and the operator's
 * employee record. Results are ordered by busidate, then billno.
 */
package com.callebex.tfn.su.supurrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.suadjust.SuAdjustController;
import com.callebex.tfn.su.suconrpt.SuConPerDtlRptController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tfn.su.suplanrpt.SuplanRptController;
import com.callebex.tfn.su.supur.SupurController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SupurRptController extends STEditmodeController implements
		TablecontrolIF {
	Category logger = Category.getInstance(SuplanRptController.class);

	private static String CMD_CHECKPUR = "查看原单";
	private static String CMD_viewcon = "查看订单";
	private static String CMD_viewinv = "查看发票";
	private static String CMD_viewvou = "查看凭证";
	private static String CMD_EXP = "导出";

	public String getSqlOrderby() {
		return "busidate,billno";
	}

	/**
	 * Ties the check-original, view-order and view-invoice commands to their button permissions.
	 */
	public void onInitAuthmap() {
		super.onInitAuthmap();
		methodauthmap.put(CMD_CHECKPUR,
				AuthConstant.button_su_supurrpt_checkpur);
		methodauthmap
				.put(CMD_viewcon, AuthConstant.button_su_supurrpt_viewcons);
		methodauthmap.put(CMD_viewinv, AuthConstant.button_su_supurrpt_checkinv);
	}

	/**
	 * The base handler runs first; a command that matches none of the constants is left to it
	 * alone.
	 */
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHECKPUR)) {
			onCheckPur();
		} else if (cmd.equals(CMD_viewcon)) {
			viewcon();
		} else if (cmd.equals(CMD_viewinv)) {
			viewinv();
		} else if (cmd.equals(CMD_viewvou)) {
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), getProdname());
		}

	}

	/*
	 * 查看发票
	 */
	private void viewinv() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String PURCHASEDTLID = comp.getDbmodel().getItemValue(row,
				"PURCHASEDTLID");
		// An empty or missing detail id returns silently, with no message shown.
		if ("".equals(PURCHASEDTLID) || PURCHASEDTLID == null) {
			return;
		}
		// 打开采购发票明细界面
		SplitpagerunJpane runpage = RunFreepageHelper.onRun(
				"5",
				"CGGL", "CGFPMX", "采购管理.采购发票明细");
		// The cast requires the opened page's controller to be a SuInvRptController; any other
		// type throws ClassCastException.
		SuInvRptController controller = (SuInvRptController) runpage
				.getSplitpane().getCompmanager().getSmartcontroller();
		// With a PURCHASEDTLID of 105, the filter reads "SOURCEID =105 and SOURCETABLE = 13".
		controller.autoRetrieve("SOURCEID =" + PURCHASEDTLID
				+ " and SOURCETABLE = 13");

	}

	/*
	 * 查询来源采购订单
	 */
	private void viewcon() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String SOURCEID = comp.getDbmodel().getItemValue(row, "SOURCEID");
		String SOURCETABLE = comp.getDbmodel().getItemValue(row, "SOURCETABLE");
		if ("".equals(SOURCEID) || SOURCEID == null) {
			ErrorManager.showError("该单据不是由订单生成的！");
			return;
		}

		// Only a SOURCETABLE of 12 opens the order detail page; any other value with a source id
		// does nothing.
		if ("12".equals(SOURCETABLE)) {
			SplitpagerunJpane runpage = RunFreepageHelper.onRun(
					"5",
					"CGGL", "CGDDMX", "采购管理.采购订单明细");
			SuConPerDtlRptController controller = (SuConPerDtlRptController) runpage
					.getSplitpane().getCompmanager().getSmartcontroller();
			controller.autoRetrieve("CONDTLID =" + SOURCEID);
		}
	}

	/*
	 * 查看原单
	 */
	private void onCheckPur() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Viewing the original bill is refused unless the account set passes the business checkout
		// check.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp
				.getAccountsetid());
		if (!ischeckout) {
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		}
		// A billtypes of 4 opens the adjustment page and any other value opens the receipt page;
		// both branches pass purchaseid to qryBusiByPkid of the opened page's controller.
		String purchaseid = comp.getDbmodel().getItemValue(row, "purchaseid");
		String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");

		if ("4".equals(billtypes)) {// 区分采购调价单，和采购入库单
			// 打开采购调价界面
			SplitpagerunJpane runpage = RunFreepageHelper.onRun(
					"5",
					"CGGL", "CGTJ", "采购管理.采购调价");
			SuAdjustController controller = (SuAdjustController) runpage
					.getSplitpane().getCompmanager().getSmartcontroller();
			controller.qryBusiByPkid(purchaseid);
		} else {
			// 打开商品入库界面
			SplitpagerunJpane runpage = RunFreepageHelper.onRun(
					"5",
					"CGGL", "CGRK", "采购管理.采购进货");
			SupurController controller = (SupurController) runpage.getSplitpane()
					.getCompmanager().getSmartcontroller();
			controller.qryBusiByPkid(purchaseid);
		}
	}

	@Override
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	@Override
	public Color getCellcolor(int row, String colname) {
		// Indexes outside the model's rows return null, the default colour, before any row is
		// read.
		if (row < 0) {
			return null;
		}
		if (row >= comp.getDbmodel().getRowCount()) {
			return null;
		}
		String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");
		// Every cell of a billtypes 2 row turns red, because colname is ignored, and each call
		// also marks the row's record as negative.
		if (billtypes.equals("2")) {
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);// 设置为负数记录
			return Color.RED;
		}
		return null;
	}

	@Override
	public Color getCellbgcolor(int row, String colname) {
		// 返回背景颜色
		return null;
	}

	public int doInitialPage() {
		((TablecompBase) comp).getTable().setTablecontrolif(this);
		setTableMultSelect(comp);
		BsuiInstallCellRender render = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno",
				"busidate,billno,supplyname,supplycode");
		render.installCellRender();

		return super.doInitialPage();
	}

	@Override
	public String getOtherWheres() {
		String param = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
				"SU.01");
		// A parameter value of 0, or holding the audit right, shows the operator all rows except
		// those with billtypes 3.
		if ("0".equals(param)) {
			return "billtypes <>3";
		}
		boolean flag = ClientauthManager
				.getInstance().isActionenable("采购管理.采购进货.能否审核");
		if (flag) {
			return "billtypes <>3";
		}

		// Otherwise rows are limited to those whose buyerid is the employee id found for the
		// current operator's operatorid.
		RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
		re.addparam("operatorid", TUserinfo.getCurrentoperator()
				.getOperatorid());
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			// A failed lookup, or no employee row, yields 1=2, a condition no row satisfies, so
			// the table comes back empty.
			return "1=2";
		}
		if (dm == null || dm.getRowCount() == 0)
			return "1=2";
		String employeeid = dm.getItemValue(0, "employeeid");
		// Only the first employee row is used; an employeeid of 57 gives "billtypes <>3 and
		// buyerid=57".
		return "billtypes <>3 and  buyerid=" + employeeid;

	}
	@Override
	public void autoRetrieve(String wheres) {
		// Public entry through which another page's code can load this table with its own where
		// clause, as this class does with the pages it opens.
		execQuery(wheres,comp);
	}

}
