/*
 * Modal dialog in which the user types new report column rows into a RptcncolDBModel table whose
 * colid, reportid and accountsetid columns are hidden. Each of the four buttons gets an action
 * from getAbstractAction, and onActionEvent dispatches it by its label. OK and Cancel both stop
 * editing, set the dialog result and dispose; only OK sets isOk. The opener reads isOk and dbmodel
 * once setVisible returns.
 */
package com.callebex.tfn.als.config;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.als.common.dbmodel.RptcncolDBModel;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class RptadditemDlg extends StandardDialog {

	private static final long serialVersionUID = 1L;
	public RptadditemDlg() {
		// The true flag makes the dialog modal, so the caller's setVisible(true) blocks until it
		// closes.
		super(TPMainframe.tpframe, "新增报表信息项", true);
		
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		pane = new JPanel();
		pane.setLayout(new BorderLayout());

		dbmodel = new RptcncolDBModel();
		table = new CEditTableRowindicate(dbmodel);


		TableXUIHelper.updateTableBodyUI(table, true);
		TableXUIHelper.updateTableHeaderUI(table);

		// 去掉相关列
		table.removeColumn("colid");
		table.removeColumn("reportid");
		table.removeColumn("accountsetid");
		
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		pane.add(csp, BorderLayout.CENTER);
		
		return pane;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		JideButton new_btn = new JideButton(getAbstractAction("新增"));
		JideButton del_btn = new JideButton(getAbstractAction("删除"));

		AbstractAction action_ok = getAbstractAction("确定");
		AbstractAction action_cancel = getAbstractAction("取消");

		JideButton ok_btn = new JideButton(action_ok);
		JideButton cancel_btn = new JideButton(action_cancel);

		bp.addButton(new_btn);
		bp.addButton(del_btn);

		bp.addButton(ok_btn);
		bp.addButton(cancel_btn);

		cancel_btn.setName("CANCEL");

		this.setDefaultAction(action_ok);
		this.setDefaultCancelAction(action_cancel);
		// Enter presses OK through the root pane's default button.
		this.getRootPane().setDefaultButton(ok_btn);

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;

	}

	/**
	 * The label doubles as the command key: onActionEvent matches the same string, so renaming a
	 * button needs the matching branch changed too.
	 */
	protected AbstractAction getAbstractAction(final String tipname) {

		AbstractAction actionfresh = new AbstractAction(tipname) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				RptadditemDlg.this.onActionEvent(tipname);
			}
		};
		return actionfresh;
	}

	private void onActionEvent(String tipname) {
		if (tipname.equals("新增")) {
			onNewRecord();
			return ;

		} else if (tipname.equals("删除")) {
			onDelRecord();
			return ;
		} else if (tipname.equals("确定")) {
			onOk();
			return ;
		} else if (tipname.equals("取消")) {
			onCancel();
			return ;
		}
	}

	protected void onNewRecord() {
		table.stopEdit();

		// The new row's index equals the old count: with 2 rows, row 2 is appended and editing
		// starts in its first column.
		int nr = dbmodel.getRowCount();
		dbmodel.appendRow();
		table.tableChanged(new TableModelEvent(dbmodel));
		table.editCellAt(nr, 0);

	}

	/**
	 * Removes the current row from the local model only; nothing is sent to the server.
	 */
	protected void onDelRecord() {
		table.stopEdit();
		int row = table.getRow();
		if (row < 0)
			return;

		dbmodel.removeRow(row);
		table.tableChanged(new TableModelEvent(dbmodel));

	}
	/**
	 * Stays false on Cancel or on any close that does not go through onOk.
	 */
	public boolean isOk=false;
	protected void onOk() {

		// Commits the cell being edited so dbmodel holds the last typed value when the caller
		// reads it.
		table.stopEdit();

		// 返回对话框结果
		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);
		dispose();
		isOk = true;
	}

	protected void onCancel() {
		table.stopEdit();

		// 返回对话框结果
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
		dispose();
		
	}

	/**
	 * 表格
	 */
	CEditTableRowindicate table = null;
	DBTableModel dbmodel = null;
	//用户面板
	JPanel pane = null;

	@Override
	public void pack() {
		super.pack();
		// Centering runs after pack so it uses the final size.
		this.localCenter();
	}

	/**
	 * 定义窗口大小
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}

}
