/*
 * Batch-processing dialog for advance payments. getAppointAccountDbmodel looks up the preset
 * account in t_busi_preaccount for pretype "35" and the current account set. It returns a one-row
 * model holding account1id, account1code and account1name from the first match. getPaneName gives
 * the panel name used for this dialog.
 */
package com.callebex.tfn.ss.init.pa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

/** 
 * 预付 期初录入 - 批量处理 PaBatchDlg
 */
public class PaBatchDlg extends BatchBaseDlg {
	private static final long serialVersionUID = 1L;

	public PaBatchDlg(String title) {
		super("批量处理");
	}

	@Override
	protected DBTableModel getAppointAccountDbmodel() {
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_busi_preaccount");
		rsh.addparam("pretype", "35");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm=null;
		try {
			// A failed lookup is only logged and leaves dm null.
			dm=rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("account1name", "varchar", "科目1");
		cols.add(col);
		col=new DBColumnDisplayInfo("account1id", "number", "科目1ID");
		cols.add(col);
		col=new DBColumnDisplayInfo("account1code", "varchar", "科目1编码");
		cols.add(col);
		DBTableModel dddm=new DBTableModel(cols);
		// The row is always appended, so the result has exactly one row. Its fields stay blank
		// when the lookup failed or found nothing.
		dddm.appendRow();
		if(dm!=null&&dm.getRowCount()>0){
			// Only the first matching preset account is used, even if more come back.
			dddm.setItemValue(0, "account1id", dm.getItemValue(0, "accountid"));
			dddm.setItemValue(0, "account1code", dm.getItemValue(0, "accountcode"));
			dddm.setItemValue(0, "account1name", dm.getItemValue(0, "accountname"));
		}
		return dddm;
	}
	@Override
	protected String getPaneName() {
		return "basepaintobalancebatchpanel";
	}
}
