/*
 * Modal dialog for editing a report's tabs and keywords on a private copy. prepareData copies
 * keywords and tabs into a fresh TabModl, renumbering the tabs from 0, and hands that copy to all
 * three panels. onOk first lets each panel write back into the copy, then replaces the report's
 * keywords and tabs, keeps the current index in range, clears values and refreshes the view.
 * Cancel leaves the report untouched because the copy is never written back. tableLockPanel is not
 * shown as a tab, but it still receives the copy and takes part in onOk.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.tfn.rpt.client.report.model.KeyWord;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 表页管理对话框，包括表页和关键字。
 */
public class TabAdminDlg extends CDialogOkcancel {

	public TabAdminDlg(Frame owner) {
		super(owner, "表页管理", true);
		init();

	}

	private JPanel contentPanel = new JPanel();
	private JTabbedPane tabPane = new JTabbedPane();
	TabAdminPanel adminpanl = new TabAdminPanel();
	KeyWordPanel keyWordPanel = new KeyWordPanel();
	TableLockPanel tableLockPanel = new TableLockPanel();
	TabModl model = null;

	private void init() {
		setContentPane(contentPanel);
		setSize(450, 400);
		setPreferredSize(new Dimension(450, 400));
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tabPane, BorderLayout.CENTER);// 主要面板
		contentPanel.add(createOkcancelPane(), BorderLayout.SOUTH);// 下面的按钮面板

		tabPane.addTab("表页管理", adminpanl);
		tabPane.addTab("关键字", keyWordPanel);
		super.localCenter();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	protected JPanel createOkcancelPane() {
		JPanel jp = new JPanel();
		JButton btn = new JButton("确定");
		addEnterkeyConfirm(btn);
		btn.addActionListener(this);
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		jp.add(btn);
		btn = new JButton("取消");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		jp.add(btn);
		
		btn = new JButton("公式取数参数");
		addEnterkeyTraver(btn);
		btn.addActionListener(this);
		btn.setActionCommand("公式取数参数");
		btn.setName("btnParam");
		jp.add(btn);
		return jp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// This opens the parameter editor for the tab currently chosen in the admin panel. It does
		// nothing when no tab is chosen.
		if(e.getActionCommand().equals("公式取数参数")){
			
			TabDesc desc = adminpanl.getCurrentDesc();
			if(desc!=null){
				ClientContext.getDesigner().onParam(desc);
			}
		}
	}

	@Override
	public void onOk() {
		// The panels commit into model before model is read below. This relies on prepareData
		// having set model.
		adminpanl.onOk();
		keyWordPanel.onOk();
		tableLockPanel.onOk();

		ClientContext.getModel().getKeywords().clear();// 写回报表模型
		ClientContext.getModel().setKeywords(model.getKeywords());

		ClientContext.getModel().getTabs().clear();
		ClientContext.getModel().getTabs().addAll(model.getTabs());
		// Deleting tabs can leave the index out of range. For example, with 3 tabs, current index
		// 2 and one tab deleted, 2 >= 2, so the index resets to 0.
		if (ClientContext.getModel().getCurrentIndex() >= model.getTabs()
				.size()) {// 删除的时候可能引起当前索引的变化
			ClientContext.getModel().setCurrentIndex(0);
		}

		// Stored result values are dropped once the tabs and keywords have been replaced.
		ClientContext.getModel().getValues().clear();// 将数据结果清空

		ClientContext.getDesigner().updateview();// 刷新界面

		super.onOk();
	}

	public void prepareData() throws Exception {
		// 复制过来,这样修改里面，不会干扰到原来的.
		model = new TabModl();
		for (KeyWord kw : ClientContext.getModel().getKeywords()) {
			model.getKeywords().add(kw.copy());
		}
		int index = 0;
		for (TabDesc tab : ClientContext.getModel().getTabs()) {
			TabDesc copy = tab.copy();
			// Each copy gets its position as its index, so the third tab gets 2, whatever index it
			// had before.
			copy.setIndex(index);
			index++;
			model.getTabs().add(copy);
		}
		adminpanl.setTabModel(model);
		keyWordPanel.setTabModel(model);
		tableLockPanel.setTabModel(model);
	}

	/**
	 * Shows the dialog on its own with no owner. prepareData is not called here, so model stays
	 * null.
	 */
	public static void main(String[] args) {
		TabAdminDlg dlg = new TabAdminDlg(null);
		dlg.pack();
		dlg.setVisible(true);
	}

}
