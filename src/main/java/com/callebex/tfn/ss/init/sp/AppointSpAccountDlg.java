/*
 * Configures the shared appoint dialog for assigning payable accounts to suppliers. It supplies a
 * four-column read-only model (supplier ID and name, payable account ID and name), the batch
 * dialog to open, and three server command names: one to query the rows, one to update the preset
 * payable account and one to update each supplier's payable account.
 */
package com.callebex.tfn.ss.init.sp;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.init.AppointBaseDlg;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

public class AppointSpAccountDlg  extends AppointBaseDlg{

	private static final long serialVersionUID = 1L;
	public AppointSpAccountDlg(String title) {
		super("指定科目");
	}
	@Override
	protected BatchBaseDlg createBatchBaseDlg() {
		return new SpBatchDlg("批量处理");
	}
	
	@Override
	protected DBTableModel createDBModel() {
		// Every column is read-only, so the rows can only change through the batch dialog and the
		// update commands.
		Vector<DBColumnDisplayInfo> v = new Vector();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("goodsid", "number", "供应商ID");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsname", "varchar", "供应商");
		info.setReadonly(true);
		v.add(info);
		
		info = new DBColumnDisplayInfo("goodsaccountid", "number", "应付科目id");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsaccountname", "varchar", "应付科目");
		info.setReadonly(true);
		v.add(info);
		
		return new DBTableModel(v);
	}
	@Override
	protected String getQueryDataCommand() {
		return "SS:查询供应商应付科目";
	}
	@Override
	protected String getUpdateDataCommand() {
		return "SS:更新供应商预置应付科目";
	}
	
	@Override
	protected String getUpdateGoodsDataCommand() {
		return "SS:更新供应商应付科目";
	}
}
