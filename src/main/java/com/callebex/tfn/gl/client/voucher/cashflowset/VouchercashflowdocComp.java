/*
 * A grid component for the cash-flow header table. createComp builds a Vouchercashflowdocmodel
 * only to get its CompModel, then copies that model's names and table or view names onto the
 * component. It next lets CompCreatBase set the grid up from the model and loads the extra
 * properties. The bind methods replace the grid's data from another DBTableModel. main registers
 * the component with CompFactory under COMPNAME.
 */
package com.callebex.tfn.gl.client.voucher.cashflowset;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

/**
 * @function 现金流量项目设置总单
 */
public class VouchercashflowdocComp extends Tablecomp {
	Category logger = Category.getInstance(VouchercashflowdocComp.class);
	public static final String COMPNAME = "总账.现金流量项目设置总单_table";
	public static final String COMPDESC = "现金流量项目设置总单";
	boolean rowflag;
	boolean cashflag;
	boolean profitflag;
	
	/**
	 * Sets default names for direct construction; createComp overwrites them with the CompModel
	 * values.
	 */
	public VouchercashflowdocComp() {
		this.compname = VouchercashflowdocComp.COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	}
	
	public static VouchercashflowdocComp createComp(){	
		VouchercashflowdocComp comp = new VouchercashflowdocComp();
		Vouchercashflowdocmodel dbmodel = new Vouchercashflowdocmodel();
		CompModel compmodel = dbmodel.getCompmodel();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		
		// This must follow the field copies above, since the base setup works on the same
		// component and model.
		CompCreatBase.onTablecompBase(compmodel, comp);
		
		comp.loadAdvanceprop();
		comp.getTable().setHighlightselectedrow(true);
		return comp;
	}
	
	protected void bind(DBTableModel srcdm, int srcrow) {
        // The model is cleared first so that rows from an earlier bind do not remain.
        // dataChanged(0) then refreshes the view from row 0.
        getDbmodel().clearAll();
        getDbmodel().bindDbmodel(srcdm, srcrow, 0);
        this.dataChanged(0);
    }
	
	protected void bind(DBTableModel srcdm) {
        getDbmodel().clearAll();
        // Same as the overload above, but it binds through bindMemds on the whole source model
        // rather than from one row.
        getDbmodel().bindMemds(srcdm);
        this.dataChanged(0);
    }
	
	public void onLock() {
	    this.getTable().setReadonly(true);
	}
	public static void main(String args[]) {
		CompFactory.registryNewcompinfo(COMPNAME,"表格", "总账.现金流量项目设置总单", VouchercashflowdocComp.class.getName());
	}
	public static Compbase createComp_2(){
		return createComp();
	}
}
