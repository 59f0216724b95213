/*
 * Parameter tab for mode "SU" that turns SU.12 into a three-choice combobox and keeps SU.15,
 * SU.16, SU.11 and SU.07 locked to "1" while SU.17 is "1". The lock is applied when data loads and
 * again on each edit. Loading also locks or frees SU.17, SU.07 and SU.16, depending on whether
 * module product "7" is registered.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

public class TabSUPane extends TabBasePane {

	private static final long serialVersionUID = 1L;

	public TabSUPane(String userid, DBTableModel paramdbmodel, DBTableModel SUDbmodel) {
		super(userid, paramdbmodel, SUDbmodel);
	}
	@Override
	protected String getParamMode() {
		return "SU";
	}

	@Override
	protected void onInitPane() {
		// The three choices are: 0, no prompt and saving allowed; 1, prompt and saving allowed; 2,
		// prompt and saving refused.
		DBColumnDisplayInfo col = getDbmodel().getDBColumnDisplayInfo("SU.12");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("0", "不提示，允许保存");
		col.addComboxBoxItem("1", "提示，允许保存");
		col.addComboxBoxItem("2", "提示，不允许保存");
		
	}
	@Override
	protected void onValueChanged(String colname, String value) {
		super.onValueChanged(colname, value);
		// Copies form edits into the model first, so the forced values are written over current
		// data; dbmodel2form at the end puts them back on screen.
		form2dbmodel();
		if (colname.equals("SU.17")) {
			if (value.equals("1")) {
				getDbmodel().setItemValue(0, "SU.15", "1");
				getDbmodel().setItemValue(0, "SU.16", "1");
				getDbmodel().setItemValue(0, "SU.11", "1");
				getDbmodel().setItemValue(0, "SU.07", "1");
				setReadCol("SU.15", true);
				setReadCol("SU.16", true);
				setReadCol("SU.11", true);
				setReadCol("SU.07", true);
			} else {
				setReadCol("SU.15", false);
				setReadCol("SU.16", false);
				setReadCol("SU.11", false);
				setReadCol("SU.07", false);
			}
		}
		dbmodel2form();
	}
	private void setReadCol(String colname, boolean flag) {
		getDbmodel().getDBColumnDisplayInfo(colname).setReadonly(flag);
	}
	@Override
	protected void initData() {
		super.initData();
		String value = getDbmodel().getItemValue(0, "SU.17");
		if (value.equals("1")) {
			setReadCol("SU.15", true);
			setReadCol("SU.16", true);
			setReadCol("SU.11", true);
			setReadCol("SU.07", true);
		} else {
			setReadCol("SU.15", false);
			setReadCol("SU.16", false);
			setReadCol("SU.11", false);
			setReadCol("SU.07", false);
		}
		DBTableModel dm = ClientRegistAuthMenu.getInstance().getModuledm();
		if (dm != null && dm.getRowCount() > 0) {
			// A negative index means product "7" is absent. This runs after the SU.17 locks, so
			// for SU.07 and SU.16 its result is the one that stays.
			int dex = dm.searchColumnvalue("productid", "7");
			if (dex < 0) {
				setReadCol("SU.17", true);
				setReadCol("SU.07", true);
				setReadCol("SU.16", true);
			} else {
				setReadCol("SU.17", false);
				setReadCol("SU.07", false);
				setReadCol("SU.16", false);
			}
		}
	}
}
