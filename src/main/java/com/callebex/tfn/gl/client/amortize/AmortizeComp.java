/*
 * A table component for automatic amortization detail lines. createComp builds it from the stored
 * component model named COMPNAME and copies that model's names and table/view names. It then
 * applies the shared table setup and loads the advanced properties, and returns null when no model
 * exists. getHovOtherWheres narrows the account lookup.
 */
package com.callebex.tfn.gl.client.amortize;

import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class AmortizeComp extends Tablecomp{

    
    Category logger = Category.getInstance(AmortizeComp.class);    
	public static final String COMPNAME = "总账.自动摊销明细_table";
	public static final String COMPDESC = "自动摊销明细";

    /**
     * These defaults are overwritten by createComp with the stored model's name, description and
     * type.
     */
    public AmortizeComp() {
        this.compname = AmortizeComp.COMPNAME;
        this.comptype = "表格";
        this.compdesc = COMPDESC;
        this.title = "自动摊销明细";
	}
	
	/**
	 * Gives the same result as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
	
	public static AmortizeComp createComp() {
		CompModel compmodel = CompModel.create(AmortizeComp.COMPNAME);
        if (compmodel == null)
            return null;

        AmortizeComp comp = new AmortizeComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();

        CompCreatBase.onTablecompBase(compmodel, comp);
        comp.loadAdvanceprop();

        return comp;
	}

    @Override
    public String getHovOtherWheres(String colname) {
        // The accountcode lookup lists only leaf accounts in use (usestatus 1) whose
        // numberaccounting is 0 or null, since nvl maps null to 0. Every other column gets the
        // inherited filter.
        if (colname.equals("accountcode")) {
            return "nvl(numberaccounting,0) = 0 and usestatus = 1 and isleaf = 1";
        }
        return super.getHovOtherWheres(colname);
    } 
	
	
	
}
