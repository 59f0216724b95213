/*
 * Table component for balance-sheet analysis; the constructor sets its fixed name, type and
 * description before initComp runs.
 */
package com.callebex.tfn.als.asslia;

import com.callebex.tfn.als.common.AnalysisBaseComp;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class AssliaComp extends AnalysisBaseComp{
	Category logger = Category.getInstance(AssliaComp.class);
	public static final String COMPNAME = "报表分析.资产负债表分析元件";
	public static AssliaComp createComp() {
		return new AssliaComp();
	}
	public AssliaComp() {
		compname = "报表分析.资产负债表分析元件";
		comptype = "表格";
		compdesc = "资产负债表分析";
		initComp();
	}
	@Override
	protected String getAnaflag() {
		return "1";
	}
	public static Compbase createComp_2() {
		return createComp();
	}
}
