/*
 * Builds the read-only table component for the sales order chronological query. The constructor
 * sets fixed names and then calls initComp. createComp replaces the names, type, table and view
 * with the values stored in CompModel under the same component name.
 */
package com.callebex.tfn.sa.saconrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 销售管理.销售订单序时查询 表格组件
 */
public class SaConRptComp extends CondtableBaseComp {

	Category logger = Category.getInstance(SaConRptComp.class);

	/** 销售管理.销售订单序时查询_table */
	public static final String COMPNAME = "销售管理.销售订单序时查询_table";

	/** 销售订单序时查询 */
	public static final String COMPDESC = "销售订单序时查询";

	public SaConRptComp() {
		super();
		compname = "销售管理.销售订单序时查询_table";
		this.comptype = "表格";
		this.compdesc = "销售订单序时查询";
		title = "销售订单序时查询";
		initComp();
	}

	/**
	 * 工厂方法.
	 */
	public static SaConRptComp createComp() {
		// Values read from CompModel overwrite the ones the constructor set, so the stored model
		// decides the table and view that get queried.
		CompModel compmodel = CompModel.create("销售管理.销售订单序时查询_table");
		SaConRptComp comp = new SaConRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}

	protected void initComp() {
		super.initComp();
		// initComp runs from the constructor, so every instance is read-only and highlights its
		// selected row.
		this.table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}

	/**
	 * 返回查询SQL
	 */
	protected String queryCommand() {
		return null;
	}

	// 是否要合并处理
	protected boolean isMergerhander() {
		return true;
	}

	protected Vector<String[]> getMergerColumn() {
		return new Vector<String[]>();

	}

	
	protected String getTableCompname() {
		return this.compname;
	}
	
	protected boolean isAddConPanel(){
		return false;
	}

	/**
	 * This delegates to createComp, returning it under the wider Compbase type.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
    
}
