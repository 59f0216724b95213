/*
 * Runs the general-ledger cash flow query screen, from a one-row condition form through a server
 * request to a client-side filtered table. doQuery checks the conditions with beforequery, sends
 * them under queryCommand, and keeps the returned detail rows in cashdatadm. reBuildTableDBModel
 * then rebuilds the visible dbmodel from cashdatadm using the currency, unposted and
 * disabled-account flags, so changing those flags refilters without a new request.
 * condValueChanged keeps period and date filtering mutually exclusive. A double-click or the
 * voucher-edit command opens the voucher modify page, and setrefcomp lets another component copy
 * in its conditions and run the query for one account.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowqry;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherModifyComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * 现金流量查询
 */

public class CashFlowQryComp extends CondtableBaseComp {
	/**
	 * Records query exceptions in doQuery and entries with no debit or credit amount in getdirc.
	 */
	Category logger = Category.getInstance(CashFlowQryComp.class);

	public static final String COMPNAME = "总账.现金流量查询";

	// 明细模型
	protected DBTableModel cashdatadm = null;

	// 外币管理实例
	protected FormoneyManager fmmgr = null;

	// 功能命令字
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	protected JCheckBox cbunrec = null;

	// 创建实例
	public CashFlowQryComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "现金流量查询";
		// Set before initComp, because createCondDBModel reads fmmgr to fill the currency list and
		// it must be non-null whenever the condition model is built.
		fmmgr = FormoneyManager.getInstance(getAccountsetid());
		initComp();
	}

	// 创建实例
	public static CashFlowQryComp createComp() {
		CashFlowQryComp comp = new CashFlowQryComp();
		return comp;
	}

	@Override
	protected void initComp() {

		super.initComp();

		// 加载命令字
		loadCmdmap();

		// These id and code columns are still written into each row by reBuildTableDBModel but are
		// removed from the grid; the name columns show code plus name instead.
		table.removeColumn("maincashflowid");
		table.removeColumn("maincashflowcode");

		table.removeColumn("attcashflowid");
		table.removeColumn("attcashflowcode");

		table.removeColumn("voucherid");
		table.removeColumn("voucherentryid");
		table.removeColumn("accountid");
		// The grid is view-only; a double-click opens the voucher rather than editing the cell.
		table.setReadonly(true);
		table.setHighlightselectedrow(true);

	}

	// 加载命令字
	protected void loadCmdmap() {
		// Cleared first so a repeated load does not keep stale keys; the single key matches the
		// key tested in onEventHandle's send-request branch.
		cmdmap.clear();
		cmdmap.put("凭证编辑", "");
	}

	@Override
	public HashMap<String, String> getHanldeMap() {
		// Returns the live map, so changes made by loadCmdmap are visible to callers.
		return cmdmap;
	}

	@Override
	protected DBTableModel createCondDBModel() {

		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;

		// byperiod and bydate are checkboxes holding "1" or "0"; condValueChanged unticks the
		// other one when either is ticked.
		col = new DBColumnDisplayInfo("byperiod", "number", "按期间筛选");
		col.setEditcomptype("checkbox");
		info.add(col);

		col = new DBColumnDisplayInfo("saccyear", "number", "期间范围");
		info.add(col);

		col = new DBColumnDisplayInfo("saccmonth", "number", "");
		info.add(col);

		col = new DBColumnDisplayInfo("eaccyear", "number", "至");
		info.add(col);

		col = new DBColumnDisplayInfo("eaccmonth", "number", "");
		info.add(col);

		col = new DBColumnDisplayInfo("bydate", "number", "按日期筛选");
		col.setEditcomptype("checkbox");
		info.add(col);

		// Dates start read-only because afterCondPanel ticks byperiod by default; ticking bydate
		// unlocks them.
		col = new DBColumnDisplayInfo("sdate", "date", "开始日期");
		col.setReadonly(true);
		info.add(col);

		col = new DBColumnDisplayInfo("edate", "date", "至");
		col.setReadonly(true);
		info.add(col);

		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		col.setEditcomptype("combobox");
		DBTableModel dm = fmmgr
				.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		// The all-currencies entry is left out, so a query always targets one currency.
		for (int i = 0; i < dm.getRowCount(); i++)
			if (!fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid")))
				col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm
						.getItemValue(i, "fmname"));
		info.add(col);

		col = new DBColumnDisplayInfo("unrec", "number", "含未记账凭证");
		col.setEditcomptype("checkbox");
		info.add(col);

		col = new DBColumnDisplayInfo("stoprec", "number", "显示禁用科目");
		col.setEditcomptype("checkbox");
		info.add(col);

		col = new DBColumnDisplayInfo("byentry", "number", "按分录查询");
		col.setEditcomptype("checkbox");
		info.add(col);

		// The account lookup below maps a picked account's accountid into saccountid and its
		// accountcode into saccountcode; the end-of-range pair works the same way.
		col = new DBColumnDisplayInfo("saccountid", "number", "起始科目ID");
		info.add(col);
		col = new DBColumnDisplayInfo("saccountcode", "varchar", "科目范围");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "saccountid");
		map.put("accountcode", "saccountcode");
		new CompHovHelp().SetColHov(col, "saccountcode",
				"com.callebex.tfn.base.hov.AccountHov", map, "card");
		info.add(col);

		col = new DBColumnDisplayInfo("eaccountid", "number", "截止科目ID");
		info.add(col);

		col = new DBColumnDisplayInfo("eaccountcode", "varchar", "至");

		map = new HashMap<String, String>();
		map.put("accountid", "eaccountid");
		map.put("accountcode", "eaccountcode");
		new CompHovHelp().SetColHov(col, "eaccountcode",
				"com.callebex.tfn.base.hov.AccountHov", map, "card");
		info.add(col);

		// Codes 1, 2 and 3 mean include, exclude and no limit; afterCondPanel defaults both this
		// filter and cashitem to 3.
		col = new DBColumnDisplayInfo("cashaccount", "number", "现金科目");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "包含");
		col.addComboxBoxItem("2", "不包含");
		col.addComboxBoxItem("3", "不限");
		info.add(col);

		col = new DBColumnDisplayInfo("cashitem", "number", "流量项目");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "已指定");
		col.addComboxBoxItem("2", "未指定");
		col.addComboxBoxItem("3", "不限");
		info.add(col);

		return new DBTableModel(info);

	}

	@Override
	protected void afterCondPanel() {

		super.afterCondPanel();

		// Defaults: start and end period are both the current accounting period, period filtering
		// is on, disabled accounts are shown, and the currency is the manager's current one.
		condpane.getDbmodel().setItemValue(0, "saccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "saccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "eaccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "eaccmonth", getAccmonth());

		condpane.getDbmodel().setItemValue(0, "byperiod", "1");
		condpane.getDbmodel().setItemValue(0, "stoprec", "1");
		condpane.getDbmodel().setItemValue(0, "cashaccount", "3");
		condpane.getDbmodel().setItemValue(0, "cashitem", "3");
		condpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());

		condpane.dbmodel2form();

	}

	@Override
	protected boolean isMergerhander() {
		// 不使用合并
		return false;
	}

	@Override
	protected Vector<String[]> getMergerColumn() {
		return super.getMergerColumn();
	}

	@Override
	protected DBTableModel createTableDBModel() {
		return new CashFlowQrymodel();
	}

	@Override
	protected String queryCommand() {
		return "GL:现金流量查询";
	}

	@Override
	protected void condValueChanged(String colname, String value) {
		// Form values are copied into the model first, so the flags set below and any rebuild read
		// what the user just entered.
		condpane.form2dbmodel();
		Vector<DBColumnDisplayInfo> info = condpane.getDbmodel()
				.getDisplaycolumninfos();
		boolean readflag = false;
		// Ticking byperiod sets bydate to "0" and calls itself with ("bydate","0"), which makes
		// the date fields read-only. That inner call takes the else branch, so the recursion stops
		// after one level. Example: ticking bydate locks saccyear to eaccmonth in the inner call,
		// then unlocks sdate and edate. Unticking one box does not tick the other; beforequery
		// then rejects the query.
		if (colname.equals("byperiod")) {
			if (value.equals("1")) {
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "bydate", "0");
				condpane.dbmodel2form();
				this.condValueChanged("bydate", "0");
			} else {
				readflag = true;
			}
			for (int i = 0; i < info.size(); i++) {
				DBColumnDisplayInfo col = info.get(i);
				if (col.getColname().equals("saccyear")
						|| col.getColname().equals("saccmonth")
						|| col.getColname().equals("eaccyear")
						|| col.getColname().equals("eaccmonth"))
					col.setReadonly(readflag);
			}
		} else if (colname.equals("bydate")) {
			if (value.equals("1")) {
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "byperiod", "0");
				condpane.dbmodel2form();
				this.condValueChanged("byperiod", "0");
			} else {
				readflag = true;
			}
			for (int i = 0; i < info.size(); i++) {
				DBColumnDisplayInfo col = info.get(i);
				if (col.getColname().equals("sdate")
						|| col.getColname().equals("edate"))
					col.setReadonly(readflag);
			}
		} else if (colname.equals("fmid")) {

			// 重新生成可显示的列
			reBuildTableDBModel();
			// 刷新数据
			dataChanged();

		} else if (colname.equals("unrec")) {

			// 重新生成可显示的列
			reBuildTableDBModel();
			// 刷新数据
			dataChanged();

		} else if (colname.equals("stoprec")) {

			// 重新生成可显示的列
			reBuildTableDBModel();
			// 刷新数据
			dataChanged();

		}

		// Pushes cleared flags back to the form after any branch has changed the model.
		condpane.dbmodel2form();
	}

	@Override
	public int onEventHandle(CompEventDefine event) {

		String eventname = event.getEventname();
		// Other events also fall through to the base handler at the end, and its return value is
		// returned.
		if (eventname.equals("命令:查询"))
			return doQuery();

		else if (eventname.equals("命令:发送请求")) {
			// The event's key is compared with the command name registered in loadCmdmap.
			String key = event.getParamvalue("事件名");
			// 凭证编辑
			if (key.equals("凭证编辑")) {
				setWaitcursor();
				this.openvoucher();
				setDefaultcursor();
			}
		} else if (eventname.equalsIgnoreCase("鼠标双击")) {
			// An empty row parameter, such as a click outside the data rows, goes straight to the
			// base handler without opening a voucher.
			String row = event.getParamvalue("行");
			if (row == null || row.equals(""))
				return super.onEventHandle(event);
			int rside = Integer.valueOf(row).intValue();
			setWaitcursor();
			this.openvoucher();
			setDefaultcursor();
		}
		return super.onEventHandle(event);
	}

	/*
	 * 凭证编辑
	 */
	protected void openvoucher() {
		// With no selected row, nothing is opened.
		int row = getRow();
		if (row < 0)
			return;

		// 调用总账.凭证修改
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL",
				"PZXG", "总账.凭证修改");
		VoucherModifyComp editcomp = (VoucherModifyComp) runpage.getSplitpane()
				.getCompmanager().getComp("总账.凭证修改元件");
		editcomp.setVoucherMgrcomp(this);
	}

	/**
	 * 查询
	 */
	@Override
	public int doQuery() {
		// 查询前的条件检查
		if (!beforequery())
			return -1;

		// ----- 生成并发送请求 -----
		ClientRequest req = new ClientRequest(queryCommand());

		// 传递查询条件
		DataCommand dcmd = new DataCommand();
		// The whole condition row is sent as a DataCommand; getOtherParamcommand adds any further
		// parameters.
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);

		// 传递其他信息
		ParamCommand pc = new ParamCommand();
		getOtherParamcommand(pc);
		req.addCommand(pc);

		try {
			setWaitcursor();
			// 发送请求
			ServerResponse resp = SendHelper.sendRequest(req);
			// Any response not starting with "+OK" is shown as an error and -1 is returned,
			// leaving cashdatadm as it was from the previous query.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return -1;
			}

			// 抽取明细数据
			DataCommand respdcmd = (DataCommand) resp.commandAt(1);
			cashdatadm = respdcmd.getDbmodel();
			dbmodel.clearAll();

			// 重新生成可显示的列
			reBuildTableDBModel();

			// 刷新数据
			dataChanged();

		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		} finally {
			// The cursor reset is queued with invokeLater, and the finally block runs on every
			// path, including the early error return.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setDefaultcursor();
				}
			});

		}
		// Returns 0 on success and -1 on failed checks, a server error or an exception.
		return 0;
	}

	/**
	 * 检查查询条件是否合法
	 */
	protected boolean beforequery() {
		// Reads the current form first, so the checks see unsaved edits.
		condpane.form2dbmodel();
		String byperiod = condpane.getDbmodel().getItemValue(0, "byperiod");
		String saccyear = condpane.getDbmodel().getItemValue(0, "saccyear");
		String saccmonth = condpane.getDbmodel().getItemValue(0, "saccmonth");
		String eaccyear = condpane.getDbmodel().getItemValue(0, "eaccyear");
		String eaccmonth = condpane.getDbmodel().getItemValue(0, "eaccmonth");
		String sdate = condpane.getDbmodel().getItemValue(0, "sdate");
		String edate = condpane.getDbmodel().getItemValue(0, "edate");
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String bydate = condpane.getDbmodel().getItemValue(0, "bydate");
		// 检查选择的筛选方式 按期间或者按日期
		if ((!byperiod.equals("1")) && (!bydate.equals("1"))) {
			ErrorManager.showError("提示:请选择筛选方式，按期间或者按日期!");
			return false;

		}
		if (byperiod.equals("1")) {
			if (saccyear == null
					|| saccyear.equals("")
					|| saccmonth == null
					|| saccmonth.equals("")
					|| eaccyear == null
					|| eaccyear.equals("")
					|| eaccmonth == null
					|| eaccmonth.equals("")) {
				ErrorManager.showError("提示:按期间范围筛选，必须填写起始期间和结束期间!");
				return false;
			}
		}
		if (bydate.equals("1")) {
			// "0000-00-00" counts as an empty date.
			if (sdate == null || sdate.equals("") || sdate.equals("0000-00-00")
					|| edate == null || edate.equals("")
					|| edate.equals("0000-00-00")) {
				ErrorManager.showError("提示:按日期范围筛选，必须填写起始日期和截止日期!");
				return false;
			}
		}

		// A currency is required because reBuildTableDBModel compares it with the base currency.
		if (fmid == null || fmid.equals("")) {
			ErrorManager.showError("提示:币别不能为空!");
			return false;
		}
		return true;
	}

	@Override
	protected void reBuildTableDBModel() {

		super.reBuildTableDBModel();
		// Display rows are always rebuilt from scratch out of cashdatadm.
		dbmodel.clearAll();

		condpane.form2dbmodel();
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		// 本位币
		FormoneyManager fmmgr = FormoneyManager
				.getInstance(getAccountsetid());
		// comflag is true when the chosen currency equals the base currency; then every voucher
		// passes the currency filter.
		String com_fmid = fmmgr.getCom_fmid();
		boolean comflag = false;
		// 标记是否为本位币
		if (fmid.equals(com_fmid))
			comflag = true;
		else
			comflag = false;

		// Before any query, or after an empty result, the table is refreshed empty.
		if (cashdatadm == null || cashdatadm.getRowCount() == 0) {
			dataChanged();
			return;
		}

		// For a foreign currency, the whole voucher is kept if any of its rows uses that currency.
		// Example: voucher V1 has rows in currencies A and B, and voucher V2 only in B; choosing A
		// keeps both V1 rows and drops V2.
		String[] index = { "fmid" };
		cashdatadm.createIndex(index);
		Map<String, String> map = new HashMap<String, String>();
		if (!comflag) {
			// 非本位币时，收集含该币别分录的凭证
			int[] frt = cashdatadm.searchByindex(new String[] { fmid });
			if (frt != null && frt.length > 0) {
				for (int i = 0; i < frt.length; i++) {
					String voucherid = cashdatadm.getItemValue(frt[i],
							"voucherid");
					if (map == null || !map.containsKey(voucherid))
						map.put(voucherid, "");
				}
			}
		}
		for (int i = 0; i < cashdatadm.getRowCount(); i++) {
			String voucherid = cashdatadm.getItemValue(i, "voucherid");
			if (comflag || map.containsKey(voucherid)) {
				// 明细的基本信息
				String credate = cashdatadm.getItemValue(i, "credate");
				String accyear = cashdatadm.getItemValue(i, "accyear");
				String accmonth = cashdatadm.getItemValue(i, "accmonth");
				String explanation = cashdatadm.getItemValue(i, "explanation");
				String curfmid = cashdatadm.getItemValue(i, "fmid");

				String voucherentryid = cashdatadm.getItemValue(i,
						"voucherentryid");
				String accountid = cashdatadm.getItemValue(i, "accountid");
				String accountcode = cashdatadm.getItemValue(i, "accountcode");
				String accountname = cashdatadm.getItemValue(i, "accountname");
				String debit = cashdatadm.getItemValue(i, "debit");
				String credit = cashdatadm.getItemValue(i, "credit");
				// 外币金额
				String fmdebit = cashdatadm.getItemValue(i, "fmdebit");
				String fmcredit = cashdatadm.getItemValue(i, "fmcredit");

				// 现金流量主项目
				String cashflowid = cashdatadm.getItemValue(i, "cashflowid");
				String cashflowcode = cashdatadm.getItemValue(i, "cashflowcode");
				String cashflowname = cashdatadm.getItemValue(i, "cashflowname");
				String foramount = cashdatadm.getItemValue(i, "foramount");

				// 附加现金流量项目
				String cashattflowid = cashdatadm.getItemValue(i,
						"cashattflowid");
				String cashattflowcode = cashdatadm.getItemValue(i,
						"cashattflowcode");
				String cashattflowname = cashdatadm.getItemValue(i,
						"cashattflowname");
				String attforamount = cashdatadm.getItemValue(i, "attforamount");

				String ispost = cashdatadm.getItemValue(i, "ispost");
				String usestatus = cashdatadm.getItemValue(i, "usestatus");
				String serialnum = cashdatadm.getItemValue(i, "serialnum");

				String docaccountid = cashdatadm.getItemValue(i,
						"docaccountid");
				// Unposted rows show only when unrec is "1", and rows with usestatus other than
				// "1" show only when stoprec is "1". Example: unrec "0" and ispost "0" skips the
				// row whatever stoprec says.
				if ((unrec.equals("1") || ispost.equals("1")) && (stoprec.equals("1") || usestatus.equals("1"))) {
					String lvoucherid = "";
					String ldocaccountid = "";
					String lvoucherentryid = "";
					// The comparison uses the previous row of cashdatadm, not the previous
					// displayed row, even when that row was filtered out.
					if (i > 0) {
						ldocaccountid = cashdatadm.getItemValue(i - 1,
								"docaccountid");
						lvoucherid = cashdatadm.getItemValue(i - 1,
								"voucherid");
						lvoucherentryid = cashdatadm.getItemValue(i - 1,
								"voucherentryid");
					}

					int r = dbmodel.getRowCount();
					dbmodel.appendRow();
					// Chooses which foreign amount goes into foramount: 1 takes fmdebit, 2 takes
					// fmcredit, 0 sets none.
					int dirc = getdirc(credit, debit);
					// Within the same voucher, date, period and serial number are left blank so
					// the voucher's rows read as a group. When docaccountid matches the previous
					// row and so does voucherentryid, the row gets only flow and id columns, so
					// one entry's amounts show once across its flow items.
					if (voucherid.equals(lvoucherid)) {
						if (docaccountid != null && !docaccountid.equals("")) {
							if (!docaccountid.equals(ldocaccountid)) {
								dbmodel.setItemValue(r, "debit", debit);
								dbmodel.setItemValue(r, "credit", credit);
								dbmodel.setItemValue(r, "accountid", accountid);
								dbmodel
										.setItemValue(r, "accountcode",
												accountcode);
								dbmodel
										.setItemValue(r, "accountname",
												accountname);

								dbmodel.setItemValue(r,"summery",explanation);
								dbmodel.setItemValue(r,"fmid",curfmid);
								if (dirc == 1)
									dbmodel.setItemValue(r, "foramount",
											fmdebit);
								else if (dirc == 2)
									dbmodel.setItemValue(r, "foramount",
											fmcredit);
							} else if (!lvoucherentryid
									.equals(voucherentryid)) {
								dbmodel.setItemValue(r, "debit", debit);
								dbmodel.setItemValue(r, "credit", credit);
								dbmodel.setItemValue(r, "accountid", accountid);
								dbmodel
										.setItemValue(r, "accountcode",
												accountcode);
								dbmodel
										.setItemValue(r, "accountname",
												accountname);
								dbmodel.setItemValue(r,"summery",explanation);
								dbmodel.setItemValue(r,"fmid",curfmid);
								if (dirc == 1)
									dbmodel.setItemValue(r, "foramount",
											fmdebit);
								else if (dirc == 2)
									dbmodel.setItemValue(r, "foramount",
											fmcredit);
							}
						} else {
							dbmodel.setItemValue(r, "debit", debit);
							dbmodel.setItemValue(r, "credit", credit);
							dbmodel.setItemValue(r, "accountid", accountid);
							dbmodel.setItemValue(r, "accountcode", accountcode);
							dbmodel.setItemValue(r, "accountname", accountname);
							dbmodel.setItemValue(r,"summery",explanation);
							dbmodel.setItemValue(r,"fmid",curfmid);
							if (dirc == 1)
								dbmodel.setItemValue(r, "foramount", fmdebit);
							else if (dirc == 2)
								dbmodel.setItemValue(r, "foramount", fmcredit);
						}
					} else {

						// The first row of a voucher carries the header fields as well as the
						// amounts.
						dbmodel.setItemValue(r, "credate", credate);
						dbmodel.setItemValue(r, "accyear", accyear);
						dbmodel.setItemValue(r, "accmonth", accmonth);
						dbmodel.setItemValue(r, "serialnum", serialnum);
						dbmodel.setItemValue(r, "debit", debit);
						dbmodel.setItemValue(r, "credit", credit);
						dbmodel
								.setItemValue(r, "accountid", accountid);
						dbmodel.setItemValue(r, "accountcode",
								accountcode);
						dbmodel.setItemValue(r, "accountname",
								accountname);
						dbmodel.setItemValue(r,"summery",explanation);
						dbmodel.setItemValue(r,"fmid",curfmid);
						if (dirc == 1)
							dbmodel.setItemValue(r, "foramount",
									fmdebit);
						else if (dirc == 2)
							dbmodel.setItemValue(r, "foramount",
									fmcredit);
					}

					// flowcost uses the main flow amount unless it compares equal to zero, then
					// the attached amount. Example: foramount "0" and attforamount "150" give 150.
					if (DecimalHelper.comparaDecimal(foramount, "0") != 0)
						dbmodel.setItemValue(r, "flowcost", foramount);
					else
						dbmodel.setItemValue(r, "flowcost", attforamount);
					dbmodel.setItemValue(r, "maincashflowid", cashflowid);
					dbmodel.setItemValue(r, "maincashflowcode", cashflowcode);
					// The name shown is code and name joined, so code "01" with name "Sales" shows
					// as "01Sales".
					dbmodel.setItemValue(r, "maincashflowname", cashflowcode
							+ cashflowname);
					dbmodel.setItemValue(r, "attcashflowid", cashattflowid);
					dbmodel.setItemValue(r, "attcashflowcode", cashattflowcode);
					dbmodel
							.setItemValue(r, "attcashflowname", cashattflowcode
									+ cashattflowname);
					// Every displayed row keeps its voucher and entry ids, grouped rows included.
					dbmodel.setItemValue(r, "voucherid", voucherid);
					dbmodel.setItemValue(r, "voucherentryid", voucherentryid);
				}
			}
		}

		// 刷新数据
		dataChanged();

	}

	/**
	 * Credit is tested first: a credit other than blank or "0" gives 2, otherwise such a debit
	 * gives 1, otherwise 0 is logged. Example: credit "0" and debit "200" give 1.
	 */
	protected int getdirc(String credit, String debit) {
		int flag = 0;
		if (credit != null && !credit.equals("") && !credit.equals("0"))
			flag = 2;
		else if (debit != null && !debit.equals("") && !debit.equals("0"))
			flag = 1;
		else {
			logger.error("查找凭证分录方向错误");
			flag = 0;
		}

		return flag;
	}

	/**
	 * int flag=1,表示调用日记账 int flag=2,表示调用明细账
	 */
	public void setrefcomp(ISppaneComponent refcomp, DBTableModel condm,
			int flag) {
		// 如果没有选中行，则直接返回
		int row = refcomp.getRow();
		// Nothing happens if the source component has no selected row.
		if (row < 0)
			return;
		String accountcode = "";

		// Flag 1 uses the row's toaccountcode and stops when it is blank; flag 2 uses accountcode.
		// Any other flag leaves the code empty.
		if (flag == 1) {
			String toaccountcode = refcomp.getItemvalue(row, "toaccountcode");
			if (toaccountcode == null || toaccountcode.equals(""))
				return;

			accountcode = toaccountcode;
		} else if (flag == 2)
			accountcode = refcomp.getItemvalue(row, "accountcode");

		String byperiod = condm.getItemValue(0, "byperiod");
		String saccyear = condm.getItemValue(0, "saccyear");
		String saccmonth = condm.getItemValue(0, "saccmonth");
		String eaccyear = condm.getItemValue(0, "eaccyear");
		String eaccmonth = condm.getItemValue(0, "eaccmonth");
		String sdate = condm.getItemValue(0, "sdate");
		String edate = condm.getItemValue(0, "edate");
		String bydate = condm.getItemValue(0, "bydate");
		String fmid = condm.getItemValue(0, "fmid");
		String unrec = condm.getItemValue(0, "unrec");
		String stoprec = condm.getItemValue(0, "stoprec");

		condpane.getDbmodel().setItemValue(0, "byperiod", byperiod);
		condpane.getDbmodel().setItemValue(0, "byperiod", byperiod);
		condpane.getDbmodel().setItemValue(0, "saccyear", saccyear);
		condpane.getDbmodel().setItemValue(0, "saccmonth", saccmonth);
		condpane.getDbmodel().setItemValue(0, "eaccyear", eaccyear);
		condpane.getDbmodel().setItemValue(0, "eaccmonth", eaccmonth);
		condpane.getDbmodel().setItemValue(0, "sdate", sdate);
		condpane.getDbmodel().setItemValue(0, "edate", edate);
		condpane.getDbmodel().setItemValue(0, "bydate", bydate);
		condpane.getDbmodel().setItemValue(0, "fmid", fmid);
		condpane.getDbmodel().setItemValue(0, "unrec", unrec);
		condpane.getDbmodel().setItemValue(0, "stoprec", stoprec);
		// Start and end account codes are the same, so the query covers that single account.
		condpane.getDbmodel().setItemValue(0, "saccountcode", accountcode);
		condpane.getDbmodel().setItemValue(0, "eaccountcode", accountcode);

		// The model is pushed to the form before doQuery, because beforequery first copies the
		// form into the model and would otherwise overwrite these values.
		condpane.dbmodel2form();

		this.doQuery();

	}
	
	@Override
	public boolean isCalcLabel()
	{
		// Returns false for the base class's calculated-label option.
		return false;
	}

	/**
	 * Same as createComp, but typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}

}
