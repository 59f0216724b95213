/*
 * Manages the chart of accounts on the client: a tree of account types (treecomp), a table of
 * accounts (tablecomp) and a one-row edit form (editpane), all supplied by the
 * TTEditmodeController base. doInitialPage scopes the dropdowns to the current account set, loads
 * currency data and decides template mode, and the base then builds the page. Every field edit
 * passes through onEditItemvalueChanged, which copies the form into row 0, runs a per-column
 * handler and copies the model back to the form. Account codes are dotted hierarchies, so children
 * are found by the prefix code plus "." and the parent by the text before the last dot, and type,
 * cash-flag and journal changes cascade to those child rows. setAccountEnableFlag fills a set of
 * boolean fields that setAccountEditEnable and its helpers read to mark columns read-only, while
 * deletion, budgets, import, delete-all and extension binding are gated by permission and
 * server-side reference checks.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.MultileinTableheadcellRender;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.controller.TTEditmodeController;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Treecompbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Category;

public class AccountController extends TTEditmodeController {
	Category logger = Category.getInstance(AccountController.class);
	
	/**
	 * Template mode. It becomes true when the account set's acctrade value is non-empty, and after
	 * any run of the import action. In this mode only type flag "701" may own a first-level code,
	 * suggested first-level codes are blanked, and imported first-level accounts cannot be
	 * deleted.
	 */
	boolean istemplate = false;
	/**
	 * Set to 1 by onCodeChanged when the new account's leaf parent already has business and the
	 * user agrees to move it down. Reset to 0 by doNewData and when the user cancels; while it is
	 * 1, copied parent columns are locked.
	 */
	int Yflag = 0;

	@Override
	public int doInitialPage() {
		// The dropdown queries concatenate the table component's account set id into the SQL, so
		// each list shows only rows of the current set.
		tablecomp.getDbmodel().getDBColumnDisplayInfo("fmid").setSqlDdl("select fmid,fmname from pub_formoney where accountsetid=" + tablecomp.getAccountsetid(), "fmid", "fmname");
		tablecomp.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setSqlDdl("select accounttypeid,accounttypename from t_gl_accounttype where accountsetid=" + tablecomp.getAccountsetid(),
				"accounttypeid", "accounttypename");
		tablecomp.getDbmodel().getDBColumnDisplayInfo("unitid").setSqlDdl("select unitid,unit from t_busi_units_dtl where accountsetid = " + tablecomp.getAccountsetid(), "unitid", "unit");

		// all_fmid and cur_fmid come from the tree's account set, and fmdm is the full currency
		// dropdown that installForeign filters into the fmid combo.
		FormoneyManager fmmgr = FormoneyManager.getInstance(treecomp.getAccountsetid());
		all_fmid = fmmgr.getAll_fmid();
		cur_fmid = fmmgr.getCur_fmid();
		fmdm = FormoneyManager.getInstance(tablecomp.getAccountsetid()).getDropdownDBModel(FormoneyManager.FM_DROPDOWN_ALL);
		
		// A failed select is only printed; accsetdm then stays null and istemplate keeps its
		// default of false.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", treecomp.getAccountsetid());
		DBTableModel accsetdm = null;
		try {
			accsetdm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(accsetdm!=null && accsetdm.getRowCount() > 0){
			String acctrade = accsetdm.getItemValue(0, "acctrade");
			if(acctrade!=null && acctrade.length() > 0){
				istemplate = true;
			}	
		}
		
		
		// The base initialisation runs after the dropdown definitions and currency fields above
		// have been prepared.
		return super.doInitialPage();
	}

	@Override
	protected void initEditComponent() {
		// The account type and currency combos are filled before the base builds the edit
		// component.
		installVouchertype();
		installForeign();
		super.initEditComponent();
	}

	@Override
	protected void doNewData() {
		// After the base new-record handling, row 0 of the edit model gets defaults: in use, leaf,
		// current currency and current account set. These are pushed to the form before focus
		// moves to the code field.
		super.doNewData();
		Yflag = 0;
		int row = 0;
		editpane.getDbmodel().setItemValue(row, "usestatus", "1");
		editpane.getDbmodel().setItemValue(row, "isleaf", "1");
		editpane.getDbmodel().setItemValue(row, "fmid", cur_fmid);
		editpane.getDbmodel().setItemValue(row, "accountsetid", tablecomp.getAccountsetid());	
		editpane.dbmodel2form();
		editpane.getDbmodel().getEditComp("accountcode").requestFocusInWindow();
		// 设置帐户类别默认值
		String accounttypeid = editpane.getDbmodel().getItemValue(0, "accounttypeid");
		if (accounttypeid == null || accounttypeid.length() == 0) {
			accounttypeid = editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").getCbdbmodel().getItemValue(0, "key");
			editpane.getDbmodel().setItemValue(0, "accounttypeid", accounttypeid);
		}
		onEditItemvalueChanged("accounttypeid", accounttypeid);
		// Yflag is cleared at the top of this method, so this branch only runs if something during
		// the handler call above sets it again.
		if (Yflag == 1) {
			// 有业务发生，保留之前在editpane编辑好的默认值(不能修改的不用管)，设置其它值可以修改
			setAddColumnEnable(false); // 先全部设置不能修改，下面再专门处理几个特殊的
			editpane.getDbmodel().getDBColumnDisplayInfo("accountcode").setReadonly(false);
			editpane.getDbmodel().getDBColumnDisplayInfo("accountname").setReadonly(false);
			editpane.getDbmodel().getDBColumnDisplayInfo("opcode").setReadonly(false);
			editpane.getDbmodel().getDBColumnDisplayInfo("cashflowname").setReadonly(false);
			editpane.getDbmodel().getDBColumnDisplayInfo("attcashflowname").setReadonly(false);
		} else {
			setAddColumnEnable(true);
			// Currency and unit fields follow the current foreign, number and goods accounting
			// flags of the new row.
			setForeignEnable(editpane.getDbmodel().getItemValue(0, "foreignaccounting").equals("1"));
			setUomEnable(editpane.getDbmodel().getItemValue(0, "numberaccounting").equals("1"), editpane.getDbmodel().getItemValue(0, "goodsaccounting").equals("1"));
			
			setAddColumnEnable(true);
			String accountcode = editpane.getDbmodel().getItemValue(0, "accountcode");
			String stage = editpane.getDbmodel().getItemValue(0, "accountstage");
			// For example, stage "1" keeps the type editable; stage "2" with code "1001.01" locks
			// it; an empty code leaves it editable for a new account.
			if(stage.equals("1")){ //一级科目【账户类别】可以修改
				editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(false);
			}else if((accountcode!=null) && (accountcode.length()!=0)){
				editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(true);
			}else{//新建科目【账户类别】可以修改
				editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(false);
			}
			
			// A new record starts with no unit group chosen, so the unit list is emptied.
			editpane.getDbmodel().getDBColumnDisplayInfo("unitid").getCbdbmodel().clearAll();
		}
	}

	protected boolean isDefaultTemplateOne() {
		return istemplate;
	}

	/**
	 * Toggles every addcols column. When a table row is selected, it also recomputes profit-flag
	 * editability from that row's account type, treating the row as a leaf.
	 */
	private void setAddColumnEnable(boolean enable) {
		for (int i = 0; i < addcols.length; i++) {
			editpane.getDbmodel().getDBColumnDisplayInfo(addcols[i]).setReadonly(!enable);
		}
		
		int row = tablecomp.getRow();
		if(row < 0){
			return;
		}
		String accounttypeid = tablecomp.getItemvalue(row,"accounttypeid");
		String typeflag = getAccountTypeflag(accounttypeid);
		setProfitEdit(typeflag, true);
	}

	/**
	 * In template mode a suggested code without a dot is a first-level code and is returned empty.
	 * For example, "1002" becomes "" while "1002.03" is kept.
	 */
	protected String getAddcode() { // 如果是一级科目，科目编码框清空!
		String code = super.getAddcode();
		if (istemplate && code.indexOf(".") < 0) {
			code = "";
		}
		return code;
	}

	/**
	 * form2dbmodel runs first so handlers read what was just typed, and dbmodel2form runs last so
	 * values set by the handlers and by the base appear in the form.
	 */
	protected void onEditItemvalueChanged(String colname, String newvalue) { // editpane触发
		editpane.form2dbmodel();
		if (colname.equals("accountcode")) {
			onCodeChanged(newvalue);
		} else if (colname.equals("accountname")) {
			onNameChanged(newvalue);
		} else if (colname.equals("accounttypeid")) {
			onAccounttypeChanged(newvalue);
		} else if (colname.equals("cashflag")) {
			onCashflagChanged(newvalue);
		} else if (colname.equals("journal")) {
			onJournalChanged(newvalue);
		} else if (colname.equals("foreignaccounting")) {
			onForeignaccountingChanged(newvalue);
		} else if (colname.equals("goodsaccounting")) {
			onGoodsaccountingChanged(newvalue);
		} else if (colname.equals("numberaccounting")) {
			onNumberaccountingChanged(newvalue);
		} else if (colname.equals("yprofitflag")) {
			onYProfitChanged(newvalue);
		} else if (colname.equals("dprofitflag")) {
			onDProfitChanged(newvalue);
		} else if (colname.equals("unitsid")) {
			onUnitsChanged(newvalue);
		}
		super.onEditItemvalueChanged(colname, newvalue);
		editpane.dbmodel2form();
	}

	protected void onCodeChanged(String code) {
		// 1. 设置科目级次
		if ((code == null) || (code.length() == 0)) {
			setColumnEnable(true);
			return;
		}

		// The stage is the number of dot-separated parts: "1001.01.02" gives 3, "1001" gives 1.
		String[] stages = code.split("\\.");
		int stage = stages.length;
		editpane.getDbmodel().setItemValue(0, "accountstage", stage + "");
		
		if (editpane.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_NEW) {
			editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(false);
		}
		// First-level codes have no parent to copy. In template mode a type whose flag is not
		// "701" is rejected: the code is cleared and focus is requested later through invokeLater,
		// after the current event completes.
		if (stage == 1) {
			// 一级科目，初始化
			if(istemplate){
				String accounttypeid = editpane.getDbmodel().getItemValue(0, "accounttypeid");
				String typeflag = this.getAccountTypeflag(accounttypeid);
				if(!typeflag.equals("701")){
					CMessageDialog.errorMessage("提示", "不能输入一级科目！");
					editpane.getDbmodel().setItemValue(0, "accountcode", "");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							editpane.getDbmodel().getEditComp("accountcode").requestFocusInWindow();
						}
					});
				}	
			}
			return;
		}

		// 2. 是否要转移业务数据
		setAccountEnableFlag();
		setAccountEditEnable();

		Yflag = 0; // 1--要转移业务
		
		// The parent code is everything before the last dot, e.g. "1001.01.02" gives "1001.01". If
		// no table row has that code, nothing is inherited.
		int idx = code.lastIndexOf(".");
		String lastaccountcode = code.substring(0, idx);
		int fr = tablecomp.getDbmodel().searchColumnvalue("accountcode", lastaccountcode);
		if (fr < 0) // 找不到上级科目
			return;

		String isleaf = tablecomp.getDbmodel().getItemValue(fr, "isleaf");
		// A server reference check is made only when the parent is still a leaf. Cancelling the
		// prompt clears the code and stops before any values are copied.
		if (isleaf.equals("1") && isUseSwap(fr)) { // 判断是否需要转移
			Yflag = 1;
			String leafaccountcode = tablecomp.getDbmodel().getItemValue(fr, "accountcode");
			String leafaccountname = tablecomp.getDbmodel().getItemValue(fr, "accountname");
			
			int r = JOptionPane.showConfirmDialog(null, "科目：" + leafaccountcode + "[" + leafaccountname + "]已经有业务发生，是否将上级业务转到新建的子科目上", "询问", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (r != JOptionPane.OK_OPTION) {
				Yflag = 0;
				editpane.getDbmodel().setItemValue(0, "accountcode", "");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editpane.getDbmodel().getEditComp("accountcode").requestFocusInWindow();
					}
				});
				return;
			}
		}

		// 3.根据父级设置react字段值
		String[] lastcols = { "direction", "numberaccounting", "busiaccounting", "accounttypeid", "cashflag", 
								"deficit", "journal", "fmid", "controlsystem", "unitsid", "unitsname", "unitid", "transferexchange", 
								"foreignaccounting", "deptaccounting", "companyaccounting", 
								"manaccounting", "projectaccounting", "goodsaccounting", 
								"ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag",
								"profitflag","yprofitflag","dprofitflag"};
		// Each listed column is copied from the parent row into the new row. When business is
		// being moved, every copied column is locked so the child keeps the parent's settings.
		String value = "";
		for (int i = 0; i < lastcols.length; i++) {
			value = tablecomp.getDbmodel().getItemValue(fr, lastcols[i]);
			editpane.getDbmodel().setItemValue(0, lastcols[i], value);
			if (Yflag == 1) { 
				//设置上级科目值，并且不能更改 
				editpane.getDbmodel().getDBColumnDisplayInfo(lastcols[i]).setReadonly(true);
				editpane.getDbmodel().getDBColumnDisplayInfo("numberaccounting").setReadonly(true);
				editpane.getDbmodel().getDBColumnDisplayInfo("budgetaccounting").setReadonly(true);
				editpane.getDbmodel().getDBColumnDisplayInfo("busiaccounting").setReadonly(true);
			} 
		}
	}

	/**
	 * Returns true only when the request succeeds, the reply command is "+OK" and the string at
	 * command index 1 equals "1". An empty account id, a send exception or any other reply yields
	 * false; the error cases also show the error.
	 */
	private boolean isUseSwap(int fr) {
		String accountid = tablecomp.getDbmodel().getItemValue(fr, "accountid");
		if (accountid == null || accountid.length() == 0)
			return false;
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountid", accountid);
		ClientRequest req = new ClientRequest("GL:检查科目是否被引用");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.toString());
			return false;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);			
			return false;
		}
		String recflag = ((StringCommand) resp.commandAt(1)).getString();
		return recflag.equals("1");
	}

	/**
	 * Saved rows whose code starts with this account's code plus "." are flagged modified. opcode
	 * is then set from the first letters of the name's pinyin, cut to 20 characters and
	 * upper-cased.
	 */
	protected void onNameChanged(String name) {
		String accountcode = editpane.getDbmodel().getItemValue(0, "accountcode");

		// 标识修改该明细科目为已经修改过
		for (int r = 0; r < tablecomp.getRowcount(); r++) {
			if ((tablecomp.getDbmodel().getItemValue(r, "accountcode").startsWith(accountcode + "."))
					&& (tablecomp.getDbmodel().getdbStatus(r) == DBTableModel.STATUS_SAVED)) {
				tablecomp.getDbmodel().setdbStatus(r, DBTableModel.STATUS_MODIFIED);
			}
		}

		String pyvalue = PinyinHelper.tranFirstpinyin(name.toLowerCase());
		if (pyvalue.length() > 20)
			pyvalue = pyvalue.substring(0, 20);
		pyvalue = pyvalue.toUpperCase();
		editpane.getDbmodel().setItemValue(0, "opcode", pyvalue);
	}

	/**
	 * In template mode a first-level account must use a type flagged "701"; otherwise the code is
	 * cleared and nothing else changes.
	 */
	private void onAccounttypeChanged(String accounttypeid) {
		String accountstage = editpane.getDbmodel().getItemValue(0, "accountstage");
		String typeflag = getAccountTypeflag(accounttypeid);
		if(!typeflag.equals("701") && accountstage.equals("1") && istemplate){
			ErrorManager.showError("不允许录入一级科目，科目编码将被清空，请重新录入");
			editpane.getDbmodel().setItemValue(0, "accountcode", "");
			editpane.getDbmodel().getEditComp("accountcode").requestFocusInWindow();
			return;
		}
		
		// profitflag is "1" for flags starting with "60", e.g. "6001", and "0" otherwise.
		// Descendants receive the new type and profit flag, and their y/d profit flags are blanked
		// unless the flag starts with "40".
		String profitflag = typeflag.startsWith("60") ? "1" : "0";
		editpane.getDbmodel().setItemValue(0, "profitflag", profitflag);
		
		String accountcode = editpane.getDbmodel().getItemValue(0, "accountcode");
		// isleaf turns false when at least one descendant row exists, which locks the profit flags
		// for an existing non-leaf account of a "40" type.
		boolean isleaf = true;
		for (int r = 0; r < tablecomp.getDbmodel().getRowCount(); r++) {
			if (tablecomp.getDbmodel().getItemValue(r, "accountcode").startsWith(accountcode + ".")) {
				tablecomp.getDbmodel().setItemValue(r, "accounttypeid", accounttypeid);
				tablecomp.getDbmodel().setItemValue(r, "profitflag", profitflag);
				if(!typeflag.startsWith("40")){
					tablecomp.getDbmodel().setItemValue(r, "yprofitflag", "");
					tablecomp.getDbmodel().setItemValue(r, "dprofitflag", "");
				}
				isleaf = false;
			}
		}
		
		setProfitEdit(typeflag, isleaf);
	}

	private void onCashflagChanged(String value) {
		// Cash flag "1" or "2" forces journal "1" on this account and on each descendant.
		// Descendants always receive the new cash flag.
		if (value.equals("1") || value.equals("2")) {
			editpane.getDbmodel().setItemValue(0, "journal", "1");
		}

		String accountcode = editpane.getDbmodel().getItemValue(0, "accountcode");
		for (int r = 0; r < tablecomp.getDbmodel().getRowCount(); r++) {
			if (tablecomp.getDbmodel().getItemValue(r, "accountcode").startsWith(accountcode + ".")) {
				tablecomp.getDbmodel().setItemValue(r, "cashflag", value);
				if (value.equals("1") || value.equals("2")) {
					tablecomp.getDbmodel().setItemValue(r, "journal", "1");
				}
			}
		}
		setCashflowEnable(value.equals("1") || value.equals("2"));
	}

	/**
	 * Both cashflow name fields are left editable in either case. A disabled cash flag clears all
	 * six cashflow id, code and name fields on row 0.
	 */
	private void setCashflowEnable(boolean enable) {
		editpane.getDbmodel().getDBColumnDisplayInfo("cashflowname").setReadonly(false);
		editpane.getDbmodel().getDBColumnDisplayInfo("attcashflowname").setReadonly(false);
		if (!enable) {
			String[] cashflowcols = { "cashflowname", "cashflowid", "cashflowcode", "attcashflowid", "attcashflowcode", "attcashflowname" };
			for (int i = 0; i < cashflowcols.length; i++) {
				editpane.getDbmodel().setItemValue(0, cashflowcols[i], "");
			}
		}
	}

	private void onJournalChanged(String value) {
		// The journal value is copied to every row whose code starts with this account's code plus
		// ".".
		String accountcode = editpane.getDbmodel().getItemValue(0, "accountcode");
		for (int r = 0; r < tablecomp.getDbmodel().getRowCount(); r++) {
			if (tablecomp.getDbmodel().getItemValue(r, "accountcode").startsWith(accountcode + ".")) {
				tablecomp.getDbmodel().setItemValue(r, "journal", value);
			}
		}
	}

	private void onForeignaccountingChanged(String value) {
		// Switching foreign-currency accounting off resets the currency to the current one and
		// transferexchange to "0".
		if (!value.equals("1")) {
			editpane.getDbmodel().setItemValue(0, "fmid", cur_fmid);
			editpane.getDbmodel().setItemValue(0, "transferexchange", "0");
		}
		setForeignEnable(value.equals("1"));
	}

	private void onGoodsaccountingChanged(String value) {
		// Goods accounting clears the units fields, which setUomEnable then locks.
		if (value.equals("1")) {
			String[] cols = { "unitsid", "unitsname", "unitid" };
			for (int i = 0; i < cols.length; i++)
				editpane.getDbmodel().setItemValue(0, cols[i], "");
		}
		setUomEnable(editpane.getDbmodel().getItemValue(0, "numberaccounting").equals("1"), value.equals("1"));
	}

	private void onNumberaccountingChanged(String value) {
		// Without number accounting the unit group and unit are cleared.
		if (!value.equals("1")) {
			String[] cols = { "unitsid", "unitsname", "unitid" };
			for (int i = 0; i < cols.length; i++)
				editpane.getDbmodel().setItemValue(0, cols[i], "");
		}
		setUomEnable(value.equals("1"), editpane.getDbmodel().getItemValue(0, "goodsaccounting").equals("1"));
	}

	private void onYProfitChanged(String value) {
		// The y and d profit flags exclude each other: setting one to "1" blanks the other.
		if (value.equals("1")) {
			editpane.getDbmodel().setItemValue(0, "dprofitflag", "");
		}
	}

	private void onDProfitChanged(String value) {
		if (value.equals("1")) {
			editpane.getDbmodel().setItemValue(0, "yprofitflag", "");
		}
	}

	/**
	 * Rebuilds the unit combo from the unit detail rows of the chosen group, sorted by isbasic
	 * descending. The last row with isbasic "1" becomes the selected unit, or "" when there is
	 * none. An empty group, or a failed select, leaves the combo empty and unitid unchanged.
	 */
	private void onUnitsChanged(String value) {
		DBColumnDisplayInfo info = editpane.getDbmodel().getDBColumnDisplayInfo("unitid");
		info.getCbdbmodel().clearAll();
		if (value == null || value.length() == 0)
			return;

		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", value);
		rsh.orderDesc("isbasic");
		DBTableModel dm = null;

		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String basic = "";
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (dm.getItemValue(r, "isbasic").equals("1"))
				basic = dm.getItemValue(r, "unitid");
			info.addComboxBoxItem(dm.getItemValue(r, "unitid"), dm.getItemValue(r, "unit"));
		}
		editpane.getDbmodel().setItemValue(0, "unitid", basic);
	}
	
	/**
	 * The y/d profit flags are editable only for types whose flag starts with "40", and then only
	 * for a new row or a leaf account.
	 */
	private void setProfitEdit(String typeflag, boolean leafflag){
		int row = 0;
		if(typeflag.startsWith("40")){
			if(editpane.getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW || leafflag){
				editpane.getDbmodel().getDBColumnDisplayInfo("yprofitflag").setReadonly(false);
				editpane.getDbmodel().getDBColumnDisplayInfo("dprofitflag").setReadonly(false);
			}else{
				editpane.getDbmodel().getDBColumnDisplayInfo("yprofitflag").setReadonly(true);
				editpane.getDbmodel().getDBColumnDisplayInfo("dprofitflag").setReadonly(true);
			}
		}else{
			editpane.getDbmodel().getDBColumnDisplayInfo("yprofitflag").setReadonly(true);
			editpane.getDbmodel().getDBColumnDisplayInfo("dprofitflag").setReadonly(true);
		}
	}
	
	/**
	 * Caches each account type id's flag, including "" when the lookup fails or finds no row, so a
	 * type is queried at most once per controller. A null or empty id returns "" without a query.
	 */
	HashMap<String,String> flagmap = new HashMap<String,String>();
	private String getAccountTypeflag(String accounttypeid){
		if(flagmap.containsKey(accounttypeid)){
			return flagmap.get(accounttypeid);
		}
		if(accounttypeid == null || accounttypeid.equals("")){
			return "";
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_accounttype");
		rsh.addparam("accounttypeid", accounttypeid);
		DBTableModel tdm = null;
		try {
			tdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);	
		}
		String typeflag = "";
		if(tdm!=null && tdm.getRowCount() > 0){
			typeflag = tdm.getItemValue(0, "typeflag");
		}
		flagmap.put(accounttypeid, typeflag);
		return typeflag;	
	}

	protected String getNotemptyColumn() {
		return "accountcode,accountname,direction,accounttypeid,fmid";
	}

	/**
	 * After the base checks pass, an account with number accounting but no goods accounting must
	 * have a unit. Otherwise an error is shown and -1 is returned.
	 */
	protected int onCheckEditPane() {
		int r = super.onCheckEditPane();
		if (r != 0)
			return r;

		// 核算数量了，但是不核算商品的项目 。
		if (!editpane.getDbmodel().getItemValue(0, "numberaccounting").equals("1"))
			return 0;
		if (editpane.getDbmodel().getItemValue(0, "goodsaccounting").equals("1"))
			return 0;

		String value = editpane.getDbmodel().getItemValue(0, "unitid");
		if (value != null && value.length() != 0)
			return 0;

		ErrorManager.showError("科目：" + editpane.getDbmodel().getItemValue(0, "accountcode") + " 数量核算，计量单位不能为空！");

		return -1;
	}

	/**
	 * Known actions are handled here, and every action, known or not, is then passed to the base
	 * handler.
	 */
	protected void onKeycmdHandler(String action) {
		if (action.equals("预算设置")) {
			onBudget();
		} else if (action.equals("删除全部")) {
			String authname = AuthConstant.button_delall;
			// A non-zero result from isActionAble means the action is not allowed.
			if (AuthConstant.isActionAble(authname) != 0)
				return;
			onDelall();
		} else if (action.equals("科目引入")) {
			onImpAccount();
		} else if (action.equals("设置扩展")) {
			onExtbind();		
		} else if (action.equals("搜索")) {
			onSearch();			
		} else if(action.equals("刷新")) {
			onRefreshTree();
		}

		super.onKeycmdHandler(action);
	}

	/**
	 * Budgets are set only on a selected row that is saved and unchanged and is a leaf account.
	 * Each failed condition returns -1.
	 */
	private int onBudget() {
		if (AuthConstant.isActionAble(AuthConstant.button_onpage) != 0)
			return -1;

		int row = tablecomp.getRow();
		if (row < 0)
			return -1;

		// 只能对已保存且未修改的科目设置预算
		if (tablecomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("科目没有保存，不能设置预算");
			return -1;
		}

		String isleaf = tablecomp.getDbmodel().getItemValue(row, "isleaf");
		if (!isleaf.equals("1")) {
			ErrorManager.showError("非明细科目，不能设置预算");
			return -1;
		}

		Pagedefine helppage = Pagefactory.createPage("总账.科目预算");
		BudgetDlg dlg = new BudgetDlg(helppage, tablecomp.getDbmodel(), row);
		dlg.pack();
		dlg.setVisible(true);
		return 0;
	}

	/**
	 * After confirmation, any balance row for the account set blocks the deletion. Otherwise the
	 * server command runs and, on "+OK", the tree is refreshed.
	 */
	private int onDelall() {
		int r = JOptionPane.showConfirmDialog(null, "是否要删除全部科目?", "询问?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (r != JOptionPane.OK_OPTION)
			return -1;
		RemoteSelectHelper sh = new RemoteSelectHelper("t_gl_accountbalance");
		sh.addparam("accountsetid", "=", tablecomp.getAccountsetid(), RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = sh.select(0, 1);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return -1;
		}

		if (dm != null && dm.getRowCount() > 0) {
			ErrorManager.showError("提示:科目已经存在余额,不能删除全部!");
			return -1;
		}
		ClientRequest req = new ClientRequest("GL:删除全部科目");
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			return -1;
		}

		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}

		CMessageDialog.infoMessage("提示", "科目全部删除完毕,请刷新!");
		this.onRefreshTree();

		return 0;
	}

	/**
	 * onCheckImport must return 0 before the import dialog opens. istemplate is set true after the
	 * dialog whether or not the import was confirmed.
	 */
	private int onImpAccount() {
		if (AuthConstant.isActionAble(AuthConstant.button_onimpaccount) != 0)
			return -1;

		int r = AccountImportHelper.onCheckImport(this.tablecomp.getAccountsetid());
		if (r != 0)
			return r;

		AccountImpDlg dlg = new AccountImpDlg();
		dlg.pack();
		dlg.setVisible(true);

		if (dlg.isOk()) {
			onImport(dlg.importtype);
		}
		
		this.istemplate = true;
		
		return 0;
	}

	/**
	 * Sends the chosen import type and the operator's account set id. Only a send exception stops
	 * the tree refresh; the reply is not inspected.
	 */
	private void onImport(String importtype) {
		ClientRequest req = new ClientRequest("GL:导入缺省科目");
		req.addCommand(new StringCommand(importtype));
		req.addCommand(new StringCommand(TUserinfo.getCurrentoperator().getAccountsetid()));
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		try {
			res = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			ErrorManager.showError(e.getMessage());
			return;
		}

		this.onRefreshTree();
	}

	/**
	 * Extension binding requires every table row to be saved. After the dialog, the extension
	 * columns are rebuilt from the current binding.
	 */
	private void onExtbind() {
		if (AuthConstant.isActionAble(AuthConstant.button_setother) != 0)
			return;

		if(this.tablecomp.getDbmodel().getModifiedData().getRowCount() > 0){
			ErrorManager.showError("存在未保存的会计科目，请先保存科目！");
			return;
		}
		
		ExtAccountbindDlg dlg = new ExtAccountbindDlg();
		dlg.pack();
		dlg.setVisible(true);

		this.onSwitchTable();
	}

	private void onSearch() {
		tablecomp.getTable().search(0);
	}

	/**
	 * These flags are filled by setAccountEnableFlag from row 0 and read by the
	 * setAccountEditEnable helpers.
	 */
	boolean isleaf = false;
	boolean isrec = false;
	boolean isexistsdetail = false;
	boolean isforeignaccounting = false;
	boolean isnumberaccounting = false;
	boolean isgoodsaccounting = false;
	boolean isbusiaccounting = false;
	boolean isonestage = false;
	boolean isusestatus = false;
	boolean iscashflag = false;

	/**
	 * An account that has child rows in the table is treated as non-leaf even if its own isleaf is
	 * "1". Cash flags "1", "2" and "3" all count as cash.
	 */
	private void setAccountEnableFlag() {
		int row = 0;
		this.isleaf = editpane.getDbmodel().getItemValue(row, "isleaf").equals("1");
		this.isexistsdetail = this.isExistsDetailAccount(editpane.getDbmodel().getItemValue(row, "accountcode"));
		if (this.isexistsdetail)
			this.isleaf = false;

		this.isforeignaccounting = editpane.getDbmodel().getItemValue(row, "foreignaccounting").equals("1");
		this.isnumberaccounting = editpane.getDbmodel().getItemValue(row, "numberaccounting").equals("1");
		this.isgoodsaccounting = editpane.getDbmodel().getItemValue(row, "goodsaccounting").equals("1");
		this.isbusiaccounting = editpane.getDbmodel().getItemValue(row, "busiaccounting").equals("1");

		this.isonestage = editpane.getDbmodel().getItemValue(row, "accountstage").equals("1");

		this.isusestatus = editpane.getDbmodel().getItemValue(row, "usestatus").equals("1");

		String cashflag = editpane.getDbmodel().getItemValue(row, "cashflag");
		if (cashflag.equals("1") || cashflag.equals("2") || cashflag.equals("3"))
			this.iscashflag = true;
		else
			this.iscashflag = false;
	}

	/**
	 * Matches the code plus "." prefix, so "1001" finds "1001.01" but not "10010".
	 */
	private boolean isExistsDetailAccount(String accountcode) {
		String tmpaccountcode = "";
		boolean existsdetail = false;
		for (int k = 0; k < tablecomp.getDbmodel().getRowCount(); k++) {
			tmpaccountcode = tablecomp.getDbmodel().getItemValue(k, "accountcode");
			if (!tmpaccountcode.equals(accountcode) && tmpaccountcode.startsWith(accountcode + ".")) {
				existsdetail = true;
				break;
			}
		}
		return existsdetail;
	}

	/**
	 * setColumnEnable(true) first unlocks everything, then each helper locks more. setUsestatus
	 * runs near the end so a disabled account locks all columns, and setOffItem runs last.
	 */
	private void setAccountEditEnable() {
		setColumnEnable(true);
		setZZEditEnable();
		setMXEditEnable();
		setForeignEnable(this.isforeignaccounting);
		setUomEnable(this.isnumberaccounting, this.isgoodsaccounting);
		setStageEnable();
		setUsestatus();
		setOffItem();
	}

	/**
	 * Locks or unlocks the type, addcols, currency and unit columns together. When enabled,
	 * extension columns stay editable only for slots bound in the extension view for T_GL_ACCOUNT;
	 * with no binding row all six are locked.
	 */
	private void setColumnEnable(boolean enable) {
		editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(!enable);
		for (int i = 0; i < addcols.length; i++) {
			editpane.getDbmodel().getDBColumnDisplayInfo(addcols[i]).setReadonly(!enable);
		}

		if (enable) {
			editpane.getDbmodel().getDBColumnDisplayInfo("cashflowname").setReadonly(false);
			editpane.getDbmodel().getDBColumnDisplayInfo("attcashflowname").setReadonly(false);
		} else {
			editpane.getDbmodel().getDBColumnDisplayInfo("cashflowname").setReadonly(!enable);
			editpane.getDbmodel().getDBColumnDisplayInfo("attcashflowname").setReadonly(!enable);
		}

		String[] chscols = { "fmid", "unitsname", "unitid" };
		for (int k = 0; k < chscols.length; k++)
			editpane.getDbmodel().getDBColumnDisplayInfo(chscols[k]).setReadonly(!enable);

		if (!enable) {
			for (int k = 0; k < extcols.length; k++)
				editpane.getDbmodel().getDBColumnDisplayInfo(extcols[k]).setReadonly(!enable);
			return;
		}

		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("tablename", "=", "T_GL_ACCOUNT", RemoteSelectHelper.VARCHAR);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if (dm == null || dm.getRowCount() == 0) {
			for (int k = 0; k < extcols.length; k++) {
				editpane.getDbmodel().getDBColumnDisplayInfo(extcols[k]).setReadonly(true);
			}
			return;
		}

		// Slot k links column typek+1 of the binding row to extcols[k]; an empty type id locks
		// that extension flag.
		String[] types = new String[] { "type1", "type2", "type3", "type4", "type5", "type6" };
		String typeid = "";
		for (int k = 0; k < types.length; k++) {
			typeid = dm.getItemValue(0, types[k]);
			if (typeid == null || typeid.length() == 0) {
				editpane.getDbmodel().getDBColumnDisplayInfo(extcols[k]).setReadonly(enable);
			} else {
				editpane.getDbmodel().getDBColumnDisplayInfo(extcols[k]).setReadonly(!enable);
			}
		}
	}

	/**
	 * A non-leaf account has its accounting options and profit, budget and deficit flags locked.
	 * When children exist, its code and business accounting are also locked.
	 */
	private void setZZEditEnable() {
		if ((this.isleaf))
			return;

		String[] cols = { "companyaccounting", "deptaccounting", "manaccounting", "projectaccounting", "goodsaccounting", "foreignaccounting", "numberaccounting", "ext1flag", "ext2flag",
				"ext3flag", "ext4flag", "ext5flag", "ext6flag","yprofitflag","dprofitflag","budgetaccounting","deficit" };
		for (int i = 0; i < cols.length; i++) {
			editpane.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
		}
		
		if (this.isexistsdetail) {
			cols = new String[] { "accountcode", "busiaccounting" };
			for (int i = 0; i < cols.length; i++) {
				editpane.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
			}
		}
	}

	/**
	 * For leaf accounts, the isrec branch locks code, direction and all accounting options. The
	 * profit flags are locked when the selected table row's typeflag does not start with "40".
	 */
	private void setMXEditEnable() {
		if (!this.isleaf)
			return;

		String[] cols = null;
		if (this.isrec) {
			cols = new String[] { "accountcode", "direction", "busiaccounting", "deptaccounting", "companyaccounting", "manaccounting", "projectaccounting", "goodsaccounting",
					"numberaccounting", "foreignaccounting", "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };
			for (int i = 0; i < cols.length; i++) {
				editpane.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
			}
		}
		
		int row = tablecomp.getRow();
		if(row < 0)return;
		
		String typeflag = tablecomp.getItemvalue(row,"typeflag");
		if(!typeflag.startsWith("40")){
			editpane.getDbmodel().getDBColumnDisplayInfo("yprofitflag").setReadonly(true);
			editpane.getDbmodel().getDBColumnDisplayInfo("dprofitflag").setReadonly(true);
		}
		
	}

	/**
	 * A first-level account keeps its type editable. In template mode its existing code is locked,
	 * and for a non-leaf the cashflow names are unlocked. Lower-level accounts always have their
	 * type and cash flag locked.
	 */
	private void setStageEnable() {
		String[] cols = null;
		if (this.isonestage) { // 一级科目
			editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(false);
		
			if(istemplate){
				if(!editpane.getDbmodel().getItemValue(0, "accountcode").equals("")){
					editpane.getDbmodel().getDBColumnDisplayInfo("accountcode").setReadonly(true);
				}
			}
			
			if (!this.isleaf) { // 非末级（上级）科目
				cols = new String[] { "cashflowname", "attcashflowname" };
			}
			if (cols == null || cols.length == 0)
				return;

			for (int i = 0; i < cols.length; i++) {
				editpane.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(false);
			}

			return;
		}

		cols = new String[] { "accounttypeid", "cashflag" };
		if (cols == null || cols.length == 0)
			return;
		for (int i = 0; i < cols.length; i++) {
			editpane.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
		}
	}

	private void setUsestatus() {
		// A row whose usestatus is not "1" has all columns locked.
		if (!this.isusestatus) { // 停用科目
			this.setColumnEnable(false);
		}
	}

	private void setOffItem() {
		// An account whose typeflag is "701" cannot change its type.
		String typeflag = editpane.getDbmodel().getItemValue(0, "typeflag");
		if (typeflag.equals("701")) {
			editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid").setReadonly(true);
		}
	}

	private void setForeignEnable(boolean enable) {
		editpane.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(!enable);
		editpane.getDbmodel().getDBColumnDisplayInfo("transferexchange").setReadonly(!enable);
	}

	/**
	 * Goods accounting always locks the units fields; otherwise they are editable exactly when
	 * number accounting is on.
	 */
	private void setUomEnable(boolean numberaccounting, boolean goodsaccounting) {
		if (goodsaccounting) {
			editpane.getDbmodel().getDBColumnDisplayInfo("unitsname").setReadonly(true);
			editpane.getDbmodel().getDBColumnDisplayInfo("unitid").setReadonly(true);
		} else {
			editpane.getDbmodel().getDBColumnDisplayInfo("unitsname").setReadonly(!numberaccounting);
			editpane.getDbmodel().getDBColumnDisplayInfo("unitid").setReadonly(!numberaccounting);
		}
	}

	/**
	 * Columns toggled as a group by setAddColumnEnable and setColumnEnable.
	 */
	String[] addcols = new String[] { 
			"accountcode", "accountname", "direction", "accounttypeid", 
			"busiaccounting", "deptaccounting", "companyaccounting", "manaccounting", "projectaccounting", "goodsaccounting", "numberaccounting", 
			"cashflag", "foreignaccounting", "cashflowname", "attcashflowname", "yprofitflag","dprofitflag", 
			"opcode", "controlsystem", "journal", "deficit", "budgetaccounting", "transferexchange" };
	
	/**
	 * Indexed in step with type1..type6 and typename1..typename6 of the extension binding view.
	 */
	String[] extcols = new String[] { "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };

	/**
	 * Applies only to the table component. It returns -1 to stop on a missing permission, unsaved
	 * rows, a non-leaf, an imported first-level account in template mode, or any reference in
	 * balances or pre-account entries. It returns 0 when no row is selected.
	 */
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		if (!eventcomp.equals(tablecomp))
			return -1;
		
		String authname = AuthConstant.button_del;    
		if( AuthConstant.isActionAble(authname) != 0)
			return -1;
		
		if (this.tablecomp.getDbmodel().getModifiedData().getRowCount() > 0) {
			ErrorManager.showError("存在未保存的科目，不能执行删除！");
			return -1;
		}
		
		int row = tablecomp.getRow();
		if (row < 0)
			return 0;
		String isleaf = tablecomp.getDbmodel().getItemValue(row, "isleaf");
		if (!isleaf.equals("1")) {
			ErrorManager.showError("非明细科目，不能删除！");
			return -1;
		}
		if(this.istemplate){
			String imported = tablecomp.getDbmodel().getItemValue(row, "import");
			String accountstage = tablecomp.getDbmodel().getItemValue(row, "accountstage");
			if(accountstage.equals("1") && imported.equals("1")){
				ErrorManager.showError("该科目为引用的一级科目，不能删除!");
				return -1;
			}
		}
		
		String accountid = tablecomp.getItemvalue(row, "accountid");
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_accountbalance");
		rsh.addparam("accountid", accountid);
		DBTableModel checkdm = null;
		try {
			checkdm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (checkdm != null && checkdm.getRowCount() > 0) {
			ErrorManager.showError("科目被引用，不能删除！");
			return -1;
		}

		rsh = new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("accountid", accountid);
		try {
			checkdm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (checkdm != null && checkdm.getRowCount() > 0) {
			ErrorManager.showError("科目被引用，不能删除！");
			return -1;
		}

		return super.onDeleteBefore(eventcomp, event);
	}

	/**
	 * These getters give the base controller its save command, column names, sort columns and edit
	 * pane and card names for accounts.
	 */
	protected String getSaveCommand() {
		return "GL:保存科目";
	}

	protected String getFullnameColname() {
		return "fullname";
	}

	protected String getInfoName() {
		return "科目";
	}

	protected String getTableCodeColname() {
		return "accountcode";
	}

	protected String getTableIDColname() {
		return "accountid";
	}

	protected String getTableNameColname() {
		return "accountname";
	}

	protected String getTableOrderAscColname() {
		return "accountcode";
	}

	protected String getTreeOrderAscColname() {
		return "accounttypecode";
	}
	
	/**
	 * Restricts the full account query to the current account set.
	 */
	protected void setQueryAllWheres(RemoteSelectHelper rsh){
		rsh.addparam("accountsetid",this.tablecomp.getAccountsetid());
	}

	protected String getRelatecodeColname() { // 树的科目引用类别字段
		return "accounttypecode";
	}

	protected String getRelateidColname() { // 表的科目引用类别字段
		return "accounttypeid";
	}

	protected String getTreecodeColname() {
		return "accounttypecode";
	}

	protected String getEditPaneName() {
		return "GLAccountEditPane";
	}

	/**
	 * Fills the type combo from leaf rows of the type tree. If the selected node is a leaf, only
	 * it is added; otherwise leaves whose code starts with the selected code are added, or all
	 * leaves when nothing is selected. For example, selecting non-leaf "1" adds "101" and "102"
	 * but not "201". Row 0 then takes the first combo key.
	 */
	protected void installVouchertype() {
		DBColumnDisplayInfo col = editpane.getDbmodel().getDBColumnDisplayInfo("accounttypeid");

		if (col.getCbdbmodel() != null)
			col.getCbdbmodel().clearAll();

		Treecompbase tcomp = ((Treecompbase) treecomp);
		Treecompbase.CodeObject co = tcomp.getSelectPathCode();
		String accounttypeid = tcomp.getObjectID(co);
		String accounttypecode = tcomp.getObjectCode(co);
		String accounttypeisleaf = "";
		if (accounttypeid != null && accounttypeid.length() > 0) {
			int tr = tcomp.getRow();
			if (tr >= 0 && tcomp.getRowcount() > 0) // 由该id找code，该id可能为叶子
				accounttypeisleaf = tcomp.getItemvalue(tr, "isleaf");
		}

		for (int i = 0; i < this.treecomp.getRowcount(); i++) { // 遍历完成code列表
			if (!treecomp.getDbmodel().getItemValue(i, "isleaf").equals("1")) // 代表非明细
				continue;

			if (accounttypeisleaf.equals("1")) { // 是选中的，只需要添加一项
				if (!tcomp.getDbmodel().getItemValue(i, "accounttypeid").equals(accounttypeid))
					continue;
			} else {
				if (!((accounttypecode == null) || (accounttypecode.length() <= 0) || (tcomp.getDbmodel().getItemValue(i, "accounttypecode").startsWith(accounttypecode))))
					continue;
			}

			col.addComboxBoxItem(tcomp.getDbmodel().getItemValue(i, "accounttypeid"), tcomp.getDbmodel().getItemValue(i, "accounttypename"));
		}

		editpane.getDbmodel().setItemValue(0, "accounttypeid", col.getCbdbmodel().getItemValue(0, "key"));
	}

	/**
	 * When isrec is false every currency is offered. Otherwise only the row's current currency and
	 * all_fmid are offered.
	 */
	private void installForeign() {
		DBColumnDisplayInfo col = editpane.getDbmodel().getDBColumnDisplayInfo("fmid");
		if (col.getCbdbmodel() != null)
			col.getCbdbmodel().clearAll();

		String fmid = editpane.getDbmodel().getItemValue(0, "fmid");
		for (int i = 0; i < this.fmdm.getRowCount(); i++) {
			if (!this.isrec || fmdm.getItemValue(i, "fmid").equals(fmid) || fmdm.getItemValue(i, "fmid").equals(all_fmid)) {
				col.addComboxBoxItem(fmdm.getItemValue(i, "fmid"), fmdm.getItemValue(i, "fmname"));
			}
		}

		col.getCbdbmodel().getRowCount();
	}

	String all_fmid = null;
	String cur_fmid = null;
	DBTableModel fmdm = null;
	
	protected String getEditCompname() {
		return "总账.科目管理_card";
	}
	
	/**
	 * Assigns system dropdown codes to direction, controlsystem and cashflag. Extension flag
	 * columns bound in the view receive the bound type name as title, or a numbered default, e.g.
	 * slot 3 gets the prefix followed by 3.
	 */
	protected DBTableModel createEditDbmodel(){		
		DBTableModel dm = super.createEditDbmodel();
		
		String colname = null;
		for(DBColumnDisplayInfo info : dm.getDisplaycolumninfos()){
			colname = info.getColname();
			if(colname.equals("direction")){
				info.setSystemddl("GL_DIRECTION");
			}else if(colname.equals("controlsystem")){
				info.setSystemddl("GL_CONTROLSYSTEM");
			}else if(colname.equals("cashflag")){
				info.setSystemddl("GL_CASHBANK");
			}
		}
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("tablename", "=", "T_GL_ACCOUNT", RemoteSelectHelper.VARCHAR);
		DBTableModel extdm = null;

		try {
			extdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		if(extdm==null || extdm.getRowCount()<=0)return dm;
		
		String[] cols = new String[] { "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };
		String[] types = new String[] { "type1", "type2", "type3", "type4", "type5", "type6" };
		String[] names = new String[] { "typename1", "typename2", "typename3", "typename4", "typename5", "typename6" };
		String typeid = null;
		String title = null;
		for(int i=0; i<cols.length; i++){
			typeid = extdm.getItemValue(0, types[i]);
			if(typeid == null || typeid.length()==0)continue;
			
			title = extdm.getItemValue(0, names[i]);
			if(title==null || title.length()==0){
				title = "自定义核算"+(i+1);
			}
			dm.getDBColumnDisplayInfo(cols[i]).setTitle(title);
		}
		
		return dm;
	}
	
	/**
	 * Resets the TAccountManager of the table's account set.
	 */
	private void onRefreshFreeMemerry() {
		TAccountManager.getInstance(this.tablecomp.getAccountsetid()).reset();
	}
	
	/**
	 * After the base refresh, the account manager is reset and the extension columns are rebuilt.
	 */
	protected void onRefreshTree(){
		super.onRefreshTree();
		
		onRefreshFreeMemerry();
		
		onSwitchTable();
	}

	@Override
	protected int doSaveTree() {
		// The account manager is reset only when the base save returns 0.
		int r = super.doSaveTree();
		if(r != 0){
			return r;
		}
		onRefreshFreeMemerry();
		
		
		return 0;
	}

	/**
	 * Repeats the onDeleteBefore checks. If they pass, the selected row is marked deleted before
	 * the base delete runs.
	 */
	@Override
	public int doDelete(ISppaneComponent eventcomp, CompEventDefine event) {
		String authname = AuthConstant.button_del;    
		if( AuthConstant.isActionAble(authname) != 0)
			return -1;
		
		if (this.tablecomp.getDbmodel().getModifiedData().getRowCount() > 0) {
			ErrorManager.showError("存在未保存的科目，不能执行删除！");
			return -1;
		}
		
		int row = tablecomp.getRow();
		if (row < 0)
			return 0;
		String isleaf = tablecomp.getDbmodel().getItemValue(row, "isleaf");
		if (!isleaf.equals("1")) {
			ErrorManager.showError("非明细科目，不能删除！");
			return -1;
		}
		if(this.istemplate){
			String imported = tablecomp.getDbmodel().getItemValue(row, "import");
			String accountstage = tablecomp.getDbmodel().getItemValue(row, "accountstage");
			if(accountstage.equals("1") && imported.equals("1")){
				ErrorManager.showError("该科目为引用的一级科目，不能删除!");
				return -1;
			}
		}
		
		String accountid = tablecomp.getItemvalue(row, "accountid");
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_accountbalance");
		rsh.addparam("accountid", accountid);
		DBTableModel checkdm = null;
		try {
			checkdm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (checkdm != null && checkdm.getRowCount() > 0) {
			ErrorManager.showError("科目被引用，不能删除！");
			return -1;
		}

		rsh = new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("accountid", accountid);
		try {
			checkdm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (checkdm != null && checkdm.getRowCount() > 0) {
			ErrorManager.showError("科目被引用，不能删除！");
			return -1;
		}
		
		tablecomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
		
		return super.doDelete(eventcomp, event);
	}

	@Override
	protected void doEditData() {
		// After the base loads a record for editing, the unit list and column locks are rebuilt
		// for it; the previous and next navigations do the same when the base succeeds.
		super.doEditData();
		
		onBindEditAfter();
	}

	@Override
	protected int doEditPrev() {
		int r = super.doEditPrev();
		if(r != 0)return r;
		
		onBindEditAfter();
		
		return 0;
	}

	@Override
	protected int doEditNext() {
		int r = super.doEditNext();
		if(r != 0)return r;
		
		onBindEditAfter();
		
		return 0;
	}

	/**
	 * unitid is saved first because onUnitsChanged overwrites it with the basic unit, and it is
	 * restored afterwards. Flags and locks are recomputed for the loaded record, and row 0 is set
	 * back to saved because the record was only loaded.
	 */
	private void onBindEditAfter() {
		String unitid = editpane.getDbmodel().getItemValue(0, "unitid");
		String unitsid = editpane.getDbmodel().getItemValue(0, "unitsid");
		this.onUnitsChanged(unitsid);
		editpane.getDbmodel().setItemValue(0, "unitid", unitid);
		editpane.dbmodel2form();
		
		this.setAccountEnableFlag();
		this.setAccountEditEnable();
		
		editpane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}
	
	/**
	 * Removes all six extension columns from the table view, then re-adds only the bound ones.
	 * Each re-added column moves to the view position of usestatus when that index is above 0, and
	 * gets the bound title or a numbered default with a multi-line header renderer.
	 */
	private void onSwitchTable(){
		String[] extflags = new String[] { "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag" };
		int index = -1;
		for(int i=0; i<extflags.length; i++){
			index = tablecomp.getTable().getColumnviewindex(extflags[i]);
			if(index >=0){
				tablecomp.getTable().removeColumn(extflags[i]);
			}
		}
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_ext_bind_v");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("tablename", "=", "T_GL_ACCOUNT", RemoteSelectHelper.VARCHAR);
		DBTableModel dm = null;

		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		if(dm== null || dm.getRowCount()==0)return ;
		
		String[] types = new String[] { "type1", "type2", "type3", "type4", "type5", "type6" };
		String[] names = new String[] { "typename1", "typename2", "typename3", "typename4", "typename5", "typename6" };
		String typeid = null;
		String title = null;
		int viewindex = -1;
		TableColumnModel cm = tablecomp.getTable().getColumnModel();
		for(int i=0; i<types.length; i++){
			typeid = dm.getItemValue(0, types[i]);
			if(typeid == null || typeid.length() == 0)continue;
			
			if(tablecomp.getTable().addColumn(extflags[i]) != null){
				index = tablecomp.getTable().getColumnviewindex(extflags[i]);
				viewindex = tablecomp.getTable().getColumnviewindex("usestatus");
				if(viewindex > 0){
					tablecomp.getTable().getColumnModel().moveColumn(index, viewindex);
				}
			}
			
			title = dm.getItemValue(0, names[i]);
			if(title==null || title.length()==0){
				title = "自定义核算"+(i+1);
			}
			
			String colname = null;
			for(int k=0; k<cm.getColumnCount(); k++){
				colname = tablecomp.getTable().getColumnName(k);
				if(colname.equals(extflags[i])){
					cm.getColumn(k).setHeaderValue(title);	
					cm.getColumn(k).setHeaderRenderer(new MultileinTableheadcellRender(title));
				}
			}
		}
	}
	
	/**
	 * Double-click editing applies only to the table and needs the account edit permission;
	 * without it an info message is shown and the base handler is not called.
	 */
	public void doMouse2Click(ISppaneComponent eventcomp,CompEventDefine event){
		if(!eventcomp.equals(tablecomp))return;
		
		if(!ClientauthManager.getInstance().isActionenable("基础数据.会计科目.能否编辑")){
			CMessageDialog.infoMessage("提示", "您没有编辑权限");
			return;
		}
		
		super.doMouse2Click(eventcomp, event);
	}
	
}
