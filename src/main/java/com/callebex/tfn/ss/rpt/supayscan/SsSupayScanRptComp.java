/*
 * Defines the read-only, row-highlighting table component for the 采购付款一览 purchase payment
 * overview, built either directly or through createComp, which copies the name, description, type
 * and database table and view names from the CompModel registered under COMPNAME.
 */
package com.callebex.tfn.ss.rpt.supayscan;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SsSupayScanRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SsSupayScanRptComp.class);
	public static final String COMPNAME = "应收应付.采购付款一览_table";
	public static final String COMPDESC = "采购付款一览";
	
	public SsSupayScanRptComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title=COMPDESC;
		initComp();
	}
	
	/**
	 * Calls the constructor first and then overwrites the name fields it set with the values from
	 * the model.
	 */
	public static SsSupayScanRptComp  createComp(){
		CompModel compmodel = CompModel.create(COMPNAME);
		SsSupayScanRptComp comp  = new SsSupayScanRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}
	
	protected void initComp(){
		super.initComp();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}
	
	protected String queryCommand() {
		return null;
	}
	protected boolean isMergerhander(){
		return true;
	}
	protected Vector<String[]> getMergerColumn(){
 		// Two header groups, each a caption followed by two column names: 货品 over goodscode and
 		// goodsuseunit, 付款 over thismoney and curdismoney; isMergerhander returning true enables
 		// them.
 		Vector<String[]> mergerinfo = new Vector<String[]>();
		String cols1[] = new String[3];
		
		cols1[0] = "货品";
		cols1[1] = "goodscode";
		cols1[2] = "goodsuseunit";
		
		String cols2[] = new String[3];
		cols2[0] = "付款";
		cols2[1] = "thismoney";
		cols2[2] = "curdismoney";
 		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		return mergerinfo;
	}
	
	protected boolean isAddConPanel(){
		return false;
	}
	protected String getTableCompname(){
		return compname;
	}
	public static Compbase  createComp_2(){
		return createComp();
	}
}
