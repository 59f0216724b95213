/*
 * Read-only frozen-column book table whose quantity and price display patterns are widened from
 * the current account set's parameters before the base table initialises.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookbase;

import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.sysparam.SysparamManager;

/**
 * 左右两个TABLE合并成一个完整的账本TABLE
 */

public abstract class BookLedgerTablebase extends CFreezecolTable {
	private static final long serialVersionUID = 1L;

	public int qtyscale = 4;

	public int pricescale = 6;

	public String qtyformat = "#,##0.##";

	public String priceformat = "#,##0.00";

	public BookLedgerTablebase(DBTableModel dbmodel) {
		super(dbmodel, 0);
		lefttable.setReadonly(true);
		righttable.setReadonly(true);
	}

	@Override
	protected void init() {
		// setScale runs first so that qtyscale, pricescale and both formats are already set when
		// super.init runs.
		setScale();
		super.init();
	}

	protected void createLefttable() {
	}

	protected void createRighttable() {
	}

	@Override
	protected int calcTableheadHeight() {
		return 60;
	}

	// 按账套参数的小数位数扩展数量和单价的显示格式
	private void setScale() {
		qtyscale = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid()).qtyscale;
		pricescale = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid()).pricescale;
		// Each digit past 2 appends one "#". For example, qtyscale 4 turns "#,##0.##" into
		// "#,##0.####", and a scale of 2 or less keeps the two-place pattern.
		if (qtyscale > 2) {
			for (int i = 2; i < qtyscale; i++) {
				qtyformat = qtyformat + "#";
			}
		}
		if (pricescale > 2) {
			for (int i = 2; i < pricescale; i++) {
				priceformat = priceformat + "#";
			}
		}
	}

	public void setTableModel(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}
}
