/*
 * Defines the cash query condition card, whose fields come from the metadata model named by
 * COMPNAME. createComp builds it and passes it with that model to the inherited initComp.
 * createComp_2 returns the same object typed as Compbase.
 */
package com.callebex.tfn.cm.common;

import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * 出纳现金查询条件的元数据组件(卡片)
 */
public class CnglCashCondComp extends CardCondComp {
	
	Category logger = Category.getInstance(CnglCashCondComp.class);
	
	public static final String COMPNAME = "出纳管理.现金查询条件_card"; 
	public static final String COMPDESC = "现金查询条件";
	
	public CnglCashCondComp(){
		compname = COMPNAME;
		comptype = "卡片";
		compdesc = COMPDESC; //组件名称
		// The document query condition card uses the same title.
		title = "出纳查询条件"; //组件标题.
	}
	
	public static CnglCashCondComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		CnglCashCondComp comp = new CnglCashCondComp();
		initComp(compmodel, comp);
		
		return comp;
	}
	
	  public static Compbase createComp_2(){
		  return createComp();
	  }
	
}
