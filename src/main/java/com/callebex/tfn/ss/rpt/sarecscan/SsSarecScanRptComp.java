/*
 * Builds the read-only table component for the receipt listing report and fills in its names, type
 * and title. The constructor sets fixed names and then runs initComp, which makes the table
 * read-only and highlights the selected row. createComp then replaces those names and adds the
 * database table and view, all taken from the CompModel stored under COMPNAME. Two groups of
 * columns get header captions through getMergerColumn, and isMergerhander answers true.
 */
package com.callebex.tfn.ss.rpt.sarecscan;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 应收应付.销售收款单一览 Component
 */
public class SsSarecScanRptComp extends CondtableBaseComp
{
	Category logger = Category.getInstance(SsSarecScanRptComp.class);

	/**
	 * This is the key that createComp passes to CompModel.create to load the stored definition of
	 * the component.
	 */
	public static final String COMPNAME = "应收应付.销售收款单一览_table";
	public static final String COMPDESC = "销售收款单一览";

	public SsSarecScanRptComp()
	{
		super();
		compname = SsSarecScanRptComp.COMPNAME;
		comptype = "表格";
		compdesc = SsSarecScanRptComp.COMPDESC;
		title = SsSarecScanRptComp.COMPDESC;
		// initComp runs last, after the name fields are set, and it calls super.initComp before it
		// changes the table.
		initComp();
	}

	/**
	 * The values from CompModel overwrite the ones the constructor set, and they also fill
	 * dbtablename and dbviewname, which the constructor leaves unset.
	 */
	public static SsSarecScanRptComp createComp()
	{
		CompModel compmodel = CompModel.create(COMPNAME);
		SsSarecScanRptComp comp = new SsSarecScanRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();

		return comp;

	}

	/**
	 * 表格只读，高亮选中行
	 */
	protected void initComp()
	{
		super.initComp();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);

	}

	protected String queryCommand()
	{
		return null;
	}

	protected boolean isMergerhander()
	{
		return true;
	}

	/**
	 * 合并的目的主要是添加一个冠字头
	 */
	protected Vector<String[]> getMergerColumn()
	{
		Vector<String[]> mergerinfo = new Vector<String[]>();

		// Each array holds a header caption followed by two column names.
		String[] cols1 = { "货品", "goodscode", "goodsuseunit" };
		String[] cols2 = { "收款", "thismoney", "curthismoney" };

		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		return mergerinfo;
	}

	protected String getTableCompname()
	{
		return compname;
	}

	protected boolean isAddConPanel()
	{
		return false;
	}

	/**
	 * This returns the same object as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2()
	{
		return createComp();
	}

}
