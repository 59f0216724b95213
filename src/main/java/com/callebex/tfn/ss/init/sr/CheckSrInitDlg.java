/*
 * Shows a modal, read-only check of opening balances. For each account the server returns, it
 * lists the business balance, the general-ledger balance and the difference between them.
 * createContentPanel builds the table in init and then fills it in bind. bind sends one request,
 * copies the account names into the local model, and then setOridbmodelValue writes the balances,
 * with blanks turned into zero. The only button closes the dialog.
 */
package com.callebex.tfn.ss.init.sr;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

/**
 *期初检查界面
 *
 */
public class CheckSrInitDlg extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;

	public CheckSrInitDlg() {
		super(TPMainframe.tpframe, "期初检查", true);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	private JPanel panel = null;

	public JComponent createContentPanel() {

		panel = new JPanel();
		// init must run before bind. bind calls table.tableChanged, and getOridbmodel clears
		// oridbmodel; both are null until init creates them.
		init();

		bind();
		return panel;

	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		JideButton cancel_btn = null;
		AbstractAction action_cancel = getAbstractAction("关闭");

		cancel_btn = new JideButton(action_cancel);
		bp.addButton(cancel_btn);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cancel_btn.setName("CANCEL");

		// 设置 ESCAPE 键为默认动作关闭窗体
		this.setDefaultAction(action_cancel);
		return bp;
	}

	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}
		};
		return actionfresh;
	}

	private void onActionEvent(String tipname) {
		// Only the close caption is handled; an action created with any other name does nothing.
		if (tipname.equals("关闭")) {
			onCancel();
		}
	}

	CEditTableRowindicate table = null;
	DBTableModel dbtablemodel = null;

	protected void init() {
		panel.setLayout(new java.awt.BorderLayout());
		// This single model instance stays attached to the table. bind refills it in place instead
		// of replacing it.
		oridbmodel = createDbtablemodel();

		table = new CEditTableRowindicate(oridbmodel) {
			private static final long serialVersionUID = 1L;
		};
		TableXUIHelper.updateTableBodyUI(table, true);
		TableXUIHelper.updateTableHeaderUI(table);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		table.setSortable(false);

		panel.add(csp, BorderLayout.CENTER);
	}

	private DBTableModel createDbtablemodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info = new DBColumnDisplayInfo("accountname",
				"varchar", "科目");
		info.setReadonly(true);
		v.add(info);
		info = new DBColumnDisplayInfo("busibalance", "number", "业务余额");
		info.setReadonly(true);
		info.setNumberscale(2);
		v.add(info);
		info = new DBColumnDisplayInfo("glbalance", "number", "总账余额");
		info.setReadonly(true);
		info.setNumberscale(2);
		v.add(info);
		info = new DBColumnDisplayInfo("isirr", "number", "差异");
		info.setReadonly(true);
		v.add(info);
		return new DBTableModel(v);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(1024, 400);
	}

	private void bind() {
		ClientRequest req = new ClientRequest("SS:应收初始化期初检查");
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// The first command of the response must start with "+OK". Otherwise its text is shown
			// as an error and the table stays empty. On success, the rows are read from the
			// DataCommand at index 1.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DataCommand dc = (DataCommand) resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();
			// getOridbmodel returns oridbmodel itself, so dbtablemodel and oridbmodel point to the
			// same object. The event makes the table redraw from it.
			dbtablemodel = getOridbmodel(dm);
			table.tableChanged(new TableModelEvent(dbtablemodel));
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return;
		} finally {
			// The cursor is reset after success, after an error response and after an exception
			// alike.
			setDefaultcursor();
		}
	}

	DBTableModel oridbmodel = null;

	private DBTableModel getOridbmodel(DBTableModel dm) {
		// Clearing first means that calling this again replaces the rows instead of adding to
		// them.
		oridbmodel.clearAll();

		// Because the model was just cleared, r always equals row. This lets setOridbmodelValue
		// write to the same rows by index i.
		for (int row = 0; row < dm.getRowCount(); row++) {
			int r = oridbmodel.getRowCount();
			oridbmodel.appendRow();
			oridbmodel.setItemValue(r, "accountname", dm.getItemValue(row,
					"accountname"));
		}

		/**
		 * 取实际的值到dbmodel中去
		 */
		setOridbmodelValue(dm);

		return oridbmodel;
	}

	/***
	 * 设置dbmodel 的值到oridb中去
	 * 
	 * @param dbmodel
	 */
	private void setOridbmodelValue(DBTableModel dbmodel) {
		String busi_beginsum = "";
		String gl_beginsum = "";
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			// The business balance comes from the server column "endmoney", while the ledger
			// column keeps its name "glbalance".
			busi_beginsum = dbmodel.getItemValue(i, "endmoney");
			gl_beginsum = dbmodel.getItemValue(i, "glbalance");
			// Empty values become "0" before they are stored and compared. For example, a blank
			// endmoney with glbalance "500" stores busibalance "0" and passes "500" and "0" on to
			// the difference.
			if (busi_beginsum.equals("")||busi_beginsum.length()==0) {
				busi_beginsum = "0";
			}
			if (gl_beginsum.equals("")||gl_beginsum.length()==0) {
				gl_beginsum = "0";
			}
			oridbmodel.setItemValue(i, "glbalance", gl_beginsum);
			oridbmodel.setItemValue(i, "busibalance", busi_beginsum);
			// DecimalHelper.sub is called with the ledger value first, the business value second,
			// and a scale of 2.
			oridbmodel.setItemValue(i, "isirr", DecimalHelper.sub(gl_beginsum, busi_beginsum, 2));// 比较的结果
		}
	}

}
