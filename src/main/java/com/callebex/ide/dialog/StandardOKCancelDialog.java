package com.callebex.ide.dialog;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A StandardDialog with OK and Cancel buttons. Subclasses build the banner and the content; onOk and
 * onCancel close the dialog, and after setVisible(true) returns isOk() tells whether it was affirmed.
 */
public abstract class StandardOKCancelDialog extends StandardDialog {
	private static final long serialVersionUID = 1L;

	protected Category logger = Category.getInstance(getClass());

	public StandardOKCancelDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public String getOkName() {
		return "确定";
	}

	public String getCancelName() {
		return "取消";
	}

	/** OK and Cancel, with Enter on OK and Escape on Cancel. */
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
		AbstractAction okAction = new AbstractAction(getOkName()) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};
		AbstractAction cancelAction = new AbstractAction(getCancelName()) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		JButton okButton = new JButton(okAction);
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(new JButton(cancelAction), ButtonPanel.CANCEL_BUTTON);
		setDefaultCancelAction(cancelAction);
		setDefaultAction(okAction);
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public void onOk() {
		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);
		dispose();
	}

	public void onCancel() {
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
		dispose();
	}

	/** Whether the dialog was closed as affirmed: by onOk, or by a subclass's own OK setting that result. */
	public boolean isOk() {
		return getDialogResult() == RESULT_AFFIRMED;
	}

	/** Restores the normal cursor after a long job. */
	public void setDefaultcursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
