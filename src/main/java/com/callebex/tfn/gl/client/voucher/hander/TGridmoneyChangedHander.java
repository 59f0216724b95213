/*
 * Runs two money-grid commands on the entry table's current row: balancing it against the rest of
 * the voucher, and flipping its debit/credit side. Both stop editing, then write to the voucher
 * entry model and mark the voucher when cashflowflag is "1". They refresh the row, queue the caret
 * onto the written cell, and rerun the foreign-money calculation for the new side. makebalance and
 * changeDirection only forward to these methods.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TGridmoneybalanceListener;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.table.VoucherEntryTable;

import javax.swing.SwingUtilities;

public class TGridmoneyChangedHander implements TGridmoneybalanceListener {

	VoucherMainEditor maineditor = null;

	public TGridmoneyChangedHander(VoucherMainEditor _editor) {
		maineditor = _editor;
	}

	public void makebalance(String colname) {
		makeBalance(colname);
	}

	public void changeDirection(String colname) {
		changedirection(colname);
	}

	/**
	 * Sets the current row to the amount that makes total debit equal total credit. Example: the
	 * other rows hold debit 100 and credit 60, so the excess is 40. With colname credit the row
	 * becomes credit 40, giving 100/100. With colname debit it becomes debit -40, giving 60/60.
	 */
	public void makeBalance(String colname) {
		VoucherEntryTable vdtltable = maineditor
				.getEditor().getVouchertable();
		vdtltable.stopEdit();

		int lastrow = -1;
		DBTableModel voucherdtldm = maineditor.getVoucherObject()
				.getVoucherentrydbmodel();
		// Scanning backward finds the last row with a non-empty accountid, so trailing blank rows
		// stay out of the sums; with no such row nothing changes.
		for (int r = voucherdtldm.getRowCount() - 1; r >= 0; r--) {
			String accountid = voucherdtldm.getItemValue(r, "accountid");
			if (accountid.length() > 0) {
				lastrow = r;
				break;
			}
		}

		if (lastrow < 0)
			return;

		// The current row is left out of the sums because its own amount is the one being
		// replaced.
		int row = vdtltable.getRow();
		String debit = "";
		String credit = "";
		for (int r = 0; r <= lastrow; r++) {
			// skip deleted rows
			if (voucherdtldm.getRecordThunk(r).getDbstatus() == 3)
				continue;
			if (r == row)
				continue;
			debit = DecimalHelper.add(debit, voucherdtldm.getItemValue(r,
					"debit"), 2);
			credit = DecimalHelper.add(credit, voucherdtldm.getItemValue(r,
					"credit"), 2);
		}
		// When the voucher is already balanced, the row is untouched and neither the refresh nor
		// the final sync runs.
		if (DecimalHelper.comparaDecimal(debit, credit) == 0)
			return;
		if (DecimalHelper.comparaDecimal(debit, credit) > 0) {
			String sub = DecimalHelper.sub(debit, credit, 2);
			if (colname.equalsIgnoreCase("credit")) // 让贷方和它相等
			{
				voucherdtldm.setItemValue(row, "debit", "");
				voucherdtldm.setItemValue(row, "credit", sub);

				String cashflowflag = maineditor.getVoucherObject()
						.getVouchermasterdbmodel().getItemValue(0,
								"cashflowflag");
				if (cashflowflag.equals("1"))
					maineditor.getVoucherObject().setLb_delete(1);

				maineditor.getEditor().dbmodelChanged(row);
				// invokeLater queues the cell edit to run later on the event dispatch thread,
				// after the write, refresh and onCalcfmmoney below.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						vdtltable.getRighttable().editCellAt(row, "credit");
						vdtltable.getRighttable().getEditorComponent()
								.requestFocus();
					}
				});
				maineditor.onCalcfmmoney(row, sub, 2);
			} else {
				// 将当前借方变为不等于自己,或者自己的借方为0,而贷方当前只能通过变为负数才能取得
				sub = DecimalHelper.toNego(sub);
				voucherdtldm.setItemValue(row, "debit", sub);
				voucherdtldm.setItemValue(row, "credit", "");

				String cashflowflag = maineditor.getVoucherObject()
						.getVouchermasterdbmodel().getItemValue(0,
								"cashflowflag");
				if (cashflowflag.equals("1"))
					maineditor.getVoucherObject().setLb_delete(1);

				maineditor.getEditor().dbmodelChanged(row);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						vdtltable.getRighttable().editCellAt(row, "debit");
						vdtltable.getRighttable().getEditorComponent()
								.requestFocus();
					}
				});
				maineditor.onCalcfmmoney(row, sub, 1);
			}

		} else {
			// Mirror case where credit exceeds debit. Example: debit 50 and credit 80 give an
			// excess of 30. A debit request writes debit 30, and a credit request writes credit
			// -30.
			String sub = DecimalHelper.sub(credit, debit, 2);
			if (colname.equalsIgnoreCase("debit")) // 让借方和贷方相等
			{
				voucherdtldm.setItemValue(row, "debit", sub);
				voucherdtldm.setItemValue(row, "credit", "");

				String cashflowflag = maineditor.getVoucherObject()
						.getVouchermasterdbmodel().getItemValue(0,
								"cashflowflag");
				if (cashflowflag.equals("1"))
					maineditor.getVoucherObject().setLb_delete(1);

				maineditor.getEditor().dbmodelChanged(row);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						vdtltable.getRighttable().editCellAt(row, "debit");
						vdtltable.getRighttable().getEditorComponent()
								.requestFocus();
					}
				});
				maineditor.onCalcfmmoney(row, sub, 1);
			} else {
				// 将当前贷方变为不等于自己,或者自己的贷方为0,而借方当前只能通过变为负数才能取得
				sub = DecimalHelper.toNego(sub);
				voucherdtldm.setItemValue(row, "debit", "");
				voucherdtldm.setItemValue(row, "credit", sub);

				String cashflowflag = maineditor.getVoucherObject()
						.getVouchermasterdbmodel().getItemValue(0,
								"cashflowflag");
				if (cashflowflag.equals("1"))
					maineditor.getVoucherObject().setLb_delete(1);

				maineditor.getEditor().dbmodelChanged(row);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						vdtltable.getRighttable().editCellAt(row, "credit");
						vdtltable.getRighttable().getEditorComponent()
								.requestFocus();
					}
				});
				maineditor.onCalcfmmoney(row, sub, 2);
			}
		}
		// The row sync runs for every branch that writes; the early returns skip it.
		maineditor.getEditor().getVouchertable().synRightDbmodel(row);
	}

	/**
	 * Moves the current row to the opposite side. The side named by colname is emptied, and its
	 * amount and foreign amount go to the other side. Any colname other than debit, ignoring case,
	 * is treated as credit. Example: debit 100 with fmdebit 15 and colname debit becomes credit
	 * 100 with fmcredit 15.
	 */
	public void changedirection(String colname) {
		VoucherEntryTable vdtltable = maineditor
				.getEditor().getVouchertable();
		vdtltable.stopEdit();

		DBTableModel voucherdtldm = maineditor.getVoucherObject()
				.getVoucherentrydbmodel();
		int row = vdtltable.getRow();
		if (colname.equalsIgnoreCase("debit")) {
			// Values are read before any write, since the first write clears the column they come
			// from.
			String value = voucherdtldm.getItemValue(row, "debit");
			String fmvalue = voucherdtldm.getItemValue(row, "fmdebit");
			
			// The new side's quantities come from unitqty and useunitqty, not from the old side's
			// quantity columns, which are simply cleared.
			String unitqty = voucherdtldm.getItemValue(row, "unitqty");
			String useunitqty = voucherdtldm.getItemValue(row, "useunitqty");
			
			voucherdtldm.setItemValue(row, "debit", "");
			voucherdtldm.setItemValue(row, "credit", value);
			voucherdtldm.setItemValue(row, "fmdebit", "");
			voucherdtldm.setItemValue(row, "fmcredit", fmvalue);
			
			voucherdtldm.setItemValue(row, "debitqty", "");
			voucherdtldm.setItemValue(row, "creditqty", unitqty);
			voucherdtldm.setItemValue(row, "debituseqty", "");
			voucherdtldm.setItemValue(row, "credituseqty", useunitqty);
			
			String cashflowflag = maineditor.getVoucherObject()
					.getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
			if (cashflowflag.equals("1"))
				maineditor.getVoucherObject().setLb_delete(1);

			maineditor.getEditor().dbmodelChanged(row);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vdtltable.getRighttable().editCellAt(row, "credit");
					vdtltable.getRighttable().getEditorComponent()
							.requestFocus();
				}
			});
			// 改变方向后,原来的借方对应的外币金额应该变为当前的贷方对应的外币金额
			maineditor.onCalcfmmoney(row, value, 2);
		}else {
			String value = voucherdtldm.getItemValue(row, "credit");
			String fmvalue = voucherdtldm.getItemValue(row, "fmcredit");
			
			String unitqty = voucherdtldm.getItemValue(row, "unitqty");
			String useunitqty = voucherdtldm.getItemValue(row, "useunitqty");
			
			voucherdtldm.setItemValue(row, "credit", "");
			voucherdtldm.setItemValue(row, "debit", value);
			voucherdtldm.setItemValue(row, "fmcredit", "");
			voucherdtldm.setItemValue(row, "fmdebit", fmvalue);
			
			voucherdtldm.setItemValue(row, "creditqty", "");
			voucherdtldm.setItemValue(row, "debitqty", unitqty);
			voucherdtldm.setItemValue(row, "credituseqty", "");
			voucherdtldm.setItemValue(row, "debituseqty", useunitqty);
			
			String cashflowflag = maineditor.getVoucherObject()
					.getVouchermasterdbmodel().getItemValue(0, "cashflowflag");
			if (cashflowflag.equals("1"))
				maineditor.getVoucherObject().setLb_delete(1);
			//刷新rightTable数据显示
			maineditor.getEditor().dbmodelChanged(row);			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vdtltable.getRighttable().editCellAt(row, "debit");
					vdtltable.getRighttable().getEditorComponent()
							.requestFocus();
				}
			});
			// 改变方向后,原来的贷方对应的外币金额应该变为当前的借方对应的外币金额			
			maineditor.onCalcfmmoney(row, value, 1);			
		}
		maineditor.getEditor().getVouchertable().synRightDbmodel(row);
	}

}
