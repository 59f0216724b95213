/*
 * Shows the asset category card bound to its component model, and limits the lookup of four
 * account columns to leaf accounts.
 */
package com.callebex.tfn.fa.classtype;

import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

/**
 * @description 资产类别的卡片界面Cardcomp
 */
public class ClasstypeCardComp extends Cardcomp {
    
	Category logger=Category.getInstance(ClasstypeCardComp.class);
    
    public static final String COMPNAME="固定资产.资产类别_card";
	
	public static final String COMPDESC="资产类别";
	
	/**
	 * 构造函数,初始化基础设置内容。
	 */
	public ClasstypeCardComp() {
		compname=COMPNAME;
		comptype="卡片";
		compdesc=COMPDESC;
		title = "资产类别";
	}
    
	/**生成方法
	 */
	public static ClasstypeCardComp createComp(){
		// Model values replace the constructor's defaults before CompCreatBase builds the card
		// from the same model.
		CompModel compmodel = CompModel.create(COMPNAME);
		ClasstypeCardComp comp = new ClasstypeCardComp();
		comp.compname=compmodel.getCompname();
        comp.compdesc=compmodel.getCompdesc();
        comp.comptype=compmodel.getComptype();
        comp.dbtablename=compmodel.getDbtablename();
        comp.dbviewname=compmodel.getDbviewname();
		CompCreatBase.onCardcompBase(compmodel, comp);
		return comp;
	}

	/**
	 * 处理卡片上小加号查询。
	 * 如果是引用的科目，则只能引用明细科目。isleaf=1
	 */
	public String getHovOtherWheres(String colname) {
		// Only these four account name columns get the isleaf=1 filter, so only leaf accounts can
		// be picked for them; every other column falls back to the base class condition.
		if(colname.equals("gdzcaccountname")
				||colname.equals("depreaccountname")
				||colname.equals("todecaccountname")
				||colname.equals("clearaccountname")
		){//处理科目
			return "isleaf=1";
		}
		return super.getHovOtherWheres(colname);
	}


	public static Compbase createComp_2() {
		return createComp();
	}
	
}
