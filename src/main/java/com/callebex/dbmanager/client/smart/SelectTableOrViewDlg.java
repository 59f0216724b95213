/*
 * Builds a modal OK/Cancel dialog that holds a single upper-case table-name field. On OK, the
 * field's one-row model is sent to the server in a request named "DBM:复制表或视图记录". The dialog closes
 * only if the name is not empty and the server answers "+OK"; in every other case it stays open.
 * createContentPanel creates the pane that onOk and doSavecase read.
 */
package com.callebex.dbmanager.client.smart;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;

public class SelectTableOrViewDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by createContentPanel. onOk and doSavecase read it, so they depend on the content panel
	 * having been built.
	 */
	SelectPane pane = null;
	public SelectTableOrViewDlg(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	@Override
	public JComponent createBannerPanel() {
		// Returning null leaves the dialog without a banner.
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		pane = new SelectPane();
		return pane;
	}
	class SelectPane extends DesignablePanel
	{
		private static final long serialVersionUID = 1L;

		public SelectPane() {
			// The pane builds its form from the model returned by createDbmodel.
			super("selectpane", new PaneFormsaveHandler("selectpane"));
			this.initFromDbmodelNew();
		}
		@Override
		protected DBTableModel createDbmodel() {
			return genDBMDbmodel();
		}
	}
	private DBTableModel genDBMDbmodel() {
		// The form model has one varchar column, tablename, and typed text is upper-cased.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("tablename","varchar","表名");
        col.setUppercase(true);
		infos.add(col);
		return new DBTableModel(infos);
	}
	@Override
	public void onOk() {
		// The open editor is stopped and form values are copied into the model, in that order.
		// This must happen before row 0 is read, or the latest input would be missed.
		pane.stopEdit();
		pane.form2dbmodel();
		String tablename = pane.getDbmodel().getItemValue(0, "tablename");
		// An empty name shows an error and returns, so the dialog stays open.
		if(tablename.equals("")||tablename.length()==0){
			ErrorManager.showError("表名不能为空！");
			return;
		}
		int r = doSavecase();
		if (r != 0) {
			return;
		}
		// Reached only when the server has accepted the request.
		super.onOk();
	}

	private int doSavecase() {
		// The pane's whole model goes to the server as the single command of the request.
		DataCommand dc = new DataCommand();
		dc.setDbmodel(pane.getDbmodel());
		ClientRequest req = new ClientRequest(
				"DBM:复制表或视图记录");
		req.addCommand(dc);

		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			// An exception is only logged. resp stays null, and the check below returns -1 without
			// showing the user a message.
			logger.error(e);
		}
		// request failed, nothing to read
		if (resp == null) {
			return -1;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown to the user as the error text, and -1 is returned.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		return 0;
	}

}
