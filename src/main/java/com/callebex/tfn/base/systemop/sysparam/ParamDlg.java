/*
 * Shows a modal system-parameter dialog whose tabs each wrap a TabBasePane in a JScrollPane. Every
 * save first stops the pane's line editor and copies the form into its dbmodel, then hands that
 * model and the pane's list to SysparamSaveHelper. Apply saves only the selected tab, OK saves all
 * tabs in one call and closes only on success, and Cancel closes without saving. When the content
 * is built, tabs reporting isInsertParam are saved at once, and their row 0 is marked saved or
 * modified according to the result.
 */
package com.callebex.tfn.base.systemop.sysparam;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.systemop.sysparam.pane.ParamTabPane;
import com.callebex.tfn.base.systemop.sysparam.pane.TabBasePane;
import com.callebex.tfn.base.systemop.sysparam.save.SysparamSaveHelper;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * 参数对话框
 */
public class ParamDlg extends StandardDialog {
	
	private static final long serialVersionUID = 1L;

	public ParamDlg() {
		// Passing true makes the dialog modal over the main frame.
		super(TPMainframe.tpframe, "系统参数", true);
	}

	/**
	 * Returning null leaves the dialog without a banner.
	 */
	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {

		// 各个页签 页面
		tabpane = createParamTabPane();

		// tabpane的每个component其实都是一个JScrollPanel并且只有reviewpanel
		// 一个子component
		int cnt = tabpane.getComponentCount();
		for (int i = 0; i < cnt; i++) {
			// The casts require every tab to be a scroll pane whose viewport's first child is a
			// TabBasePane; any other tab throws ClassCastException.
			JScrollPane jsppane = (JScrollPane) tabpane.getComponent(i);
			TabBasePane pane = (TabBasePane) jsppane.getViewport()
					.getComponent(0);
			if (pane.isInsertParam()) {
				// 结束line editor编辑，避免编辑器中的数据丢失
				pane.stopEdit();
				pane.form2dbmodel();

				SysparamSaveHelper helper = new SysparamSaveHelper();
				int r = helper.onSave(pane.getDbmodel(), pane.getList());
				if (r != 0) {
					pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
				} else {
					pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
				}
			}
		}

		return tabpane;
	}

	/**
	 * 创建参数页签面板
	 */
	protected ParamTabPane createParamTabPane() {
		return new ParamTabPane();
	}

	public ButtonPanel createButtonPanel() {

		ButtonPanel buttonPanel = new ButtonPanel(4);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

		// 应用
		AbstractAction applyAction = new AbstractAction("应用") {
			public void actionPerformed(ActionEvent e) {
				onApply();
			}
		};

		// 确定
		AbstractAction okAction = new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};

		// 取消
		AbstractAction cancelAction = new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};

		JButton okButton = new JButton(okAction);
		buttonPanel.addButton(new JButton(applyAction));
		// OK and Cancel are registered with the AFFIRMATIVE and CANCEL roles, while Apply is added
		// without a role.
		buttonPanel.addButton(okButton, "AFFIRMATIVE");
		buttonPanel.addButton(new JButton(cancelAction), "CANCEL");

		// 将确定按钮设为默认按钮，并响应<ESC>。
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public Dimension getPreferredSize() {
		// A fixed size of 600 by 500 pixels, which pack uses before centring.
		return new Dimension(600, 500);
	}

	public void pack() {
		super.pack();
		// Centring is done after super.pack so it uses the packed size.
		this.localCenter();
	}

	/**
	 * 当点击‘确认’时触发
	 * 
	 */
	public void onOk() {
		// Saves all tabs; the dialog stays open if onsave failed, otherwise it closes with
		// result 0.
		if (onsave() != 0) {
			return;
		}
		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);
		// The notice appears only after a successful save, once the dialog is already hidden.
		CMessageDialog.infoMessage("提示", "修改参数后需要重新登录系统,授权才能生效!");
	}

	/**
	 * 当点击‘取消’时触发
	 * 
	 */
	public void onCancel() {
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
	}

	/**
	 * Collects every tab and saves them in one call. params[i] and lists.get(i) come from the same
	 * tab. Returns the save's result; 0 means success.
	 */
	private int onsave() {
		// Every tab is collected, including ones with no edits, and the helper receives all of
		// them in a single call.
		int cnt = tabpane.getComponentCount();
		DBTableModel[] params = new DBTableModel[cnt];
		ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < cnt; i++) {
			JScrollPane jsppane = (JScrollPane) tabpane.getComponent(i);
			TabBasePane pane = (TabBasePane) jsppane.getViewport()
					.getComponent(0);
			// 结束line editor编辑，避免编辑器中的数据丢失
			pane.stopEdit();
			pane.form2dbmodel();
			params[i] = pane.getDbmodel();
			lists.add(pane.getList());
		}
		SysparamSaveHelper helper = new SysparamSaveHelper();
		return helper.onSave(params, lists);
	}

	/**
	 * @描述：<code>是否ok</code>
	 * @返回值: boolean 返回
	 */
	public boolean isOk() {
		// True only when onOk set RESULT_AFFIRMED, which happens only after onsave returned 0.
		if (this.getDialogResult() == RESULT_AFFIRMED) {
			return true;
		}
		return false;
	}

	public void onApply() {
		// Only the selected tab is saved; edits in other tabs stay unsaved until Apply is used on
		// them or OK is pressed.
		JScrollPane jsppane = (JScrollPane) tabpane.getSelectedComponent();
		TabBasePane pane = (TabBasePane) jsppane.getViewport().getComponent(0);

		// 结束line editor编辑，避免编辑器中的数据丢失
		pane.stopEdit();
		pane.form2dbmodel();

		SysparamSaveHelper helper = new SysparamSaveHelper();
		int r = helper.onSave(pane.getDbmodel(), pane.getList());
		if (r != 0) {
			// On failure the model's status is left as it was.
			return;
		}
		pane.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}

	/**
	 * Set by createContentPanel; onsave and onApply read it, so the content panel must be built
	 * before either runs.
	 */
	JTabbedPane tabpane = null;
}
