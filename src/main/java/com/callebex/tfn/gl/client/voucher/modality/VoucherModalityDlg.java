/*
 * A dialog that hosts the voucher page and, once initialised, seeds the editor's model from the
 * two table models it was given. It records whether the component's save succeeded. A save result
 * of 0 stores "OK" and closes the dialog, and any other result stores "FAIL" and leaves it open.
 */
package com.callebex.tfn.gl.client.voucher.modality;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

public class VoucherModalityDlg extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;

	public VoucherModalityDlg(Pagedefine page, boolean istool)
			throws HeadlessException {
		super(page, istool);
	}

	VoucherModalityComp comp = null;
	DBTableModel mdm = null;
	DBTableModel ddm = null;

	public VoucherModalityDlg(Pagedefine helppage, DBTableModel m, DBTableModel d) {
		super(helppage, true);
		mdm = m;
		ddm = d;
	}

	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		// The page must hold a component under this name, and the cast assumes it is a
		// VoucherModalityComp.
		comp = (VoucherModalityComp) page.getComp(VoucherModalityComp.COMPNAME);
		comp.setModalityDlg(this);
		VoucherMainEditor editor = (VoucherMainEditor) comp.getEditcomp();
		// Passes in the master and detail models given to the second constructor; with the first
		// constructor both are null here.
		editor.getVoucherModel().onAddInternalindVoucher(mdm, ddm);
	}

	public ButtonPanel createButtonPanel() {

		final ButtonPanel bp = new ButtonPanel();
		// cancel
		final AbstractAction cancel = new AbstractAction("关闭") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};

		// The default cancel action and the close button share one action, so both paths call
		// onCancel.
		setDefaultCancelAction(cancel);
		// 关闭按钮
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}

	/**
	 * Stays empty until a save result is reported, so closing without saving leaves it empty.
	 */
	private String saverec = "";

	public void setSaveResult(int i) {
		if (i == 0) {
			saverec = "OK";
			onCancel();
		} else {
			saverec = "FAIL";
		}
	}

	public String getSaverec() {
		return saverec;
	}

	public Dimension getPreferredSize() {
		// The size is fixed and does not depend on the content.
		return new Dimension(900, 680);
	}
}
