/*
 * A modal dialog that edits one existing journal row. onAfterInit takes the page's
 * CnglEditController, sets the calling page's name, read mode, journal type and init flag, then
 * binds it to the caller's model srcdm at the given row. The close button checks for changed rows:
 * a save closes only when doSave returns 0, a discard cancels, and any other answer keeps the
 * dialog open. getDbmodel exposes the controller's current model to the caller.
 */
package com.callebex.tfn.cm.common;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.cm.journal.CnglEditController;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class JournalEditDlg extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(JournalEditDlg.class);
	String journaltype = null;
	boolean initjournal = false;
	DBTableModel srcdm = null;
	/**
	 * Stays -1 unless the constructor is given a row of srcdm to edit.
	 */
	int row = -1;
	ISppaneComponent comp = null;
	CnglEditController controller = null;
	String orgpagename = null;

	public JournalEditDlg(Pagedefine page, String journaltype, boolean initjournal, DBTableModel srcdm, int row, String title, String orgpagename)
			throws HeadlessException {
		super(page, title, true);
		this.journaltype = journaltype;
		this.initjournal = initjournal;
		this.srcdm = srcdm;
		this.row = row;
		this.orgpagename = orgpagename;
	}

	protected void onAfterInit() {
		super.onAfterInit();
		// The cast requires a CnglEditController; until this runs, controller is null.
		controller = (CnglEditController) page.getSplitpane().getCompmanager().getSmartcontroller();
		// 设置前一页面路径
		controller.setOpname(orgpagename);
		controller.settableread();
		controller.setJournaltype(journaltype);
		controller.setInitjournal(initjournal);
		// The caller's model and row index go to the controller unchanged.
		controller.bind(srcdm, row);
	}

	// 方法-构造序列按钮
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		AbstractAction cancel = new AbstractAction("关闭") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				comp = controller.getComp();
				// Commits any cell still being edited before the changed rows are counted.
				comp.stopEdit();
				if (comp.getModifieddbmodel() != null) {
					if (comp.getModifieddbmodel().getRowCount() != 0) {
						CancloseDialog close = new CancloseDialog(null);
						close.pack();
						close.setVisible(true);
						// Flag 1 saves and disposes only on result 0; flag 2 cancels; other flags
						// do nothing.
						if (close.getSaveflag() == 1) {
							int r = controller.doSave();
							if (r == 0) {
								dispose();
							}
						} else if (close.getSaveflag() == 2) {// 不保存
							onCancel();
						}
					} else {
						onCancel();
					}
				} else {
					onCancel();
				}
			}
		};
		setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		// 设置name属性
		btncancel.setName("CANCEL");

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return bp;
	}

	// 方法-获取对话框数据模型对象
	public DBTableModel getDbmodel() {
		// Valid only after onAfterInit has set controller; before that the call fails on null.
		return controller.getComp().getDbmodel();
	}
	
	// 方法-取消
	protected void onCancel() {
		// 调用父类取消方法
		super.onCancel();
	}

	public Dimension getPreferredSize() {
		// Fixed preferred size of 760 by 390 pixels.
		return new Dimension(760, 390);
	}
}
