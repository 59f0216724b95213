/*
 * Defines the table component for fixed-asset storage places. A factory builds it from the stored
 * component model, and each new row is stamped with the component's account set. Saving is refused
 * while any row lacks a place code or name. Both overrides treat 0 as success and a negative value
 * as a stopped operation.
 */
package com.callebex.tfn.fa.place;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class PlaceTableComp extends Tablecomp {

	Category logger = Category.getInstance(PlaceTableComp.class);
	public PlaceTableComp(){
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = "存放地点";
	}
	
	public final static String COMPNAME = "固定资产.存放地点_table";
	public final static String COMPDESC = "存放地点";
	
	/**
	 * The constructor's defaults are replaced by whatever the CompModel loaded for COMPNAME holds,
	 * and only then are the base table setup and advanced properties applied.
	 */
	public static PlaceTableComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		PlaceTableComp comp = new PlaceTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onTablecompBase(compmodel,comp);
		comp.loadAdvanceprop();

		return comp;
	}
	
	public static Compbase createComp_2(){
		return createComp();
	}

	@Override
	public int onAddedData(EventControlIF econtroller) {
		// The account set is written only after the base add returns 0 and a current row exists;
		// if either fails the method reports -1.
		int ret = super.onAddedData(econtroller);
		if(ret != 0) return -1;
		int row = this.getRow();
		if(row < 0) return -1;
		getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		dataChanged(row);
		
		return 0;
	}

	@Override
	public int onSaveData(DBTableModel dbmodel) {
		// The loop stops at the first row that is missing a code or a name, so only one error is
		// shown and nothing is saved. An empty model skips the loop and goes straight to the base
		// save.
		for(int i=0;i<dbmodel.getRowCount();++i){
			String placecode = dbmodel.getItemValue(i, "placecode");
			if(placecode == null || placecode.length() == 0){
				ErrorManager.showError("地点编码不能为空！");
				return -1;
			}
			
			String placename = dbmodel.getItemValue(i, "placename");
			if(placename == null || placename.length() == 0){
				ErrorManager.showError("地点名称不能为空！");
				return -1;
			}
		}
		
		return super.onSaveData(dbmodel);
	}
}
