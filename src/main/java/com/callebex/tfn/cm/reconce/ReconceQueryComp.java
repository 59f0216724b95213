/*
 * Defines the query card of the bank reconciliation screen; its constructor sets the component
 * name, type, description and title. The static factories build a CnglCondComp from the CompModel
 * registered under COMPNAME, not an instance of this class, and createComp_2 returns that same
 * component typed as Compbase.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.tfn.cm.cashacc.CashaccCardComp;
import com.callebex.tfn.cm.common.CnglCondComp;
import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class ReconceQueryComp extends CardCondComp {
	
	Category logger =Category.getInstance(CashaccCardComp.class);
	
	public static final String COMPNAME = "出纳管理.出纳银行对账查询_card";

	public static final String COMPDESC = "出纳银行对账查询";
	
	public ReconceQueryComp() {
		compname = "出纳管理.出纳银行对账查询_card";
		comptype = "卡片";
		compdesc = "出纳银行对账查询";
		title = "出纳银行对账查询";
	}
	
    /*加载窗口*/
    public static CnglCondComp createComp(){
    	CompModel compmodel=CompModel.create(COMPNAME);
    	CnglCondComp comp = new CnglCondComp();
    	initComp(compmodel,comp);
    	return comp;
    }
    
    public static Compbase createComp_2(){
    	return createComp();
    }
	
}
