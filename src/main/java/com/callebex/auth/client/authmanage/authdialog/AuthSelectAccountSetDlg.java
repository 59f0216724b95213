/*
 * A modal dialog that lists the account sets available for a source and returns the ones the user
 * selects. The content panel builds a read-only, multi-select table, fills it from the server and
 * drops the caller's own account set. The button panel offers select all, clear, OK and Cancel.
 * OK, Enter or a double-click goes through onOk, which requires at least one selection and stores
 * the chosen ids before handing over to the base dialog's onOk.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public class AuthSelectAccountSetDlg extends StandardOKCancelDialog {
	public AuthSelectAccountSetDlg() {
		super(null, "选中账套", true);
	}

	/**
	 * Stays empty when the no-argument constructor is used, so loaddata then removes no row.
	 */
	String accountsetid = ""; // 账套号
	String sourceid; // 数据源(用户、用户组编码等)
	String source; // 数据源头(用户、用户组等)
	public AuthSelectAccountSetDlg(String accountsetid, String sourceid,
			String source) {
		super(null, "选中账套", true);
		this.accountsetid = accountsetid;
		this.sourceid = sourceid;
		this.source = source;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	CEditTableRowindicate table = null;

	/**
	 * The table is created before loaddata runs, because loaddata reads and clears the model
	 * through table.getDbmodel().
	 */
	public JComponent createContentPanel() {
		DBTableModel dm = createdm();
		table = new CEditTableRowindicate(dm);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			// A double-click acts like pressing OK, using whatever rows are selected at that
			// moment.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					onOk();
				}
			}
		});
		loaddata(dm, sourceid);
		// Preselects the first row when any account set is left after loading.
		if (dm.getRowCount() > 0)
			table.setRow(0);
		return csp;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(0);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction seleAll = new AbstractAction("全选") {
			private static final long serialVersionUID = -8229374709267026820L;

			public void actionPerformed(ActionEvent e) {
				table.selectAll();
			}
		};
		AbstractAction cancelSeleAll = new AbstractAction("全消") {
			private static final long serialVersionUID = -7732893095232986475L;

			public void actionPerformed(ActionEvent e) {
				table.clearSelection();
			}
		};
		AbstractAction okAction = new AbstractAction(this.getOkName()) {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}

		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		JButton okButton = new JButton(okAction);
		buttonPanel.add(new JButton(seleAll));
		buttonPanel.add(new JButton(cancelSeleAll));
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		this.setDefaultCancelAction(cancelAction);
		this.setDefaultAction(okAction);
		// Makes OK the root pane's default button, so Enter confirms.
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public Dimension getPreferredSize() {
		// Fixes the width at 400 while keeping the height the layout computes.
		return new Dimension(400, super.getPreferredSize().height);
	}

	private void loaddata(DBTableModel dm, String sourceid) {
		// The request holds a command naming the query plus a parameter command with operatorid
		// and source. The first reply command carries the status and, on +OK, the second carries
		// the rows.
		StringCommand sc = new StringCommand("tfn:查询操作员的账套");
		ClientRequest req = new ClientRequest();
		req.addCommand(sc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", sourceid);
		pc.addParam("source", source);
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The model is cleared before sending, so a failed request leaves the table empty.
			table.getDbmodel().clearAll();
			resp = SendHelper.sendRequest(req);
			sc = (StringCommand) resp.commandAt(0);
			if (sc.getString().startsWith("+OK")) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				table.getDbmodel().bindMemds(dc.getDbmodel());
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("ERROR", e.getMessage());
		}

		// 去掉当前账套本身
		if (accountsetid.length() > 0) {
			for (int row = 0; row < table.getDbmodel().getRowCount(); row++) {
				if ((table.getDbmodel().getItemValue(row, "accountsetid"))
						.equals(accountsetid)) {
					table.getDbmodel().removeRow(row);
					break;
				}
			}
		}
		// Notifies the table that the whole model changed so that it shows the loaded rows.
		table.tableChanged(new TableModelEvent(table.getDbmodel()));
	}

	String[] selectaccountsetid = null;

	public void onOk() {
		// With nothing selected, the user is warned and the base onOk is not called, so the dialog
		// stays open.
		if (table.getSelectedRowCount() < 1) {
			CMessageDialog.warnMessage(this, "提示", "请选中一个账套");
			return;
		}
		int[] row = table.getSelectedRows();
		// Ids follow the order getSelectedRows returns, e.g. selected rows 0 and 2 yield the
		// accountsetid values of those two rows.
		selectaccountsetid = new String[row.length];
		for (int i = 0; i < row.length; i++) {
			int r = row[i];
			selectaccountsetid[i] = table.getDbmodel().getItemValue(r,
					"accountsetid");
		}
		super.onOk();
	}

	private DBTableModel createdm() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid",
				"number", "账套号");
		col.setIspk(true);
		col.setSeqname("NFN_ACCOUNTSET_SEQ");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("accountsetname", "varchar", "账套名称");
		col.setReadonly(true);
		v.add(col);

		// Both getItemValue overloads show a usestatus value of "2" as 是 and any other value, null
		// included, as 否; other columns pass through unchanged.
		return new DBTableModel(v) {
			public String getItemValue(int row, String colname) {
				String value = super.getItemValue(row, colname);
				if (colname.equals("usestatus")) {
					if ("2".equals(value))
						return "是";
					else
						return "否";
				} else
					return value;
			}

			public String getItemValue(int row, int colidx) {
				String value = super.getItemValue(row, colidx);
				if (colidx == this.getColumnindex("usestatus")) {
					if ("2".equals(value))
						return "是";
					else
						return "否";
				} else
					return value;
			}
		};

	}

	public String[] getSelectaccountsetid() {
		return selectaccountsetid;
	}

	public void setSelectaccountsetid(String[] selectaccountsetid) {
		this.selectaccountsetid = selectaccountsetid;
	}

	/**
	 * Standalone launch with the no-argument constructor, so no account set is excluded and the
	 * operator id sent is null.
	 */
	public static void main(String[] args) {
		AuthSelectAccountSetDlg dlg = new AuthSelectAccountSetDlg();
		dlg.pack();
		dlg.setVisible(true);
		System.out.println(dlg.selectaccountsetid);
	}
}
