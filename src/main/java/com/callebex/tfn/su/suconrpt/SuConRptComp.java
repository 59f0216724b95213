/*
 * Builds the read-only, row-highlighting table component for the purchase contract report. The
 * constructor sets a fixed name and type and calls initComp. createComp then replaces the name,
 * description, type, table name and view name with the values CompModel loads for COMPNAME. The
 * overridden hooks give no query command, merged headers with no merge groups, and no condition
 * panel.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuConRptComp extends CondtableBaseComp {
	Category logger = Category.getInstance(SuConRptComp.class);
	public static final String COMPNAME = "采购管理.采购合同序时查询_table";

	public static final String COMPDESC = "";

	public SuConRptComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = "";
		initComp();
	}

	public static SuConRptComp createComp() {
		SuConRptComp comp = new SuConRptComp();
		// The CompModel values replace the defaults the constructor just set, so the stored model
		// decides the table and view this component reads.
		CompModel compmodel = CompModel.create(COMPNAME);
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
		// The empty vector means no grouped headers are defined, even though isMergerhander
		// returns true.
		return new Vector<String[]>();
	}

	@Override
	protected String getTableCompname() {
		return compname;
	}

	@Override
	protected boolean isAddConPanel() {
		// Returning false leaves out the condition panel, so rows come only from the controller's
		// query.
		return false;
	}

	/**
	 * Hands back the same component as createComp, typed as the base Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}

}
