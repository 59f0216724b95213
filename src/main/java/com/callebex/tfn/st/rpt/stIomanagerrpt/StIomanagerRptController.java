/*
 * Drives the stock in/out report page: it runs the query, refreshes the grid and sums, and opens
 * the source document of a selected row. doQuery stores the query's where-conditions in map, and
 * retrieve and onRefresh both send them to the server request "ST.出入库报表查询" and bind the returned
 * data into comp. For the view-source command, onViewOrg uses the row's comefrom code to pick the
 * target page, check the user's permission, open the page, and turn the row's detail id into a
 * master id through getOrgMasterId. That page's controller then loads the document. qryBusiData
 * instead fills the grid straight from the t_st_io_anddtl_rpt_v view for a list of detail ids.
 */
package com.callebex.tfn.st.rpt.stIomanagerrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.init.StInitController;
import com.callebex.tfn.st.ls.StLsController;
import com.callebex.tfn.st.stof.StofController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StIomanagerRptController extends STEditmodeController {

	private static String CMD_viewsource = "查看原单";
	private static String CMD_viewvou = "查看凭证";

	public void onInitAuthmap() {
		// Ties the view-source command to its permission constant before the base class builds the
		// rest of the map.
		methodauthmap.put(CMD_viewsource, AuthConstant.button_st_iomanagerrpt_vieorg);

		super.onInitAuthmap();
	}

	/**
	 * Where-conditions of the last query; it stays null until doQuery runs, so onRefresh does
	 * nothing before the first query.
	 */
	HashMap<String, String> map = null;

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// Saves the conditions so onRefresh can repeat the same query later.
		this.map = getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);

		// The base handler runs first, then the two report commands are dispatched by their exact
		// caption text.
		if (cmd.equals(CMD_viewsource)) {
			onViewOrg();
		} else if (cmd.equals(CMD_viewvou)) {
			BusiViewVouHelper.viewVou(comp, this.compmgr.getPagename(),
					this.getProdname());
		}
	}

	/**
	 * cols holds {table, key column, key value, result column}. For example, {"t_su_purchase_dtl",
	 * "purchasedtlid", sourceid, "purchaseid"} selects that detail row within the current account
	 * set and returns its purchaseid. On a query exception it shows the error and returns null.
	 */
	private String getOrgMasterId(String[] cols) {
		RemoteSelectHelper re = new RemoteSelectHelper(cols[0]);
		re.addparam(cols[1], cols[2]);
		re.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel db = null;
		try {
			db = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return null;
		}
		// Takes the value from the first returned row only.
		String masterid = db.getItemValue(0, cols[3]);
		return masterid;
	}

	/**
	 * Each comefrom code is handled by its own block, and one row has one code, so at most one
	 * block runs. Each block opens its page (returning if the page fails to open or the user lacks
	 * permission) and sets pkid. Blocks 0, 9 and 10 load the document through that page's own
	 * controller and return early; the rest fall through to qryBusiByPkid at the end.
	 */
	private void onViewOrg() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选择行！");
			return;
		}
		String comefrom = comp.getItemvalue(row, "comefrom");
		String sourceid = comp.getItemvalue(row, "sourceid");

		SplitpagerunJpane runpage = null;
		String pkid = null;

		String pagename = "";
		// Here the permission check is an int from AuthConstant.isActionAble, and a negative
		// result stops the method. The source id is used directly as the init record id.
		if ("0".equals(comefrom)) {// 库存初始化在此单独查看
			pagename = "基础数据.库存初始化";
			int ableResult = AuthConstant.isActionAble(pagename + ".能否查看");
			if (ableResult < 0) {
				return;
			}

			runpage = RunFreepageHelper.onRun("0", "JCSJ", "KCCSH", pagename);
			if (runpage == null)
				return;
			pkid = sourceid;

			StInitController controller = (StInitController) runpage
					.getSplitpane().getCompmanager().getSmartcontroller();
			controller.autoRetrieve("initid=" + pkid);
			return;
		}
		if ("1".equals(comefrom) || "2".equals(comefrom)) {
			pagename = "采购管理.采购进货";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("5", "CGGL", "CGRK", pagename);
			if (runpage == null) {
				return;
			}
			pkid = getOrgMasterId(new String[] { "t_su_purchase_dtl",
					"purchasedtlid", sourceid, "purchaseid" });
		}
		if ("3".equals(comefrom) || "4".equals(comefrom)) {
			pkid = getOrgMasterId(new String[] { "t_sa_sell_dtl", "selldtlid",
					sourceid, "sellid" });
			// Sales rows need two lookups: detail id to sellid, then sellid to billtypes. Bill
			// types "1" and "2" open the delivery page, and any other value opens the
			// consignment-sales page.
			String billtypes = getOrgMasterId(new String[] { "t_sa_sell",
					"sellid", pkid, "billtypes" });
			if ("1".equals(billtypes) || "2".equals(billtypes)) {
				pagename = "销售管理.销售发货";
				if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
					CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
					return;
				}
				runpage = RunFreepageHelper.onRun("6", "XSGL", "XSFH", pagename);
			} else {
				pagename = "销售管理.委托销售";
				if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
					CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
					return;
				}
				runpage = RunFreepageHelper.onRun("6", "XSGL", "WTXS", pagename);
			}

			if (runpage == null)
				return;
		}
		if ("5".equals(comefrom)) {
			pagename = "仓库管理.其他入库单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "QTRKD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_IN_DTL", "INDTLID",
					sourceid, "INID" });
		}
		if ("6".equals(comefrom)) {
			pagename = "仓库管理.其他出库单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "QTCKD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_OUT_DTL", "OUTDTLID",
					sourceid, "OUTID" });
		}
		if ("7".equals(comefrom) || "8".equals(comefrom)) {
			pagename = "仓库管理.调拨单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "DBD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_TRAC_DTL ", "TRACDTLID",
					sourceid, "TRACID" });
		}
		if ("9".equals(comefrom)) {
			pagename = "仓库管理.报溢单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "BYD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_OF_DTL  ", "OFDTLID",
					sourceid, "OFID" });

			// Loads the document through StofController.autoRetrive with an ofid condition and
			// skips the shared qryBusiByPkid call.
			StofController controller = (StofController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.autoRetrive("ofid=" + pkid);
			return;
		}
		if ("10".equals(comefrom)) {
			pagename = "仓库管理.报损单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "BSD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_LS_DTL ", "LSDTLID",
					sourceid, "LSID" });

			StLsController controller = (StLsController) runpage.getSplitpane()
					.getCompmanager().getSmartcontroller();
			controller.autoRetrieve("lsid=" + pkid);
			return;
		}
		if ("11".equals(comefrom) || "12".equals(comefrom)) {
			pagename = "生产管理.生产领料单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("11", "SCGL", "SCLLD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_PD_PICK_DTL ", "PICKDTLID",
					sourceid, "PICKID" });
		}
		if ("20".equals(comefrom) || "25".equals(comefrom)) {
			// 从生产管理业务单据中过来，则查看产品入库单
			pagename = "生产管理.产品入库单";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("11", "SCGL", "CPRKD", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_PD_ACCEPT_DTL ",
					"ACCEPTDTLID", sourceid, "ACCEPTID" });
		}
		if ("21".equals(comefrom) || "23".equals(comefrom)) {
			// 从仓库管理组装拆卸拆卸单中过来，则查看组装拆卸单
			pagename = "仓库管理.组装拆卸";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "ZZCX", pagename);
			if (runpage == null)
				return;
			// For codes 21 and 23 the source id already is the master id, so no detail lookup is
			// made.
			pkid = sourceid;

		}
		if ("22".equals(comefrom) || "24".equals(comefrom)) {
			// 从仓库管理组装拆卸单中过来，则查看组装拆卸单
			pagename = "仓库管理.组装拆卸";
			if (!ClientauthManager.getInstance().isActionenable(pagename + ".能否查看")) {
				CMessageDialog.errorMessage("提示:", "您没有“" + pagename + "”的权限");
				return;
			}
			runpage = RunFreepageHelper.onRun("8", "CKGL", "ZZCX", pagename);
			if (runpage == null)
				return;
			pkid = getOrgMasterId(new String[] { "T_ST_ASSEMBLY_DTL ",
					"ASSEMBLYDTLID", sourceid, "ASSEMBLYID" });
		}

		// Reached with no page when comefrom matched no block; otherwise the opened page's
		// controller loads the record by pkid.
		if (runpage == null)
			return;
		BREditmodeController controller = (BREditmodeController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.qryBusiByPkid(pkid);
	}

	/**
	 * 按上次的查询条件重新检索
	 */
	public void onRefresh() {
		if (this.map != null) {
			retrieve();
			refreshCalcSum(comp);
		}
	}

	/**
	 * 根据归集条件检索数据
	 */
	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		// Without stored conditions no request is sent and the grid is left as it is.
		if (this.map == null) {
			return;
		}
		for (Map.Entry<String, String> entry : this.map.entrySet()) {
			pc.addParam(entry.getKey(), entry.getValue());
		}

		ClientRequest req = new ClientRequest("ST.出入库报表查询");
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			// The grid is cleared before sending, so old rows disappear even when the request
			// fails.
			this.comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// Any reply not starting with "+OK" is shown to the user as an error message.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			
			DBTableModel dm = null;
			// Rows come back as the second command; if it is absent the grid stays empty.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				this.comp.getDbmodel().bindMemds(dm);
			}
			this.comp.dataChanged();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}

	}

	public void qryBusiData(String accyear, String accmonth,
			ArrayList<String> dtlid, String comefrom) {
		// Turns the list's toString form into an SQL IN list; for example, ["101", "102"] becomes
		// "(101, 102)".
		String xdid = dtlid.toString().replace('[', '(').replace(']', ')');
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_st_io_anddtl_rpt_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		// comefrom is placed inside parentheses unchanged, so the caller passes one code or a
		// comma-separated list of codes.
		rsh.setOtherwheres("sourceid in " + xdid + " and comefrom in " + "("
				+ comefrom + ")");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
		}
		this.comp.getDbmodel().clearAll();
		this.comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
		// Selects the first loaded row after the new data is shown.
		comp.setRow(0);
	}
}
