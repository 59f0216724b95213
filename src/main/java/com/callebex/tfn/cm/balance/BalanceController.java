/*
 * Controls a page for entering the opening balances of cashier accounts, with a query component
 * (qcomp) holding the account type and currency and a table component (tcomp) holding the balance
 * rows. doInitialPage refuses to open once the opening period is closed or when no cashier
 * accounts exist, and otherwise preselects the current currency. doQuery sends both criteria to
 * the server and merges the account list with the stored balances, so every account and currency
 * pair shows a row. It then binds the rows to the table and hides or shows local-amount columns
 * depending on the currency. Extra commands are bound by caption to methods and permissions in two
 * maps.
 */
package com.callebex.tfn.cm.balance;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.QTEditmodeController;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tfn.cm.common.JournalAddDlg;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class BalanceController extends QTEditmodeController {

	/**
	 * log4j Category used to record failed requests and sorts without interrupting the user.
	 */
	Category	logger	= Category.getInstance(BalanceController.class);

	/**
	 * Returns -100 to stop the page from opening; only after both checks pass does it set qcomp
	 * row 0's fmid to the current currency and defer to the superclass.
	 */
	public int doInitialPage() {
		// A value of "1" means the opening balances are already closed, so the page opens
		// read-blocked with an error.
		String cmcheckout = CnglHelper.getCmcheckout(comp.getAccountsetid());
		if (cmcheckout.equals("1")) { //现金系统已期初结账
			ErrorManager.showError("出纳管理已经期初结账！");
			return -100;
		}
		//检测是否建立现金账户,没建立,则返回
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_cashacc");
		rsh.addparam("accountsetid", this.comp.getAccountsetid());
		DBTableModel dm = null;
		try {
			// A failed select is only logged; dm stays null and is treated like an empty account
			// list below.
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm==null||dm.getRowCount()==0){
			CMessageDialog.infoMessage("提示", "您还没有建立出纳账户，请在出纳管理的出纳账户功能中，建立有关出纳账户。");
			return -100;
		}
		String cur_fmid = FormoneyManager.getInstance(qcomp.getAccountsetid()).getCur_fmid();
		qcomp.getDbmodel().setItemValue(0,"fmid",cur_fmid);
		qcomp.dataChanged( 0);
		return super.doInitialPage();
	}
	/**
	 * 查询
	 */
	public void doQuery(ISppaneComponent eventcomp,CompEventDefine event) {
		// Committing the current cell edit first makes getModifiedData include it.
		tcomp.stopEdit();
		DBTableModel dm = tcomp.getDbmodel().getModifiedData();
		if(dm.getRowCount()>0){
			int k = JOptionPane.showConfirmDialog(null, "存在没有保存的数据，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
			// OK_OPTION and YES_OPTION are both 0 in JOptionPane, so pressing OK continues and
			// cancelling or closing the dialog keeps the unsaved edits.
			if(k!=JOptionPane.YES_OPTION){
				return;
			}
		}
		qcomp.stopEdit();
		String acctype = qcomp.getDbmodel().getItemValue( 0, "acctype");
		if (acctype == null || acctype.length() == 0) {
			// Each failed check clears the table through onBindData(null), so stale rows never
			// remain beside an error.
			ErrorManager.showError("类型不能为空");
			onBindData(null);
			return;
		}
		String fmid = qcomp.getDbmodel().getItemValue( 0, "fmid");
		if (fmid == null || fmid.length() == 0) {
			ErrorManager.showError("币别不能为空");
			onBindData(null);
			return;
		}
		DataCommand dc = new DataCommand();
		dc.setDbmodel(qcomp.getDbmodel());
		// The whole query model, including acctype and fmid, travels as one DataCommand under the
		// query command name.
		ClientRequest req = new ClientRequest(getQueryCommand());
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询失败：" + e.getMessage());
		}
		if (resp == null) {
			onBindData(null);
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown to the user as the error text.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			onBindData(null);
			return;
		}
		// Reply slot 1 carries the account list and slot 2 the stored balances; both are used by
		// reBuildBalance.
		DataCommand dc1 = (DataCommand) resp.commandAt(1);
		DBTableModel accdm = dc1.getDbmodel();
		DataCommand dc2 = (DataCommand) resp.commandAt(2);
		DBTableModel balancedm = dc2.getDbmodel();
		DBTableModel resultdm = reBuildBalance(accdm, balancedm, acctype);
		onBindData(resultdm);
		reBuildTable(fmid);
		tcomp.getTable().autoSize();
	}

	/**
	 * Clears the table model, binds the given rows if any, and refreshes the view; a null argument
	 * just empties the table.
	 */
	private void onBindData(DBTableModel datadm){
		tcomp.getDbmodel().clearAll();
		if(datadm!=null){
			tcomp.getDbmodel().bindMemds(datadm);
		}
		tcomp.dataChanged();
	}
	/**
	 * Mutates and returns balancedm. For each account whose (cashaccid, fmid) pair has no balance
	 * row, it appends a row copied from the account. For example, accounts A/x and B/x with
	 * balances only for A/x gain one row for B/x.
	 */
	private DBTableModel reBuildBalance(DBTableModel accdm, DBTableModel balancedm, String acctype) {
		balancedm.createIndex(new String[]{"cashaccid", "fmid"});
		String[] index = new String[2];
		for (int row = 0; row < accdm.getRowCount(); row++) {
			index[0] = accdm.getItemValue(row, "cashaccid");
			index[1] = accdm.getItemValue(row, "fmid");
			int[] frs = balancedm.searchByindex(index);
			if (frs == null || frs.length == 0) {
				int r = balancedm.getRowCount();
				balancedm.appendRow();
				balancedm.bindDbmodel(accdm, row, r);
				// initflag "1" and the queried acctype are filled in, and the row is marked SAVED,
				// so a row the user does not touch is not treated as a modification.
				balancedm.setItemValue(r, "initflag", "1");
				balancedm.setItemValue(r, "acctype", acctype);
				balancedm.setdbStatus(r, DBTableModel.STATUS_SAVED);
			}
		}
		try {
			// If sorting fails, the merged rows are still returned in append order.
			balancedm.sort("cashaccid:asc:fmid:asc");
		} catch (Exception e) {
			logger.error(e);
		}
		return balancedm;
	}


	/**
	 * For the current currency, the four local columns are removed. For any other currency, they
	 * are re-added in a chain, each placed after the previous one, so the insert order matters.
	 */
	private void reBuildTable(String fmid){
		if(fmid.equals(FormoneyManager.getInstance(qcomp.getAccountsetid()).getCur_fmid())){
			onHideColumn("endbalance");
			onHideColumn("ytddebit");
			onHideColumn("ytdcredit");
			onHideColumn("beginbalance");
		}else{
			onShowColumn("fmendbalance","beginbalance");
			onShowColumn("beginbalance","ytddebit");
			onShowColumn("ytddebit","ytdcredit");
			onShowColumn("ytdcredit","endbalance");
		}
	}
	/**
	 * Removes the column only when it is currently in view, so repeated queries in the current
	 * currency do nothing extra.
	 */
	private void onHideColumn(String colname) {
		int idx=tcomp.getTable().getColumnviewindex(colname);
		if(idx>=0){
			tcomp.getTable().removeColumn(colname);
		}
	}
	/**
	 * The column is moved only when addColumn returns non-null, and it is placed directly after
	 * endcolname's current view position.
	 */
	private void onShowColumn(String endcolname, String colname) {
		if (tcomp.getTable().addColumn(colname) != null) {
			int newindex = tcomp.getTable().getColumnviewindex(endcolname);
			int viewindex = tcomp.getTable().getColumnviewindex(colname);
			if (viewindex > 0) {
				tcomp.getTable().getColumnModel().moveColumn(viewindex, newindex + 1);
			}
		}
	}

	public int doSave() {
		// Any non-zero result from the base save is returned unchanged, and the rows are left as
		// they are.
		int r = super.doSave();
		if (r != 0)
			return r;
		String[] cols = new String[] { "beginbalance", "debit", "credit", "endbalance", "fmbeginbalance", "fmdebit",
				"fmcredit", "fmendbalance", "ytddebit", "ytdcredit", "ytdfmdebit", "ytdfmcredit" };
		String value = "";
		// After a successful save, rows whose twelve amount columns all compare equal to 0 get
		// their seqid cleared, and every row is marked SAVED.
		for (int k = 0; k < tcomp.getRowcount(); k++) {
			boolean isdelete = true;
			for (int i = 0; i < cols.length; i++) {
				value = tcomp.getDbmodel().getItemValue( k, cols[i]);
				// The loop stops at the first non-zero amount, so one non-zero value keeps the
				// row's seqid.
				if (DecimalHelper.comparaDecimal(value, "0") != 0) {
					isdelete = false;
					break;
				}
			}
			if (isdelete)
				tcomp.getDbmodel().setItemValue( k, "seqid", "");
			tcomp.getDbmodel().setdbStatus( k, DBTableModel.STATUS_SAVED);
		}
		return 0;
	}

	/**
	 * Server command name sent by doQuery.
	 */
	protected String getQueryCommand() {
		return "CM:查询出纳期初余额";
	}

	/**
	 * Save command name, overriding the superclass hook.
	 */
	protected String getSaveCommand() {
		return "CM:保存出纳期初余额";
	}
	
	/**
	 * These captions are the keys used by both onInitMethodcmdmap and onInitAuthmap.
	 */
	private static String CMD_DEPT_AMOUNT = "企业未达项";
	private static String CMD_BANK_AMOUNT = "银行未达项";
	private static String CMD_INIT_ADJ = "期初调节表";
	private static String CMD_INIT_CHECK = "平衡检查";
	private static String CMD_CHECK_INIT = "期初检查";
	private static String CMD_GEN_GLBALANCE = "生成总账";

	public void onInitMethodcmdmap() {
		// Each caption is bound to the name of a public no-arg method in this class, so renaming
		// one of those methods requires changing this map.
		methodcmdmap.put(CMD_DEPT_AMOUNT, "onJournalAmount");
		methodcmdmap.put(CMD_BANK_AMOUNT, "onStatsAmount");
		methodcmdmap.put(CMD_INIT_ADJ, "onInitbook");
		methodcmdmap.put(CMD_INIT_CHECK, "onInitCheck");
		methodcmdmap.put(CMD_CHECK_INIT, "onCheckInit");
		methodcmdmap.put(CMD_GEN_GLBALANCE, "onGenGLBalance");
	}
	
	/***
	 * 权限
	 */
	public void onInitAuthmap() {
		// Binds the same captions to permission constants.
		methodauthmap.put(CMD_DEPT_AMOUNT, AuthConstant.button_cm_init_dept);
		methodauthmap.put(CMD_BANK_AMOUNT, AuthConstant.button_cm_init_bank);
		methodauthmap.put(CMD_INIT_ADJ, AuthConstant.button_cm_init_adjust);
		methodauthmap.put(CMD_INIT_CHECK, AuthConstant.button_cm_init_check);
		methodauthmap.put(CMD_GEN_GLBALANCE, AuthConstant.button_cm_gen_glbalance );
	}
	
	public boolean isAuthCheck(){
		return false;
	}

	/**
	 * For a selected non-cash row (acctype not "0"), its cashaccid is passed to the dialog; with
	 * no selection or a cash row, null is passed.
	 */
	public void onJournalAmount() {
		String cashaccid = null;
		int row = tcomp.getRow();
		if (row >= 0) {
			String acctype = tcomp.getItemvalue( row, "acctype");
			if (!acctype.equals("0"))// 不是现金账户
				cashaccid = tcomp.getItemvalue( row, "cashaccid");
		}
		Pagedefine helppage = Pagefactory.createPage("出纳管理.对账单期初表格");
		JournalAddDlg dlg = new JournalAddDlg(helppage, "2", true, cashaccid, "企业未达", compmgr.getPagename());
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Same row rule as onJournalAmount, but it opens a different page and passes a different
	 * label.
	 */
	public void onStatsAmount() {
		String cashaccid = null;
		int row = tcomp.getRow();
		if (row >= 0) {
			String acctype = tcomp.getItemvalue( row, "acctype");
			if (!acctype.equals("0"))// 不是现金账户
				cashaccid = tcomp.getItemvalue( row, "cashaccid");
		}
		Pagedefine helppage = Pagefactory.createPage("出纳管理.日记账期初表格");
		JournalAddDlg dlg = new JournalAddDlg(helppage, "2", true, cashaccid, "银行未达", compmgr.getPagename());
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Reads the row through comp and needs a selected non-cash row; it hands the model and row
	 * index to the adjustment dialog.
	 */
	public void onInitbook() {
		int row = comp.getRow();
		if (row < 0) {
			ErrorManager.showError("没有选中行");
			return;
		}
		String acctype = comp.getDbmodel().getItemValue( row, "acctype");
		if (acctype.equals("0")) {
			ErrorManager.showError("现金账户，不能查看余额调节表");
			return;
		}
		Pagedefine page = Pagefactory.createPage("出纳管理.余额调节表");
		InitAdjustableDlg dlg = new InitAdjustableDlg(page, comp.getDbmodel(), row);
		dlg.pack();
		dlg.setVisible(true);
	}

	public void onInitCheck() {
		// initflag "1" is sent as the only parameter with the balance-check command.
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", "1");
		ClientRequest req = new ClientRequest("CM:余额表平衡检查");
		req.addCommand(pc);
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			// A failure is only logged, and a response other than "+OK" just ends the method; no
			// result is shown to the user from here.
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			return;
		}
	}

	public void onCheckInit() {
		// Shows the check dialog; whether or not isOk returns true, nothing further happens in
		// this method.
		CMCheckInitBalanceDlg dlg = new CMCheckInitBalanceDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
	}

	public void onGenGLBalance() {
		// This is the default yes/no/cancel dialog; Yes equals OK_OPTION, so only Yes sends the
		// request.
		int r = JOptionPane.showConfirmDialog(null, "如果总账已经维护出纳管理业务期初余额，会被当期数据覆盖，是否继续？");
		if (r != JOptionPane.OK_OPTION) {
			return;
		}
		// The request carries only the command name, with no parameters.
		ClientRequest req = new ClientRequest("CM:出纳管理期初生成总账期初");
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			return;
		}
	}
}
