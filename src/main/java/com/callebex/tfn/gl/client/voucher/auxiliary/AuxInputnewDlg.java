/*
 * Fills a one-row auxiliary-input form from a voucher entry row, and writes the chosen currency
 * and rate back when the dialog closes. createContentPanel lets the base class build the pane,
 * then copies the entry's status and business date. It then picks a currency and rate and
 * recomputes the foreign debit or credit. For quantity accounts without goods it also fills the
 * unit, the converted quantity and the unit price, before dbmodel2form shows it all. onCancel
 * reads the form back into the voucher table row before the base cancel runs.
 */
package com.callebex.tfn.gl.client.voucher.auxiliary;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.unit.UomManager;

import javax.swing.JComponent;

public class AuxInputnewDlg extends AuxInputBaseDlg {
	private static final long serialVersionUID = 1L;


	public AuxInputnewDlg(VoucherMainEditor editor, TAccountInfo accinfo, DBTableModel entrydm, int row) {
		super(editor, accinfo, entrydm, row);
	}

	/**
	 * Every value below goes into row 0 of the pane's model after the base panel is built; the
	 * form shows them only after the final dbmodel2form.
	 */
	public JComponent createContentPanel() {
		super.createContentPanel();
		pane.getDbmodel().setdbStatus(0, entrydm.getdbStatus(row));
		pane.getDbmodel().setItemValue(0, "businessdate", entrydm.getItemValue(row, "businessdate"));
		String entryfmid = entrydm.getItemValue(row, "fmid");
		String fmid = getAccinfo().getForeignid();
		FormoneyManager mgr = FormoneyManager.getInstance(getAccinfo().getAccountsetid());
		String all_fmid = mgr.getAll_fmid();
		// Stays "0" whenever the entry's currency is not adopted, which makes the currency table's
		// rate be used below.
		String entryrate = "0";
		// An entry that already has a currency keeps it when the account takes any currency or
		// that same one. The entry's own rate is kept unless it is zero, in which case the currency
		// table's rate for it is used.
		if (entryfmid != null && entryfmid.length() != 0) {
			if (fmid.equals(all_fmid) || fmid.equals(entryfmid)) {
				fmid = entryfmid;
				entryrate = entrydm.getItemValue(row, "exchangerate");
			}
		} else {
			// With no currency on the entry, an account open to any currency falls back to the
			// manager's current currency; otherwise the account's own currency stays.
			if (fmid.equals(all_fmid)) {
				fmid = mgr.getCur_fmid();
			}
		}
		String exchange = entryrate;
		if (DecimalHelper.comparaDecimal(entryrate, "0") == 0) {
			exchange = mgr.searchFormoneyByid(fmid, "exchange");
		}
		String convertype = mgr.searchFormoneyByid(fmid, "convertype");
		pane.getDbmodel().setItemValue(0, "fmid", fmid);
		pane.getDbmodel().setItemValue(0, "exchangerate", exchange);
		String fmmoney = entrydm.getItemValue(row, "fmmoney");
		// Foreign amounts are rebuilt only when the entry already has one. convertype "0" divides
		// the home amount by the rate, and any other value multiplies it: debit 100 at rate 6.5
		// gives 15.38 or 650.00.
		if (DecimalHelper.comparaDecimal(fmmoney, "0") != 0) {
			String debit = entrydm.getItemValue(row, "debit");
			if (DecimalHelper.comparaDecimal(debit, "0") != 0) {
				if (convertype.equals("0"))
					fmmoney = DecimalHelper.divide(debit, exchange, 2);
				else
					fmmoney = DecimalHelper.multi(debit, exchange, 2);
				pane.getDbmodel().setItemValue(0, "fmdebit", fmmoney);
			}
			String credit = entrydm.getItemValue(row, "credit");
			if (DecimalHelper.comparaDecimal(credit, "0") != 0) {
				if (convertype.equals("0"))
					fmmoney = DecimalHelper.divide(credit, exchange, 2);
				else
					fmmoney = DecimalHelper.multi(credit, exchange, 2);
				pane.getDbmodel().setItemValue(0, "fmcredit", fmmoney);
			}
			// This is the credit result if credit is set, otherwise the debit result, or the
			// entry's own value when both sides are zero.
			pane.getDbmodel().setItemValue(0, "fmmoney", fmmoney);
		}
		if (getAccinfo().isQtyflag() && !getAccinfo().isGoodsflag()) {
			String unitid = entrydm.getItemValue(row, "unitid");
			// Units are filled only for an entry without a unit: the use unit is the account's
			// unit, and the stored unit is the unit set's basic unit.
			if (unitid.length() == 0) {
				pane.getDbmodel().setItemValue(0, "useunitid", getAccinfo().getUomid());
				pane.getDbmodel().setItemValue(0, "unitid", UomManager.getInstance(getAccinfo().getUnitsid()).getBasicUnit());
				String useunitid = pane.getDbmodel().getItemValue(0, "useunitid");
				String rate = UomManager.getInstance(getAccinfo().getUnitsid()).getConverrate(useunitid);
				String unitqty = entrydm.getItemValue(row, "unitqty");
				if (DecimalHelper.comparaDecimal(unitqty, "0") != 0) {
					// Converted quantity to 8 places: unitqty 10 at conversion rate 12 gives
					// 120.00000000, which is stored on whichever quantity side the entry has set.
					String useunitqty = DecimalHelper.multi(unitqty, rate, 8);
					String debitqty = entrydm.getItemValue(row, "debitqty");
					if (DecimalHelper.comparaDecimal(debitqty, "0") != 0) {
						pane.getDbmodel().setItemValue(0, "usedebitqty", useunitqty);
						pane.getDbmodel().setItemValue(0, "debitqty", debitqty);
					}
					String creditqty = entrydm.getItemValue(row, "creditqty");
					if (DecimalHelper.comparaDecimal(creditqty, "0") != 0) {
						pane.getDbmodel().setItemValue(0, "usecreditqty", useunitqty);
						pane.getDbmodel().setItemValue(0, "creditqty", creditqty);
					}
					pane.getDbmodel().setItemValue(0, "useunitqty", useunitqty);
					String unitprice = "";
					// A zero quantity leaves the price empty instead of dividing; otherwise
					// fmmoney 240 over 120 gives 2.0000000000.
					if (DecimalHelper.comparaDecimal(useunitqty, "0") != 0) {
						unitprice = DecimalHelper.divide(fmmoney, useunitqty, 10);
					}
					pane.getDbmodel().setItemValue(0, "unitprice", unitprice);
				}
			}
		}
		pane.dbmodel2form();
		return pane;
	}

	/**
	 * Cancel still writes back the currency and rate. form2dbmodel first pulls pending edits into
	 * the model, then the voucher row is updated and synced before the base cancel.
	 */
	public void onCancel() {
		pane.form2dbmodel();
		String fmid = pane.getDbmodel().getItemValue(0, "fmid");
		String exchange = pane.getDbmodel().getItemValue(0, "exchangerate");
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmid", fmid);
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "exchangerate", exchange);
		maineditor.getEditor().getVouchertable().synRightDbmodel(row);
		bindExtendDbmodel();
		super.onCancel();
	}
}
