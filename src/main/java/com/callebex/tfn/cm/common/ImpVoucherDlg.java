/*
 * A modal dialog that sends a voucher-import request for one journal type. createContentPanel
 * builds a one-row form pane, and oninit fills it with the current period's start and end dates,
 * the journal type and, when exactly one account matches, that cashier account. onOk copies the
 * form back into the model, checks the account and both dates, and closes only when onImpvoucher
 * gets "+OK" from the server. The period bounds read at init are kept in begindate and enddate,
 * and both entered dates are checked against them.
 */
package com.callebex.tfn.cm.common;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class ImpVoucherDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by the constructor and copied into the form's journaltype column; it also chooses the
	 * account filter in getHovOtherWheres.
	 */
	private String journaltype = null;

	public ImpVoucherDlg(String journaltype) {
		// No owner and modal true, so the caller blocks until the dialog closes.
		super(null, "引入凭证", true);
		this.journaltype = journaltype;
	}

	public JComponent createBannerPanel() {
		// Returning null leaves the dialog without a banner.
		return null;
	}

	// 主面板
	public JComponent createContentPanel() {
		// The pane has to exist before oninit runs, because oninit writes straight into the pane's
		// model.
		pane = new ImpvoucherPane();
		// 执行初始化
		oninit();
		return pane;
	}

	/**
	 * The period bounds as read at init; compareDate keeps using them after the user edits the
	 * dates on the form, so they stay the allowed range, not the chosen one.
	 */
	String begindate = "";
	String enddate = "";

	private void oninit() {
		// 获得开始日期和结束日期值
		String[] be = CnglHelper.getDateYM(TUserinfo.getCurrentoperator().getAccountsetid(), TUserinfo
				.getCurrentoperator().getAccyear(), TUserinfo.getCurrentoperator().getAccmonth());
		begindate = be[0];
		enddate = be[1];
		// Every value goes into row 0, the only row the form edits.
		pane.getDbmodel().setItemValue(0, "begindate", be[0]);
		pane.getDbmodel().setItemValue(0, "enddate", be[1]);
		pane.getDbmodel().setItemValue(0, "journaltype", journaltype);
		DBTableModel dm = CnglHelper.getDBModel(TUserinfo.getCurrentoperator().getAccountsetid(), journaltype);
		if (dm != null) {
			// The account is preset only when exactly one row comes back; with none or several the
			// field stays empty and onOk refuses to go on until one is picked.
			if (dm.getRowCount() == 1) {
				String cashaccid = dm.getItemValue(0, "cashaccid");
				String cashacccode = dm.getItemValue(0, "cashacccode");
				String cashaccname = dm.getItemValue(0, "cashaccname");
				String fmid = dm.getItemValue(0, "fmid");
				pane.getDbmodel().setItemValue(0, "cashaccid", cashaccid);
				pane.getDbmodel().setItemValue(0, "cashacccode", cashacccode);
				pane.getDbmodel().setItemValue(0, "cashaccname", cashaccname);
				pane.getDbmodel().setItemValue(0, "fmid", fmid);
			}
		}
		// Pushes the preset model values into the visible form controls.
		pane.dbmodel2form();
	}

	public void onOk() {
		// Ending any open cell edit and copying the form into the model must come before the reads
		// below, or a value still being typed would be missed.
		pane.stopEdit();
		pane.form2dbmodel();
		String cashaccid = pane.getDbmodel().getItemValue(0, "cashaccid");
		if (cashaccid == null || cashaccid.length() == 0) {
			ErrorManager.showError("必须选择出纳账户！");
			return;
		}
		String begindate2 = pane.getDbmodel().getItemValue(0, "begindate");
		// "0000-00-00" is taken as a blank date and rejected before the range check.
		if(begindate2.equals("0000-00-00")){
			ErrorManager.showError("开始日期不能为空!");
			return;
		}else if(!compareDate(begindate2)){
			ErrorManager.showError("开始日期必须在" + begindate + "和" + enddate + "之间");
			return;
		}
		String enddate2 = pane.getDbmodel().getItemValue(0, "enddate");
		if(enddate2.equals("0000-00-00")){
			ErrorManager.showError("结束日期不能为空!");
			return;
		}else if(!compareDate(enddate2)){
			ErrorManager.showError("结束日期必须在" + begindate + "和" + enddate + "之间");
			return;
		}
		// 执行导入
		if (onImpvoucher()) {
			super.onOk();
		}
	}

	/**
	 * The check is inclusive: a date equal to either bound passes, because only a strictly earlier
	 * or later time fails. A parse error in any of the three strings is logged and counts as out
	 * of range.
	 */
	private boolean compareDate(String date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date beginDate = df.parse(begindate);
			Date endDate = df.parse(enddate);
			Date curdate = df.parse(date);
			if (beginDate.getTime() > curdate.getTime() || endDate.getTime() < curdate.getTime()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * The whole form row goes to the server as one DataCommand. A reply other than "+OK" is told
	 * in the waiting dialog, which stays open with it. Returns whether the import succeeded.
	 */
	private boolean onImpvoucher() {
		DataCommand dc = new DataCommand();
		dc.setDbmodel(pane.getDbmodel());
		// The command string names the server operation; the DataCommand carries the whole row,
		// including the unrec checkbox and journaltype.
		ClientRequest req = new ClientRequest("CM:日记账引入凭证");
		req.addCommand(dc);
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			// If sending throws, the error is shown and false keeps the dialog open.
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError("引入凭证失败：" + e.getMessage());
			return false;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			return false;
		}
		return true;
	}

	// 主面板定义.
	ImpvoucherPane pane = null;

	class ImpvoucherPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public ImpvoucherPane() {
			super("journalimpvoucher", new PaneFormsaveHandler("journalimpvoucher"));
			initFromDbmodelNew();
		}

		/**
		 * Defines the eight columns of the form's single-row model.
		 */
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			// Picking a code through the lookup copies the four mapped fields of the chosen
			// account into the same-named columns; this is how cashaccid, cashaccname and fmid get
			// filled. Typed codes are uppercased.
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("cashacccode", "varchar", "账户编码");
			col.setUppercase(true);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cashaccid", "cashaccid");
			map.put("cashacccode", "cashacccode");
			map.put("cashaccname", "cashaccname");
			map.put("fmid", "fmid");
			CompHovHelp coh = new CompHovHelp();
			coh.SetColHov(col, "cashacccode", "com.callebex.tfn.cm.hov.CashaccHov", map, "card");
			infos.add(col);

			col = new DBColumnDisplayInfo("cashaccname", "varchar", "账户名称");
			col.setReadonly(true);
			infos.add(col);

			col = new DBColumnDisplayInfo("cashaccid", "number", "账户ID");
			infos.add(col);

			col = new DBColumnDisplayInfo("fmid", "number", "币别");
			col.setEditcomptype("combobox");
			// Lists the currencies of the operator's account set, storing fmid and showing fmname;
			// being read-only, it changes only through the account lookup.
			col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "
					+ TUserinfo.getCurrentoperator().getAccountsetid(), "fmid", "fmname");
			col.setReadonly(true);
			infos.add(col);

			col = new DBColumnDisplayInfo("begindate", "date", "开始日期");
			infos.add(col);

			col = new DBColumnDisplayInfo("enddate", "date", "结束日期");
			infos.add(col);

			// The checkbox is stored in a number column.
			col = new DBColumnDisplayInfo("unrec", "number", "含未记账");
			col.setEditcomptype("checkbox");
			infos.add(col);

			col = new DBColumnDisplayInfo("journaltype", "number", "业务类型");
			col.setReadonly(true);
			infos.add(col);
			return new DBTableModel(infos);
		}

		public String getHovOtherWheres(String colname) {
			// For the account-code lookup, journal type "1" limits accounts to acctype 1 and "2"
			// to acctype 2; any other column or type falls through to the default filter.
			if (colname.equals("cashacccode")) {
				if (journaltype.equals("1"))
					return "acctype = 1";
				else if (journaltype.equals("2"))
					return "acctype = 2";
			}
			return super.getHovOtherWheres(colname);
		}
	}
}
