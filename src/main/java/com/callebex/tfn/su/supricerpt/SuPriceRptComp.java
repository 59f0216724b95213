/*
 * Builds the read-only table component for the purchase price analysis report. The constructor
 * fills name, type and description from constants and calls initComp. createComp then replaces
 * those fields, and the database table and view names, with values from the CompModel registered
 * under COMPNAME. The overrides turn on merged column headers, supply the header groups and hide
 * the condition panel.
 */
package com.callebex.tfn.su.supricerpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 采购价格分析
 */
public class SuPriceRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SuPriceRptComp.class); 
	/**
	 * createComp looks up the CompModel under this name, so it must match the registered component
	 * name.
	 */
	public static final String COMPNAME="采购管理.采购价格分析_table";
	public static final String COMPDESC="";
	public SuPriceRptComp() {
		super();
		this.compname = COMPNAME;
		this.comptype = "表格";
		this.compdesc = COMPDESC;
		this.title = "";
		this.initComp();
	}
	
	public static SuPriceRptComp createComp(){
		CompModel compmodel=CompModel.create(COMPNAME);
		SuPriceRptComp c = new SuPriceRptComp();
		c.compname=compmodel.getCompname();
		c.compdesc=compmodel.getCompdesc();
		c.comptype=compmodel.getComptype();
		c.dbtablename=compmodel.getDbtablename();
		c.dbviewname= compmodel.getDbviewname();
		return c;
	}	
	protected void initComp() {
		super.initComp();
		this.table.setReadonly(true);
		this.table.setHighlightselectedrow(true);
	}
	protected String queryCommand() {
		// No query command is supplied here; SuPriceRptController.retrieve loads the rows by
		// sending its own request.
		return null;
	}

	@Override
	protected boolean isMergerhander() {
		return true;
	}
	
	@Override
	protected Vector<String[]> getMergerColumn() {
		// Each array is one header group: the first element is the caption and the rest are the
		// column names it covers, for example "价格" over aveprice and lastprice.
		Vector<String[]> mergerinfo = new Vector<String[]>();
		String cols1[]={"货品","goodscode","goodsunit"};
		String cols2[]={"发票","goodsqty","money"};
		String cols3[]={"价格","aveprice","lastprice"};
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		mergerinfo.add(cols3);
		return mergerinfo;
	}
	
	@Override
	protected String getTableCompname() {
		return compname;
	}
	@Override
	protected boolean isAddConPanel() {
		return false;
	}
	/**
	 * Same factory as createComp, typed as Compbase for callers that need the base type.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
