/*
 * Bank-journal reconciliation component built on ReconceBaseComp. The constructor fills in the
 * name, type and description fields before calling initComp. The overrides supply the caption
 * label and the table component name.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.np.gui.control.CLabel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * 出纳管理.银行日记账对账组件封装
 */
public class ReconceBankComp extends ReconceBaseComp{
	Category logger=Category.getInstance(ReconceBankComp.class);
	public static final String COMPNAME="出纳管理.银行日记账对账元件";
	public ReconceBankComp(){
		compname=COMPNAME;
		comptype="表格";
		compdesc="出纳银行日记账对账";
		initComp();
	}
	
	public static ReconceBankComp  createComp(){
		return new ReconceBankComp();
	}

	@Override
	protected CLabel getInfoCLabel() {
		return new CLabel("银行日记账");
	}
	@Override
	protected String getTableCompname() {
		return "出纳管理.银行日记账对账_table";
	}
	
	/**
	 * Returns a new instance from createComp, typed as Compbase.
	 */
	public static Compbase createComp_2(){
		return createComp();
	}
}
