/*
 * Configures the shared account-assignment dialog for receivable accounts per customer. It
 * supplies a read-only grid model, a SrBatchDlg for batch work, and three server command names
 * that the base class sends to load rows and to save assignments.
 */
package com.callebex.tfn.ss.init.sr;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.init.AppointBaseDlg;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

/**
 * 指定应收会计科目界面
 *
 */
public class AppointSrAccountDlg extends AppointBaseDlg {
	private static final long serialVersionUID = 1L;

	public AppointSrAccountDlg(String title) {
		super("指定科目");
	}

	@Override
	protected BatchBaseDlg createBatchBaseDlg() {
		return new SrBatchDlg("批量处理");
	}

	@Override
	protected DBTableModel createDBModel() {
		// Every column is read-only, so the grid shows the customer id and name beside its
		// receivable account id and name but cannot be edited in place.
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("goodsid", "number", "客户ID");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsname", "varchar", "客户");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsaccountid", "number", "应收科目id");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsaccountname", "varchar", "应收科目");
		info.setReadonly(true);
		v.add(info);
		return new DBTableModel(v);
	}

	@Override
	protected String getQueryDataCommand() {
		return "SS:查询客户应收科目";
	}

	@Override
	protected String getUpdateDataCommand() {
		// This is the command for the preset receivable account. It is separate from the
		// per-customer command below, and the base class chooses which one to send.
		return "SS:更新客户预置应收科目";
	}

	@Override
	protected String getUpdateGoodsDataCommand() {
		return "SS:更新客户应收科目";
	}
}
