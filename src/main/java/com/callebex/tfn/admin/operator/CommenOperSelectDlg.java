/*
 * Shows a modal query dialog over the main frame that lists operator groups or operators in a
 * read-only table allowing multiple selections, and records whether the user confirmed or
 * cancelled. createContentPanel uses opflag to pick a loader. The loader rebuilds the shared dm
 * model and fills it from a remote select, and only then is the table built on dm. After the
 * dialog closes, callers read the chosen rows through getTable and getDm and check the result set
 * by the OK or Cancel action.
 */
package com.callebex.tfn.admin.operator;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompModel;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public class CommenOperSelectDlg extends StandardOKCancelDialog {
	/**
	 * createContentPanel compares this to "1", so it must not be null; any other value, including
	 * an empty one, takes the else branch.
	 */
	String opflag;
	private ListOperatorTable table;

	public CommenOperSelectDlg(String opflag) {
		super(TPMainframe.tpframe, "通用查询", true);
		this.opflag = opflag;
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {

		// With "1" the group query in onSelectOper runs, and any other value runs the operator
		// query. Both branches then remove the same six columns by name from the new table.
		if (opflag.equals("1")) {
			onSelectOper();
			table = new ListOperatorTable(dm);
			table.removeColumn("usestatus");
			table.removeColumn("recflag");
			table.removeColumn("modifytime");
			table.removeColumn("memo");
			table.removeColumn("password");
			table.removeColumn("accgrpid");
		} else {
			onSelectOpergrp();
			table = new ListOperatorTable(dm);
			table.removeColumn("usestatus");
			table.removeColumn("recflag");
			table.removeColumn("modifytime");
			table.removeColumn("memo");
			table.removeColumn("password");
			table.removeColumn("accgrpid");
		}
		// The table is read-only and unsorted, so its rows keep the ascending name order that the
		// chosen query requested.
		table.setReadonly(true);
		table.removeEnterKeyAction();
		table.setSortable(false);
		table.setHighlightselectedrow(true);
		ListSelectionModel lsm = table.getSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return new JScrollPane(table);
	}

	/**
	 * Takes its column layout from the 用户 table component and its rows from t_sys_operator, sorted
	 * by operatorname. An operator whose accgrpid is not "0" gets only the rows with the same
	 * accgrpid.
	 */
	private void onSelectOpergrp() {
		dm = new DBTableModel(
				CompModel.create("系统管理.用户_table").getInfos());
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_operator");
		if (!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid()))
			sh
					.addparam("accgrpid", TUserinfo.getCurrentoperator()
							.getAccgrpid());
		sh.orderAsc("operatorname");
		DBTableModel db = null;
		// If the select throws, the message is logged and shown, and nothing is bound.
		try {
			db = sh.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError("查询失败：" + e.getMessage());
		}
		dm.bindMemds(db);

	}

	/**
	 * @return the table
	 */
	public ListOperatorTable getTable() {
		return table;
	}

	/**
	 * @param table
	 *            the table to set
	 */
	public void setTable(ListOperatorTable table) {
		this.table = table;
	}


	/**
	 * Each createContentPanel call replaces this with a new model before it builds the table, so a
	 * model passed to setDm earlier is overwritten.
	 */
	DBTableModel dm = null;

	/**
	 * @return the dm
	 */
	public DBTableModel getDm() {
		return dm;
	}

	/**
	 * @param dm
	 *            the dm to set
	 */
	public void setDm(DBTableModel dm) {
		this.dm = dm;
	}

	/**
	 * Takes its column layout from the 用户组 table component and its rows from t_sys_operator_grp,
	 * sorted by groupname.
	 */
	private void onSelectOper() {
		dm = new DBTableModel(
				CompModel.create("系统管理.用户组_table").getInfos());
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_operator_grp");
		// The column text is itself a condition fragment, so for an operator whose accgrpid is 5,
		// the filter asks for group 0 or groups with accgrpid 5, compared as a NUMBER.
		if (!"0".equals(TUserinfo.getCurrentoperator().getAccgrpid()))
			sh.addparam("grpid=0 or accgrpid", "=", TUserinfo
					.getCurrentoperator().getAccgrpid(), RemoteSelectHelper.NUMBER);
		sh.orderAsc("groupname");
		DBTableModel db = null;
		try {
			db = sh.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError("查询失败：" + e.getMessage());
		}
		dm.bindMemds(db);

	}

	/**
	 * Both loaders use this table, and its only change from CEditableTable is how clicks affect
	 * the selection.
	 */
	class ListOperatorTable extends CEditableTable {
		public ListOperatorTable(TableModel dm) {
			super(dm);
		}

		// always toggle, so each click adds or removes a row from the selection
		@Override
		public void changeSelection(int rowIndex, int columnIndex,
				boolean toggle, boolean extend) {
			super.changeSelection(rowIndex, columnIndex, true, extend);
		}

	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction("确定") {
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				// OK records RESULT_AFFIRMED before hiding the dialog. Hiding a modal dialog
				// returns control to the code that showed it, which then reads this result.
				CommenOperSelectDlg.this.setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		};
		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				CommenOperSelectDlg.this.setDialogResult(RESULT_CANCELLED);
				CommenOperSelectDlg.this.setVisible(false);
				;
			}
		};
		JButton okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
		// OK is also made the root pane's default button, so pressing Enter confirms the
		// selection.
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;

	}


	@Override
	public void onOk() {
		super.onOk();
	}

	@Override
	public void pack() {
		super.pack();
	}

	private static final long serialVersionUID = 1L;

}
