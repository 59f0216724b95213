/*
 * Dialog for assigning advance-payment accounts to suppliers during opening entry. It gives the
 * base dialog four things: a four-column read-only model, the query command, two update commands,
 * and PaBatchDlg for batch work.
 */
package com.callebex.tfn.ss.init.pa;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.init.AppointBaseDlg;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

/**
 * 预付 期初录入 - 指定科目 
 * AppointPaAccountDlg
 */
public class AppointPaAccountDlg extends AppointBaseDlg {
	private static final long serialVersionUID = 1L;

	public AppointPaAccountDlg(String title) {
		super("指定科目");
	}

	@Override
	protected BatchBaseDlg createBatchBaseDlg() {
		// Batch processing for this dialog uses the advance-payment batch dialog.
		return new PaBatchDlg("批量处理");
	}
	
	@Override
	protected DBTableModel createDBModel() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		
		// Column keys keep goods* names, though the labels show they hold supplier id, supplier
		// name and advance-payment account data.
		DBColumnDisplayInfo info=new DBColumnDisplayInfo("goodsid","number","供应商ID");
		info.setReadonly(true);
		v.add(info);
		
		info=new DBColumnDisplayInfo("goodsname","varchar","供应商");
		info.setReadonly(true);
		v.add(info);
		
		info=new DBColumnDisplayInfo("goodsaccountid","number","预付科目id");
		info.setReadonly(true);
		v.add(info);
		
		info=new DBColumnDisplayInfo("goodsaccountname","varchar","预付科目");
		info.setReadonly(true);
		v.add(info);

		return new DBTableModel(v);
	}
	
	@Override
	protected String getQueryDataCommand() {
		return "SS:查询供应商预付科目";
	}

	@Override
	protected String getUpdateDataCommand() {
		// Two distinct update commands are used: this one for preset accounts, and
		// getUpdateGoodsDataCommand for per-supplier accounts.
		return "SS:更新供应商预置科目";
	}

	@Override
	protected String getUpdateGoodsDataCommand() {
		return "SS:更新供应商预付科目";
	}
}
