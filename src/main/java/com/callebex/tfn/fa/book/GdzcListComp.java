/*
 * Lists fixed-asset cards in a condition-plus-table component. The condition pane comes from
 * createCondDBModel. afterCondPanel fills it with the earliest period not yet checked out, and
 * onBeforeQuery checks it before the query named by queryCommand. Three row commands are stored in
 * cmdmap and exposed through getHanldeMap. They arrive as "命令:发送请求" events, and onEventHandle
 * routes them to a use-department dialog, a change-record dialog or a voucher viewer page.
 * qryBusiByCond lets a caller fill the table directly for one asset code and period, then copies
 * that year and month back into the condition pane.
 */
package com.callebex.tfn.fa.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.fa.gdzc.CardDeptDlg;
import com.callebex.tfn.fa.manage.GdzcChangeRecordDlg;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class GdzcListComp extends CondtableBaseComp {

	Category logger = Category.getInstance(GdzcListComp.class);
	public static final String COMPNAME = "固定资产.资产清单元件";
	/**
	 * Keys are the exact command names that onEventHandle compares against; the values are left
	 * empty.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	public GdzcListComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "资产清单";
		initComp();
		loadCmdmap();
	}

	public static GdzcListComp createComp() {
		return new GdzcListComp();
	}

	protected void loadCmdmap() {
		// Clearing first means only these three commands remain, even if the map was filled
		// before.
		cmdmap.clear();
		cmdmap.put("使用部门", "");
		cmdmap.put("变动记录", "");
		cmdmap.put("查看凭证", "");
	}

	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	protected void initComp() {
		super.initComp();
		// The command handlers act on the row from getRow, so the selected row is highlighted.
		table.setHighlightselectedrow(true);
	}

	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("accyear", "number", "会计年");
		info.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
		info.add(col);
		col = new DBColumnDisplayInfo("gdzccode", "varchar", "资产编码");
		col.setUppercase(true);
		info.add(col);
		col = new DBColumnDisplayInfo("classid", "number", "资产类别");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select classid,classname from t_fa_class where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid(), "classid", "classname");
		info.add(col);
		col = new DBColumnDisplayInfo("usestatus", "number", "使用状态");
		col.setEditcomptype("combobox");
		col.setSystemddl("FA_USESTATUS");
		info.add(col);
		col = new DBColumnDisplayInfo("changetypeid", "number", "变动方式");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select changetypeid,changetypename from t_fa_changetype where accountsetid = "
				+ TUserinfo.getCurrentoperator().getAccountsetid(), "changetypeid", "changetypename");
		info.add(col);
		col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		info.add(col);
		col = new DBColumnDisplayInfo("deptname", "number", "使用部门");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyid", "deptid");
		map.put("companyname", "deptname");
		CompHovHelp hh = new CompHovHelp();
		hh.SetColHov(col, "deptname", "com.callebex.tfn.base.hov.DeptHov", map, "table");
		info.add(col);
		col = new DBColumnDisplayInfo("init", "number", "初始期间");
		col.setEditcomptype("checkbox");
		info.add(col);

		return new DBTableModel(info);
	}

	// 结果列表表格名
	protected String getTableCompname() {
		return "固定资产.固定资产卡片_table";
	}

	protected String queryCommand() {
		return "FA:查询固定资产清单";
	}

	protected void afterCondPanel() {
		// Prefills row 0 with the earliest unchecked-out year and month; when FaHelper finds none,
		// the fields keep whatever the base class set.
		super.afterCondPanel();
		TAccyearmonthInfo info = FaHelper.getMinUncheckoutYM(getAccountsetid());
		if (info == null)
			return;
		condpane.getDbmodel().setItemValue(0, "accyear", info.getAccyear());
		condpane.getDbmodel().setItemValue(0, "accmonth", info.getAccmonth());
	}

	protected void condValueChanged(String colname, String value) {
		// Ticking init ("1") locks year and month, and any other value unlocks them; the base
		// handler runs after either way.
		if (colname.equals("init")) {
			condpane.getDbmodel().getDBColumnDisplayInfo("accyear").setReadonly(value.equals("1"));
			condpane.getDbmodel().getDBColumnDisplayInfo("accmonth").setReadonly(value.equals("1"));
		}
		super.condValueChanged(colname, value);
	}

	protected int onBeforeQuery() {
		// Year and month are required only when init is not "1". For example, with init unticked,
		// a year filled and the month empty, the month message is shown and -1 stops the query.
		String init = condpane.getDbmodel().getItemValue(0, "init");
		if (!init.equals("1")) {
			String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
			if (accyear.length() == 0) {
				ErrorManager.showError("会计年不能为空！");
				return -1;
			}
			String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
			if (accmonth.length() == 0) {
				ErrorManager.showError("会计期不能为空！");
				return -1;
			}
		}

		return super.onBeforeQuery();
	}

	public int onEventHandle(CompEventDefine event) {
		// Only request events are consumed, and they return 0 even when the key matches none of
		// the three commands; every other event goes to the base class.
		if ((event.getEventname().equals("命令:发送请求"))) {
			String key = event.getParamvalue("事件名");
			if (key.equals("使用部门")) {
				onGdzcDept();
			} else if (key.equals("变动记录")) {
				onGdzcChanged();
			} else if (key.equals("查看凭证")) {
				onGdzcVoucher();
			}
			return 0;
		}
		return super.onEventHandle(event);
	}

	private void onGdzcDept() {
		// Needs a selected row with a non-empty cardid, then loads that card's department rows
		// from t_fa_card_dept_v. On failure the error is logged and shown, and no dialog opens.
		int row = getRow();
		if (row < 0)
			return;
		String cardid = getDbmodel().getItemValue(row, "cardid");
		if (cardid == null || cardid.length() == 0)
			return;
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_card_dept_v");
		rsh.addparam("cardid", cardid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
			return;
		}
		CardDeptDlg dlg = new CardDeptDlg(dm, false, true, null);
		dlg.pack();
		dlg.setVisible(true);
	}

	private void onGdzcChanged() {
		// Opens the change-record page definition in a dialog for the selected row's cardid.
		int row = getRow();
		if (row < 0)
			return;
		Pagedefine helppage = Pagefactory.createPage("固定资产.变动记录");
		String cardid = getDbmodel().getItemValue(row, "cardid");
		GdzcChangeRecordDlg dlg = new GdzcChangeRecordDlg(helppage, cardid);
		dlg.pack();
		dlg.setVisible(true);
	}

	private void onGdzcVoucher() {
		// Three checks run in order. usestatus must be "1", which the message ties to assets added
		// in the current period. addvoucherflag "0" means not yet posted to finance. addvoucherid
		// must be present. Only then is the single-voucher page opened and its read component told
		// to show that voucher.
		int row = getRow();
		if (row < 0)
			return;
		String usestatus = getDbmodel().getItemValue(row, "usestatus");
		if (!usestatus.equals("1")) {
			ErrorManager.showError("非当期新增资产，不能查看凭证，如有需要请到变动记录中查询！");
			return;
		}
		String addvoucherflag = getDbmodel().getItemValue(row, "addvoucherflag");
		if (addvoucherflag.equals("0")) {
			ErrorManager.showError("当期新增资产尚未转财务，不能查看！");
			return;
		}
		String voucherid = getDbmodel().getItemValue(row, "addvoucherid");
		if (voucherid == null || voucherid.length() == 0) {
			ErrorManager.showError("没有找到对应的凭证，无法查看！");
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager()
				.getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}

	public void qryBusiByCond(String gdzccode, String accyear, String accmonth) {
		// Queries t_fa_card_v for the current account set, the given year, month and asset code,
		// sorted by code ascending. If the select throws, the table is left as it was.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_card_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("accyear", accyear);
		rsh.addparam("accmonth", accmonth);
		rsh.addparam("gdzccode", gdzccode);
		rsh.orderAsc("gdzccode");
		DBTableModel dbmodel = null;
		try {
			dbmodel = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
			return;
		}

		// Any cell edit is ended before the table model is cleared and rebound to the new rows.
		stopEdit();
		table.getDbmodel().clearAll();
		table.getDbmodel().bindMemds(dbmodel);
		// The condition pane is updated to match the loaded period, and dbmodel2form pushes these
		// values into the visible form.
		condpane.getDbmodel().setItemValue(0, "accyear", accyear);
		condpane.getDbmodel().setItemValue(0, "accmonth", accmonth);
		condpane.dbmodel2form();
		dataChanged();
		// Selects the first result row after the data change is signalled.
		table.setRow(0);
	}

	public static Compbase createComp_2() {
		// Same as createComp, typed as Compbase.
		return GdzcListComp.createComp();
	}

}
