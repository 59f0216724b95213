/*
 * Client card component for the GL account maintenance form. It sets fixed names in its
 * constructor, can be built from a CompModel, and limits two cash-flow lookup columns by the isatt
 * flag.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import org.apache.log4j.Category;

public class AccountCardComp extends Cardcomp
{	
	Category logger=Category.getInstance(AccountCardComp.class);
	public static final String COMPNAME="总账.科目管理_card";
	public static final String COMPDESC="科目管理卡片";
	
	public AccountCardComp(){
		super();		
		compname=COMPNAME;
		comptype="卡片";
		compdesc=COMPDESC;
		title="科目管理";
	}

	/**
	 * The metadata read from CompModel overrides the constructor's defaults, and CompCreatBase
	 * then completes the card setup.
	 */
	public static AccountCardComp createComp(){
		CompModel compmodel = CompModel.create(AccountCardComp.COMPNAME);
		AccountCardComp comp = new AccountCardComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onCardcompBase(compmodel,comp);
		return comp;
	}

    @Override
    public String getHovOtherWheres(String colname){
        if(colname.equals("cashflowname")){
        	return " nvl(isatt,0)=0";
          }
        if(colname.equals("attcashflowname")){
        	return " nvl(isatt,0)=1";
          }
        return "";
      }

	  /**
	  *创建组件
	  */
      public static Compbase createComp_2() {
    	  
      // Gives the same component as createComp, typed as Compbase.
      return createComp();
  }
}
