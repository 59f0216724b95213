/*
 * A table component for template detail entries, registered under the name COMPNAME. createComp
 * builds it from the stored CompModel, and its name, description, type, table and view replace the
 * constructor's defaults. Account-code lookups are limited to leaf accounts. The detail model sits
 * in a static field, so every instance reads and writes the same one.
 */
package com.callebex.tfn.gl.client.voucher.comusevoucher;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.util.HashMap;

import org.apache.log4j.Category;

public class VoucherComuseEntryComp extends Tablecomp {
	public static final String COMPNAME = "总账.常用凭证分录_table";
	public static final String COMPDESC = "常用凭证细单";
	Category logger=Category.getInstance(VoucherComuseEntryComp.class);
	/**
	 * Static, so setDModel on any instance changes what getDModel returns on all of them.
	 */
	static DBTableModel dModel=null;
	public VoucherComuseEntryComp(){
		compname = COMPNAME;
        comptype = "表格";
        compdesc=COMPDESC;
        title = "常用凭证";
	}
	public static VoucherComuseEntryComp createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		VoucherComuseEntryComp comp =new VoucherComuseEntryComp();
		comp.compname = compmodel.getCompname();
	    comp.compdesc = compmodel.getCompdesc();
	    comp.comptype = compmodel.getComptype();
	    comp.dbtablename = compmodel.getDbtablename();
	    comp.dbviewname = compmodel.getDbviewname();
		// Runs after the names and table/view are copied, so the base setup sees the stored
		// values; loadAdvanceprop runs last.
		CompCreatBase.onTablecompBase(compmodel,comp);
		comp.loadAdvanceprop();
	   	return comp;
	}
	
	public String getHovOtherWheres(String colname) {
        // Only rows where isleaf, with null treated as 0, equals 1 are offered for accountcode;
        // other columns use the parent's filter.
        if(colname.equals("accountcode")){
            return "nvl(isleaf,0)=1";
        }
        return super.getHovOtherWheres(colname);
    }
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	protected void loadCmdmap()
    {

		cmdmap.clear();
		// The command name is mapped to an empty string; clear() first keeps repeated loads from
		// piling up entries.
		cmdmap.put("设置常用凭证细单", "");
		
    }
	public DBTableModel getDModel(){
		return this.dModel;
	}
	public void setDModel(DBTableModel model){
		this.dModel=model;
	}
	

	/**
	 * Turns on debug and develop flags, then registers this class with CompFactory under COMPNAME,
	 * type "表格" and COMPDESC.
	 */
	public static void main(String[] args){
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		CompFactory.registryNewcompinfo(COMPNAME, 
		 "表格",COMPDESC, VoucherComuseEntryComp.class.getName());
         
	}
	public static Compbase createComp_2(){
	   	return createComp();
	}
}
