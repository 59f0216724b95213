/*
 * Dialog for assigning an inventory accounting account to goods rows. Every grid column is
 * read-only, so values change only through onBatch. It opens a BatchDlg, reads the chosen account
 * from row 0 of that dialog's model, and writes it into each selected row. For the raw-material
 * and stock-goods preset options it also sends the account to the server as a preset update. The
 * command names for querying, preset updates and goods updates are supplied to the base class.
 */
package com.callebex.tfn.sk.init;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.init.AppointBaseDlg;
import com.callebex.tfn.base.init.BatchBaseDlg;

import java.util.Vector;

public class AppointAccountDlg extends AppointBaseDlg {

	private static final long serialVersionUID = 1L;

	public AppointAccountDlg(String title) {
		super("指定存货核算科目");
	}
	@Override
	protected BatchBaseDlg createBatchBaseDlg() {
		return new BatchDlg("批量处理");
	}

	/** 创建数据模型 */
	protected DBTableModel createDBModel() {
		// The grid holds the goods id and name plus the assigned account id and name, and all of
		// them are locked against direct editing.
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("goodsid",
				"number","货品ID");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsname",
				"varchar", "货品");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsaccountid",
				"number", "存货核算科目id");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("goodsaccountname",
				"varchar", "存货核算科目");
		info.setReadonly(true);
		v.add(info);
		return new DBTableModel(v);
	}
	@Override
	protected String getQueryDataCommand() {

		return "SK:查询货品存货核算科目";
	}


	protected int onBatch() {
		// With nothing selected, the method stops here before opening the batch dialog.
		int[] rows = table.getSelectedRows();
		if (rows.length <= 0) {
			ErrorManager.showError("请选择记录");
			return -1;
		}
		// The cast holds because createBatchBaseDlg above returns a BatchDlg.
		BatchDlg dlg = (BatchDlg) createBatchBaseDlg();
		dlg.pack();
		dlg.setVisible(true);
		// Cancelling returns -1 and leaves the grid untouched.
		if (!dlg.isOk())
			return -1;

		// Only row 0 of the batch model is read. The selected radio button decides which
		// id/code/name triple is copied.
		if (dlg.getJrb1().isSelected()) {
			String account1id = dlg.getBatchpanel().getDbmodel().getItemValue(
					0, "account1id");
			String account1code = dlg.getBatchpanel().getDbmodel()
					.getItemValue(0, "account1code");
			String account1name = dlg.getBatchpanel().getDbmodel()
					.getItemValue(0, "account1name");
			// tableChanged is called per row so each edited row refreshes.
			for (int row : rows) {
				table.getDbmodel().setItemValue(row, "goodsaccountid",
						account1id);
				table.getDbmodel().setItemValue(row, "goodsaccountname",
						account1name);
				table.tableChanged(row);
			}
			// The grid has already been updated at this point. A failed send or a non-"+OK" reply
			// returns -1 but keeps those grid values. isflag is "1" for the raw-material preset
			// and "2" for the stock-goods preset below.
			ParamCommand pc = new ParamCommand();
			pc.addParam("accountid", account1id);
			pc.addParam("accountcode", account1code);
			pc.addParam("accountname", account1name);
			pc.addParam("isflag", "1");
			ClientRequest req = new ClientRequest(getUpdateDataCommand());
			req.addCommand(pc);
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				logger.error(e);
				return -1;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return -1;
			}
			return 0;
		} else if (dlg.getJrb2().isSelected()) {
			String account2id = dlg.getBatchpanel().getDbmodel().getItemValue(
					0, "account2id");
			String account2name = dlg.getBatchpanel().getDbmodel()
					.getItemValue(0, "account2name");

			for (int row : rows) {
				table.getDbmodel().setItemValue(row, "goodsaccountid",
						account2id);
				table.getDbmodel().setItemValue(row, "goodsaccountname",
						account2name);
				table.tableChanged(row);
			}
			return 0;
		} else if ((dlg.jrb3.isSelected())) {
			String account3id = dlg.getBatchpanel().getDbmodel().getItemValue(
					0, "account3id");
			String account3code = dlg.getBatchpanel().getDbmodel()
					.getItemValue(0, "account3code");
			String account3name = dlg.getBatchpanel().getDbmodel()
					.getItemValue(0, "account3name");
			for (int row : rows) {
				table.getDbmodel().setItemValue(row, "goodsaccountid",
						account3id);
				table.getDbmodel().setItemValue(row, "goodsaccountname",
						account3name);
				table.tableChanged(row);
			}
			ParamCommand pc = new ParamCommand();
			pc.addParam("accountid", account3id);
			pc.addParam("accountcode", account3code);
			pc.addParam("accountname", account3name);
			pc.addParam("isflag", "2");
			ClientRequest req = new ClientRequest(getUpdateDataCommand());
			req.addCommand(pc);
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				logger.error(e);
				return -1;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return -1;
			}
			return 0;
		} else {
			return 0;
		}

	}

	protected void onComfirm() {
		super.onComfirm();
	}

	@Override
	protected String getUpdateDataCommand() {

		// This is the preset update command sent by onBatch.
		return "SK:更新存货核算预置科目";
	}
	@Override
	protected String getUpdateGoodsDataCommand() {

		return "SK:更新货品存货核算科目";

	}

	
	
}
