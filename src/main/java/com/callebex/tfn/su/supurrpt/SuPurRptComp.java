/*
 * Defines the read-only table component for the purchase receipt time-order query. createComp
 * builds it, then overwrites its names, database table and view from the CompModel entry
 * registered under the same component name. initComp, run from the constructor, sets up the table,
 * and getMergerColumn supplies column groups alongside isMergerhander returning true.
 */
package com.callebex.tfn.su.supurrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuPurRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SuPurRptComp.class);
	public final static String COMPNAME = "采购管理.采购进货序时查询_table";
	public final static String COMPDESC = "";

	public SuPurRptComp() {
		compname = "采购管理.采购进货序时查询_table";
		comptype = "表格";
		compdesc = "";
		title = "";
		initComp();

	}

	/**
	 * The constructor has already run initComp, so the table is configured under the constructor's
	 * hard-coded name before the model's values replace it here.
	 */
	public static SuPurRptComp createComp() {
		CompModel compmodel = CompModel.create("采购管理.采购进货序时查询_table");
		SuPurRptComp comp = new SuPurRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}

	protected void initComp() {
		super.initComp();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);

	}

	protected String queryCommand() {
		return null;
	}

	protected boolean isMergerhander() {
		return true;
	}

	/**
	 * Each entry is a heading label followed by two column names, giving five groups in the order
	 * added.
	 */
	protected Vector<String[]> getMergerColumn() {
		Vector<String[]> mergerinfo = new Vector<String[]>();
		String[] cols1 = { "货品", "goodscode", "goodsuseunit" };
		String[] cols2 = { "进货", "goodsqty", "costmoney" };
		String[] cols3 = { "实收", "realqty", "userealqty" };
		String[] cols4 = { "退货", "backqty", "usebackqty" };
		String[] cols5 = { "开票", "invoiceqty", "isinv" };
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		mergerinfo.add(cols3);
		mergerinfo.add(cols4);
		mergerinfo.add(cols5);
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

	public static Compbase createComp_2() {
		return createComp();
	}

}
