/*
 * Table component for profit statement analysis (利润表分析). The constructor sets its name, type and
 * description before initComp runs, and getAnaflag reports "2", the same anaflag value onQueryAls
 * writes for the 利润表分析 row.
 */
package com.callebex.tfn.als.profit;

import com.callebex.tfn.als.common.AnalysisBaseComp;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class ProfitComp extends AnalysisBaseComp{
	Category logger = Category.getInstance(
			ProfitComp.class.getName());
	public static final String COMPNAME = "报表分析.利润表分析元件";
	
	public static ProfitComp createComp(){
		return new ProfitComp();
	}
	
	/**
	 * 构造函数
	 */
	public ProfitComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "利润表分析";
		
		this.initComp();
	}
	
	protected String getAnaflag(){
		return "2";
	}
	
	public static Compbase createComp_2(){
		return createComp();
	}
}
