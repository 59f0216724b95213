/*
 * Tab pane for parameters coded with the "BUSI" prefix. During base-class construction, onInitPane
 * queries the purchase and sale records of the account set and reads the account set's
 * busicheckout flag. BUSI.01 and BUSI.02 are locked when documents exist or the flag is "1". It
 * then turns BUSI.02 and BUSI.04 into combo boxes.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;

public class TabBUSIPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabBUSIPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "BUSI";
	}

	@Override
	protected void onInitPane() {
		// A select that throws leaves the fields locked, as existing rows cannot be ruled out.
		RemoteSelectHelper rem = new RemoteSelectHelper("T_SU_PURCHASE");
		// Both selects filter on the current operator's account set, so records of other account
		// sets never lock the fields.
		rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel db = null;
		try {
			db = rem.select();
		} catch (Exception e1) {
			// A failure is only printed. db stays null and is then caught by the null test below.
			e1.printStackTrace();
		}
		RemoteSelectHelper rems = new RemoteSelectHelper("T_SA_SELL");
		rems.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dbs = null;
		try {
			dbs = rems.select();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//已有采购或销售单据时不可修改
		if(db == null || dbs == null || db.getRowCount()>0 || dbs.getRowCount()>0){
			getDbmodel().getDBColumnDisplayInfo("BUSI.01").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("BUSI.02").setReadonly(true);
		}
		// This is a second, independent lock. A busicheckout of "1" also makes both fields
		// read-only, while null or any other value leaves the earlier decision unchanged.
		String code = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if("1".equals(code)){
			getDbmodel().getDBColumnDisplayInfo("BUSI.01").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("BUSI.02").setReadonly(true);
		}
		DBColumnDisplayInfo cols = getDbmodel().getDBColumnDisplayInfo("BUSI.02");
		// The items pair the numbers 1 to 12 with their two-digit forms 01 to 12.
		cols.setEditcomptype("combobox");
		cols.addComboxBoxItem("1", "01");
		cols.addComboxBoxItem("2", "02");
		cols.addComboxBoxItem("3", "03");
		cols.addComboxBoxItem("4", "04");
		cols.addComboxBoxItem("5", "05");
		cols.addComboxBoxItem("6", "06");
		cols.addComboxBoxItem("7", "07");
		cols.addComboxBoxItem("8", "08");
		cols.addComboxBoxItem("9", "09");
		cols.addComboxBoxItem("10", "10");
		cols.addComboxBoxItem("11", "11");
		cols.addComboxBoxItem("12", "12");
		
		DBColumnDisplayInfo col = getDbmodel().getDBColumnDisplayInfo("BUSI.04");
		// BUSI.04 gets four entries keyed "1" to "4".
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "月底加权");
		col.addComboxBoxItem("2", "移动加权");
		col.addComboxBoxItem("3", "先进先出");
		col.addComboxBoxItem("4", "个别计价");

	}
	
}
