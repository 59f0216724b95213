/*
 * Defines the read-only table component for the sales price analysis, registered under COMPNAME.
 * The constructor sets its name, type, description and title, then runs initComp, which locks the
 * table against edits and highlights the selected row. createComp builds a new component and then
 * replaces its name, description, type and database table and view names with those of the
 * CompModel found for COMPNAME. isMergerhander returns true and getMergerColumn supplies three
 * column groups for the base class.
 */
package com.callebex.tfn.sa.sapricerpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SaPriceRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SaPriceRptComp.class);
	
	public static final String COMPNAME = "销售管理.销售价格分析_table";
	public static final String COMPDESC = "销售价格分析";
	public SaPriceRptComp(){
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = "销售价格分析";
		initComp();
	}
	
		
	
	
	public static SaPriceRptComp createComp() {
		CompModel compmodel = CompModel.create(COMPNAME);
		SaPriceRptComp comp = new SaPriceRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}
	protected void initComp(){
		super.initComp();
		this.table.setReadonly(true);
		this.table.setHighlightselectedrow(true);
	}

	protected String queryCommand(){
		return null;
	}
	protected boolean isMergerhander() {
		return true;
	}
	/**
	 * Each array holds a group caption followed by its columns: goods code and unit, invoiced
	 * quantity and money, and average and last price.
	 */
	protected Vector<String[]> getMergerColumn() {
		Vector<String[]> mergerinfo = new Vector<String[]>();
		String[] cols1 = new String[]{"货品", "goodscode", "goodsunit"};
		String[] cols2 = new String[]{"发票", "goodsqty", "money"};
		String[] cols3 = new String[]{"价格", "avgprice", "lastprice"};
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		mergerinfo.add(cols3);
		return mergerinfo;
	}
	protected String getTableCompname() {
		return this.compname; 
	}
	protected boolean isAddConPanel() {
		 
		return false;
	}
	/**
	 * Delegates to createComp and returns the same component typed as Compbase.
	 */
	public static Compbase createComp_2() {
		
		return SaPriceRptComp.createComp();
	}
}
