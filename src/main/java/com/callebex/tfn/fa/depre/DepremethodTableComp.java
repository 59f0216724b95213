/*
 * A table component that lists the depreciation methods in t_fa_depremethod, sorted by methodid.
 * Clicking a row opens a DepreDlg showing that method's memo. A send-request event moves the
 * selection back to the first row.
 */
package com.callebex.tfn.fa.depre;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class DepremethodTableComp extends Tablecomp {
	Category logger = Category.getInstance(DepremethodTableComp.class);
	public static final String COMPNAME = "固定资产.折旧方法_table";
	public static final String COMPDESC = "折旧方法";

	public DepremethodTableComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = "折旧方法";
	}

	public static DepremethodTableComp createComp() {

		// The component model loaded by COMPNAME overwrites the name, description and type set in
		// the constructor, and it supplies the table and view names.
		CompModel compmodel = CompModel.create(COMPNAME);
		DepremethodTableComp comp = new DepremethodTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();

		CompCreatBase.onTablecompBase(compmodel, comp);

		comp.loadAdvanceprop();

		return comp;
	}

	@Override
	protected void initEditcomp() {

		super.initEditcomp();
		
		// User sorting is turned off on the table, so rows stay in the order initData produces.
		table.setSortable(false); 

	}

	@Override
	public int onEventHandle(CompEventDefine event) {

		String eventname = event.getEventname();

		if (eventname.equals("命令:发送请求")) {

			// Selection is reset to row 0 first, then the event still passes to the base handler.
			onRefresh();
		}

		return super.onEventHandle(event);
	}

	private void onRefresh() {

		table.setRow(0);
	}

	@Override
	protected void initData() {

		super.initData();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_depremethod");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			// When the read fails, the error is shown and the table is left without rows.
			ErrorManager.showError("读取折旧方法失败：" + e.getMessage());
			return;
		}
		table.getDbmodel().bindMemds(dm);
		try {
			// The sort runs after binding; if it fails it is only logged and the rows stay in
			// their read order.
			table.getDbmodel().sort("methodid:asc");
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	@Override
	public int onMouseClick(int row, EventControlIF controller){
		
		// A negative row, which is a click outside any row, returns -1 without opening the dialog
		// or calling the base handler.
		if(row < 0){
			return -1;
		}
		
		String memo  = getDbmodel().getItemValue(row, "memo");
		DepreDlg  dlg = new DepreDlg(memo);
		// The dialog is modal, so the base click handling runs only after the user closes it.
		dlg.pack();
		dlg.setVisible(true);		
		
		return super.onMouseClick(row, controller);
	}
	
	public static Compbase createComp_2() {
		return createComp();
	}

}
