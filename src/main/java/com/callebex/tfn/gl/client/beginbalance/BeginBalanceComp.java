/*
 * Provides the Swing editor for an account set's opening balances. On page init it refuses to open
 * if the set's opening period is closed, and removes unused columns. It then loads active accounts
 * into a TAccountDbmodel held by BeginBalanceManager and queries balances for the manager's
 * current currency. Cell edits go through onItemchange, which has the manager recompute the row
 * and totals, and mirror debit, credit and profit/loss on accounts whose type flag starts with
 * "60". The orivalue_tmp, isCheckout and readonly fields carry state between these handlers.
 * Currency switch, refresh, save and close each check for modified rows first.
 */
package com.callebex.tfn.gl.client.beginbalance;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.beginbalance.accounting.AccountingBaseDlg;
import com.callebex.tfn.gl.client.beginbalance.accounting.AccountingBusiDlg;
import com.callebex.tfn.gl.client.beginbalance.accounting.AccountingItemDlg;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.account.TAccountDbmodel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.smart.editcomp.CEditHovTable;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * 科目期初余额编辑组件
 * 
 */
public class BeginBalanceComp extends CondtableBaseComp {
	/**
	 * Receives the exceptions from failed remote queries and requests in doPage, onMouseClick2,
	 * onCheckout and onTrial.
	 */
	Category logger = Category.getInstance(this.getClass());

	public static final String COMPNAME = "总账.科目期初余额";

	/**
	 * Request commands offered through getHanldeMap. Each key arrives later as the "事件名" parameter
	 * of a "命令:发送请求" event; the values are empty strings.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	/**
	 * Created in initComp. Holds the account model, the selected, current and combined currency
	 * ids, and the accounting year and month.
	 */
	BeginBalanceManager mgr = null;

	/**
	 * Refreshed by doPage from onCheckout. When true the table is read-only, and balances from the
	 * accounting dialogs are not written back.
	 */
	boolean isCheckout = false;

	/**
	 * Set by onQueryAction: true for the combined currency (zhfmid) or a closed period, false
	 * otherwise. onMouseClick2 passes it to the accounting dialogs.
	 */
	boolean readonly = false;

	/**
	 * Cell value captured by onBeforeEdit before editing starts, and used as the old value when
	 * totals are adjusted. onProfitlossValue overwrites it with each mirrored column's previous
	 * value before that column is recalculated.
	 */
	String orivalue_tmp = "";

	String[] indexkey = { "accountid" };

	public static BeginBalanceComp createComp() {
		BeginBalanceComp comp = new BeginBalanceComp();
		return comp;
	}

	/**
	 * 构造函数
	 */
	public BeginBalanceComp() {
		// Runs initComp before loadCmdmap, so the manager and base component exist before the
		// command map is filled.
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "科目期初余额";
		initComp();
		loadCmdmap();
	}

	/**
	 * Registers the three request commands that onEventHandle handles under "命令:发送请求".
	 */
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("试算平衡", "");
		cmdmap.put("搜索", "");
		cmdmap.put("刷新", "");
	}

	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	@Override
	protected void initComp() {
		mgr = new BeginBalanceManager(this);
		super.initComp();
	}

	@Override
	protected CEditHovTable createCondTable() {
		// Uses BalanceTable, which tolerates the current column index falling outside the table
		// after onPage removes columns.
		return new BalanceTable(this, dbmodel);
	}

	@Override
	protected void afterCondPanel() {
		super.afterCondPanel();
		// Turns the condition panel's fmid field into a combobox. Each row of this account set's
		// currency dropdown model adds one item mapping fmid to fmname.
		DBColumnDisplayInfo info = condpane.getDbmodel()
				.getDBColumnDisplayInfo("fmid");
		info.setEditcomptype("combobox");

		FormoneyManager fmmgr = FormoneyManager
				.getInstance(this.getAccountsetid());
		DBTableModel dm = fmmgr
				.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		for (int i = 0; i < dm.getRowCount(); i++) {
			info.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname")); 
		}
		// 去掉下拉框的第一项
		if (info.getCbdbmodel().getRowCount() > 0) {
			info.getCbdbmodel().removeRow(0);
		}
	}

	@Override
	protected void condValueChanged(String colname, String value) {
		// Only currency changes are acted on. The table edit is stopped first so a pending cell
		// value reaches the model before the unsaved-rows check.
		super.condValueChanged(colname, value);
		if (! colname.equalsIgnoreCase("fmid")) {
			return;
		}
		table.stopEdit();
		if (value == null || value.length() == 0) {
			return;
		}
		
		// With unsaved rows, OK saves first, and a nonzero save result cancels the switch. Cancel
		// skips saving and goes on to the switch.
		if (dbmodel.getModifiedData().getRowCount() > 0) {
			int r = JOptionPane.showConfirmDialog(null, "存在未保存的期初数据，是否保存", "保存提示",
					JOptionPane.OK_CANCEL_OPTION);
			if (r == JOptionPane.OK_OPTION) {
				r = onSaveBalance();
				if (r != 0) {
					return;
				}
			}
		}
		onFmItemchange();
	}

	@Override
	public int onEventHandle(CompEventDefine event) {
		// Dispatches on the event name. Unrecognized events fall through to the base component.
		String eventname = event.getEventname();
		if (eventname.equals("页面初始化后")) {
			return onPage();
		} else if (eventname.equals("数据项已修改后")) {
			return onItem(event);
		} else if (eventname.equals("命令:保存")) {
			return onSaveBalance();
		} else if (eventname.equals("检查表格列能否编辑")) {
			return onBeforeEdit(event);
		} else if (eventname.equals("鼠标双击")) {
			return onMouseClick2(event);
		} else if (eventname.equals("当前行变化后")) {
			return onRowchanged(event);
		} else if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			if (key.equals("试算平衡")) {
				// Trial balance needs this permission; a nonzero result from isActionAble refuses
				// the command with -1.
				String authname = "基础数据.期初余额.能否试算平衡";
				if (AuthConstant.isActionAble(authname) != 0) {
					return -1;
				}
				onTrial();
			} else if (key.equals("搜索")) {
				onSearch();
			} else if (key.equals("刷新")) {
				// Refresh asks before discarding unsaved rows; Cancel returns 0 and leaves the
				// data as it is. Otherwise accounts are reloaded by doPage, then balances are
				// re-queried for the currency currently selected in the condition panel.
				if (dbmodel.getModifiedData().getRowCount() > 0) {
					int r = JOptionPane.showConfirmDialog(null, "存在未保存的期初余额，是否继续刷新？",
							"询问", JOptionPane.OK_CANCEL_OPTION);
					if (r != JOptionPane.OK_OPTION) {
						return 0;
					}
				}
				table.stopEdit();
				doPage();
				onFmItemchange();
			}
			return 0;
		} else if (eventname.equals("命令:关闭前")) {
			return canClose();
		}
		return super.onEventHandle(event);
	}

	/**
	 * Runs once at page init. A glcheckout of "1" shows an error and returns -100 so the page does
	 * not open. If the query throws, dm stays null and the page opens anyway.
	 */
	private int onPage() {
		//首先检查期初是否已经结账
		RemoteSelectHelper rsh = new RemoteSelectHelper("T_SYS_ACCOUNTSET");
		rsh.addparam("accountsetid", this.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dm != null && dm.getRowCount() > 0) {
			String checkout = dm.getItemValue(0, "glcheckout");
			if (checkout.equals("1")) {
				ErrorManager.showError("期初已经结账，不能打开期初余额！");
				return -100;
			}
		}
		
		// 移除不显示的列
		String[] cols =  {"urdebit", "urcredit", "urdebitqty", "urcreditqty", "urfmdebit", "urfmcredit", "urprofitloss",
			"urfmprofitloss",
	"ytdurdebit", "ytdurcredit", "ytdurdebitqty", "ytdurcreditqty", "ytdurfmdebit", "ytdurfmcredit", "ytdurprofitloss",
	"ytdurfmprofitloss"};
	
		// Columns are removed here rather than in doPage, so a refresh, which calls doPage again,
		// does not try to remove them twice.
		for (int i = 0; i < cols.length; i++) {
			this.getBalancetable().removeColumn(cols[i]);
		}
		doPage();
		return 0;
	}
	
	/**
	 * Loads accounts with usestatus "1", hands them to the manager, and queries balances for the
	 * manager's current currency. It then fills the condition row with a year/period memo, the
	 * currency and a 1.000000 rate.
	 */
	private void doPage() {
		// 无论是否结账，都可以设置表格的渲染属性
		mgr.installCellRender();

		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account_v");
		rsh.addparam("accountsetid", this.getAccountsetid());
		rsh.addparam("usestatus", "1");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		// 用TAccountDbmodel包装查询到的科目数据
		DBTableModel accdm = new TAccountDbmodel();
		accdm.bindMemds(dm);
		
		mgr.setAccountdm(accdm);
		
		//初始化fmid
		onQueryAction(mgr.getCur_fmid());
		mgr.setFmid(mgr.getCur_fmid());
		
		
		String memo = mgr.getAccyear() + "年,第" + mgr.getAccmonth() + "期";
		mgr.onpageSwitchColumn();


		
		// onQueryAction above still saw the previous isCheckout value (false on first load). For a
		// closed period, the setReadonly(true) below is what actually locks the table.
		isCheckout = onCheckout();
		
		if (isCheckout) {
			memo += "(期初已结账-只读)";
			table.setReadonly(true);
		}
		
		condpane.getDbmodel().setItemValue(0, "memo", memo);
		condpane.getDbmodel().setItemValue(0, "fmid", mgr.getCur_fmid());
		// Starting rate only; onFmItemchange later replaces it with the manager's exchange rate.
		condpane.getDbmodel().setItemValue(0, "accounting", "1.000000");
		condpane.dbmodel2form();
		
		table.setHighlightselectedrow(true);
	}

	/**
	 * Converts the event's string row index and passes column and value on to onItemchange.
	 */
	private int onItem(CompEventDefine event) {
		String col = event.getParamvalue("列名");
		String value = event.getParamvalue("值");
		String row = event.getParamvalue("行");
		onItemchange(Integer.valueOf(row), col, value);
		return 0;
	}

	/**
	 * Returns -1 when nothing is modified and the manager's code when saving fails. On 0 it
	 * re-labels directions and re-queries the selected currency so totals show the saved state.
	 */
	private int onSaveBalance() {
		table.stopEdit();
		if (dbmodel.getModifiedData().getRowCount() == 0) {
			return -1;
		}

		int r = mgr.onSave(dbmodel, false);
		if (r != 0) {
			return r;
		}
		dataChanged();

		// 保存后需要刷新期初的显示
		onFmItemchange();
		return 0;
	}

	/**
	 * Returns -1 to refuse the edit. Only leaf accounts without auxiliary accounting are editable;
	 * accounting rows are edited through the double-click dialog. The four profit/loss columns
	 * also require profitflag "1".
	 */
	private int onBeforeEdit(CompEventDefine event) {
		int row = Integer.valueOf(event.getParamvalue("行")).intValue();
		String colname = event.getParamvalue("列名");
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String accounting = dbmodel.getItemValue(row, "accounting");
		if (!isleaf.equals("1") || accounting.equals("1")) {
			return -1;
		}
		String profitflag = dbmodel.getItemValue(row, "profitflag");
		if (!profitflag.equals("1")) {
			String[] cols = new String[] { "profitloss", "fmprofitloss",
					"ytdprofitloss", "ytdfmprofitloss" };
			for (int i = 0; i < cols.length; i++) {
				if (colname.equals(cols[i])) {
					return -1;
				}
			}
		}

		//记录变化前的值
		String orivalue = dbmodel.getItemValue(row, colname);
		// Saved for onItemchange, which uses it as the old value when adjusting totals.
		orivalue_tmp = orivalue;
		return 0;
	}

	/**
	 * Re-reads the account from t_gl_account and stops with an error if it is missing or its leaf
	 * flag or any of twelve auxiliary flags differ from the loaded row. Empty flags count as "0"
	 * on both sides, so empty versus "0" is not a change.
	 */
	private int onMouseClick2(CompEventDefine event) {
		// 双击，判断是否是需要核算的，如果是用核算对话框展现核算
		int row = Integer.valueOf(event.getParamvalue("行")).intValue();
		if (row < 0) {
			return -1;
		}
		boolean isReadonly = isCheckout || readonly;

		String accounting = dbmodel.getItemValue(row, "accounting");
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String accountcode = dbmodel.getItemValue(row, "accountcode");
		String accountname = dbmodel.getItemValue(row, "accountname");
		String msg = accountcode + "[" + accountname + "]";
		String accountid = dbmodel.getItemValue(row, "accountid");
		
		if (accountid == null || accountid.length() == 0) {
			return -1;
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
		rsh.addparam("accountid", accountid);
		DBTableModel accdm = null;
		try {
			accdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if (accdm == null || accdm.getRowCount() == 0) {
			ErrorManager.showError("会计科目" + msg
					+ "已做增删调整，请刷新界面后再操作！");
			return -1;
		} else {
			String accisleaf = accdm.getItemValue(0, "isleaf");
			if (!isleaf.equals(accisleaf)) {
				ErrorManager.showError("会计科目" + msg
						+ "级次已经调整，请刷新界面后再操作！");
				return -1;
			}

			// 首先检查所有核算项，核算值有没有更新，如果有更新，就中断，并提示重新刷新界面
			String[] auxcols = new String[] { "deptaccounting",
					"companyaccounting", "goodsaccounting", "manaccounting",
					"projectaccounting", "ext1flag", "ext2flag", "ext3flag",
					"ext4flag", "ext5flag", "ext6flag", "busiaccounting" };
			// Labels for the error message, kept index-aligned with auxcols; both arrays must keep
			// the same order and length.
			String[] infocols = new String[] { "部门", "单位", "货品", "人员", "项目",
					"扩展1", "扩展2", "扩展3", "扩展4", "扩展5", "扩展6", "业务往来" };
			String accaux = null;
			String oriaux = null;
			for (int i = 0; i < auxcols.length; i++) {
				oriaux = dbmodel.getItemValue(row, auxcols[i]);
				if (oriaux == null || oriaux.length() == 0) {
					oriaux = "0";
				}
				accaux = accdm.getItemValue(0, auxcols[i]);
				if (accaux == null || accaux.length() == 0) {
					accaux = "0";
				}
				if (!oriaux.equals(accaux)) {
					ErrorManager.showError("会计科目" + msg + " " + infocols[i]
							+ "核算已经调整，请刷新界面后再操作！");
					return -1;
				}
			}
			if (accounting.equals("1") && isleaf.equals("1")) {
				String busiaccounting = dbmodel.getItemValue(row,
						"busiaccounting");
				AccountingBaseDlg dlg = null;
				// busiaccounting "1" opens the business dialog; any other value opens the item
				// dialog. Both get the row and the read-only flag.
				if (busiaccounting.equals("1")) {
					dlg = new AccountingBusiDlg(dbmodel, row, mgr, isReadonly);
				} else {
					dlg = new AccountingItemDlg(dbmodel, row, mgr, isReadonly);
				}
				
				dlg.pack();
				dlg.setVisible(true);
				dlg.freeDataMemery();
				// The dialog's balances are summed into the row after setVisible returns. Only
				// isCheckout is checked here; readonly is only passed to the dialog.
				if (!isCheckout) {
					DBTableModel accountBalanceDbmodel = dlg
							.getAccountBalanceDbmodel();
					mgr.onCalcsumAccounting(dbmodel, row,
							accountBalanceDbmodel);
					dataChanged();
					table.setRow(row);
				}
			}
		}
		return 0;
	}

	/**
	 * Parses the old and new row indices and passes them to onSwitchRow.
	 */
	private int onRowchanged(CompEventDefine event) {
		int orirow = Integer.parseInt(event.getParamvalue("原来行"));
		int row = Integer.parseInt(event.getParamvalue("行"));
		onSwitchRow(orirow, row);
		return 0;
	}

	/**
	 * If the manager's query fails (nonzero), the table is emptied and editability is left
	 * unchanged. Otherwise the model is refreshed twice, with and without the currency id, before
	 * direction codes are relabelled.
	 */
	private void onQueryAction(String fmid) {
		int r = mgr.onPageQueryAccountBalance(fmid);
		if (r != 0) {
			dbmodel.clearAll();
			dataChanged();
			return;
		}

		// 重新刷新表格数据模型
		mgr.refreshDbmodel(dbmodel, fmid);
		mgr.refreshDbmodel(dbmodel);
		dataChanged();

		// 按当前币别重新设置界面是否可编辑：
		// 综合本位币或总账已经结账时只读，其他可编辑
		if (fmid.equals(mgr.getZhfmid())) {
			table.setReadonly(true);
			readonly = true;

		} else if (isCheckout) {
			table.setReadonly(true);
			readonly = true;
		} else {
			table.setReadonly(false);
			readonly = false;
		}
	}

	/**
	 * Takes the account set id from the current operator rather than getAccountsetid(), sent as a
	 * NUMBER parameter. A missing row, a failed query or an empty glcheckout all give false.
	 */
	private boolean onCheckout() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator().getAccountsetid(), RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if (dm == null || dm.getRowCount() == 0) {
			return false;
		}
		String checkout = dm.getItemValue(0, "glcheckout");
		if (checkout == null || checkout.length() == 0) {
			checkout = "0";
		}

		// 期初结账了
		return checkout.equals("1");
	}

	/**
	 * Foreign-currency columns derive their local counterpart (isformoney true). For local
	 * columns, when the selected currency equals the current one, the foreign column is derived
	 * first (false). Otherwise only the edited column is recalculated. Example: editing ytddebit
	 * with matching currencies derives ytdfmdebit, recalculates it, then recalculates ytddebit
	 * against orivalue_tmp.
	 */
	private void onItemchange(int row, String colname, String value) {
		// 先结束表格编辑
		table.stopEdit();

		if (colname.equals("ytdfmdebit")) {
			onCalcFmcolumnValue(row, colname, value, "ytddebit", true);
		} else if (colname.equals("ytdfmcredit")) {
			onCalcFmcolumnValue(row, colname, value, "ytdcredit", true);
		} else if (colname.equals("fmendbalance")) {
			onCalcFmcolumnValue(row, colname, value, "endbalance", true);
		} else if (colname.equals("ytdfmprofitloss")) {
			onCalcFmcolumnValue(row, colname, value, "ytdprofitloss", true);
		} else {
			if (colname.equals("ytddebit")) {
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					// 先调整外币，再计算年度汇总值
					onCalcFmcolumnValue(row, colname, value, "ytdfmdebit",
							false);
				} else {
					onCalcColumnValue(row, colname, value, orivalue_tmp);
				}
			} else if (colname.equals("ytdcredit")) {
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					// 先调整外币，再计算年度汇总值
					onCalcFmcolumnValue(row, colname, value, "ytdfmcredit",
							false);
				} else {
					onCalcColumnValue(row, colname, value, orivalue_tmp);
				}
			} else if (colname.equals("endbalance")) {
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					// 先调整外币，再计算年度汇总值
					dbmodel.getRecordThunk(row)
							.getdbValueAt(dbmodel.getColumnindex("endbalance"));
					dbmodel.getRecordThunk(row).getValueAt(
							dbmodel.getColumnindex("endbalance"));
					onCalcFmcolumnValue(row, colname, value, "fmendbalance",
							false);
				} else {
					onCalcColumnValue(row, colname, value, orivalue_tmp);
				}
			} else if (colname.equals("ytdprofitloss")) {
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					// 先调整外币，再计算年度汇总值
					onCalcFmcolumnValue(row, colname, value, "ytdfmprofitloss",
							false);
				} else {
					onCalcColumnValue(row, colname, value, orivalue_tmp);
				}
			} else {
				// 先计算当前行的值，然后计算汇总值
				onCalcColumnValue(row, colname, value, orivalue_tmp);
			}
		}
		// Runs after the edited column's own recalculation, which has already consumed
		// orivalue_tmp.
		onProfitlossValue(row, colname, value);
	}

	/**
	 * onCalcRowsum updates the row and returns column names. onCalcDbmodelSum uses them and the
	 * old value to adjust the totals, then the table is relabelled.
	 */
	private void onCalcColumnValue(int row, String colname, String value,
			String orivalue) {
		String[] oriytcols = mgr.onCalcRowsum(this.getDbmodel(), row, colname,
				value);
		mgr.onCalcDbmodelSum(dbmodel, row, colname, oriytcols, orivalue);
		dataChanged();

	}

	/**
	 * Derives column2 from column1 and saves column2's old value before overwriting it, so its
	 * totals move by the difference. column1 is then recalculated against orivalue_tmp, so callers
	 * must set that field to column1's previous value.
	 */
	private void onCalcFmcolumnValue(int row, String column1, String value1,
			String column2, boolean isformoney) {
		String v = mgr.onCalcFormoneyValue(this.getDbmodel(), row, column1,
				value1, column2, isformoney);
		String orivalue_tmp2 = getDbmodel().getItemValue(row, column2);
		getDbmodel().setItemValue(row, column2, v);
		onCalcColumnValue(row, column2, v, orivalue_tmp2);
		// 最后还是计算column1的值
		onCalcColumnValue(row, column1, value1, orivalue_tmp);
	}

	/**
	 * Accounts not in the manager's model, or whose typeflag does not start with "60", are left
	 * alone. Example: on a "601" account, entering 500 in ytddebit also sets ytdcredit and
	 * ytdprofitloss to 500; on "606" only ytdcredit is set.
	 */
	private void onProfitlossValue(int row, String colname, String value) {
		String accountid = dbmodel.getItemValue(row, "accountid");
		int fr = mgr.accountdm.searchColumnvalue("accountid", accountid);
		if (fr < 0) {
			return;
		}
		String typeflag = mgr.accountdm.getItemValue(fr, "typeflag");
		if (!typeflag.startsWith("60")) {
			return;
		}
		boolean is606 = false;
		if (typeflag.equals("606")) {
			is606 = true;
		}

		// 60开头的科目，借贷方同步设置；606以外的科目同时设置损益
		if (colname.equals("ytdfmdebit")) {
			orivalue_tmp = dbmodel.getItemValue(row, "ytdfmcredit");
			dbmodel.setItemValue(row, "ytdfmcredit", value);
			onCalcFmcolumnValue(row, "ytdfmcredit", value, "ytdcredit", true);
			if (!is606) {
				orivalue_tmp = dbmodel.getItemValue(row, "ytdfmprofitloss");
				dbmodel.setItemValue(row, "ytdfmprofitloss", value);
				onCalcFmcolumnValue(row, "ytdfmprofitloss", value, "ytdprofitloss", true);
			}
		} else if (colname.equals("ytdfmcredit")) {
			orivalue_tmp = dbmodel.getItemValue(row, "ytdfmdebit");
			dbmodel.setItemValue(row, "ytdfmdebit", value);
			onCalcFmcolumnValue(row, "ytdfmdebit", value, "ytddebit", true);
			if (!is606) {
				orivalue_tmp = dbmodel.getItemValue(row, "ytdfmprofitloss");
				dbmodel.setItemValue(row, "ytdfmprofitloss", value);
				onCalcFmcolumnValue(row, "ytdfmprofitloss", value, "ytdprofitloss", true);
			}
		} else if (colname.equals("ytddebit")) {
			orivalue_tmp = dbmodel.getItemValue(row, "ytdcredit");
			dbmodel.setItemValue(row, "ytdcredit", value);
			if (mgr.getFmid().equals(mgr.getCur_fmid())) {
				onCalcFmcolumnValue(row, "ytdcredit", value, "ytdfmcredit",
						false);
			} else {
				onCalcColumnValue(row, "ytdcredit", value, orivalue_tmp);
			}
			if (!is606) {
				orivalue_tmp = dbmodel.getItemValue(row, "ytdprofitloss");
				dbmodel.setItemValue(row, "ytdprofitloss", value);
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					onCalcFmcolumnValue(row, "ytdprofitloss", value,
							"ytdfmprofitloss", false);
				} else {
					onCalcColumnValue(row, "ytdprofitloss", value, orivalue_tmp);
				}
			}
		} else if (colname.equals("ytdcredit")) {
			orivalue_tmp = dbmodel.getItemValue(row, "ytddebit");
			dbmodel.setItemValue(row, "ytddebit", value);
			if (mgr.getFmid().equals(mgr.getCur_fmid())) {
				onCalcFmcolumnValue(row, "ytddebit", value, "ytdfmdebit", false);
			} else {
				onCalcColumnValue(row, "ytddebit", value, orivalue_tmp);
			}
			if (!is606) {
				orivalue_tmp = dbmodel.getItemValue(row, "ytdprofitloss");
				dbmodel.setItemValue(row, "ytdprofitloss", value);
				if (mgr.getFmid().equals(mgr.getCur_fmid())) {
					onCalcFmcolumnValue(row, "ytdprofitloss", value,
							"ytdfmprofitloss", false);
				} else {
					onCalcColumnValue(row, "ytdprofitloss", value, orivalue_tmp);
				}
			}
		}
	}

	/**
	 * A missing row index (negative) or an empty flag counts as "0". Quantity columns are adjusted
	 * only when numberaccounting differs between the old and new row.
	 */
	private void onSwitchRow(int orirow, int row) {
		String profitflag1 = "0";
		String numberaccounting1 = "0";
		if (orirow >= 0) {
			profitflag1 = dbmodel.getItemValue(orirow, "profitflag");
			if (profitflag1 == null || profitflag1.length() == 0) {
				profitflag1 = "0";
			}
			numberaccounting1 = dbmodel.getItemValue(orirow, "numberaccounting");
			if (numberaccounting1 == null || numberaccounting1.length() == 0) {
				numberaccounting1 = "0";
			}
		}
		String profitflag2 = "0";
		String numberaccounting2 = "0";
		if (row >= 0) {
			profitflag2 = dbmodel.getItemValue(row, "profitflag");
			if (profitflag2 == null || profitflag2.length() == 0) {
				profitflag2 = "0";
			}
			numberaccounting2 = dbmodel.getItemValue(row, "numberaccounting");
			if (numberaccounting2 == null || numberaccounting2.length() == 0) {
				numberaccounting2 = "0";
			}
		}

		if (!numberaccounting1.equals(numberaccounting2)) {
			mgr.adjQtycolumnWithRow(numberaccounting2.equals("1"));
		}

		// Profit columns are reset when the flag changes or the new row has profitflag "1".
		// comflag is true for the current or combined currency. A "606" account never gets profit
		// columns added.
		if (!profitflag1.equals(profitflag2) || profitflag2.equals("1")) {
			String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
			boolean comflag = false;
			if (fmid.equals(mgr.getCur_fmid()) || fmid.equals(mgr.getZhfmid())) {
				comflag = true;
			}
			boolean isadd = profitflag2.equals("1");
			String accountid = dbmodel.getItemValue(row, "accountid");
			int fr = mgr.accountdm.searchColumnvalue("accountid", accountid);

			if (fr >= 0) {
				String typeflag = mgr.accountdm.getItemValue(fr,
						"typeflag");
				if (typeflag.equals("606")) {
					isadd = false;
				}
			}
			mgr.adjProfitcolumnWithRow(isadd, comflag);
		}

		dataChanged();
		// 不论如何当前行变化了，我们都是设置下格式
		mgr.installCellRender();
	}

	/**
	 * Pushes the form into the condition model, then reads the selected currency, stores it in the
	 * manager and re-queries. It then writes the manager's rate back to the form and switches the
	 * visible columns for that currency.
	 */
	private void onFmItemchange() {
		condpane.stopEdit();
		condpane.form2dbmodel();
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		mgr.setFmid(fmid);
		onQueryAction(fmid);

		// 把当前的汇率设置到条件面板中
		condpane.getDbmodel().setItemValue(0, "accounting",
				mgr.getExchange());
		condpane.dbmodel2form();

		mgr.onSwitchColumn(fmid);
		mgr.installCellRender();
	}

	/**
	 * Server request name for loading opening balances, overridable by subclasses.
	 */
	protected String getBalanceQueryCommand() {
		return "GL:查询科目期初余额";
	}

	/**
	 * Server request name for saving opening balances, overridable by subclasses.
	 */
	protected String getBalanceSaveCommand() {
		return "GL:保存科目期初余额";
	}

	public boolean isCheckout() {
		return isCheckout;
	}

	public boolean isReadonly() {
		return readonly;
	}

	@Override
	protected String queryCommand() {
		return null;
	}

	@Override
	protected int ifsetUicolor() {
		return -1;
	}

	@Override
	protected String getCondCompname() {
		return "总账.科目期初余额.期初余额_card";
	}

	@Override
	protected String getTableCompname() {
		return "总账.科目期初余额.期初余额_table";
	}

	/**
	 * Exposes the table, for example to onPage when it removes columns.
	 */
	public CEditTableRowindicate getBalancetable() {
		return this.getTable();
	}

	// 这里需要加工下：将1/2变成借/贷
	@Override
	public void dataChanged() {
		String dc = "";
		int status = 0;
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			status = dbmodel.getdbStatus(i);
			dc = dbmodel.getItemValue(i, "direction");
			if (dc.equals("1")) {
				dbmodel.setItemValue(i, "direction", "借");
				dbmodel.setdbStatus(i, status);
			} else if (dc.equals("2")) {
				dbmodel.setItemValue(i, "direction", "贷");
				dbmodel.setdbStatus(i, status);
			}
		}
		super.dataChanged();
	}


	/**
	 * Sends the account set, year, month and isbegin "1", with an empty fmid for the combined
	 * currency. The reply must start with "+OK"; commands 1 and 2 carry the two result tables.
	 */
	private void onTrial() {
		ClientRequest req = new ClientRequest("GL:检查试算平衡");
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", this.getAccountsetid());
		pc.addParam("accyear", mgr.getAccyear());
		pc.addParam("accmonth", mgr.getAccmonth());
		// isbegin--期初年度标记
		pc.addParam("isbegin", "1");
		if (mgr.getFmid().equals(mgr.getZhfmid())) {
			pc.addParam("fmid", "");
		} else {
			pc.addParam("fmid", mgr.getFmid());
		}
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("试算平衡请求失败：" + e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}

		DataCommand dc1 = (DataCommand) resp.commandAt(1);
		DBTableModel traildm_1 = dc1.getDbmodel();

		DataCommand dc2 = (DataCommand) resp.commandAt(2);
		DBTableModel traildm_2 = dc2.getDbmodel();

		// The first flag is true only for a currency other than the current or combined one; the
		// second is true when the accounting month is "1".
		TrialDlg dlg = new TrialDlg(traildm_1, traildm_2, !mgr.getFmid().equals(mgr.getCur_fmid()) && 
				!mgr.getFmid().equals(mgr.getZhfmid()), mgr.getAccmonth().equals("1"));
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Starts the table's search from index 0.
	 */
	private void onSearch() {
		//调用table的search
		table.search(0);
	}

	@Override
	protected void updateXUI() {
		TableXUIHelper.updateTableHeaderUI(table);
		BalancetableUIX tableui = new BalancetableUIX();
		table.setUI(tableui);
		table.setHighlightselectedrow(true);
	}

	/**
	 * Returns 0 when there are no rows or every row is STATUS_SAVED. Otherwise it returns the
	 * result of the save prompt from onClose.
	 */
	public int canClose() {
		stopEdit();
		if (getRowcount() > 0) {
			for (int i = 0; i < getRowcount(); i++) {
				if (getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
					return onClose();
				}
			}
			return 0;
		} else {
			return 0;
		}

	}

	/**
	 * Choice 1 saves and returns the save result, choice 2 returns 0 without saving, and any other
	 * choice returns 1.
	 */
	protected int onClose() {
		// 是否保存数据
		CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		int flag = dlg.getSaveflag();
		if (flag == 1) {
			int r = onSaveBalance();
			return r;
		} else if (flag == 2) {
			return 0;
		} else {
			return 1;
		}
	}
	
    /**
     * Factory returning the component as Compbase.
     */
    public static Compbase createComp_2() {
    	return BeginBalanceComp.createComp();
    }
    
    /**
     * Table that checks the current column against the column count before focusing a cell.
     */
    class BalanceTable extends CEditHovTable{
		private static final long serialVersionUID = 1L;

		public BalanceTable(CondtableBaseComp basecomp, TableModel dm) {
			super(basecomp, dm);
		}

		// 表格列被移除后，当前列可能超出列数，此时不再定位
		@Override
		protected void onFocuscell() {
			int cnt = getColumnCount();
			if (this.curcol >= cnt) return;
			super.onFocuscell();
		}
	}

	/**
	 * Paints the cell being edited by sizing the editor component to the cell. Every other cell is
	 * painted by its renderer, and in the selected row its background is replaced with
	 * TableXUIHelper.selectColor.
	 */
	class BalancetableUIX extends CEditabletableUIX {

		public BalancetableUIX() {
			super();
		}

		protected void paintCell(Graphics g, Rectangle cellRect, int row,
				int column) {
			boolean rowselected = table.isRowSelected(row);
			if (table.isEditing() && table.getEditingRow() == row
					&& table.getEditingColumn() == column) {
				Component component = table.getEditorComponent();
				component.setBounds(cellRect);
				component.validate();
			} else {
				TableCellRenderer renderer = table.getCellRenderer(row, column);
				Component component = table.prepareRenderer(renderer, row,
						column);
				if (rowselected) {
					component.setBackground(TableXUIHelper.selectColor);
				}
				rendererPane.paintComponent(g, component, table, cellRect.x,
						cellRect.y, cellRect.width, cellRect.height, true);
			}
		}

	}
}
