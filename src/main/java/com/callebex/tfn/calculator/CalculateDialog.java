/*
 * Modal calculator dialog over the main frame. createContentPanel wraps the shared CalcEditor in a
 * CalculatePanel. The single "返回结果" button calls onOk and is the root pane's default button, so
 * Enter confirms as well. getCalcvalue reads the panel's display field, so it only works after the
 * content panel has been built.
 */
package com.callebex.tfn.calculator;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

public class CalculateDialog extends StandardOKCancelDialog {


	private static final long serialVersionUID = 1L;

	Category logger = Category.getInstance(CalculateDialog.class);

	private CalculatePanel panel = null;

	/**
	 * One editor is created per dialog and handed to the panel, and getEditor exposes the same
	 * instance.
	 */
	private CalcEditor editor = new CalcEditor();

	public CalculateDialog() {
		super(TPMainframe.tpframe, "计算器", true);
	}

	public JComponent createContentPanel() {
		panel = new CalculatePanel(editor);		
		panel.initCalcComponent();
		return panel;
	}

	// 构造按钮面板
	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.CENTER);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction("返回结果") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CalculateDialog.this.onOk();
			}
		};
		JButton okButton = new JButton(okAction);
		// The button never takes keyboard focus.
		okButton.setFocusable(false);
		buttonPanel.addButton(okButton, "AFFIRMATIVE");

		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public void pack() {
		super.pack();
		// Centering happens after pack, once the dialog's final size is known.
		localCenter();
	}

	public CalcEditor getEditor() {
		return this.editor;
	}

	public static void main(String[] args) {
		CalculateDialog dlg = new CalculateDialog();
		dlg.pack();
		dlg.setVisible(true);
	}

	public String getCalcvalue(){
		// panel stays null until createContentPanel has run.
		return this.panel.calcFiled.getText();
	}
}
