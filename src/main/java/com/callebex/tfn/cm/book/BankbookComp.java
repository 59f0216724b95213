/*
 * Queries the bank journal: a CnglbookComp that uses the shared journal grid, filters account
 * lookups by acctype 2 and reports busitype "1".
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class BankbookComp extends CnglbookComp {
	Category logger = Category.getInstance(BankbookComp.class);
	public static final String COMPNAME = "出纳管理.银行日记账查询元件";

	public BankbookComp() {
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "银行日记账查询表";
		initComp();
	}
	
	static public BankbookComp createComp() {
		return new BankbookComp();
	}
	
	protected DBTableModel createTableDBModel() {
		return BookDbmodelHelper.getJournalBookmodel();
	}

	/**
	 * Hides the ID and sort-order columns, then lets the parent remove its own.
	 */
	protected void removeTableColumn() {
		table.removeColumn("journalid");
		table.removeColumn("orderid");
		super.removeTableColumn();
	}
	
	public String getCondHovOtherWheres(String colname) {
		if(colname.equals("cashaccname"))
		  return "acctype= 2";
		else
		 return super.getHovOtherWheres(colname);
	}
	
	/**
	 * "1" here versus "0" in CashbookComp.
	 */
	protected String getBusitype() {
		return "1";
	}
	
	public static Compbase createComp_2() {
		return createComp();
	}

}
