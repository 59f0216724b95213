/*
 * A modal dialog for editing a voucher's cash-flow items, shown as a header grid and a detail
 * grid. The constructor looks up both grids on the page by component name and keeps the voucher,
 * its editor component and the row and flag values. onAfterInit then hands all of these to the
 * page's VoucherCashflowController and calls initcheck. The buttons dispatch by label text to the
 * controller's add, delete and confirm methods, or close the dialog.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.gl.client.voucher.component.VoucherBaseComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class VoucherCashflowSetDlg extends VisiablepageDlg{
	Category logger = Category.getInstance(this.getClass());
	/**
	 * Header grid, fetched from the page under the same name that VouchercashflowdocComp.COMPNAME
	 * holds.
	 */
	VouchercashflowdocComp doccomp = null;
	VouchercashflowdtlComp dtlcomp = null;
	VoucherObject vouobject = null;
	VoucherBaseComp voucomp = null;
	/**
	 * The three flags and the entry row are not used here; they are forwarded unchanged to the
	 * controller in onAfterInit.
	 */
	boolean rowflag;
	boolean cashflag;
	boolean profitflag;
	int entrycurrow;
	/**
	 * Stays null until onAfterInit runs, so onOK and the button handlers assume initialisation has
	 * already happened.
	 */
	VoucherCashflowController  control = null;
	DBTableModel cashdm = null;
	
	private static final long serialVersionUID = 1L;
	public VoucherCashflowSetDlg(Pagedefine page, boolean istoolbar, VoucherObject vouobject,VoucherBaseComp voucomp,int entryrow,boolean rowflag,boolean cashflag,boolean profitflag, DBTableModel cashdm) {
		super(page, istoolbar);
		doccomp = (VouchercashflowdocComp)page.getComp("总账.现金流量项目设置总单_table");
		dtlcomp = (VouchercashflowdtlComp)page.getComp("总账.现金流量项目设置细单_table");
		this.vouobject = vouobject;
		this.voucomp = voucomp;
		this.rowflag = rowflag;
		this.entrycurrow = entryrow;
		this.page = page;
		this.cashflag = cashflag;
		this.profitflag = profitflag;
		this.cashdm = cashdm;
	}
	
	protected void onOK(){
		// Both grids must finish any open cell edit before the controller reads their models, or
		// the last typed value would be missed.
		doccomp.stopEdit();
		dtlcomp.stopEdit();
		int r = control.onOkCashflow();
		// Any nonzero result from onOkCashflow keeps the dialog open; only 0 lets super.onOK close
		// it.
		if (r != 0)
			return;
		super.onOK();
	}
	
	protected void onAfterInit(){
		super.onAfterInit();
		// The controller is available only after the page is initialised, so it is wired here
		// rather than in the constructor.
		control = (VoucherCashflowController)page.getCompmanager().getSmartcontroller();
		control.setObj(vouobject);
		control.setvouComp(voucomp);
		control.setRowflag(rowflag);
		control.setCashflag(cashflag);
		control.setProfitflag(profitflag);
		control.setEntrycurrow(entrycurrow);
		control.setCashDm(cashdm);
		// initcheck runs last, after every setter, so it sees the complete state.
		control.initcheck();
	}
	
	public ButtonPanel createButtonPanel(){
		ButtonPanel bp = new ButtonPanel();
		// 不可编辑时只显示关闭按钮
		if (!voucomp.getCompEditor() || ((VoucherMainEditor)voucomp.getEditcomp()).getVoucherModel().canedit(false) != 0 || voucomp.getVoucherStatus() == VoucherBaseComp.READ_VOUCHER)
		{
			AbstractAction action_cancel = getAbstractAction("关闭");
			JideButton cancel_btn = new JideButton(action_cancel);
			bp.addButton(cancel_btn);
			bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			return bp;
		}
			
		// In edit mode there are four buttons, and OK is both the default action and the root
		// pane's default button.
		JideButton new_btn = new JideButton(getAbstractAction("新增"));
		JideButton del_btn = new JideButton(getAbstractAction("删除"));
		AbstractAction action_ok = getAbstractAction("确定");
		JideButton ok_btn = new JideButton(action_ok);
		AbstractAction action_cancel = getAbstractAction("取消");
		JideButton cancel_btn = new JideButton(action_cancel);
		bp.addButton(new_btn);
		bp.addButton(del_btn);
		bp.addButton(ok_btn);
		bp.addButton(cancel_btn);
		ok_btn.setName("OK");
		cancel_btn.setName("CANCEL");
		setDefaultAction(action_ok);
		setDefaultCancelAction(action_cancel);
		getRootPane().setDefaultButton(ok_btn);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}
	
	/**
	 * The tipname is both the button text and the key that onActionEvent matches on. A label must
	 * therefore equal one of the strings tested there, or the click does nothing.
	 */
	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}
		};
		return actionfresh;
	}
	
	private void onActionEvent(String tipname) {
		if (tipname.equals("新增"))
			control.onNewRecord();
		else  if (tipname.equals("删除"))
			control.onDelRecord();
		else if (tipname.equals("确定"))
			onOK();
		else if (tipname.equals("取消")||tipname.equals("关闭"))
			onCancel();
	}
	
	public DBTableModel getDocdm() {
		return doccomp.getDbmodel();
	}
	
	public DBTableModel getDdtldm() {
		return dtlcomp.getDbmodel();
	}
	
	public Dimension getPreferredSize() {
		// A fixed size of 900 by 680 pixels, whatever the contents.
		return new Dimension(900,680);
	}
}
