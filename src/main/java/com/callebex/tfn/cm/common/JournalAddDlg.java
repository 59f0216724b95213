/*
 * A modal dialog that hosts a journal page for adding entries. Once the page is built, onAfterInit
 * configures the page's CnglEditController with the journal type, the init flag and the calling
 * page's name. It then binds either the opening data of one account or an empty model with a new
 * record added. The only button closes the dialog, first offering to save any changed rows.
 */
package com.callebex.tfn.cm.common;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.cm.journal.CnglEditController;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class JournalAddDlg extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(JournalAddDlg.class);
	String journaltype = null;
	boolean initjournal = false;
	/**
	 * Read only when initjournal is true, to load that account's opening data.
	 */
	String cashaccid = null;
	ISppaneComponent comp = null;
	String orgpagename = null;

	public JournalAddDlg(Pagedefine page, String journaltype, boolean initjournal, String cashaccid, String title, String orgpagename)
			throws HeadlessException {
		super(page, title, true);
		this.journaltype = journaltype;
		this.initjournal = initjournal;
		this.cashaccid = cashaccid;
		this.orgpagename = orgpagename;
	}

	CnglEditController controller = null;

	protected void onAfterInit() {
		super.onAfterInit();
		// The cast requires the page's smart controller to be a CnglEditController; controller
		// stays null until this runs, and the close action uses it.
		controller = (CnglEditController) page.getSplitpane().getCompmanager().getSmartcontroller();
		controller.setJournaltype(journaltype);
		controller.setInitjournal(initjournal);
		// 设置前一页面路径
		controller.setOpname(orgpagename);
		// 初始化表格元素
		controller.settableread();
		// Init journals load the existing opening data for cashaccid. Otherwise an empty binding
		// is followed by a "命令:新增记录" event, so the user starts on a fresh record.
		if (initjournal) {
			DBTableModel dm = controller.getInitDbmodel(cashaccid);
			controller.bind(dm);
		} else {
			controller.bind(null);
			controller.doAdded(controller.getComp(), new CompEventDefine("命令:新增记录"));
		}
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();

		AbstractAction cancel = new AbstractAction("关闭") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				comp = controller.getComp();
				// Stopping the edit first commits a cell still being typed, so that it counts as
				// modified.
				comp.stopEdit();
				if (comp.getModifieddbmodel() != null) {
					if (comp.getModifieddbmodel().getRowCount() != 0) {
						CancloseDialog close = new CancloseDialog(null);
						close.pack();
						close.setVisible(true);
						// Flag 1 saves, and closes only when doSave returns 0, so a failed save
						// keeps the entries on screen. Flag 2 discards through onCancel, and any
						// other flag leaves the dialog open.
						if (close.getSaveflag() == 1) {
							int r = controller.doSave();
							if (r == 0) {
								dispose();
							}
						} else if (close.getSaveflag() == 2) {// 不保存
							onCancel();
						}
					} else {
						// No changed rows means nothing to lose, so the dialog cancels at once.
						onCancel();
					}
				} else {
					onCancel();
				}
			}
		};
		// The same action is also set as the dialog's default cancel action, not only bound to the
		// button.
		setDefaultCancelAction(cancel);
		JideButton btncancel = new JideButton(cancel);
		bp.addButton(btncancel);
		btncancel.setName("CANCEL");// 设置name属性

		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return bp;
	}

	public Dimension getPreferredSize() {
		// Fixed preferred size of 900 by 550 pixels.
		return new Dimension(900, 550);
	}
}
