/*
 * Drives the detail grid of one stock-count plan, where each row compares a book quantity with a
 * counted quantity. seeInventorybook binds the plan id, the store and the parent plan controller,
 * and asks the server to build detail rows when none exist. setBusidate derives the accounting
 * year and month and locks the grid once that period is closed. The year and month go out with
 * every server request, so they are empty strings until setBusidate has run. Editing the counted
 * quantity derives the loss or overage columns, leaving a dirty row saves it, and save checks
 * reject duplicate goods keys.
 */
package com.callebex.tfn.st.invertorybook;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.st.inventoryplan.InventoryplanController;
import com.callebex.tfn.st.ls.StLsController;
import com.callebex.tfn.st.stof.StofController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * Command labels double as permission keys and as the strings onKeycmdHandler matches. The
 * ischeckout flag and row 0's usestatus ("2" = approved) gate every change.
 */
public class InventorybookController extends STEditmodeController {

	/**
	 * Parent plan controller stored by seeInventorybook; approval and unapproval call its
	 * onRefresh, so they rely on seeInventorybook having run first.
	 */
	private InventoryplanController InventoryplanCon = null;

	/**
	 * Each label is registered in onInitAuthmap under a permission code and compared with the
	 * incoming command in onKeycmdHandler, so a change must keep both in step.
	 */
	private static String cmd_handle = "处理损溢";
	private static String cmd_unhandle = "删除损溢";
	private static String cmd_imp = "引入";
	private static String cmd_out = "引出";
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";
	private static String view_ls = "查看报损单";
	private static String view_of = "查看报溢单";

	/**
	 * Plan id set by seeInventorybook; it filters queries in getOtherWheres, goes out in each
	 * server request and is copied into rows added by onAddedAfter.
	 */
	private String inventoryid;
	String storeid = "";
	String storename = "";

	/**
	 * True when the business period of the date given to setBusidate is closed; approve,
	 * unapprove, add and delete all refuse while it is set.
	 */
	private boolean ischeckout = false;

	CEditTableRowindicate table = null;

	/**
	 * Caches the grid of the table component before the base class finishes initialising the page.
	 */
	public int doInitialPage() {
		table = ((TablecompBase) this.comp).getTable();
		return super.doInitialPage();
	}

	/**
	 * Permission codes are put in before delegating, keyed by the same labels that onKeycmdHandler
	 * dispatches on.
	 */
	public void onInitAuthmap() {
		this.methodauthmap.put(cmd_app, AuthConstant.button_st_inventorydtl_app);
		this.methodauthmap.put(cmd_unapp,
				AuthConstant.button_st_inventorydtl_unapp);
		this.methodauthmap.put(cmd_handle,
				AuthConstant.button_st_inventorydtl_handle);
		this.methodauthmap.put(cmd_unhandle,
				AuthConstant.button_st_inventorydtl_unhandle);
		this.methodauthmap.put(cmd_imp, AuthConstant.button_st_inventorydtl_imp);
		this.methodauthmap.put(cmd_out, AuthConstant.button_st_inventorydtl_out);
		this.methodauthmap.put(view_ls,
				AuthConstant.button_st_inventorydtl_viewls);
		this.methodauthmap.put(view_of,
				AuthConstant.button_st_inventorydtl_viewof);
		super.onInitAuthmap();
	}

	/**
	 * Accounting year and month from setBusidate, sent with the approve, unapprove,
	 * delete-variance and build-rows requests.
	 */
	String accyear = "";
	String accmonth = "";

	/**
	 * Maps the business date to its accounting year and month and checks, for the current
	 * operator's account set, whether that month is closed. This method can only switch editing
	 * off, never back on.
	 */
	public void setBusidate(String busidate) {
		TAccyearmonthInfo info = BusidateToAcc.getBusiAccYearMonth(busidate);
		this.accyear = info.getAccyear();
		this.accmonth = info.getAccmonth();
		this.ischeckout = BusiCheckoutManager.isCheckout(
				TUserinfo.getCurrentoperator().getAccountsetid(),
				info.getAccyear(), info.getAccmonth());
		if (this.ischeckout) {
			this.comp.setEditable(false);
		}
	}

	/**
	 * Only approve, unapprove and the two view commands do work here; the base handler is still
	 * called afterwards for every command, these included.
	 */
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(cmd_imp)) {
		} else if (cmd.equals(cmd_out)) {
		} else if (cmd.equals(cmd_app)) {
			approval();
		} else if (cmd.equals(cmd_unapp)) {
			unapproval();
		} else if (cmd.equals(cmd_handle) || cmd.equals(cmd_unhandle)) {
		} else if (cmd.equals(view_ls)) {
			viewls();
		} else if (cmd.equals(view_of)) {
			viewof();
		}
		super.onKeycmdHandler(cmd);
	}

	/**
	 * Opens the overage bill linked to the current row. The stored bill number is resolved to its
	 * id through t_st_of, limited to the operator's account set.
	 */
	private void viewof() {
		String ofbillno = this.comp.getDbmodel().getItemValue(
				this.comp.getRow(), "ofbillno");
		String ofid = "";
		if (ofbillno == null || "".equals(ofbillno)) {
			ErrorManager.showError("该单据没有对应报溢单，不能查看报溢单。");
		} else {
			RemoteSelectHelper rem = new RemoteSelectHelper("t_st_of");
			rem.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			rem.addparam("billno", ofbillno);
			DBTableModel db = null;
			try {
				db = rem.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed query, no match or more than one match all leave ofid empty, so no page
			// opens and no message appears.
			if (db != null && db.getRowCount() == 1) {
				ofid = db.getItemValue(0, "ofid");
			}
			if (!"".equals(ofid) && ofid.length() > 0) {
				// Opens the warehouse overage-bill page, then drives its controller to load just
				// the bill found, e.g. "ofid=57".
				SplitpagerunJpane runpage = RunFreepageHelper.onRun("8", "CKGL", "BYD",
						"仓库管理.报溢单");
				StofController controller = (StofController) runpage
						.getSplitpane().getCompmanager().getSmartcontroller();
				controller.autoRetrive("ofid=" + ofid);
			}
		}
	}

	/**
	 * Mirror of viewof for the loss bill: resolves lsbillno through t_st_ls and opens the
	 * loss-bill page only when exactly one bill matches.
	 */
	private void viewls() {
		String lsbillno = this.comp.getDbmodel().getItemValue(
				this.comp.getRow(), "lsbillno");
		String lsid = "";
		if (lsbillno == null || "".equals(lsbillno)) {
			ErrorManager.showError("该单据没有对应报损单，不能查看报损单。");
		} else {
			RemoteSelectHelper rem = new RemoteSelectHelper("t_st_ls");
			rem.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			rem.addparam("billno", lsbillno);
			DBTableModel db = null;
			try {
				db = rem.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (db != null && db.getRowCount() == 1) {
				lsid = db.getItemValue(0, "lsid");
			}
			if (!"".equals(lsid) && lsid.length() > 0) {
				SplitpagerunJpane runpage = RunFreepageHelper.onRun("8", "CKGL", "BSD",
						"仓库管理.报损单");
				StLsController controller = (StLsController) runpage
						.getSplitpane().getCompmanager().getSmartcontroller();
				controller.autoRetrieve("lsid=" + lsid);
			}
		}
	}

	/**
	 * Extra filter that ties every query to the bound plan; for inventoryid "42" it yields "
	 * inventoryid =42", with the value added unquoted.
	 */
	public String getOtherWheres() {
		return " inventoryid =" + this.inventoryid;
	}

	/**
	 * Asks the server to delete the loss/overage and stock bills of this plan. It refuses when the
	 * period is closed or any row is unsaved, so the server only ever sees stored rows.
	 */
	private void unhandle() {
		if (this.ischeckout) {
			ErrorManager.showError("本业务期间已结账，不能删除损溢。");
			return;
		}
		for (int i = 0; i < this.comp.getRowcount(); i++) {
			if (this.comp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("该方案第" + (i + 1) + "行还没有保存，不能删除损溢。");
				return;
			}
		}

		ClientRequest req = new ClientRequest("ST:盘点明细删除报损报溢单和出入库单");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("inventoryid", inventoryid);
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A send that threw leaves resp null, and the method returns with nothing shown beyond the
		// printed stack trace; any reply other than "+OK" is shown as the error text.
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
	}

	// 反审核当前单据
	private void unapproval() {
		// Commits any cell still being edited into the model first, so the saved-status check
		// below sees the latest value.
		this.comp.stopEdit();
		if (this.ischeckout) {
			ErrorManager.showError("本业务期间已结账，不能反审核。");
			return;
		}

		if (this.comp.getRowcount() == 0) {
			return;
		}
		for (int i = 0; i < this.comp.getRowcount(); i++) {
			if (this.comp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("该方案第" + (i + 1) + "行还没有保存，不能反审核。");
				return;
			}
		}

		ClientRequest req = new ClientRequest("ST:盘点表明细修改审核标记");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		// Same server command as approval; value "1" sets the plan back to unapproved, "2" marks
		// it approved.
		pc.addParam("value", "1");
		pc.addParam("inventoryid", inventoryid);
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// Both grids are reloaded so this grid and the parent plan list show the new status; this
		// needs InventoryplanCon to be set.
		this.onRefresh();
		this.InventoryplanCon.onRefresh();
	}

	// 审核当前单据
	private void approval() {

		if (this.ischeckout) {
			ErrorManager.showError("本业务期间已结账，不能审核。");
			return;
		}

		// An empty grid has nothing to approve, so it returns without a message.
		if (this.comp.getRowcount() == 0) {
			return;
		}

		// Every row must already be stored; the first unsaved one is reported with a 1-based
		// number, e.g. index 0 shows as row 1.
		for (int i = 0; i < this.comp.getRowcount(); i++) {
			if (this.comp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("该方案第" + (i + 1) + "行还没有保存，不能审核。");
				return;
			}
		}

		ClientRequest req = new ClientRequest("ST:盘点表明细修改审核标记");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("value", "2");
		pc.addParam("inventoryid", inventoryid);
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		this.onRefresh();
		this.InventoryplanCon.onRefresh();

	}

	@Override
	protected int onAddedBefore(ISppaneComponent evencomp, CompEventDefine event) {

		if (this.ischeckout) {
			ErrorManager.showError("本业务期间已结账，不能新增。");
			return -1;
		}

		if (evencomp.equals(this.comp)) {
			if (comp.getRowcount() == 0) {
				return 0;
			}
			String usestatus = comp.getItemvalue(0, "usestatus");
			if ("2".equals(usestatus)) {
				ErrorManager.showError("该方案已经审核，不能新增。");
				return -1;
			}
		}

		return super.onAddedBefore(evencomp, event);
	}

	@Override
	public int onAddedAfter(ISppaneComponent evencomp, CompEventDefine event) {
		super.onAddedAfter(evencomp, event);

		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();

		RemoteSelectHelper rem = new RemoteSelectHelper("T_ST_INVENTORY_V");
		rem.addparam("inventoryid", inventoryid);
		DBTableModel db = null;
		try {
			db = rem.select();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (db == null) {
			return 0;
		}

		int row = this.comp.getRow();

		String busidate = db.getItemValue(0, "busidate");
		String billno = db.getItemValue(0, "billno");
		// These locals shadow the fields of the same names, so the header's store goes into the
		// row while the storeid and storename fields keep the values from seeInventorybook.
		String storeid = db.getItemValue(0, "storeid");
		String storename = db.getItemValue(0, "storename");
		String inputmanid = db.getItemValue(0, "inputmanid");
		String inputmanname = db.getItemValue(0, "inputmanname");
		String inventorymanid = db.getItemValue(0, "inventorymanid");
		String inventorymanname = db.getItemValue(0, "inventorymanname");

		this.comp.setItemvalue(row, "busidate", busidate);
		this.comp.setItemvalue(row, "billno", billno);
		this.comp.setItemvalue(row, "storeid", storeid);
		this.comp.setItemvalue(row, "storename", storename);
		this.comp.setItemvalue(row, "inventoryid", inventoryid);
		this.comp.setItemvalue(row, "inputmanid", inputmanid);
		this.comp.setItemvalue(row, "inputmanname", inputmanname);
		this.comp.setItemvalue(row, "inventorymanid", inventorymanid);
		this.comp.setItemvalue(row, "inventorymanname", inventorymanname);
		this.comp.setItemvalue(row, "accountsetid", accountsetid);
		this.comp.dataChanged(row);
		return 0;
	}

	/**
	 * Builds the lookup filter for a column of the current row. The unit and aux-attribute lookups
	 * are limited to what the row's goods defines, locations to the row's store and batches to its
	 * goods. For example goodsid "1001" with colname "batchno" gives " goodsid=1001". Other
	 * columns fall through to the base class.
	 */
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = this.comp.getRow();
		if (row < 0)
			return "";
		String goodsid = this.comp.getDbmodel().getItemValue(row,
				"goodsid");
		String storeid = this.comp.getDbmodel().getItemValue(row,
				"storeid");

		if (colname.equals("goodsuseunit")) {
			if ((goodsid + "").length() == 0)
				return "";
			return " exists (select 1 from pub_goods "
					+ "where pub_goods.unitsid=t_busi_units_dtl_v.unitsid "
					+ "and pub_goods.goodsid=" + goodsid + ")";
		}
		if (colname.equals("goodsauxname")) {
			if ((goodsid + "").length() == 0)
				return "";
			return " exists (select 1 from pub_goods_dtl"
					+ " where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid "
					+ "and pub_goods_dtl.goodsid=" + goodsid + ")";
		}

		if (colname.equals("posno")) {
			if ((storeid + "").length() == 0)
				return "";
			return " storeid=" + storeid;
		}
		if (colname.equals("batchno")) {
			if ((goodsid + "").length() == 0)
				return "";
			return " goodsid=" + goodsid;
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	protected int onDeleteBefore(ISppaneComponent evencomp, CompEventDefine event) {

		if (this.ischeckout) {
			ErrorManager.showError("本业务期间已结账，不能删除。");
			return -1;
		}

		if (evencomp.equals(this.comp)) {
			if (comp.getRowcount() == 0) {
				return 0;
			}
			String usestatus = comp.getItemvalue(0, "usestatus");
			if ("2".equals(usestatus)) {
				ErrorManager.showError("该方案已经审核，不能删除。");
				return -1;
			}

			int row = this.comp.getRow();
			String skqty = comp.getItemvalue(row, "skqty");
			if (skqty != null
					&& DecimalHelper.comparaDecimal(skqty, "0") > 0) {
				ErrorManager.showError("该货品帐存数量大于0，不能删除。");
				return -1;
			}

		}

		return super.onDeleteBefore(evencomp, event);
	}

	public int onItemchangedAfter(ISppaneComponent evencomp, int row,
			String colname, String value) {

		String useunitid = this.comp.getDbmodel().getItemValue(row, "goodsuseunitid");
		if (colname.equals("stqty") && useunitid != null && useunitid.length() > 0) {
			// A count typed in the unit picked is kept in the line's base unit, as the sibling bills
			// turn their use quantity into the base quantity; the line then shows that unit again.
			UnitDynLoad.converrateQty(this.comp, row, useunitid, value, "stqty");
			// Clearing the use unit switches the line back to its base unit, and also stops a
			// later stqty edit from being converted a second time. The base unit's name is then
			// looked up from goodsunitid for display.
			this.comp.getDbmodel().setItemValue(row, "goodsuseunitid", "");
			RemoteSelectHelper unit = new RemoteSelectHelper("t_busi_units_dtl");
			unit.addparam("unitid", this.comp.getDbmodel().getItemValue(row, "goodsunitid"));
			try {
				this.comp.getDbmodel().setItemValue(row, "goodsuseunit", unit.select().getItemValue(0, "unit"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Splits the difference into overage or loss at 6 decimal places. For example skqty 10 and
		// stqty 7 give lsqty 3, empty ofqty and types "1"; stqty 12 gives ofqty 2 and types "2";
		// equal values clear all three.
		if (colname.equals("stqty")) {
			String skqty = this.comp.getDbmodel().getItemValue(row,
					"skqty");
			String stqty = this.comp.getDbmodel().getItemValue(row,
					"stqty");
			if (DecimalHelper.comparaDecimal(stqty, skqty) > 0) {
				String ofqty = DecimalHelper.sub(stqty, skqty,6);
				this.comp.getDbmodel().setItemValue(row, "ofqty", ofqty);
				this.comp.getDbmodel().setItemValue(row, "lsqty", "");
				this.comp.getDbmodel().setItemValue(row, "types", "2");
			} else if (DecimalHelper.comparaDecimal(stqty, skqty) < 0) {
				String lsqty = DecimalHelper.sub(skqty, stqty,6);
				this.comp.getDbmodel().setItemValue(row, "lsqty", lsqty);
				this.comp.getDbmodel().setItemValue(row, "ofqty", "");
				this.comp.getDbmodel().setItemValue(row, "types", "1");
			} else if (DecimalHelper.comparaDecimal(stqty, skqty) == 0) {
				this.comp.getDbmodel().setItemValue(row, "lsqty", "");
				this.comp.getDbmodel().setItemValue(row, "ofqty", "");
				this.comp.getDbmodel().setItemValue(row, "types", "");
			}
		}

		// A new goods id invalidates the aux attribute and use unit chosen for the previous goods,
		// so they are blanked.
		if (colname.equals("goodsid")) {
			this.comp.setItemvalue(row, "goodsauxname", "");
			this.comp.setItemvalue(row, "goodsauxcode", "");
			this.comp.setItemvalue(row, "goodsuseunitid", "");
		}

		this.comp.dataChanged(row);
		return super.onItemchangedAfter(evencomp, row, colname, value);
	}

	/**
	 * Entry point used by the plan controller. It binds the plan, store and parent controller. If
	 * the plan has no detail rows in the operator's account set, or that query fails, it asks the
	 * server to build them for the store. It does not load the grid itself, and the usestatus
	 * argument is not read.
	 */
	public void seeInventorybook(InventoryplanController controller,
			String inventoryid, String usestatus, String storeid,
			String storename) {
		InventoryplanCon = controller;

		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();

		this.inventoryid = inventoryid;
		this.storeid = storeid;
		this.storename = storename;

		RemoteSelectHelper rems = new RemoteSelectHelper("T_ST_INVENTORY_DTL");
		rems.addparam("inventoryid", inventoryid);
		rems.addparam("accountsetid", accountsetid);
		DBTableModel db = null;
		try {
			db = rems.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db == null || db.getRowCount() == 0) {

			ClientRequest cr = new ClientRequest("ST:根据盘点方案插入盘点子表");

			ParamCommand pc = new ParamCommand();
			pc.addParam("accyear", accyear);
			pc.addParam("accmonth", accmonth);
			pc.addParam("inventoryid", inventoryid);
			pc.addParam("storeid", storeid);

			cr.addCommand(pc);

			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(cr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resp == null) {
				return;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return;
			}
		}

	}

	// 外界刷新接口
	public void autoretrieve(String wheres) {
		this.execQuery(wheres, comp);
	}

	/**
	 * Returns 0 to allow a cell edit and -1 to block it. Rows of an approved plan are locked. Rows
	 * whose book quantity is zero may be edited in any column except the aux name of goods without
	 * aux attributes. Other rows allow only the counted quantity and the note.
	 */
	protected int onBeforeTableEdit(int row, String colname) {
		if (row < 0) {
			return -1;
		}
		String usestatus = this.comp.getDbmodel().getItemValue(row,
				"usestatus");
		String skqty = this.comp.getDbmodel().getItemValue(row,
				"skqty");
		String goodsid = this.comp.getDbmodel().getItemValue(row,
				"goodsid");

		if ("2".equals(usestatus)) {
			return -1;
		}
		if (DecimalHelper.comparaDecimal(skqty, "0") == 0 ) {
			if (colname.equals("goodsauxname") && !GoodsManger.isGoodsAuxed(goodsid))
				return -1;
			return 0;
		}
		if (colname.equals("stqty") || colname.equals("explain")) {
			if (colname.equals("goodsauxname") && !GoodsManger.isGoodsAuxed(goodsid))
				return -1;
			return 0;
		}

		return -1;
	}

	/**
	 * On leaving a row, a nonzero status of the row left triggers doSave, and its result is
	 * returned. Out-of-range rows, such as the -1 seen before any row is selected, are skipped.
	 */
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {

		if (orirow < 0)
			return 0;
		if (orirow >= comp.getRowcount())
			return 0;
		int status = comp.getDbmodel().getdbStatus(orirow);
		int r = 0;
		if (status != 0) {
			r = doSave();
		}
		return r;
	}

	/**
	 * Checks, row by row, that any aux attribute the goods requires is filled in and that the two
	 * quantities are not both empty. It then checks that no later row repeats the same goods, aux
	 * code, lot, batch and location. New rows are also looked up in T_ST_INVENTORY_DTL by those
	 * five values. The first failure shows a message and returns -1.
	 */
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {

		String goodsid = "";
		String goodsauxcode = "";
		String lotid = "";
		String batchid = "";
		String posid = "";

		if (dbmodel.getRowCount() > 0) {
			for (int i = 0; i < dbmodel.getRowCount(); i++) {
				goodsid = dbmodel.getItemValue(i, "goodsid");
				goodsauxcode = dbmodel.getItemValue(i, "goodsauxcode");
				lotid = dbmodel.getItemValue(i, "lotid");
				batchid = dbmodel.getItemValue(i, "batchid");
				posid = dbmodel.getItemValue(i, "posid");
				String stqty = dbmodel.getItemValue(i, "stqty");
				String skqty = dbmodel.getItemValue(i, "skqty");
				if (checkGoodsaux(i, dbmodel) == -1) {
					return -1;
				}
				if ("".equals(stqty) && "".equals(skqty)) {
					ErrorManager.showError("帐存数量和实存数量不能全部为空");
					return -1;
				}
				if (dbmodel.getRowCount() > 1) {
					// Comparing only with later rows still covers every pair once; with rows A, B
					// and C it checks A-B, A-C and B-C.
					for (int j = i + 1; j < dbmodel.getRowCount(); j++) {
						String goodsid2 = dbmodel.getItemValue(j,
								"goodsid");
						String goodsauxcode2 = dbmodel.getItemValue(j,
								"goodsauxcode");
						String lotid2 = dbmodel
								.getItemValue(j, "lotid");
						String batchid2 = dbmodel.getItemValue(j,
								"batchid");
						String posid2 = dbmodel
								.getItemValue(j, "posid");

						if (goodsid2.equals(goodsid)
								&& goodsauxcode2.equals(goodsauxcode)
								&& lotid2.equals(lotid)
								&& batchid2.equals(batchid)
								&& posid2.equals(posid)) {
							ErrorManager
									.showError("要保存的记录中已存在相同货品编码、辅助属性、批号、批次、货位的货品不能保存。");
							return -1;
						}

					}
				}
				if (dbmodel.getdbStatus(i) == DBTableModel.STATUS_NEW) {
					RemoteSelectHelper rem = new RemoteSelectHelper(
							"T_ST_INVENTORY_DTL");
					rem.addparam("goodsid", goodsid);
					// An empty aux code is passed as a parameter whose name holds an "is null"
					// condition, instead of being compared with an empty string.
					if (goodsauxcode != null && "".equals(goodsauxcode)
							&& goodsauxcode.length() == 0) {
						rem.addparam("goodsauxcode is null and 1", "1");
					} else {
						rem.addparam("goodsauxcode", goodsauxcode);
					}
					// Empty lot, batch or location ids are matched through nvl(...,0) = 0, so
					// stored rows with a null or zero id count as the same key.
					if (lotid.length() == 0) {
						rem.addparam("nvl(lotid,0)", "0");
					} else {
						rem.addparam("lotid", lotid);
					}
					if (batchid.length() == 0) {
						rem.addparam("nvl(batchid,0)", "0");
					} else {
						rem.addparam("batchid", batchid);
					}
					if (posid.length() == 0) {
						rem.addparam("nvl(posid,0)", "0");
					} else {
						rem.addparam("posid", posid);
					}
					DBTableModel db = null;
					try {
						db = rem.select();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (db.getRowCount() > 0) {
						ErrorManager
								.showError("数据库的记录中已存在相同货品编码、辅助属性、批号、批次、货位的货品不能保存。");
						return -1;
					}

				}
			}

		}

		return super.onCheckSaveDbmodel(dbmodel);
	}

	/**
	 * Returns -1 after a dialog when the row's goods defines aux attributes but no aux name is
	 * chosen; a row without a goods id, or with goods that have no aux attributes, returns 0.
	 */
	private int checkGoodsaux(int i, DBTableModel dtldm) {
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if (goodsid != null && !goodsid.equals("")) {

			String goodsname = dtldm.getItemValue(i, "goodsname");
			boolean isgoodsAux = GoodsManger
					.isGoodsAuxed(goodsid);
			if (isgoodsAux) { // 该货品定义了辅助属性
				// 控制录入的辅助属性
				String goodsauxname = dtldm
						.getItemValue(i, "goodsauxname");
				if(goodsauxname==null||goodsauxname.equals("")){
					CMessageDialog.errorMessage("提示",
							"货品" + goodsname + "指定了辅助属性，请选择辅助属性");
					return -1;
				}
				
			}
			return 0;
		} else {
			return 0;
		}
	}

}
