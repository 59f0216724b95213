/*
 * Hosts the balance component in a dialog and returns the chosen balance row to the caller.
 * onAfterInit sets up the component in the order its query needs and runs the first query. onOK
 * checks the choice and asks before replacing an entry that already holds figures. It then stores
 * a one-row model that getResultdbmodel returns.
 */
package com.callebex.tfn.gl.client.voucher.balance;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;

import javax.swing.JOptionPane;

public class AccBalanceToVoucherDlg extends VisiablepageDlg {
	Pagedefine page = null;
	String accyear = "";
	String accmonth = "";
	DBTableModel srcdm = null;
	int srcrow;
	TAccountInfo accinfo = null;
	AccBalanceToVoucherComp comp = null;

	public AccBalanceToVoucherDlg(Pagedefine page, String accyear, String accmonth, DBTableModel entrydm, int row, TAccountInfo accinfo) throws HeadlessException {
		super(page, false);
		this.page = page;
		this.accyear = accyear;
		this.accmonth = accmonth;
		srcdm = entrydm;
		srcrow = row;
		this.accinfo = accinfo;
		comp = (AccBalanceToVoucherComp) page.getComp(AccBalanceToVoucherComp.COMPNAME);
	}

	/**
	 * The setters must run before queryAcountbalance, because doQuery reads the entry model, row,
	 * account and period.
	 */
	protected void onAfterInit() {
		super.onAfterInit();
		comp.onAfterPage(accinfo);
		comp.onAdjustTableModel(accinfo);
		comp.setAccinfo(accinfo);
		comp.setAccmonth(accmonth);
		comp.setAccyear(accyear);
		comp.setEntrydm(srcdm);
		comp.setEntryrow(srcrow);
		comp.queryAcountbalance();
	}

	protected void onOK() {
		int row = comp.getRow();
		if (row < 0)
			return;
		// Returns before super.onOK when no row is selected or when an auxiliary id the account
		// needs was missing on the entry.
		if (!(comp.isback)) {
			return;
		}
		// The entry counts as filled if its debit or credit is nonzero, or its foreign amount for
		// a foreign-currency account, or its unit quantity for a quantity account.
		boolean isfill = false;
		String[] cols = { "debit", "credit" };
		for (int i = 0; i < cols.length; i++) {
			if (DecimalHelper.comparaDecimal(srcdm.getItemValue(srcrow, cols[i]), "0") != 0) {
				isfill = true;
				break;
			}
		}
		if (!isfill) {
			if (accinfo.isFmflag() && DecimalHelper.comparaDecimal(srcdm.getItemValue(srcrow, "fmmoney"), "0") != 0) {
				isfill = true;
			}
		}
		if (!isfill) {
			if (accinfo.isQtyflag() && DecimalHelper.comparaDecimal(srcdm.getItemValue(srcrow, "unitqty"), "0") != 0) {
				isfill = true;
			}
		}
		if (isfill) {
			int r = JOptionPane.showConfirmDialog(null, "由余额生成将替换现有的分录数据，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return;
			}
		}
		resultdbmodel = comp.getConfirmDbmodel(row);
		super.onOK();
	}

	/**
	 * Stays null until OK is accepted.
	 */
	DBTableModel resultdbmodel = null;

	public DBTableModel getResultdbmodel() {
		return resultdbmodel;
	}
}
