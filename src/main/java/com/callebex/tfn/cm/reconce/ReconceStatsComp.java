/*
 * Defines the bank statement grid that the reconciliation controller casts and uses as scomp. The
 * constructor sets its name, type and description before calling initComp. getInfoCLabel and
 * getTableCompname return this side's label text and table component name, and createComp and
 * createComp_2 each return a new instance.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.np.gui.control.CLabel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * 银行对账单对账元件
 *
 */
public class ReconceStatsComp extends  ReconceBaseComp{
    
    Category logger = Category.getInstance(ReconceStatsComp.class);
    
	public static final String COMPNAME = "出纳管理.出纳银行对账单元件";
	
	/**
	 * 构造函数
	 */
	public ReconceStatsComp(){
		compname = "出纳管理.出纳银行对账单元件";
        comptype = "表格";
        compdesc = "出纳银行对账单对账";
        initComp();
	}
	
	public static ReconceStatsComp createComp(){
		return new ReconceStatsComp();
	}
	
	protected CLabel getInfoCLabel(){
	    return new CLabel("银行对账单");
	}
	
	protected String getTableCompname(){
	    return "出纳管理.银行对账单对账_table";
	}
	
	public static Compbase createComp_2() {
		return createComp();
	}
}
