/*
 * A grid component for the cash-flow detail table. createComp gets its CompModel from a new
 * Vouchercashflowdtlmodel and copies that model's names onto the component. It also passes a
 * separate DBTableModel built from the same column list to CompHovHelp, then runs the
 * CompCreatBase grid setup. getHovOtherWheres supplies an extra filter condition for each lookup
 * column. The bind methods replace the grid data, and main registers the component with
 * CompFactory.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import org.apache.log4j.Category;

/**
 * @function 现金流量项目设置细单
 */
public class VouchercashflowdtlComp extends Tablecomp {
	Category logger = Category.getInstance(VouchercashflowdocComp.class);
	public static final String COMPNAME = "总账.现金流量项目设置细单_table";
	public static final String COMPDESC = "现金流量项目设置细单";
	/**
	 * Static, so every instance shares the CompModel assigned by the most recent createComp call.
	 */
	static CompModel compmodel = null;
	public VouchercashflowdtlComp() {
		this.compname = VouchercashflowdtlComp.COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	}
	/**
	 * For cashflowname, lookup rows must have isatt 0, with a null counted as 0. For
	 * cashattflowname they must have isatt 1. Any other column gets an empty string.
	 */
	public String getHovOtherWheres(String colname){
		if(colname.equals("cashflowname"))
	    	return " nvl(isatt,0)=0";
	    if(colname.equals("cashattflowname"))
	    	return " nvl(isatt,0)=1";
	    return "";
	}
	public static VouchercashflowdtlComp createComp(){	
		VouchercashflowdtlComp comp = new VouchercashflowdtlComp();
		Vouchercashflowdtlmodel dbmodel = new Vouchercashflowdtlmodel();
		compmodel = dbmodel.getCompmodel();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		
		// dm2 is created only to be passed to SetcompHov together with compmodel; it is not stored
		// on the component.
		DBTableModel dm2 = new DBTableModel(compmodel.getInfos());
		new CompHovHelp().SetcompHov(dm2, compmodel);
		
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		comp.getTable().setHighlightselectedrow(true);
		return comp;
	}
	
	protected void bind(DBTableModel srcdm, int srcrow) {
        // The grid is cleared before binding so that stale rows do not stay. dataChanged(0) then
        // refreshes the view.
        getDbmodel().clearAll();
        getDbmodel().bindDbmodel(srcdm, srcrow, 0);
        this.dataChanged(0);
    }
	
	/**
	 * This overload binds the whole source model through bindMemds.
	 */
	protected void bind(DBTableModel srcdm) {
        getDbmodel().clearAll();
        getDbmodel().bindMemds(srcdm);
        this.dataChanged(0);
    }
	
	/**
	 * Only the grid is made read-only; the model data stays as it is.
	 */
	public void onLock() {
	    this.getTable().setReadonly(true);
	}
	public static void main(String args[]) {
		CompFactory.registryNewcompinfo(COMPNAME,"表格", "总账.现金流量项目设置细单", VouchercashflowdtlComp.class.getName());
	}
	public static Compbase createComp_2(){
		return createComp();
	}
}
