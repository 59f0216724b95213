/*
 * Modal editor, owned by the main frame, that lists goods rows with their account and lets the
 * user reassign accounts. createContentPanel builds the table in init and then fills it in bind
 * from the server query command. 批量处理 (batch) opens a BatchBaseDlg and writes the chosen account
 * into every selected row. 确定 (OK) sends only the modified rows before closing. Subclasses supply
 * the table model, the batch dialog and the three server command names.
 */
package com.callebex.tfn.base.init;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public abstract class AppointBaseDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;
	
	public AppointBaseDlg(String title) {
		super(TPMainframe.tpframe, title, true);
	}

	/**
	 * No banner is shown.
	 */
	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Builds three buttons: OK, batch and cancel. Only OK and cancel get component names.
	 */
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		JideButton ok_btn = null;
		AbstractAction action_ok = getAbstractAction("确定");
		ok_btn = new JideButton(action_ok);
		bp.addButton(ok_btn);
		
		JideButton batch_btn = null;
		AbstractAction action_batch = getAbstractAction("批量处理");
		batch_btn = new JideButton(action_batch);
		bp.addButton(batch_btn);
		
		JideButton cancel_btn = null;
		AbstractAction action_cancel = getAbstractAction("取消");
		cancel_btn = new JideButton(action_cancel);
		bp.addButton(cancel_btn);

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cancel_btn.setName("CANCEL");
		ok_btn.setName("OK");
		return bp;
	}

	/**
	 * The button label doubles as the dispatch key. onActionEvent compares these exact strings, so
	 * renaming a label without changing the comparison leaves its button doing nothing.
	 */
	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}
		};
		return actionfresh;
	}

	private void onActionEvent(String tipname) {
		if (tipname.equals("取消")) {
			this.onCancel();
		} else if (tipname.equals("确定")) {
			this.onComfirm();
		} else if (tipname.equals("批量处理")) {
			this.onBatch();
		} 
	}

	
	/**
	 * With no modified rows (null or empty model), the dialog closes without any server call.
	 * Otherwise the changed rows go out as one DataCommand under the subclass's goods-update
	 * command. The dialog closes only when the reply command is exactly "+OK". A send exception or
	 * any other reply shows an error and keeps the dialog open.
	 */
	protected void onComfirm() {
		DBTableModel dm = dbtablemodel.getModifiedData();
		if(dm==null||dm.getRowCount()==0){
			super.onOk();
			return;
		}
		
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req = new ClientRequest(getUpdateGoodsDataCommand());
		req.addCommand(dc);
		
		ServerResponse resp=null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		} 
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		
		super.onOk();
	}
	

	
	/**
	 * Returns -1 when nothing is selected, the batch dialog is cancelled, or the server call
	 * fails, and 0 otherwise. The chosen account is always read from row 0 of the batch dialog's
	 * model.
	 */
	protected int onBatch(){
		int[] rows = table.getSelectedRows();
		if(rows.length<=0){
			ErrorManager.showError("请选择记录");
			return -1;
		}
		
		BatchBaseDlg dlg = createBatchBaseDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()){
			return -1;
		}

		// Preset-account branch: each selected row is updated locally before the server request is
		// sent, so a failed request still leaves those local edits in the table. For example, with
		// rows 2 and 5 selected, both receive account1id and account1name.
		if (dlg.jrb1.isSelected()) {
			String account1id = dlg.getBatchpanel().getDbmodel().getItemValue(0, "account1id");
			String account1code = dlg.getBatchpanel().getDbmodel().getItemValue(0, "account1code");
			String account1name = dlg.getBatchpanel().getDbmodel().getItemValue(0, "account1name");
			for (int row : rows) {
				table.getDbmodel().setItemValue(row, "goodsaccountid", account1id);
				table.getDbmodel().setItemValue(row, "goodsaccountname", account1name);
				table.tableChanged(row);
			}

			// Sends the preset account's id, code and name with isflag "1" under the subclass's
			// update command.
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
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {
				ErrorManager.showError(cmd);
				return -1;
			}
			return 0;
		}
		
		// Custom-account branch: this only changes the local rows. The change reaches the server
		// later, through onComfirm's modified-data upload.
		if (dlg.jrb2.isSelected()) {
			String account2id = dlg.getBatchpanel().getDbmodel().getItemValue(0, "account2id");
			String account2name = dlg.getBatchpanel().getDbmodel().getItemValue(0, "account2name");
			for (int row : rows) {
				table.getDbmodel().setItemValue(row, "goodsaccountid", account2id);
				table.getDbmodel().setItemValue(row, "goodsaccountname", account2name);
				table.tableChanged(row);
			}
			return 0;
		}
		return 0;
	}
	
	protected abstract BatchBaseDlg createBatchBaseDlg();
	
	/**
	 * Recreated on each createContentPanel call. init must run before bind, because bind relies on
	 * the table and model that init creates.
	 */
	private JPanel panel = null;
	public JComponent createContentPanel() {
		panel = new JPanel();
		init();
		bind();
		return panel;
	}

	
	protected CEditTableRowindicate table = null;
	protected DBTableModel dbtablemodel = null;
	/**
	 * The table is read-only, so edits come only from the batch action. Multiple-interval
	 * selection lets a single batch action cover several rows.
	 */
	protected void init() {
		panel.setLayout(new BorderLayout());
		dbtablemodel = createDBModel();
		table = new CEditTableRowindicate(dbtablemodel);
		TableXUIHelper.updateTableBodyUI(table, true);
		TableXUIHelper.updateTableHeaderUI(table);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		table.setReadonly(true);
		table.setSortable(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panel.add(csp, BorderLayout.CENTER);
	}
	
	protected abstract DBTableModel createDBModel();

	public Dimension getPreferredSize(){
		return new Dimension(1024,400);
	}	
	
	/**
	 * Expects the reply to start with "+OK" and to carry the row data as a DataCommand at index 1.
	 * The id columns are only removed from the view; they stay in the model, because onBatch
	 * writes goodsaccountid. The default cursor is restored in the finally block whether the load
	 * succeeds or fails.
	 */
	protected void bind() {
		
		ClientRequest req = new ClientRequest(getQueryDataCommand());
		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DataCommand dc = (DataCommand) resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();
			dbtablemodel.clearAll();
			dbtablemodel.bindMemds(dm);
			table.removeColumn("goodsid");
			table.removeColumn("goodsaccountid");
			table.tableChanged(new TableModelEvent(dbtablemodel));
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		} finally {
			this.setDefaultcursor();
		}
	}
	
	/**
	 * Subclasses name the server commands for loading rows, for the preset-account batch update,
	 * and for saving modified rows.
	 */
	protected abstract String getQueryDataCommand();
	protected abstract String getUpdateDataCommand();
	protected abstract String getUpdateGoodsDataCommand();
}
