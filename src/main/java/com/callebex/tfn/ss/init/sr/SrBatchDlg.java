/*
 * Provides the batch dialog used by AppointSrAccountDlg with a default receivable account. It
 * looks up preset account rows for pretype 50 within the current operator's account set. It
 * returns a one-row model holding the id, code and name of the first match. getPaneName gives the
 * configured panel name the base class loads.
 */
package com.callebex.tfn.ss.init.sr;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

/**
 * 期初
 * 
 */
public class SrBatchDlg extends BatchBaseDlg {
	private static final long serialVersionUID = 1L;

	public SrBatchDlg(String title) {
		super("批量处理");
	}

	@Override
	protected DBTableModel getAppointAccountDbmodel() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("pretype", "50");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("account1name",
				"varchar", "科目1");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1id", "number", "科目1ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("account1code", "varchar", "科目1编码");
		cols.add(col);
		DBTableModel dddm = new DBTableModel(cols);
		// Exactly one row is appended, so the caller always gets a row. When several presets
		// match, only the first is copied.
		dddm.appendRow();
		if (dm != null && dm.getRowCount() > 0) {
			dddm.setItemValue(0, "account1id", dm.getItemValue(0, "accountid"));
			dddm.setItemValue(0, "account1code", dm
					.getItemValue(0, "accountcode"));
			dddm.setItemValue(0, "account1name", dm
					.getItemValue(0, "accountname"));
		}
		return dddm;
	}

	@Override
	protected String getPaneName() {
		return "basesaintobalancebatchpanel";// 后台配置的panelname
	}

}
