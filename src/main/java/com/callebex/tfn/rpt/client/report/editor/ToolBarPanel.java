/*
 * Stacks the three toolbar rows in a border layout: buttons on top, cell style in the middle and
 * the cell text field at the bottom. update and reportChanged fan out to all three rows in the
 * same order, text row first, and the two value getters pass straight through to that row. Its
 * actionPerformed does nothing.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.np.gui.skin.SkinFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * <p>
 * Title:工具栏面板
 * 包括：选择单元格行列、动作按钮和选择格的单元格的样式,选择格内容,在设计视图中需显示
 * </p>
 */
public class ToolBarPanel extends JPanel implements ToolBarViewIF, ActionListener {

	ToolBar toolbar;

	ToolBarStyle styletoolbar;

	private ToolBarFunc funcpanel;

	public ToolBarPanel() {
		super();
		this.init();
		this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
	}

	public void init() {
		this.setLayout(new BorderLayout());
		toolbar = new ToolBar();
		this.add(toolbar, BorderLayout.NORTH);
		styletoolbar = new ToolBarStyle();
		this.funcpanel = new ToolBarFunc();
		this.add(styletoolbar, BorderLayout.CENTER);
		this.add(funcpanel, BorderLayout.SOUTH);

	}

	public void actionPerformed(ActionEvent e) {

	}

	public void update() {
		funcpanel.update();
		styletoolbar.update();
		toolbar.update();
	}

	public void reportChanged() {
		funcpanel.reportChanged();
		styletoolbar.reportChanged();
		toolbar.reportChanged();
	}

	public String getOldCellValue() {
		return funcpanel.getOldvalue();
	}

	public String getNowCellValue() {
		return funcpanel.getNowCellValue();
	}

	public ToolBar getToolbar() {
		return toolbar;
	}

}
