/*
 * Column layout for an account-query grid, passed to the DBTableModel superclass. The columns are
 * account code, a query-type combo box with fixed codes, and a currency combo box filled from the
 * current operator's account set. Start and end year and month columns follow. createcols builds a
 * fresh column list each time the constructor runs.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.acct;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

/**
 * 列选择
 */
class AcctDBModel extends DBTableModel {

	public AcctDBModel() {
		super(createcols());
	}

	/**
	 * Static so it can run inside the super call before the instance exists. The order of
	 * additions here is the model's column order.
	 */
	private static Vector<DBColumnDisplayInfo> createcols() {
		Vector<DBColumnDisplayInfo> v = new Vector<>();

		DBColumnDisplayInfo info = new DBColumnDisplayInfo("accountcode", "varchar",
				"科目");
		v.add(info);

		info = new DBColumnDisplayInfo("type", "varchar",
				"取数类型");
		info.setEditcomptype("combobox");
		info.addComboxBoxItem("C", "期初余额");
		info.addComboxBoxItem("JC", "期初借方余额");
		info.addComboxBoxItem("DC", "期初贷方余额");
		info.addComboxBoxItem("Y", "期末余额");
		info.addComboxBoxItem("JY", "期末借方余额");
		info.addComboxBoxItem("DY", "期末贷方余额");
		info.addComboxBoxItem("JF", "本期借方发生");
		info.addComboxBoxItem("DF", "本期贷方发生");
		info.addComboxBoxItem("SQ", "本期实际损益发生");
		info.addComboxBoxItem("SN", "本年实际损益发生");
		v.add(info);

		info = new DBColumnDisplayInfo("fm", "varchar",
				"货币");
		info.setEditcomptype("combobox");
		// 货币下拉项，排除 fmflag 为 3 的货币
		DBTableModel dm = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid())
				.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		for (int i = 0; i < dm.getRowCount(); i++) {
			// Rows whose fmflag equals the string "3" are left out. A null fmflag throws
			// NullPointerException here.
			if(!dm.getItemValue(i, "fmflag").equals("3"))
				info.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
		}
		v.add(info);

		// Years and months are plain number columns without a combo box. Any range checking is
		// left to the code that reads them.
		info = new DBColumnDisplayInfo("saccyear", "number",
				"起始年");
		v.add(info);
		info = new DBColumnDisplayInfo("accmonthstart", "number",
				"起始月");
		v.add(info);


		info = new DBColumnDisplayInfo("eaccyear", "number",
				"结束年");
		v.add(info);
		info = new DBColumnDisplayInfo("accmonthend", "number",
				"结束月");
		v.add(info);
		return v;
	}

}
