/*
 * Carries out the voucher editor's toolbar actions on the voucher object and editor reached
 * through the VoucherMainEditor given to the constructor. These actions are making, saving and
 * temporarily saving a voucher, loading one from the server, inserting and deleting entry lines,
 * cash flow and auxiliary input, budget lookup, footnotes, printing, and common vouchers. Actions
 * that replace the current voucher first call canClose, which strips blank entry lines, offers to
 * save pending changes and may run onSave. After loading they refresh the cash flow, footnote and
 * status displays and use canedit to lock or unlock the editor. Server calls send a ClientRequest
 * whose reply must be "+OK", and later reply commands carry the data. System parameters GL.15,
 * GL.30 and GL.35 switch on mandatory cash flow, continuous entry and editing of other operators'
 * vouchers.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.calculator.CalculateDialog;
import com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputFactory;
import com.callebex.tfn.gl.client.voucher.balance.AccBalanceToVoucherDlg;
import com.callebex.tfn.gl.client.voucher.cashflowset.VoucherCashflowSetDlg;
import com.callebex.tfn.gl.client.voucher.cashflowset.Vouchercashflowset;
import com.callebex.tfn.gl.client.voucher.comusevoucher.ComuseVouAddDlg;
import com.callebex.tfn.gl.client.voucher.comusevoucher.ComusevouChooseDlg;
import com.callebex.tfn.gl.client.voucher.comusevoucher.VoucherComuseEntryComp;
import com.callebex.tfn.gl.client.voucher.comusevoucher.VoucherComuseUtil;
import com.callebex.tfn.gl.client.voucher.save.VoucherSaveGeneral;
import com.callebex.tfn.gl.client.voucher.table.VoucherRightTable;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.period.PeriodManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;
import com.callebex.tfn.print.printbase.PrintService;
import com.callebex.tfn.print.printbase.SelectPrintPlan;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class VoucherModel {
	/**
	 * Receives the exceptions from server requests that fail to send, which the methods below then
	 * abandon quietly.
	 */
	Category logger = Category.getInstance(VoucherModel.class);
	/**
	 * Holds every voucher model, table and head pane these actions work on; the constructor sets
	 * it and nothing here changes it.
	 */
	VoucherMainEditor maineditor = null;

	public VoucherModel(VoucherMainEditor maineditor) {
		this.maineditor = maineditor;
	}
	
	/**
	 * 处理“制单”
	 */
	public int onAdd() {
		// A nonzero result means the user cancelled the save prompt or the save failed, so the
		// current voucher is kept as it is.
		if (canClose() != 0) {
			return -1;
		}
		//先清除预算信息
		maineditor.getEditor().freeBudgetmap();

		// An empty voucher type on the current master row stops the action, with the message that
		// the account set has no voucher type.
		String vouchertypeid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "vouchertypeid");
		if (vouchertypeid == null || vouchertypeid.equals("")) {
			ErrorManager.showError("当前账套没有凭证字");
			return -1;
		}
		//本月已结账则不能制单
		if (PeriodManager.isCheckout(maineditor.getComp().getAccountsetid(), maineditor.getComp().getAccyear(), maineditor.getComp().getAccmonth())) {
			CMessageDialog.infoMessage("提示", "本月已结账,不能填制凭证");
			return -1;

		}
		// The voucher object is cleared and given a fresh record before the editor is reset and
		// told the models changed, so the editor redraws from the blank voucher.
		maineditor.getVoucherObject().reset();
		maineditor.getVoucherObject().initRecord();
		maineditor.getEditor().reset();
		maineditor.dbmodelChanged();

		// Selects entry row 0 and opens its first cell for typing.
		maineditor.getEditor().voucherTableselectRowChanged(0);
		maineditor.getEditor().getVouchertable().getLefttable().editCellAt(0, 0);

		//设置现金流量和脚注
		maineditor.getEditor().showCashflowtext();
		maineditor.getEditor().showFootnote();
		maineditor.getEditor().showUsestatus();
		
		
		maineditor.getVoucherObject().getVoucherheadformdbmodel().transKey2title();
		
		//判断是否可编辑
		if (maineditor.isCompedit()) {
			if (canedit(false) == 0) {
				maineditor.lock(false);
			} else {
				maineditor.lock(true);
			}
		} else {
			maineditor.lock(true);
		}
		//设置编辑器后第一行获得焦点
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				maineditor.getEditor().getVouchertable().getLefttable().editCellAt(0, 0);
			}
		});

		// Returns 0 once a blank voucher is ready and -1 when it was refused or cancelled.
		return 0;
	}

	/**
	 * 处理“保存”
	 * @return
	 */
	protected int onSave() {
		// When the main editor refuses editing, with messages shown, nothing is saved and 0 is
		// returned.
		if (maineditor.canEdit(true) != 0) {
			return 0;
		}
		String vouchertypeid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "vouchertypeid");
		if (vouchertypeid == null || vouchertypeid.equals("")) {
			ErrorManager.showError("当前账套没有凭证字");
			return 0;
		}
		// 保存时，停止编辑
		maineditor.getEditor().stopEdit();
		
		int ret = 0;
		String no = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, "voucherno");

		//凭证号超出凭证字设定的长度时不能保存
		TVouchertypeManager tm = TVouchertypeManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
		vouchertypeid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "vouchertypeid");
		// Reads the voucher type's serial number length, which sets the largest allowed voucher
		// number.
		String longth = tm.searchVouchertypeByid(vouchertypeid, "serialnumlen");
		if (longth == null || longth.length() == 0) {
			ErrorManager.showError("没有维护凭证字长度!");
			return -1;
		}
		// The limit is 10 to the length, minus one: a length of "4" gives 9999, so voucher number
		// "10000" is rejected and "9999" passes; an empty number skips the check.
		int max = (int) (Math.pow(10.0, Double.parseDouble(longth)) - 1);
		if (no.length() > 0 && Integer.parseInt(no) > max) {
			ErrorManager.showError("已经超出了凭证号长度，不允许保存!");
			return -1;
		}
		//删除现金流量后点保存
		if(onCheckCash(maineditor.getVoucherObject().getVouchermasterdbmodel().getModifiedData(), maineditor.getVoucherObject().isLb_delete())) {
			int i = JOptionPane.showConfirmDialog(TPMainframe.tpframe, "凭证已经修改,继续保存将自动删除已有现金流量,保存后需要重新指定,是否继续?", "提示", JOptionPane.OK_CANCEL_OPTION);
			// JOptionPane gives OK_OPTION and YES_OPTION the same value 0, so this tests for OK.
			if (i != JOptionPane.YES_OPTION) {
				return -1;
			} else {
				if(maineditor.getVoucherObject().getCashflowDm() != null){
					maineditor.getVoucherObject().getCashflowDm().clearAll();
				}
			}
		}
		//先判定现金流量全局参数
		String cashflowflag = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
		// GL.15 equal to "1" makes cash flow mandatory: the assignment dialog opens when none is
		// set or when entries were deleted since it was set, and the flag is read again
		// afterwards.
		String p1 = SysparamManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getSysParam("GL.15");
		if (p1.equals("1")) {
			if (!cashflowflag.equals("1") || (cashflowflag.equals("1") && maineditor.getVoucherObject().isLb_delete() == 1)) {
				onCashflow();
			}
			//重新判断现金流量，是否已经设置了现金流量才能存盘
			cashflowflag = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
			if (!cashflowflag.equals("1")) { 
				ErrorManager.showError("没有指定现金流量，无法保存！");
				return -1;
			}
		}
		
		// VoucherSaveGeneral performs the save; any nonzero result is passed back unchanged and
		// skips the steps below.
		VoucherSaveGeneral general  = new VoucherSaveGeneral(maineditor);
		ret = general.doSaveVoucher();
		if (ret != 0) {
			return ret;
		}
		//重新将现金流量更改状态
		maineditor.getVoucherObject().setLb_delete(0);
		//将现金流量状态复原
		maineditor.getVoucherObject().getCashflowDm().clearAll();
		
		//重新设置现金流量
		cashflowflag = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
		// Pushes the flag left after saving into the head form and the cash flow display.
		setCashflowChanged(cashflowflag);
		//保存成功后,判断连续制单.
		String p = SysparamManager.getInstance(maineditor.getComp().getAccountsetid()).getSysParam("GL.30");
		if (p != null && p.equals("1")) {
			if (maineditor.getCompStatus() == VoucherBaseComp.NEW_VOUCHER) {
				onAdd();
				return 0;
			}
		}
		return 0;
	}
	/**
	 * 判断保存前是否需要确认删除已有现金流量：
	 * 凭证已指定现金流量，并且删除过分录
	 * @return
	 */
	private boolean onCheckCash(DBTableModel mdm,int delflag) {
		// The flag is read from the head form model, while the status comes from the master model.
		String cashflowflag = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, "cashflowflag");
		int status =  maineditor.getVoucherObject().getVouchermasterdbmodel().getdbStatus(0);
		//新增凭证不用判断
		if(status == 1){
			return false;
		}
		// Counts entry rows the entry model reports as changed.
		int r =  maineditor.getVoucherObject().getVoucherentrydbmodel().getModifiedData().getRowCount();
		//已指定现金流量且删除了分录，需要用户确认
		if(cashflowflag.equals("1") && (delflag == 1 && (status == 2 || r > 0))){	
				return true;
		}
		return false;
	}

	/**
	 * 处理“暂存”
	 */
	protected void onTempSave() {
		//先处理空凭证
		maineditor.getEditor().stopEdit();
		
		// Only a voucher already held as temporary or a master row in the new state may be saved
		// temporarily; the empty branch lets these through.
		String tempflag = maineditor.getVoucherObject().getVoucherheadformdbmodel().getItemValue(0, "tempflag");
		if (tempflag.equals("1") || maineditor.getVoucherObject().getVouchermasterdbmodel().getdbStatus(0) == DBTableModel.STATUS_NEW) {
		}
		else{
			ErrorManager.showError("非新增凭证，不能暂存！");
			return;
		}
		// Offers the voucher reference as the default summary; the dialog returns null when the
		// user cancels.
		String summary = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherreference");
		Object op = JOptionPane.showInputDialog(null, "暂存摘要说明", "输入", JOptionPane.INFORMATION_MESSAGE, null, null, summary);	
		if (op == null) {
			return;
		}
		summary = op.toString();
		if(summary == null || summary.length() == 0){
			ErrorManager.showError("暂存摘要为空，无法暂存！");
			return;
		}
		
		int num = 0;
		// The voucher type in the head pane may hold a numeric id or a short name, and the steps
		// below turn either into the numeric id.
		String vouchertypeid = maineditor.getEditor().getHeadpane().getDbmodel().getItemValue(0, "vouchertypeid");
		
		// 凭证字可能是编号，也可能是简称
		try {
			// A value that parses as a number is checked to exist as an id in the current account
			// set; any other value drops to the NumberFormatException branch.
			num = Integer.parseInt(vouchertypeid);
		    System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@数字型信息");
		    
		    RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_vouchertype");
			rsh.addparam("vouchertypeid",Integer.toString(num));
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel numdbmodel = null;
			// A failed lookup is only printed and leaves the model null, which is then reported as
			// an unknown voucher type.
			try {
				numdbmodel = rsh.select();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (numdbmodel == null || numdbmodel.getRowCount() == 0) {
				ErrorManager.showError("您输入的凭证字不存在，请使用已有的凭证字制单。");
				return;
			}
		} catch (NumberFormatException e) {
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@字符型信息");
			// A non-numeric value such as "AB" is looked up by short name, and the matching row's
			// vouchertypeid becomes the id.
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_vouchertype");
			rsh.addparam("shortname",vouchertypeid);
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel strdbmodel = null;
			try {
				strdbmodel = rsh.select();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (strdbmodel == null || strdbmodel.getRowCount() == 0) {
				ErrorManager.showError("您输入的凭证字不存在，请使用已有的凭证字制单。");
				return;
			}
			num = Integer.parseInt(strdbmodel.getItemValue(0, "vouchertypeid"));
		}
		
		
		
		// The numeric id, summary and operator's working date are written to the master row, and
		// the id and summary also to the head form.
		maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "vouchertypeid", Integer.toString(num));
		maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "vouchertypeid",Integer.toString(num));
		maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "voucherreference", summary);
		maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "credate",TUserinfo.getCurrentoperator().getOperatedate());
		
		maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "voucherreference", summary);
		
	
	
		VoucherSaveGeneral general = new VoucherSaveGeneral(maineditor);
		// A nonzero result from the temporary save leaves tempflag as it was and skips continuous
		// entry.
		int ret = general.doSaveTemp(summary);
		if (ret != 0) {
			return;
		} 
		// Marking the head as temporary lets a later temporary save of this voucher pass the check
		// at the top.
		maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "tempflag", "1");
	
		//判断是否连续制单，保存暂存后原来是连续制单则重新制单，否则不处理
		String p = SysparamManager.getInstance(maineditor.getComp().getAccountsetid()).getSysParam("GL.30");
		if (p != null && p.equals("1")) {
			if (maineditor.getCompStatus() == VoucherBaseComp.NEW_VOUCHER) {
				onAdd();
			}
		}
	}

	/**
	 * 查询暂存凭证
	 */
	protected void onQueryTemp() {
		Pagedefine page = Pagefactory.createPage("总账.暂存凭证");
		VoucherTempDlg dlg = new VoucherTempDlg(page);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() == VoucherTempDlg.RESULT_AFFIRMED) {
			DBTableModel mdm = dlg.getMdm();
			// A temporary voucher with a type is given the next serial number of that type, since
			// its own number was not kept.
			String vouchertypeid = mdm.getItemValue(0, "vouchertypeid");
			if (vouchertypeid.length() > 0) {
			   //查询暂存凭证,计算凭证号
				String serialnum = VoucherObjectHelper.queryNextSerialnum(maineditor.getVoucherObject(), vouchertypeid);
				mdm.setItemValue(0, "voucherno", serialnum);
			}
			// Date, year and month are replaced by the operator's current ones, so the loaded
			// voucher falls into the working period.
			mdm.setItemValue(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
			mdm.setItemValue(0, "accyear", TUserinfo.getCurrentoperator().getAccyear());
			mdm.setItemValue(0, "accmonth", TUserinfo.getCurrentoperator().getAccmonth());
			// The dialog's master and entry models replace the current voucher, which stays marked
			// as temporary.
			maineditor.getVoucherObject().refresh(mdm, dlg.getDdm());
			maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "tempflag", "1");
			maineditor.dbmodelChanged();
		}
	}

	/**
	 * 插入一条分录
	 */
	public void insertRow() {
		//先插表格行
		maineditor.getEditor().getVouchertable().stopEdit();
		// With no selected row the blank line goes to the top, at index 0.
		int row = maineditor.getEditor().getVouchertable().getRow();
		if (row < 0) {
			row = 0;
		}
		DBTableModel dmdtl = maineditor.getVoucherObject().getVoucherentrydbmodel();
		// A blank record as wide as the entry model is inserted straight into its data vector, so
		// both the voucher object and the main editor must then be told the model changed.
		RecordTrunk newrec = new RecordTrunk(dmdtl.getColumnCount());
		
		dmdtl.getDataVector().insertElementAt(newrec, row);
		maineditor.getVoucherObject().dbmodelChanged();
		maineditor.dbmodelChanged();
		// The new line is selected and its first column opened for typing with the focus in its
		// editor.
		maineditor.getEditor().getVouchertable().setRow(row);
		maineditor.getEditor().getVouchertable().getLefttable().editCellAt(row, 0);
		maineditor.getEditor().getVouchertable().getLefttable().getEditorComponent().requestFocus();
	}

	/**
	 * 删除一条分录
	 */
	public int deleteSub() {
		//先删除分录
		maineditor.getEditor().getVouchertable().stopEdit();
		// A row outside the entry model, including -1 for no selection, deletes nothing and
		// returns -1.
		int row = maineditor.getEditor().getVouchertable().getRow();
		if (row < 0 || row >= maineditor.getVoucherObject().getVoucherentrydbmodel().getRowCount()) {
			return -1;
		}

		// Lines carrying iscmimp "1" are linked to cashier journal records and may not be removed
		// here.
		String iscmimp = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "iscmimp");
		if (iscmimp.equals("1")) {
			ErrorManager.showError("分录存在对应的出纳日记账不能删除！");
			return -1;
		}
		// A nonzero result from onSyscontrolAccount marks a line of a system-controlled account,
		// which cannot be deleted.
		int c = maineditor.getEditor().onSyscontrolAccount(row);
		if(c !=0){
			ErrorManager.showError("系统受控科目分录，不能删除！");
			return -1;
		}
		// Deleting from a voucher with cash flow sets the marker that onSave and onCheckCash use
		// to ask about dropping that cash flow.
		String cashflowflag = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
		if(cashflowflag.equals("1")){
			maineditor.getVoucherObject().setLb_delete(1);
		}
		
		int dbstatus = maineditor.getVoucherObject().getVoucherentrydbmodel().getdbStatus(row);
		// A line never saved (state 1) is removed outright and 0 returned; a stored line is marked
		// deleted in the entry, table and left table models, kept in the voucher object's deleted
		// records, then removed, and 1 is returned.
		if (dbstatus == 1) {
			maineditor.getVoucherObject().getVoucherentrydbmodel().removeRow(row);
			maineditor.getVoucherObject().dbmodelChanged();
			maineditor.dbmodelChanged();
			return 0;
		} else {
			maineditor.getVoucherObject().getVoucherentrydbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
			maineditor.getEditor().getVouchertable().getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
			maineditor.getEditor().getVouchertable().getLefttable().getDbmodel().setdbStatus(row, DBTableModel.STATUS_DELETED);
			maineditor.getEditor().getVouchertable().repaint();
			RecordTrunk rec = maineditor.getVoucherObject().getVoucherentrydbmodel().getRecordThunk(row);
			maineditor.getVoucherObject().addDeletedrecord(rec);
			maineditor.getVoucherObject().getVoucherentrydbmodel().removeRow(row);
			maineditor.dbmodelChanged();
			return 1;
		}

	}

	/**
	 * 调用计算器和计算器的功能
	 */
	public void onCalculate() {
		//获取当前光标所在对象
		JComponent jc = (JComponent) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		String colname = jc.getName();
		//调用计算器
		CalculateDialog dlg = new CalculateDialog();
		dlg.pack();
		dlg.setVisible(true);
		//设置当前凭证类型的借方和贷方
		String cols = "debit,credit";
		// The result goes to the row selected in the right-hand amount table.
		int row = maineditor.getEditor().getVouchertable().getRighttable().getRow();
		//对话框
		if (dlg.isOk()) {
			String[] columns = cols.split(",");
			if (colname != null && colname.length() > 0) {
				for (int i = 0; i < columns.length; i++) {
					// After confirmation the cell edit is stopped and the value written to both
					// the table model and the entry model, so neither keeps the old amount.
					if (colname.equals(columns[i])) {
						int r = JOptionPane.showConfirmDialog(null, "是否输入计算结果？");
						if (r == JOptionPane.YES_OPTION) {
							String value = dlg.getCalcvalue();
							String oldvalue = maineditor.getEditor().getVouchertable().getRighttable().getDbmodel().getItemValue(row, colname);
							maineditor.getEditor().getVouchertable().getRighttable().getCellEditor().stopCellEditing();
							maineditor.getEditor().getVouchertable().getRighttable().getDbmodel().setItemValue(row, colname, value);
							maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, colname, value);
							VoucherRightTable rtab = (VoucherRightTable) maineditor.getEditor().getVouchertable().getRighttable();
							Vector<EditableTableListener> listeners = rtab.getTablelisteners();
							// Listeners get the old and new value, so the handlers that run on a
							// typed amount also run for the calculator's value.
							for (EditableTableListener listener : listeners) {
								listener.onItemchanged(row, colname, oldvalue, value);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 修改辅助信息
	 */
	public void onEditsub(boolean showmsg) {
		//分录维护
		maineditor.getEditor().getVouchertable().stopEdit();
		// showmsg decides whether each refusal below shows a message; every refusal returns
		// silently otherwise.
		int row = maineditor.getEditor().getVouchertable().getRow();
		if (row < 0) {
			if (showmsg) {
				ErrorManager.showError("请选择一条分录");
			}
			return;
		}
		String accountid = maineditor.getEditor().getVouchertable().getLeftdbmodel().getItemValue(row, "accountid");
		if (accountid.length() == 0) {
			if (showmsg) {
				ErrorManager.showError("您选择的分录没有选择科目,请先录入科目");
			}
			return;
		}
		TAccountInfo info = TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getAccountInfo(accountid);
		if (info == null) {
			if (showmsg) {
				ErrorManager.showError("您选择的科目不存在，请先录入科目");
			}
			return;
		}
		// Auxiliary input is only taken for a leaf account.
		if (!info.isLeaf()) {
			if (showmsg) {
				ErrorManager.showError("您选择的科目不是末级科目，请先录入末级科目");
			}
			return;
		}
		//显示分录辅助信息
		maineditor.getEditor().getVouchertable().getExtbotPanel().form2dbmodel();
		maineditor.getEditor().getVouchertable().getExttabPanel().form2dbmodel();
		// When the auxiliary editor accepts, the budget figures for the line are fetched again
		// with the new auxiliary values.
		boolean isok = AuxInputFactory.processEdit(maineditor, info, maineditor.getEditor().getVouchertable().getDbmodel(), row);
		if (isok) {
			//按照预算设置查询和显示预算余额处理等
			getAccountBudgetInfo(row);
		}
	}

	/**
	 * 处理工具栏中现金流量的处理
	 */
	protected void onCashflow() {
		//处理空分录
		maineditor.getEditor().stopEdit();
		maineditor.getVoucherObject().getVoucherentrydbmodel();
		Pagedefine helppage = Pagefactory.createPage("总账.现金流量项目指定");
		// 判断现金流量模式，满足条件进入现金流量项目指定
		Vouchercashflowset vfset = new Vouchercashflowset(maineditor.getVoucherObject(), maineditor.getComp(), helppage);
		// ifshowcashflow decides from the cash flow mode whether the dialog may open; any nonzero
		// result ends the action.
		int ret = vfset.ifshowcashflow(false);
		if (ret != 0) {
			return;
		}
		int entryrow = -1;
		boolean rowflag = false;
		// In cash flow or profit item mode the whole voucher is assigned at once (row -1);
		// otherwise only the selected line, and only when it has an account.
		if (vfset.cashflag || vfset.profitflag) { //设置的是现金流量标志或者利润表项
			entryrow = -1;
			rowflag = false;
		} else {
			int row = maineditor.getEditor().getVouchertable().getRow();
			if (row < 0) {
				//没有选中分录，直接返回
				return;
			}
			entryrow = row;
			//判断如果当前分录没有科目，则不需要设置现金流量,直接返回
			String accountid = maineditor.getVoucherObject().getVoucherentrydbmodel().getItemValue(entryrow, "accountid");
			if (accountid == null || accountid.equals("")) {
				return;
			}
			rowflag = true;
		}
		
		// The dialog works on the voucher object's cash flow model, so its changes are seen by
		// onSave and setCashflowChanged.
		VoucherCashflowSetDlg dlg = new VoucherCashflowSetDlg(helppage, false, maineditor.getVoucherObject(), 
										maineditor.getComp(), entryrow, rowflag, vfset.cashflag, vfset.profitflag, maineditor.getVoucherObject().getCashflowDm());
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != VoucherCashflowSetDlg.RESULT_AFFIRMED) {
			return;
		}
		dlg.getDialogResult();
	}

	/**
	 * 按凭证字、凭证号、年月查询单张凭证
	 * @param flag 传给服务端的查询标志
	 */
	public void getSingVoucher(int flag) {
		//处理空分录
		maineditor.getEditor().stopEdit();

		//先处理是否有分录修改,删除,增加
		int r = 0;
		if (canClose() != 0) {
			return;
		}
		String vouchertypeid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "vouchertypeid");
		if (vouchertypeid == null || vouchertypeid.equals("")) {
			ErrorManager.showError("当前账套没有凭证字");
			return;
		}
		//弹出选择判断
		if (maineditor.getVoucherObject().getVouchermasterdbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			r = JOptionPane.showConfirmDialog(null, "当前凭证未保存，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return;
			}
		}
		// The key of the shown voucher (type, number, year, month, account set) is sent with the
		// caller's flag and source "0"; the server picks the voucher to return.
		vouchertypeid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "vouchertypeid");
		String voucherno = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherno");
		String accyear = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accyear");
		String accmonth = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accmonth");
		String accountsetid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accountsetid");

		ParamCommand pc = new ParamCommand();
		pc.addParam("vouchertypeid", vouchertypeid);
		pc.addParam("voucherno", voucherno);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		pc.addParam("accountsetid", accountsetid);
		pc.addParam("flag", flag + "");
		pc.addParam("source", "0");
		
		ClientRequest req = new ClientRequest("CERT:查询单张凭证");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			return;
		}
		// Any reply other than "+OK" is itself the error text; on success command 1 holds the
		// master row and command 2 the entries.
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		} else {
			DataCommand dc1 = (DataCommand) resp.commandAt(1);
			DataCommand dc2 = (DataCommand) resp.commandAt(2);
			//先清除预算信息
			maineditor.getEditor().freeBudgetmap();

			maineditor.getVoucherObject().refresh(dc1.getDbmodel(), dc2.getDbmodel());
			maineditor.dbmodelChanged();
			//设置现金流量和脚注
			maineditor.getEditor().showCashflowtext();
			maineditor.getEditor().showFootnote();
			maineditor.getEditor().showUsestatus();
			
			//没有制单权限的用户不管凭证是否可编辑都不能编辑
			boolean voucherAddAuth = ClientauthManager.getInstance().isActionenable(AuthConstant.bution_vouadd);
			//判断是否可编辑
			if (maineditor.isCompedit()) {
				if (canedit(false) == 0 && voucherAddAuth) {
					maineditor.lock(false);
				} else {
					maineditor.lock(true);
				}
			} else {
				maineditor.lock(true);
			}
		}
	}

	/**
	 * 按凭证ID查询单张凭证
	 */
	public void getSingVoucher(String voucherid) {
		//处理空分录
		if(voucherid == null || voucherid.length()==0){
			return;
		}
		maineditor.getEditor().stopEdit();

		//先处理是否有分录修改,删除,增加
		if (canClose() != 0) {
			return;
		}

		ParamCommand pc = new ParamCommand();
		pc.addParam("voucherid", voucherid);
		// Source "1" asks the server for the voucher with this id, and unlike the lookup by number
		// there is no confirmation for an unsaved voucher.
		pc.addParam("source", "1");

		ClientRequest req = new ClientRequest("CERT:查询单张凭证");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		} else {
			DataCommand dc1 = (DataCommand) resp.commandAt(1);
			DataCommand dc2 = (DataCommand) resp.commandAt(2);
			//先清除预算信息
			maineditor.getEditor().freeBudgetmap();

			maineditor.getVoucherObject().refresh(dc1.getDbmodel(), dc2.getDbmodel());
			maineditor.dbmodelChanged();
			//设置现金流量和脚注
			maineditor.getEditor().showCashflowtext();
			maineditor.getEditor().showFootnote();
			maineditor.getEditor().showUsestatus();
			//判断是否可编辑
			if (maineditor.isCompedit()) {
				if (canedit(false) == 0) {
					maineditor.lock(false);
				} else {
					maineditor.lock(true);
				}
			} else {
				maineditor.lock(true);
			}
		}
	}

	/**
	 * 科目余额生成凭证
	 */
	public void onAccbalanceToEntry() {
		// Needs a selected line that already has an account.
		int row = maineditor.getEditor().getVouchertable().getRow();
		if (row < 0) {
			return;
		}
		String accountid = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "accountid");
		if (accountid == null || accountid.length() == 0) {
			return;
		}
		TAccountInfo accinfo = TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getAccountInfo(accountid);
		Pagedefine page = Pagefactory.createPage("总账.科目余额生成凭证");
		String accyear = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accyear");
		String accmonth = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accmonth");
		// The dialog gets the entry model and row along with the voucher's year and month.
		AccBalanceToVoucherDlg dlg = new AccBalanceToVoucherDlg(page, accyear, accmonth, maineditor.getVoucherObject().getVoucherentrydbmodel(), row, accinfo);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() == AccBalanceToVoucherDlg.RESULT_AFFIRMED) {
			DBTableModel rdm = dlg.getResultdbmodel();
			if (rdm == null || rdm.getRowCount() == 0) {
				return;
			}
			//拷贝出来的字段生成到凭证中
			String[] cols = { "fmid", "deptid", "companyid", "employeeid", "projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id", "deptname", "companyname", "employeename", "projectname", "goodsname", "extname1", "extname2", "extname3", "extname4", "extname5", "extname6" };
			for (int i = 0; i < cols.length; i++) {
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, cols[i], rdm.getItemValue(0, cols[i]));
			}
			//根据科目方向把余额数据放入指定的金额项 
			if (accinfo.getDirection() == 1) {
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "debit", rdm.getItemValue(0, "endbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "fmdebit", rdm.getItemValue(0, "fmendbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "debitqty", rdm.getItemValue(0, "endqty"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "fmmoney", rdm.getItemValue(0, "fmendbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "unitqty", rdm.getItemValue(0, "endqty"));
			} else if (accinfo.getDirection() == 2) {
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "credit", rdm.getItemValue(0, "endbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "fmcredit", rdm.getItemValue(0, "fmendbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "creditqty", rdm.getItemValue(0, "endqty"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "fmmoney", rdm.getItemValue(0, "fmendbalance"));
				maineditor.getVoucherObject().getVoucherentrydbmodel().setItemValue(row, "unitqty", rdm.getItemValue(0, "endqty"));
			}
			// The line is redrawn from the entry model and selected again so the editor shows the
			// copied values.
			maineditor.getEditor().getVouchertable().stopEdit();
			maineditor.getEditor().getVouchertable().dbmodelChanged(row);
			maineditor.getEditor().voucherTableselectRowChanged(row);
		}
	}

	/**
	 * 处理“翻页”
	 */
	protected int onPage() {
		//设置现金流量和脚注
				maineditor.getEditor().showCashflowtext();
				maineditor.getEditor().showFootnote();
				maineditor.getEditor().showUsestatus();
		//制单日期获得焦点
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				maineditor.getEditor().getHeadpane().getDbmodel().getEditComp("credate").requestFocusInWindow();
			}
		});
		return 0;
	}
	// 按预算要求,查询显示预算
	/**
	 * 查询项目预算信息
	 * @param row
	 * @return
	 */
	public String getAccountBudgetInfo(int row) {
		// Every early return yields "" and leaves the budget map untouched.
		if (row < 0) {
			return "";
		}
		if (row > maineditor.getEditor().getVouchertable().getDbmodel().getRowCount()) {
			return "";
		}
		//判断是否启用了预算
		if (maineditor.getBudgetparam() == null || maineditor.getBudgetparam().length() == 0 || maineditor.getBudgetparam().equals("0")) {
			return "";
		}
		String accountid = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "accountid");
		if (accountid == null || accountid.length() == 0) {
			return "";
		}
		TAccountInfo accinfo = TAccountManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getAccountInfo(accountid);
		// The flags and column names pair by index, so items[0], the department flag, governs
		// deptid; any flagged column left empty ends the lookup.
		boolean[] items = { accinfo.isDeptflag(), accinfo.isCompanyflag(), accinfo.isEmployeeflag(), accinfo.isProjectflag(), accinfo.isGoodsflag(), accinfo.isExt1flag(), accinfo.isExt2flag(), accinfo.isExt3flag(), accinfo.isExt4flag(), accinfo.isExt5flag(), accinfo.isExt6flag() };
		String[] cols = { "deptid", "companyid", "employeeid", "projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id" };
		String itemid = "";
		for (int i = 0; i < items.length; i++) {
			if (items[i]) {
				itemid = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, cols[i]);
				if (itemid == null || itemid.length() == 0) {
					return "";
				}
			}
		}
		// A line without fmid gets no budget figures.
		String fmid = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "fmid");
		if (fmid == null || fmid.length() == 0) {
			return "";
		}
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accyear"));
		pc.addParam("accmonth", maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "accmonth"));
		pc.addParam("fmid", fmid);
		pc.addParam("accountid", accountid);
		// All eleven auxiliary columns are sent, including those the account does not use.
		for (int i = 0; i < cols.length; i++) {
			pc.addParam(cols[i], maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, cols[i]));
		}
		ClientRequest req = new ClientRequest("CERT:查询预算信息");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			return "";
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return "";
		}
		// Command 1 carries the budget text, which is cached in the budget map under the row; the
		// map is created on first use.
		String info = ((StringCommand) resp.commandAt(1)).getString();
		//保存预算信息
		if (maineditor.getEditor().budgetmap == null) {
			maineditor.getEditor().budgetmap = new HashMap<Integer, String>();
		}
		maineditor.getEditor().budgetmap.put(row, info);
		return info;

	}

	/**
	 * 设置现金流量标志并刷新表头
	 * @param cashflowflag
	 */
	public void setCashflowChanged(String cashflowflag) {
		//设置表头的值
		maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "cashflowflag", cashflowflag);
		if (maineditor.getVoucherObject().getVouchermasterdbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			//现金流量dbmodel有修改数据的话，就把表头记录设置为修改状态
			if (maineditor.getVoucherObject().getCashflowDm().getModifiedData().getRowCount() > 0) {
				maineditor.getVoucherObject().getVoucherheadformdbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
			}
			maineditor.getVoucherObject().getVoucherheadformdbmodel().getdbStatus(0);
		}
		// The head pane is redrawn from its model before the voucher object is told the head
		// changed.
		maineditor.getEditor().getHeadpane().dbmodel2form();
		maineditor.getVoucherObject().headFormchanged();

		maineditor.getEditor().showCashflowtext();
		
	}

	/**
	 * 判断当前凭证是否需要处理
	 * @return 
	 */
	public int canClose() {
		// Returns 0 to let the caller go on, 1 when the user cancels, or the result of onSave.
		maineditor.getEditor().stopEdit();

		DBTableModel mdm = maineditor.getVoucherObject().getVouchermasterdbmodel().getModifiedData();
		DBTableModel ddm = maineditor.getVoucherObject().getVoucherentrydbmodel().getModifiedData();

		//删除没有科目的分录，清空为0的金额
		removeNoAccount(ddm);

		// A voucher with no line holding an account is left without a prompt.
		if (!hasInputdtl()) {
			return 0;
		}
		// A voucher that may not be edited is never offered for saving.
		if (canedit(false) == 0) {
			if (ddm.getRowCount() <= 0 && mdm.getRowCount() <= 0) {
				return 0;
			}
			// Master changes alone ask nothing unless an updateable database column holds a value
			// other than its stored one.
			if (ddm.getRowCount() == 0 && mdm.getRowCount() > 0 && !ismastermodified(mdm)) {
				return 0;
			}

			CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
			dlg.pack();
			dlg.setVisible(true);
			int flag = dlg.getSaveflag();
			// The dialog's flag 1 saves, 2 discards, and any other value cancels.
			if (flag == 1) { //保存
				return onSave();
			} else if (flag == 2) { //不保存
				return 0;
			} else {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 删除没有科目的分录，金额为0的清空
	 * @param ddm
	 */
	public void removeNoAccount(DBTableModel ddm) {
		// Lines in the modified or deleted state are left as they are.
		for (int r = 0; r < ddm.getRowCount(); r++) {
			if (ddm.getdbStatus(r) != DBTableModel.STATUS_MODIFIED && ddm.getdbStatus(r) != DBTableModel.STATUS_DELETED) {
				String accountid = ddm.getItemValue(r, "accountid");
				if (accountid.length() == 0) {
					ddm.removeRow(r);
					r--;
				} else {
					String v = ddm.getItemValue(r, "debit");
					// An amount equal to zero, such as "0.00", is emptied so the line shows no
					// amount on that side.
					if (DecimalHelper.comparaDecimal(v, "0") == 0) {
						ddm.setItemValue(r, "debit", "");
					}
					v = ddm.getItemValue(r, "credit");
					if (DecimalHelper.comparaDecimal(v, "0") == 0) {
						ddm.setItemValue(r, "credit", "");
					}
				}
			}
		}
	}

	/**
	 * 判断主表的是否更改了
	 * @param mdm
	 * @return
	 */
	private boolean ismastermodified(DBTableModel mdm) {
		// Compares only row 0, and only columns that are database columns and updateable; for
		// example a voucherreference whose value differs from its stored value counts as a change.
		if (mdm.getRowCount() == 0) {
			return false;
		}
		for (DBColumnDisplayInfo info : mdm.getDisplaycolumninfos()) {
			if (info.isDbcolumn() && info.isUpdateable()) {
				int col = mdm.getColumnindex(info.getColname());
				if (!mdm.getRecordThunk(0).getValueAt(col).equals(mdm.getRecordThunk(0).getdbValueAt(col))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断是否输入了分录数据
	 * @return
	 */
	boolean hasInputdtl() {
		// True as soon as any entry line has an account.
		for (int r = 0; r < maineditor.getVoucherObject().getVoucherentrydbmodel().getRowCount(); r++) {
			String accountid = maineditor.getVoucherObject().getVoucherentrydbmodel().getItemValue(r, "accountid");
			if (accountid.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前凭证是否可编辑
	 * @param showerror
	 * @return
	 */
	public int canedit(boolean showerror) {
		//判断是否只能修改自己制单的凭证
		String pvalue = SysparamManager.getInstance(maineditor.getVoucherObject().getAccountsetid()).getSysParam("GL.35");
		if (!pvalue.equals("1")) {
			String operatorid = TUserinfo.getCurrentoperator().getOperatorid();
			if (!operatorid.equals(maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "preparerid"))) {
				if (showerror) {
					ErrorManager.showError("没有权限修改他人的凭证！");
				}
				return -1;
			}
		}
		// A voucher without an id has not been stored, so no stored state can block it.
		String voucherid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid");
		if (voucherid == null || voucherid.equals("")) {
			return 0;

		}
		// A voucher whose stored row cannot be read is not editable, while one with no stored row
		// is.
		RemoteSelectHelper rh = new RemoteSelectHelper("t_gl_voucher");
		rh.addparam("voucherid", voucherid);
		DBTableModel voucher_dm = null;
		try {
			voucher_dm = rh.select(0, 1);
		} catch (Exception e1) {
			logger.error("查询凭证信息异常凭证ID："+voucherid, e1);
			return -1;
		}
		if (voucher_dm.getRowCount() == 0) {
			return 0;
		}

		//判断复核
		String iscash = voucher_dm.getItemValue(0, "iscash");
		if ("1".equals(iscash)) {
			if (showerror) {
				ErrorManager.showError("已复核不能修改。");
			}
			return -1;
		}
		//判断审核
		String isapprove = voucher_dm.getItemValue(0, "isapprove");
		if ("1".equals(isapprove)) {
			if (showerror) {
				ErrorManager.showError("已审核不能修改。");
			}
			return -1;
		}
		//判断记帐
		String ispost = voucher_dm.getItemValue(0, "ispost");
		if (ispost.equals("1")) {
			if (showerror) {
				ErrorManager.showError("已记账不能修改。");
			}
			return -1;
		}
		String internalind = voucher_dm.getItemValue(0, "internalind");
		if (internalind == null || internalind.length() == 0) {
			return 0;
		}
		if (internalind.equals("1") || internalind.equals("2") || internalind.equals("3") || internalind.equals("4")) {
			return 0;
		}
		
		return 0;
	}

	/**
	 * 处理审核批注
	 * @param canedit
	 * @return
	 */
	public int onFootNote(boolean canedit) {
		// canedit decides whether the dialog allows changes; saving is done by the dialog itself.
		FootnoteDlg dlg = new FootnoteDlg(canedit);
		dlg.pack();
		dlg.setVisible(true);
		return 0;
	}

	/**
	 * Modal dialog that shows the master row's footnote; when editable it offers OK, Clear and
	 * Cancel, which save or clear the note on the server, and otherwise only a Close button.
	 */
	class FootnoteDlg extends StandardOKCancelDialog {
		private static final long serialVersionUID = 1L;
		Category logger = Category.getInstance(FootnoteDlg.class);
		/**
		 * Chooses the buttons and whether the text area accepts typing.
		 */
		boolean canedit = true;

		public FootnoteDlg(boolean canedit) {
			super(null, "审核批注", true);
			this.canedit = canedit;
		}

		public JComponent createBannerPanel() {
			return null;
		}

		/**
		 * Centers the dialog after sizing it.
		 */
		public void pack() {
			super.pack();
			localCenter();
		}

		private JPanel panel = null;
		/**
		 * Text loaded from the master row, restored when an edit is refused and replaced with the
		 * text sent on save.
		 */
		String note = "";
		JTextArea jta;

		public JComponent createContentPanel() {
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			jta = new JTextArea();
			jta.setLineWrap(true);
			JScrollPane jsp = new JScrollPane(jta);
			// The text area starts from the master row's footnote.
			note = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "footnote");
			jta.setText(note);
			//页面只能查不能修改
			if (!canedit) {
				jta.setEditable(false);
			}
			panel.add(jsp, BorderLayout.CENTER);
			return panel;
		}

		@Override
		public ButtonPanel createButtonPanel() {
			ButtonPanel bp = new ButtonPanel();
			if (canedit) {
				//页面只有有权限的用户才能修改
				AbstractAction clear = new AbstractAction("清除") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onClear();
					}
				};
				AbstractAction ok = new AbstractAction("确定") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onOk();
					}
				};
				AbstractAction cancel = new AbstractAction("取消") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onCancel();
					}
				};
				// OK is also set as the default action and Cancel as the cancel action of the
				// dialog.
				JideButton btn = new JideButton(ok);
				bp.add(btn);
				this.setDefaultAction(ok);
				btn = new JideButton(clear);
				bp.add(btn);
				btn = new JideButton(cancel);

				bp.addButton(btn);
				this.setDefaultCancelAction(cancel);

			} else {
				AbstractAction cancel = new AbstractAction("关闭") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						onCancel();
					}
				};
				JideButton btn = new JideButton(cancel);

				bp.addButton(btn);
				this.setDefaultCancelAction(cancel);
			}

			bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // 按钮面板留空四周为 10 的边距
			return bp;
		}

		/**
		 * Fixed size of 500 by 350 pixels, whatever the content.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(500, 350);
		}

		/**
		 * Clearing needs the same ownership check and an extra confirmation, then saves an empty
		 * note.
		 */
		private void onClear() {
			if (onCheck() != 0) {
				return;
			}

			int r = JOptionPane.showConfirmDialog(null, "清除后不可恢复，确定清除批注？", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return;
			}
			jta.setText("");
			onFootNoteAction();
			// Calls the base onOk directly so the checks of this class's onOk are not run a second
			// time.
			super.onOk();
		}

		@Override
		public void onOk() {
			// A refused check leaves the dialog open with the earlier text restored.
			if (onCheck() != 0) {
				return;
			}
			onFootNoteAction();
			super.onOk();

		}

		/**
		 * 检查用户是否有权限修改批注
		 * @return
		 */
		private int onCheck() {
			// A note with no author may be written by anyone; otherwise only its author may change
			// it.
			String footnoterid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "footnoterid");
			if (footnoterid == null || footnoterid.length() == 0) {

			} else {
				//提示用户不能修改他人填写的批注。			
				if (!footnoterid.equals(TUserinfo.getCurrentoperator().getOperatorid())) {
					ErrorManager.showError("不能编辑非本人填写的批注！");
					jta.setText(note);
					return -1;
				}
			}
			return 0;
		}

		/**
		 * Sends the voucher id, text and current operator, and reply command 1 tells whether the
		 * note was cleared ("0") or saved ("1").
		 */
		private void onFootNoteAction() {
			note = jta.getText();
			String operatorid = TUserinfo.getCurrentoperator().getOperatorid();
			ClientRequest req = new ClientRequest("CERT:保存凭证审核批注");
			ParamCommand pc = new ParamCommand();
			pc.addParam("voucherid", maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0, "voucherid"));
			pc.addParam("footnote", note);
			pc.addParam("footnoterid", operatorid);
			req.addCommand(pc);
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				logger.error(e);
				return;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return;
			} else {
				String flag = ((StringCommand) resp.commandAt(1)).getString();
				// The master fields are updated to match and the row set back to saved, so the
				// note change is not counted as an unsaved edit of the voucher.
				if (flag.equals("0")) {
					//如果是清除,设置主表批注信息.
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "footnote", "");
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "footnoterid", "");
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "isfootnote", "");
					maineditor.getVoucherObject().getVouchermasterdbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
					maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "isfootnote", "");
					maineditor.getEditor().getHeadpane().stopEdit();
				} else if (flag.equals("1")) {
					//如果是保存,设置主表批注信息.
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "footnote", note);
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "footnoterid", operatorid);
					maineditor.getVoucherObject().getVouchermasterdbmodel().setItemValue(0, "isfootnote", "1");
					maineditor.getVoucherObject().getVouchermasterdbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
					maineditor.getVoucherObject().getVoucherheadformdbmodel().setItemValue(0, "isfootnote", "1");
					maineditor.getEditor().getHeadpane().stopEdit();
				}
				maineditor.getEditor().showFootnote();
			}
		}
	}

	/**
	 * 凭证打印
	 */
	public void onPrint() {
		// The master model is wrapped in a table with row 0 selected, so the plan prints the
		// current voucher.
		DBTableModel mdm = maineditor.getVoucherObject().getVouchermasterdbmodel();
		CTable mtable = new CTable(mdm);
		if (mtable.getRowCount() == 0) {
			return;
		}
		mtable.setRow(0);
		String pagename = "总账.凭证制单";
		SelectPrintPlan splan = new SelectPrintPlan(pagename);
		String filename = splan.getplanname();
		// An empty plan name means no plan was found, while "noplan" ends without a message.
		if (filename.equals("")) {
			ErrorManager.showError("提示:没有找到凭证打印方案！");
			return;
		} else if (filename.equals("noplan"))
			return;
		String title = "";
		title = filename;
		Pagedefine page = Pagefactory.createPage("系统管理.打印预览");
		PrintViewComp printcomp = (PrintViewComp) page.getComp("系统管理.打印预览");
		PrintService ps = new PrintService(printcomp, filename, title);
		ps.print(mtable, page, null, null, false);
	}

	/**
	 * 把传入的凭证数据加载到凭证编辑窗口
	 * @param mdm
	 * @param ddm
	 */
	public void onAddInternalindVoucher(DBTableModel mdm, DBTableModel ddm) {
		// Loads the given models without canClose and without changing the lock.
		maineditor.getVoucherObject().refresh(mdm, ddm);
		maineditor.dbmodelChanged();
		//设置现金流量和脚注
		maineditor.getEditor().showCashflowtext();
		maineditor.getEditor().showFootnote();
		maineditor.getEditor().showUsestatus();
	}

	/**
	 * 调用常用凭证
	 */
	public void onGetCommon() {
		// 先制单
		int r = this.onAdd();
		if (r != 0) {
			return;
		}

		Pagedefine page = Pagefactory.createPage("总账.常用凭证查询");
		ComusevouChooseDlg dlg = new ComusevouChooseDlg(page, false);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != ComusevouChooseDlg.RESULT_AFFIRMED) {
			return;
		}
		// The empty first cell onAdd began editing would otherwise be written back over the first entry.
		maineditor.getEditor().getVouchertable().getLefttable().removeEditor();
		DBTableModel mdm = dlg.getMdm();
		DBTableModel ddm = dlg.getDdm();
		String credate = TUserinfo.getCurrentoperator().getOperatedate();
		
		//主表和分录都设置为新增状态
		mdm.setdbStatus(0, DBTableModel.STATUS_NEW);
		for (int i = 0; i < ddm.getRowCount(); i++) {
			ddm.setdbStatus(i, DBTableModel.STATUS_NEW);
		}
		// The head is bound to the chosen master row while keeping the current title.
		DBTableModel head = maineditor.getEditor().getHeadpane().getDbmodel();
		String title = head.getItemValue(0, "title");
		head.bindDbmodel(mdm, 0, 0);
		// The common voucher holds no date, number or title: the new voucher keeps today's date and its title, and
		// takes the next number of the common voucher's type.
		head.setItemValue(0, "credate", credate);
		head.setItemValue(0, "title", title);
		head.setItemValue(0, "voucherno", VoucherObjectHelper.queryNextSerialnum(maineditor.getVoucherObject(), head.getItemValue(0, "vouchertypeid")));
		maineditor.getEditor().getHeadpane().dbmodel2form();
		//设置凭证字等
		Vector<DesignableformChanged> ls = maineditor.getEditor().getHeadpane().getChangeListeners();
		for (DesignableformChanged l : ls) {
			l.valueChanged("vouchertypeid", maineditor.getEditor().getHeadpane().getDbmodel().getItemValue(0, "vouchertypeid"));
			l.valueChanged("credate", credate);
		}

		maineditor.getVoucherObject().headFormchanged();
		//分录赋值.
		int rowcount = maineditor.getEditor().getVouchertable().getRowCount();
		VoucherRightTable rtable = (VoucherRightTable) maineditor.getEditor().getVouchertable().getRighttable();
		Vector<EditableTableListener> rls = rtable.getTablelisteners();
		// 把金额重新赋值进去,这样各个事件才会触发
		String debit = null;
		String credit = null;
		
		VoucherComuseUtil util=new VoucherComuseUtil(maineditor);
		for (int row = 0; row < ddm.getRowCount(); row++) {
			// Rows beyond those the editor already has are appended to both the left and right
			// models first.
			if (row >= rowcount) {
				//在编辑器上增加一行
				maineditor.getVoucherObject().getVoucherleftmodel().appendRow();
				maineditor.getVoucherObject().getVoucherrightmodel().appendRow();
				maineditor.dbmodelChanged();
				maineditor.invalidate();
			}
			//绑定分录值到 每个编辑器
			maineditor.getEditor().getVouchertable().getDbmodel().bindDbmodel(ddm, row, row);
			maineditor.getEditor().getVouchertable().getLeftdbmodel().bindDbmodel(ddm, row, row);
			maineditor.getEditor().getVouchertable().getRightdbmodel().bindDbmodel(ddm, row, row);
			util.onEntryOtherInfo(row);
			debit = ddm.getItemValue(row, "debit");
			credit = ddm.getItemValue(row, "credit");
			// Amounts are replayed as changes from "" so the handlers that follow debit and credit
			// run for each line.
			for (EditableTableListener l : rls) {
				l.onItemchanged(row, "debit", "", debit);
				l.onItemchanged(row, "credit", "", credit);
			}
			maineditor.getEditor().dbmodelChanged(row);

			maineditor.getEditor().getVouchertable().setRow(row);
			maineditor.getEditor().getVouchertable().getLeftdbmodel();
			maineditor.getEditor().getVouchertable().getRightdbmodel();
			// Binding can change entry states, so each line and then the master row are set back
			// to new.
			maineditor.getVoucherObject().getVoucherentrydbmodel().setdbStatus(row, DBTableModel.STATUS_NEW);
		}
		//主表状态设置为新增
		maineditor.getVoucherObject().getVouchermasterdbmodel().setdbStatus(0, DBTableModel.STATUS_NEW);
		//设置现金流量和脚注
		maineditor.getEditor().showCashflowtext();
		maineditor.getEditor().showFootnote();
		maineditor.getEditor().showUsestatus();
		maineditor.getEditor().getHeadpane().getDbmodel().transKey2title();
		maineditor.dbmodelChanged();
		maineditor.getVoucherObject().getVoucherheadformdbmodel().transKey2title();
		// Editing of the first cell starts after pending events, once the loaded lines are drawn.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				maineditor.getEditor().getVouchertable().getLefttable().editCellAt(0, 0);
			}
		});

	}

	//生成常用凭证
	public int onToCommon() {
		DBTableModel mdm = maineditor.getVoucherObject().getVouchermasterdbmodel();
		DBTableModel edm = maineditor.getVoucherObject().getVoucherentrydbmodel();
		for (int i = 0; i < edm.getRowCount(); i++) {
			// The entries are numbered from 1 in display order in "commodityid", and take the voucher's account set as the
			// entry check gives it on save (a voucher not yet saved has none on its lines).
			edm.setItemValue(i, "commodityid", (i + 1) + "");
			edm.setItemValue(i, "accountsetid", mdm.getItemValue(0, "accountsetid"));
		}
		int rowcount = edm.getRowCount();
		// A voucher with no lines is refused.
		if (rowcount == 0) {
			CMessageDialog.errorMessage("错误","要生成常用凭证至少要有两条分录!");
			return -1;
		}
		//判断科目不能为空
		int account = 0;
		// A line counts when its accountid does not compare equal to "0"; at least two such lines
		// are needed.
		for (int i = 0; i < rowcount; i++) {
			if (DecimalHelper.comparaDecimal(edm.getItemValue(i, "accountid"), "0") != 0) {
				account++;
			}
		}
		if (account < 2){
			CMessageDialog.errorMessage("错误","至少要有两条分录的科目不为空!");
			return -1;
		}
		// 主表信息未保存，提示用户是否生成常用凭证
		if (mdm.getdbStatus(0)  != DBTableModel.STATUS_SAVED) {
			int r = JOptionPane.showConfirmDialog(null, "当前凭证还没有保存，是否继续？", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return -1;
			}
		}
		ComuseVouAddDlg dlg = new ComuseVouAddDlg();
		dlg.pack();
		dlg.setVisible(true);
		// A cancelled dialog returns -1; on OK the name form is copied into its model, and any
		// other result sends no name model.
		if (dlg.getDialogResult() == ComuseVouAddDlg.RESULT_CANCELLED) {
			return -1;
		}
		DesignablePanel panel = null;
		DBTableModel ddm = null;
		if (dlg.getDialogResult() == ComuseVouAddDlg.RESULT_AFFIRMED) { 
			panel = dlg.getPane();
			panel.form2dbmodel();
			ddm = panel.getDbmodel();
		}
		//传主表
		ClientRequest req = new ClientRequest("GL:生成常用凭证");
		DataCommand mCommand = new DataCommand();
		req.addCommand(mCommand);
		mCommand.setDbmodel(mdm);
		// 生成常用凭证主表名称
		DataCommand dCommand = new DataCommand();
		req.addCommand(dCommand);
		dCommand.setDbmodel(ddm);
		// 传分录表dm
		DataCommand eCommand = new DataCommand();
		req.addCommand(eCommand);
		eCommand.setDbmodel(edm);
		// 传前台主表模板
		DBTableModel mmdm = new DBTableModel(CompModel.create("总账.常用凭证_table").getInfos());
		DataCommand mmCommand = new DataCommand();
		req.addCommand(mmCommand);
		mmCommand.setDbmodel(mmdm);
		//传前台分录模板
		DBTableModel eedm = VoucherComuseEntryComp.createComp().getDbmodel();
		System.out.println("wrongkkkkkkkkk**************************************");
		DataCommand eeCommand = new DataCommand();
		req.addCommand(eeCommand);
		eeCommand.setDbmodel(eedm);
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
		// A request that could not be sent returns -1 without a message.
		if (resp == null) {
			return -1;
		}
		String cmd = resp.getCommand();
		if (cmd.equals("+OK")) {
			CMessageDialog.infoMessage("提示","生成常用凭证成功！");
		} else {
			ErrorManager.showError(cmd);
			return -1;
		}
		return 0;
	}

}
