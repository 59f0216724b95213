/*
 * Adapts the base account-appointment dialog to customers' advance-receipt accounts. It supplies a
 * grid of four read-only columns: customer id and name, and receivable account id and name. It
 * also supplies the batch dialog to create and the three server command strings used to query
 * rows, update the preset account and update the advance-receipt account.
 */
package com.callebex.tfn.ss.init.ra;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.init.AppointBaseDlg;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

public class AppointRaAccountDlg  extends AppointBaseDlg{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The title argument is not used, because the caption passed to the superclass is fixed.
	 */
	public AppointRaAccountDlg(String title) {
		
		super("指定科目");
		 
	}
	@Override
	protected BatchBaseDlg createBatchBaseDlg() {
		 
		return new RaBatchDlg("批量处理");
	}

	@Override
	protected DBTableModel createDBModel() { 
		// Column keys keep their goods-prefixed names while the captions describe customers, and
		// every column is read-only, so the grid can only display these values.
		Vector<DBColumnDisplayInfo>  v= new Vector<>();
		
		DBColumnDisplayInfo info = new DBColumnDisplayInfo(
				"goodsid", "number", "客户ID");
		info.setReadonly(true);
		v.add(info);

		info = new DBColumnDisplayInfo("goodsname", "varchar", "客户");
		info.setReadonly(true);
		v.add(info);

		info = new DBColumnDisplayInfo("goodsaccountid", "number",
				"预收科目id");
		info.setReadonly(true);
		v.add(info);

		info = new DBColumnDisplayInfo("goodsaccountname", "varchar",
				"预收科目");
		info.setReadonly(true); 
		v.add(info);
		return new DBTableModel(v);
	}
	@Override
	protected String getQueryDataCommand() {
		 return "SS:查询客户预收科目";
	}
	@Override
	protected String getUpdateDataCommand() {
		 return "SS:更新客户预置科目";
	}
	@Override
	protected String getUpdateGoodsDataCommand() {
		 return "SS:更新客户预收科目";
	}
	
	
}
