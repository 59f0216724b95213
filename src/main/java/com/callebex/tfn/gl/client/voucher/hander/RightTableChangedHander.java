/*
 * Reacts to a changed right-table cell. Money-column input is rounded to two places and written
 * back. A debit or credit change clears the other side when it is nonzero and resums that column.
 * It then runs the foreign-money and quantity calculations and marks the voucher when the master
 * cashflowflag is "1". The row is synced at the end.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.editcomp.TGridMoneyNoLine;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

import javax.swing.JComponent;

public class RightTableChangedHander implements EditableTableListener {

	VoucherMainEditor maineditor = null;

	public RightTableChangedHander(VoucherMainEditor _editor) {
		maineditor = _editor;
	}

	public void onItemchanged(int row, String colname, String oldvalue,
			String newvalue) {
		// An unchanged value skips everything, including the final row sync.
		if (oldvalue.equals(newvalue))
			return;
		JComponent jc = maineditor.getEditor().getVouchertable()
				.getRightdbmodel().getDBColumnDisplayInfo(colname)
				.getEditComponent();
		// Only cells edited through a money grid are reformatted, by adding "0" at scale 2, and
		// the result is stored in the model after editing stops.
		if (jc instanceof TGridMoneyNoLine) {
			newvalue = DecimalHelper.add(newvalue, "0", 2);
			maineditor.getEditor().getVouchertable().getRighttable().stopEdit();
			maineditor.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, colname, newvalue);
		}
		if (colname.equals("debit")) {
			onDebitChanged(row, newvalue);
			// The third argument names the changed side: 1 for debit, 2 for credit, as in the
			// credit branch.
			maineditor.onCalcfmmoney(row, newvalue, 1);
			//方法：onCalcQtymoney  功能：外币以及数量的计算
			maineditor.onCalcQtymoney(row, newvalue);
			String cashflowflag = maineditor.getVoucherObject()
					.getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
			if (cashflowflag.equals("1"))
				maineditor.getVoucherObject().setLb_delete(1);
		} else if (colname.equals("credit")) {
			onCreditChanged(row, newvalue);
			maineditor.onCalcfmmoney(row, newvalue, 2);
			//方法：onCalcQtymoney  功能：外币以及数量的计算
			maineditor.onCalcQtymoney(row, newvalue);			
			String cashflowflag = maineditor.getVoucherObject()
					.getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
			if (cashflowflag.equals("1"))
				maineditor.getVoucherObject().setLb_delete(1);
		}
		maineditor.getEditor().getVouchertable().synRightDbmodel(row);
	}

	private void onDebitChanged(int row, String debit) {
		// A nonzero debit empties credit on the same row; a zero debit leaves credit untouched.
		if (DecimalHelper.comparaDecimal(debit, "0") != 0) {
			maineditor.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "credit", "");
		}
		maineditor.getEditor().getVouchertable().calcSum("debit");
	}

	private void onCreditChanged(int row, String credit) {
		if (DecimalHelper.comparaDecimal(credit, "0") != 0) {
			maineditor.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "debit", "");
		}
		maineditor.getEditor().getVouchertable().calcSum("credit");
	}
}
