/*
 * Builds the read-only table component for the report that warns of purchase contracts nearing
 * expiry. It is set up like SuConRptComp: the constructor sets defaults and calls initComp, and
 * createComp replaces them with the CompModel values for COMPNAME. It differs in defining four
 * merged header groups for the goods and quantity columns, so the merge hook has something to
 * apply.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuconAlertRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SuconAlertRptComp.class);
	public static final String COMPNAME = "采购管理.采购合同到期预警查询_table";

	public static final String COMPDESC = "";

	public SuconAlertRptComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = "";
		// initComp runs inside the constructor, so the table is read-only and highlights the
		// selected row before createComp copies in the model values.
		initComp();
	}

	public static SuconAlertRptComp createComp() {
		// The model is loaded before the component is built, but its values are copied only after
		// construction, so they still replace the constructor defaults.
		CompModel compmodel = CompModel.create(COMPNAME);
		SuconAlertRptComp comp = new SuconAlertRptComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		return comp;
	}

	@Override
	protected void initComp() {
		super.initComp();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}

	@Override
	protected String queryCommand() {
		return null;
	}

	@Override
	protected boolean isMergerhander() {
		return true;
	}

	@Override
	protected Vector<String[]> getMergerColumn() {
		// Each array holds a label followed by two column names. For example, "签订" is listed with
		// goodsqty and goodsuseqty, and the base class uses these groups because isMergerhander
		// returns true.
		Vector<String[]> mergerinfo = new Vector<String[]>();
		String[] cols1 = { "货品", "goodscode", "goodsuseunit" };
		String[] cols2 = { "签订", "goodsqty", "goodsuseqty" };
		String[]  cols3 =  {"入库","storageqty","usestorageqty"};
		// Column names here must match the view's columns exactly, or the group has nothing to
		// cover.
		String[]  cols4 =  {"未入库","remstorageqty","remusestorageqty"};
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		mergerinfo.add(cols3);
		mergerinfo.add(cols4);
		return mergerinfo;
	}

	@Override
	protected String getTableCompname() {
		return compname;
	}

	@Override
	protected boolean isAddConPanel() {
		// With no condition panel, filtering comes only from the controller's query conditions.
		return false;
	}

	public static Compbase createComp_2() {
		return createComp();
	}

}
