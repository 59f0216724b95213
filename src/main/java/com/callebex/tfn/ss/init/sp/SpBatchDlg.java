/*
 * Batch dialog for the supplier account screen. It loads the preset account to offer, reading
 * t_busi_preaccount with pretype 40 for the current operator's account set. The first matching row
 * is copied into a one-row model with the ID, code and name columns.
 */
package com.callebex.tfn.ss.init.sp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

public class SpBatchDlg extends BatchBaseDlg{
	public SpBatchDlg(String title) {
		super("批量处理");
	}
	private static final long serialVersionUID = 1L;
	
	@Override
	protected DBTableModel getAppointAccountDbmodel() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("pretype", "40");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = null;
		try {
			// If the select throws, the error is only logged and dm stays null.
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("account1name", "varchar", "科目1");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1id", "number", "科目1ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1code", "varchar", "科目1编码");
		cols.add(col);
		DBTableModel dddm = new DBTableModel(cols);
		// The model always has exactly one row. It is filled only when the select returned rows,
		// and only from the first one. Otherwise its fields stay empty.
		dddm.appendRow();
		if(dm != null && dm.getRowCount() > 0){
			dddm.setItemValue(0, "account1id", dm.getItemValue(0, "accountid"));
			dddm.setItemValue(0, "account1code", dm.getItemValue(0, "accountcode"));
			dddm.setItemValue(0, "account1name", dm.getItemValue(0, "accountname"));
		}
		return dddm;
	}
	
	protected String getPaneName() {
		return "basesaintobalancebatchpanel";
	}
}
