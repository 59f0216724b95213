/*
 * Detail report controller that fetches its rows with a dedicated server request rather than the
 * inherited retrieval. doQuery saves the query form's conditions in map and loads with them.
 * onRefresh reloads with the saved conditions, but only after a first query. doInitialPage
 * installs a cell renderer on the grid. CMD_VIEWORG opens the selected row's source record in a
 * receipt page by its sarecid key, while CMD_VIEWVOU hands the grid to BusiViewVouHelper. Both
 * commands get permission entries in onInitAuthmap.
 */
package com.callebex.tfn.ss.rpt.advrec;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvrecDtlRptController extends STEditmodeController {
	/**
	 * Holds the last query conditions; it stays null until doQuery runs, which keeps onRefresh
	 * from sending an unconditioned request.
	 */
	HashMap<String, String> map = null;
	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
		// Sums are recalculated after retrieve, also when retrieve returned early on an error.
		refreshCalcSum(comp);
	}

	public void onRefresh() {
		if (map != null) {
			retrieve();
			refreshCalcSum(comp);
		}
	}
	
	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map == null) {
			return;
		}
		// Every saved condition is copied as a named parameter into one ParamCommand.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			pc.addParam((String) entry.getKey(), (String) entry.getValue());
		}
		ClientRequest req = new ClientRequest("SS.预收账款明细报表查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// Clearing before the request means a failed call leaves an empty grid, not stale
			// rows.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// Success is recognised only by the +OK prefix of the reply's first command; otherwise
			// that text is the error shown.
			if (resp.getCommand().startsWith("+OK")) {
				DBTableModel dm = null;
				// The result table is expected at command index 1; with a single-command reply
				// nothing is bound, but the grid is still repainted.
				if (resp.getCommandcount() > 1) {
					DataCommand dc = (DataCommand) resp.commandAt(1);
					dm = dc.getDbmodel();
					comp.getDbmodel().bindMemds(dm);
				}
				comp.dataChanged();
			} else {
				ErrorManager.showError(resp.getCommand());
				return;
			}
		} catch (Exception e) {
			// An exception from the send or from binding is printed and its message shown, leaving
			// the grid cleared.
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
	}
	public int doInitialPage() {
		super.doInitialPage();
		// Requires comp to be a TablecompBase. Passes billno and the columns
		// busidate,billno,customname,customcode to the renderer.
		BsuiInstallCellRender render = new BsuiInstallCellRender(((TablecompBase)comp).getTable(), "billno","busidate,billno,customname,customcode");
		render.installCellRender();
		return 0;
	}
	
	private static String CMD_VIEWORG = "查看原单";
	private static String CMD_VIEWVOU = "查看凭证";

	protected void onKeycmdHandler(String cmd) {
		// Inherited command handling runs first; these commands are then matched by exact text.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_VIEWORG)) {
			onViewOrg();
		} else if (cmd.equals(CMD_VIEWVOU)) {
			BusiViewVouHelper.viewVou(comp, compmgr.getPagename(),getProdname());
		}
	}
	
	private void onViewOrg() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		// Opening the source record is refused while the checkout check for the account set
		// returns false.
		boolean ischeckout = BusiCheckoutManager.onCheckBusiOut(comp.getAccountsetid());
		if(ischeckout == false){
			ErrorManager.showError("业务系统没有启用，不能查看初始数据");
			return;
		}
		String seqid = comp.getDbmodel().getItemValue(row,"sarecid"); // 原单主键
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("7", "YSYF", "SKD","应收应付.收款单");
		// The launched page must have a BREditmodeController, else the cast throws
		// ClassCastException.
		BREditmodeController controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(seqid);
	}
	
	public void onInitAuthmap() {
		super.onInitAuthmap();
		// The permission entry is keyed by the command text.
		methodauthmap.put(CMD_VIEWORG,AuthConstant.button_ss_prerecdtl_vieworg);
		methodauthmap.put(CMD_VIEWVOU, AuthConstant.button_ss_prerecdtl_viewvou);
	}
}
