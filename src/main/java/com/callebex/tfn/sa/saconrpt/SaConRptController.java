/*
 * Drives the sales order chronological query. One row command opens the sales order page and loads
 * the selected order there. doInitialPage enables multiple row selection and installs a cell
 * renderer. getOtherWheres limits rows to the operator's own salerid unless system parameter SU.01
 * is "0" or the operator holds the audit action.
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
import com.callebex.tpexp.tpclient.component.TablecompBase;

import org.apache.log4j.Category;

/**
 * 销售管理.销售订单序时查询
 */
public class SaConRptController extends STEditmodeController {

	Category logger = Category.getInstance(SaConRptController.class);
    /**
     * This string is both the command compared in onKeycmdHandler and the key put in
     * methodauthmap, so both uses depend on the same text.
     */
    private static String CMD_CHECKCON = "查看订单";

	public String getSqlOrderby() {
		return "busidate,billno";
	}
	protected void onKeycmdHandler(String cmd) {
		// The base handler runs first. Only the order-view command is added here.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_CHECKCON)) {
            this.onCheckCon();
        }
	}
	public void onInitAuthmap() {
		super.onInitAuthmap();
		this.methodauthmap.put(CMD_CHECKCON, AuthConstant.button_sa_sarpt_checkcon);
	}
	private void onCheckCon(){
		int row = this.comp.getRow();
		// With no selected row the method stops before opening any page.
		if (row<0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		String conid = this.comp.getDbmodel().getItemValue(row, "conid");
		// The conid is read first. The opened page's controller must be a SaConController, or the
		// cast throws.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6","XSGL","XSDD","销售管理.销售订单");
		SaConController controller=(SaConController)runpage
			.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(conid);
	}
	public int doInitialPage(){
		// Multiple selection is switched on before the renderer is attached to the table.
		setTableMultSelect(comp);
		// The renderer is keyed on billno and is given date, bill number and customer columns.
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(), "billno","busidate,billno,customname,customcode");
		render.installCellRender();
		return super.doInitialPage();
	}

	/**
	 * 灵活权限配置: salerid=人员编码
	 */
	public String getOtherWheres() {
		String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
				"SU.01");
		// Only an exact "0" for SU.01 disables the filter; "0".equals also keeps a null value from
		// throwing.
		if ("0".equals(param)) {
			return "";
		} else {
			boolean bln = ClientauthManager.getInstance().isActionenable("销售管理.销售订单.能否审核");
			// Holders of the order audit action see all orders.
			if (bln) {
				return "";
			} else {
				// Otherwise the operator is resolved to an employee via pub_employee.
				RemoteSelectHelper re = new RemoteSelectHelper("pub_employee");
				re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
				DBTableModel dm = null;
				try {
					dm = re.select();
				} catch (Exception ex) {
					// A failed lookup, or no matching employee, returns "1=2" so that no rows are
					// shown.
					return "1=2";
				}
				if (dm == null || dm.getRowCount() == 0) {
					return "1=2";
				} else {
					// The first row's employeeid becomes the filter. For example, 37 gives
					// "salerid=37".
					String employeeid = dm.getItemValue(0, "employeeid");
					return "salerid=" + employeeid;
				}
			}
		}

	}
}
