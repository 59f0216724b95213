/*
 * Supplies the batch dialog with a one-row model of the default advance-receipt account. It reads
 * t_busi_preaccount for pretype 45 in the current account set. Only the first result row is copied
 * into the account1 id, code and name columns.
 */
package com.callebex.tfn.ss.init.ra;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

public class RaBatchDlg  extends BatchBaseDlg{
	private static final long serialVersionUID = 1L;

	public RaBatchDlg(String title) {
		
		super("批量处理");
		 
	}
	@Override
	protected DBTableModel getAppointAccountDbmodel() {
		
		// A failed query is only logged, so dm stays null.
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_busi_preaccount");
		rsh.addparam("pretype", "45");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e); 
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("account1name", "varchar", "科目1");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1id", "number", "科目1ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1code", "varchar", "科目1编码");
		cols.add(col);
		DBTableModel dddm = new DBTableModel(cols);
		// The row is appended even when there is no result, so the caller always gets exactly one
		// row, blank when nothing is found.
		dddm.appendRow();
		int row = 0;
		if (dm != null && dm.getRowCount() > 0) {
			dddm.setItemValue(row, "account1id", dm.getItemValue(row, "accountid"));
			dddm.setItemValue(row, "account1code", dm.getItemValue(row, "accountcode"));
			dddm.setItemValue(row, "account1name", dm.getItemValue(row, "accountname"));
		}
		return dddm;
	}
	@Override
	protected String getPaneName() { 
		return "basesaintobalancebatchpanel";
	}
	
}
