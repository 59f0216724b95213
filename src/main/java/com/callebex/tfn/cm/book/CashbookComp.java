/*
 * Queries the cash journal: a CnglbookComp that uses the shared journal grid, filters account
 * lookups by acctype 1 and reports busitype "0".
 */
package com.callebex.tfn.cm.book;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class CashbookComp extends CnglbookComp {
	Category logger = Category.getInstance(CashbookComp.class);
	public static final String COMPNAME = "出纳管理.现金日记账查询元件";

	public CashbookComp() {
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = "现金日记账查询表";
		initComp();
	}
	
	static public CashbookComp createComp() {
		return new CashbookComp();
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
		  return "acctype= 1";
		else
		 return super.getHovOtherWheres(colname);
	}
	
	/**
	 * "0" here versus "1" in BankbookComp.
	 */
	protected String getBusitype() {
		return "0";
	}
	
	public static Compbase createComp_2() {
		return createComp();
	}

}
