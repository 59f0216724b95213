/*
 * Drives the bank reconciliation screen: a query card picks a cash account and two date ranges,
 * and two grids show the bank journal rows and the bank statement rows for that account. A query
 * sends the card to the server and rebinds both grids from the reply. Double-clicking a row
 * toggles its verififlag, and the key commands then run automatic, manual, balance-check or undo
 * reconciliation based on those flags. The three components and the cashaccid of the last
 * successful query are shared state, so onInitController must run first and doQuery must succeed
 * before reconciliation uses an account.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class ReconceController extends SmartBaseController {
	Category logger = Category.getInstance(ReconceController.class);
	Cardcomp qcomp = null;
	ReconceBankComp bcomp = null;
	ReconceStatsComp scomp = null;

	protected void onInitController(String compnames) {
		// Expects three component names joined by "#", in the order query card, journal grid,
		// statement grid. The limit of 3 keeps any further "#" inside the third name, and fewer
		// than three names makes comps[2] throw.
		String[] comps = compnames.split("#", 3);
		qcomp = (Cardcomp) compmgr.getComp(comps[0]);
		bcomp = (ReconceBankComp) compmgr.getComp(comps[1]);
		scomp = (ReconceStatsComp) compmgr.getComp(comps[2]);
		qcomp.setController(this);
		bcomp.setController(this);
		scomp.setController(this);
		/* 使用高亮行 */
		bcomp.getTable().setHighlightselectedrow(true);
		scomp.getTable().setHighlightselectedrow(true);
	}

	public int doInitialPage() {
		/* 判断出纳管理是否启用 */
		String cmcheckout = CnglHelper.getCmcheckout(TUserinfo
				.getCurrentoperator().getAccountsetid());
		// Only the value "1" counts as enabled; otherwise the method returns -100 without calling
		// super.doInitialPage.
		if (!cmcheckout.equals("1")) {
			ErrorManager.showError("出纳管理尚未启用！");
			return -100;
		}
		// be[0] and be[1] are the start and end dates that CnglHelper returns for the card's
		// accounting year and month.
		String[] be = CnglHelper.getDateYM(qcomp.getAccountsetid(), qcomp
				.getAccyear(), qcomp.getAccmonth());
		qcomp.getDbmodel().setItemValue(0, "begindate", be[0]);
		qcomp.getDbmodel().setItemValue(0, "enddate", be[1]);
		/* 设置bank的日期范围也为当月月初月末 */
		qcomp.getDbmodel().setItemValue(0, "begindate2", be[0]);
		qcomp.getDbmodel().setItemValue(0, "enddate2", be[1]);
		// dataChanged runs once, after all five values are set, so the card shows them together.
		qcomp.getDbmodel().setItemValue(0, "verififlag", "0");
		qcomp.dataChanged();
		return super.doInitialPage();
	}

	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// Editing a journal date copies it into the matching statement field, so both ranges stay
		// equal unless begindate2 or enddate2 is edited afterwards; edits to those do not flow
		// back.
		if (eventcomp.equals(qcomp)) {
			if (colname.equals("begindate")) {
				qcomp.getDbmodel().setItemValue(0, "begindate2", value);
			} else if (colname.equals("enddate")) {
				qcomp.getDbmodel().setItemValue(0, "enddate2", value);
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Lookups opened from the query card get the extra condition acctype = 2, while other
		// components keep the inherited conditions.
		if (wherescomp.equals(qcomp)) {
			return "acctype = 2";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// stopEdit commits any cell still being edited, so the values read below include it.
		qcomp.stopEdit();
		String begindate = qcomp.getItemvalue(0, "begindate");
		String enddate = qcomp.getItemvalue(0, "enddate");
		// "0000-00-00" is how an empty date reads here; a missing end on either range stops the
		// query before any request is sent.
		if (begindate.equals("0000-00-00") || enddate.equals("0000-00-00")) {
			ErrorManager.showError("银行日记账日期范围不能为空！");
			return;
		}
		String begindate2 = qcomp.getItemvalue(0, "begindate2");
		String enddate2 = qcomp.getItemvalue(0, "enddate2");
		if (begindate2.equals("0000-00-00") || enddate2.equals("0000-00-00")) {
			ErrorManager.showError("银行对账单日期范围不能为空！");
			return;
		}
		String cashaccid = qcomp.getItemvalue(0, "cashaccid");
		if (cashaccid == null || cashaccid.length() == 0) {
			ErrorManager.showError("出纳账户不能为空！");
			return;
		}
		// The finally block resets the cursor, so it returns to normal both on success and on a
		// send failure.
		compmgr.setWaitcursor();
		String cashaccname = qcomp.getItemvalue(0, "cashaccname");
		String accountcode = qcomp.getItemvalue(0, "accountcode");
		bcomp.infolabel.setText("银行日记账：" + cashaccname + "/" + accountcode);
		scomp.infolabel.setText("银行对账单：" + cashaccname + "/" + accountcode);

		DataCommand dc = new DataCommand();
		dc.setDbmodel(qcomp.getDbmodel());
		// The request carries the whole card model. The reply is read with its status from
		// getCommand, journal rows at command 1 and statement rows at command 2.
		ClientRequest req = new ClientRequest("CM:查询银行对账数据");
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		} finally {
			compmgr.setDefaultcursor();
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		DataCommand dc1 = (DataCommand) resp.commandAt(1);
		DBTableModel jouranldm = dc1.getDbmodel();
		DataCommand dc2 = (DataCommand) resp.commandAt(2);
		DBTableModel statsdm = dc2.getDbmodel();

		// Each grid model is cleared before the new rows are bound, so pending toggles from an
		// earlier query are dropped.
		bcomp.getDbmodel().clearAll();
		bcomp.getDbmodel().bindMemds(jouranldm);
		bcomp.dataChanged();
		scomp.getDbmodel().clearAll();
		scomp.getDbmodel().bindMemds(statsdm);
		scomp.dataChanged();
		// The account is stored only after both grids load, so later commands use the account of
		// the last successful query even if the card has changed since.
		this.cashaccid = cashaccid;
	}

	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		// Flips verififlag: "1" becomes "0", and any other value, including "", becomes "1". The
		// change stays local until a reconciliation command sends it.
		if (eventcomp.equals(bcomp) || eventcomp.equals(scomp)) {
			/* -- 已对账的记录不能再切换勾兑标志 */
			int row = eventcomp.getRow();
			String verifinum = eventcomp.getDbmodel().getItemValue(row,
					"verifinum");
			if (verifinum != null && verifinum.length() > 0)
				return;
			String verififlag = eventcomp.getDbmodel().getItemValue(row,
					"verififlag");
			if (verififlag.equals("1")) {
				eventcomp.getDbmodel().setItemValue(row, "verififlag", "0");
			} else {
				eventcomp.getDbmodel().setItemValue(row, "verififlag", "1");
			}
			eventcomp.dataChanged(row);
		}
		super.doMouse2Click(eventcomp, event);
	}

	/**
	 * Each label serves both as a key command name matched in onKeycmdHandler and as a key in
	 * methodauthmap.
	 */
	private static String CMD_AUTO = "自动对账";
	private static String CMD_HUMAN = "手工对账";
	private static String CMD_CHECK = "平衡检查";
	private static String CMD_BACK = "反对账";

	@Override
	protected void onInitAuthmap() {
		// Undo, automatic and manual reconciliation are tied to permission constants; the balance
		// check has no entry in this map.
		methodauthmap.put(CMD_BACK, AuthConstant.button_cm_reconce_back);
		methodauthmap.put(CMD_AUTO, AuthConstant.button_cm_reconce_auto);
		methodauthmap.put(CMD_HUMAN, AuthConstant.button_cm_reconce_byhand);
	}

	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(CMD_AUTO)) {
			onAuto();
		} else if (cmd.equals(CMD_HUMAN)) {
			onHuman();
		} else if (cmd.equals(CMD_CHECK)) {
			onCheck();
		} else if (cmd.equals(CMD_BACK)) {
			onBack();
		} else {
			super.onKeycmdHandler(cmd);
		}
	}

	/**
	 * Account id captured by the last successful doQuery. It is empty until then, and onAuto
	 * rejects it while empty.
	 */
	String cashaccid = "";

	private void onAuto() {
		// getModifiedData holds rows changed by double-click toggles that have not been reconciled
		// yet. If the user goes on, both grids are later replaced by the server's result, so those
		// toggles are lost.
		if (bcomp.getDbmodel().getModifiedData().getRowCount() > 0
				|| scomp.getDbmodel().getModifiedData().getRowCount() > 0) {
			int r = JOptionPane.showConfirmDialog(null,
					"日记账或对账单界面存在手工对账未保存的数据，是否继续自动对账？", "确定",
					JOptionPane.OK_CANCEL_OPTION);
			// JOptionPane.OK_OPTION and YES_OPTION share the same value, so pressing OK passes
			// this test.
			if (r != JOptionPane.YES_OPTION)
				return;
		}
		if (bcomp.getDbmodel().getRowCount() == 0
				|| scomp.getDbmodel().getRowCount() == 0) {
			ErrorManager.showError("日记账账或对账单没有数据，不能自动对账！");
			return;
		}
		if (cashaccid == null || cashaccid.length() == 0) {
			ErrorManager.showError("请先选择账户查询！");
			return;
		}
		// The dialog is built for the stored account; if it is closed without OK, nothing is sent.
		ReconceAutoDlg dlg = new ReconceAutoDlg(cashaccid);

		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())
			return;
		/* -- 向服务器传送 */
		DBTableModel autodm = dlg.panel.getDbmodel();
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(bcomp.getDbmodel());
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(scomp.getDbmodel());
		/* -- 把自动对账的数据包括进来 */
		DataCommand dc3 = new DataCommand();
		dc3.setDbmodel(autodm);

		// Commands are added in the order journal model, statement model, dialog settings. The
		// reply is read back as refreshed journal rows at 1 and statement rows at 2.
		ClientRequest req = new ClientRequest("CM:出纳银行自动对账处理");
		req.addCommand(dc1);
		req.addCommand(dc2);
		req.addCommand(dc3);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		DataCommand dcx1 = (DataCommand) resp.commandAt(1);
		DBTableModel journaldm = dcx1.getDbmodel();
		DataCommand dcx2 = (DataCommand) resp.commandAt(2);
		DBTableModel statsdm = dcx2.getDbmodel();
		bcomp.getDbmodel().clearAll();
		bcomp.getDbmodel().bindMemds(journaldm);
		bcomp.dataChanged();
		scomp.getDbmodel().clearAll();
		scomp.getDbmodel().bindMemds(statsdm);
		scomp.dataChanged();
	}

	private void onHuman() {
		// Only the modified rows are balanced and sent, so a manual reconciliation covers just the
		// rows toggled since the grids were last loaded or saved.
		DBTableModel journalmodel = bcomp.getDbmodel().getModifiedData();
		DBTableModel statsmodel = scomp.getDbmodel().getModifiedData();
		/* -- 先检查是否选择了对账 */
		int r = checkMouse2Click();
		// The count covers every row flagged "1" in both full grids, so a row that already has a
		// verifinum and flag "1" also satisfies this check.
		if (r <= 0) {
			ErrorManager.showError("请鼠标双击待对账记录！");
			return;
		}
		// The sums of the toggled journal rows and statement rows must pass onCheckBalance under
		// the account's standard before anything is sent.
		String[] journalvalues = ReconceCheckHelper.getReconceSum(journalmodel);
		String[] statsvalues = ReconceCheckHelper.getReconceSum(statsmodel);
		String standard = ReconceCheckHelper.getAccstandard(cashaccid);
		if (!ReconceCheckHelper.onCheckBalance(journalvalues, statsvalues,
				standard)) {
			ErrorManager.showError("日记账/对账单平衡检查失败，无法手工对账，请检查平衡！");
			return;
		}
		DataCommand dc1 = new DataCommand();
		// -- 提交勾兑的数据
		dc1.setDbmodel(journalmodel);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(statsmodel);
		ClientRequest req = new ClientRequest("CM:出纳银行手工对账处理");
		req.addCommand(dc1);
		req.addCommand(dc2);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// -- 再设置记录的勾兑号
		String verifinum = ((StringCommand) resp.commandAt(1)).getString();
		String seqid = "";
		String verififlag = "";
		// Each toggled journal row still flagged "1" is found in the grid by journalid, given the
		// number and marked saved. Rows toggled back to "0" are left as they are; for example, if
		// rows A and C are flagged "1" and row B was set back to "0", only A and C get the number.
		for (int i = 0; i < journalmodel.getRowCount(); i++) {
			seqid = journalmodel.getItemValue(i, "journalid");
			verififlag = journalmodel.getItemValue(i, "verififlag");
			if (verififlag.equals("1")) {
				int fr = bcomp.search("journalid", seqid);
				if (fr >= 0) {
					bcomp.getDbmodel().setItemValue(fr, "verifinum", verifinum);
					bcomp.getDbmodel().setdbStatus(fr, DBTableModel.STATUS_SAVED);
					bcomp.dataChanged(fr);
				}
			}
		}
		// Statement rows are matched the same way by statsid and receive the same number as the
		// journal rows.
		for (int i = 0; i < statsmodel.getRowCount(); i++) {
			seqid = statsmodel.getItemValue(i, "statsid");
			verififlag = statsmodel.getItemValue(i, "verififlag");
			if (verififlag.equals("1")) {
				int fr = scomp.search("statsid", seqid);
				if (fr >= 0) {
					scomp.getDbmodel().setItemValue(fr, "verifinum", verifinum);
					scomp.getDbmodel().setdbStatus(fr, DBTableModel.STATUS_SAVED);
					scomp.dataChanged(fr);
				}
			}
		}
	}

	/* -- 检查是否有双击勾兑的记录 */
	private int checkMouse2Click() {
		String flag = "";
		// Example: two journal rows and one statement row flagged "1" give 3; any positive count
		// lets the caller continue.
		int cnt = 0;
		DBTableModel bdm = bcomp.getDbmodel();
		DBTableModel sdm = scomp.getDbmodel();
		for (int row = 0; row < bdm.getRowCount(); row++) {
			flag = bdm.getItemValue(row, "verififlag");
			if (flag.equals("1"))
				cnt++;
		}

		for (int row = 0; row < sdm.getRowCount(); row++) {
			flag = sdm.getItemValue(row, "verififlag");
			if (flag.equals("1"))
				cnt++;
		}
		return cnt;
	}

	private void onCheck() {
		// At least one row must be flagged. The dialog gets both full grid models and the account,
		// and nothing here reads a result from it after it closes.
		int r = checkMouse2Click();
		if (r <= 0) {
			ErrorManager.showError("请鼠标双击待对账记录！");
			return;
		}
		ReconceCheckDlg dlg = new ReconceCheckDlg(bcomp.getDbmodel(), scomp
				.getDbmodel(), cashaccid);
		dlg.pack();
		dlg.setVisible(true);
	}

	private void onBack() {
		// The verifinum of the selected row in each grid is passed to the undo dialog, or null
		// when that grid has no selection.
		String journalnum = null;
		String statsnum = null;
		int brow = bcomp.getRow();
		if (brow >= 0) {
			journalnum = bcomp.getDbmodel().getItemValue(brow, "verifinum");
		}

		int srow = scomp.getRow();
		if (srow >= 0) {
			statsnum = scomp.getDbmodel().getItemValue(srow, "verifinum");
		}
		ReconceBackDlg dlg = new ReconceBackDlg(journalnum, statsnum);
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk())
			return;
		DBTableModel backmodel = dlg.panel.getDbmodel();
		DataCommand dc = new DataCommand();
		dc.setDbmodel(backmodel);
		ClientRequest req = new ClientRequest("CM:出纳银行反对账处理");
		req.addCommand(dc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		/* -- 需要批量刷新数据 */
		String isjournal = backmodel.getItemValue(0, "isjournal");
		if (isjournal.equals("1")) {
			journalnum = backmodel.getItemValue(0, "journalnum");
			onRefreshBackReconce(journalnum);
		}
		String isstats = backmodel.getItemValue(0, "isstats");
		if (isstats.equals("1")) {
			statsnum = backmodel.getItemValue(0, "statsnum");
			onRefreshBackReconce(statsnum);
		}
	}

	private void onRefreshBackReconce(String verifinum) {
		/* -- 清除该勾兑号下所有记录的对账标志 */
		bcomp.getDbmodel().createIndex(new String[] { "verifinum", });
		int[] frs = bcomp.getDbmodel().searchByindex(
				new String[] { verifinum, });
		if (frs != null && frs.length > 0) {
			for (int i = 0; i < frs.length; i++) {
				bcomp.getDbmodel().setItemValue(frs[i], "verififlag", "");
				bcomp.getDbmodel().setItemValue(frs[i], "verifinum", "");
				bcomp.getDbmodel().setdbStatus(frs[i], DBTableModel.STATUS_SAVED);
				bcomp.dataChanged(frs[i]);
			}
		}
		// The statement grid is searched for the same number, so one undo clears the matching rows
		// on both sides.
		scomp.getDbmodel().createIndex(new String[] { "verifinum", });
		frs = scomp.getDbmodel()
				.searchByindex(new String[] { verifinum, });
		if (frs != null && frs.length > 0) {
			for (int i = 0; i < frs.length; i++) {
				scomp.getDbmodel().setItemValue(frs[i], "verififlag", "");
				scomp.getDbmodel().setItemValue(frs[i], "verifinum", "");
				scomp.getDbmodel().setdbStatus(frs[i], DBTableModel.STATUS_SAVED);
				scomp.dataChanged(frs[i]);
			}
		}
	}
}
