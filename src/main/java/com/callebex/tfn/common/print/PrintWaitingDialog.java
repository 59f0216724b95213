/*
 * Shows progress messages in a text area and can be closed only after setCanClose(true) is called.
 * Until then the window close operation does nothing and the close button stays disabled.
 * setCanClose(true) enables and focuses the button through SwingUtilities.invokeLater.
 * appendMessage also does its text updates through invokeLater, on the event dispatch thread.
 */
package com.callebex.tfn.common.print;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.gui.skin.SkinFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PrintWaitingDialog extends StandardDialog {
	boolean canClose = false;
	JTextArea textarea;
	private JButton cancelButton;

	public PrintWaitingDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title, true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(0);
		// The same action is the default action and the cancel action. While closing is not
		// allowed, it only clears hashide and leaves the dialog open.
		AbstractAction closeaction = new AbstractAction("关闭") {

			public void actionPerformed(ActionEvent e) {
				if (!isCanClose()) {
					hashide = false;
					return;
				} else {
					setVisible(false);
					dispose();
				}

			}
		};
		cancelButton = new JButton(closeaction);
		cancelButton.setName("CANCEL");
		// The enabled state is read from canClose only here, so setCanClose has to refresh it
		// later.
		cancelButton.setEnabled(isCanClose());
		buttonPanel.addButton(cancelButton, "CANCEL");

		setDefaultCancelAction(closeaction);
		setDefaultAction(closeaction);
		this.getRootPane().setDefaultButton(cancelButton);
		buttonPanel.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));

		return buttonPanel;
	}

	public JComponent createContentPanel() {
		textarea = new JTextArea(100, 50 );
		textarea.setWrapStyleWord(true);
		textarea.setLineWrap(true);
		textarea.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		JPanel pane = new JPanel();
		pane.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
		pane.add(textarea);
		pane.setPreferredSize(new Dimension(300, 50));
		return pane;
	}

	/**
	 * Forces a 300x50 preferred size before packing, then calls localCenter.
	 */
	public void pack() {
		this.setPreferredSize(new Dimension(300, 50));
		super.pack();
		localCenter();
	}

	public boolean isCanClose() {
		return canClose;
	}

	/**
	 * Only switching to true does more than store the flag: the window becomes DISPOSE_ON_CLOSE
	 * and the button is enabled later on the event thread. cancelButton must exist by then, so
	 * createButtonPanel has to have run. Setting false does not disable the button again.
	 */
	public void setCanClose(boolean canClose) {
		this.canClose = canClose;
		if (canClose){
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			hashide = false;
		
			Runnable r = new Runnable(){
				public void run(){
					cancelButton.setEnabled(isCanClose());
					cancelButton.invalidate();
					cancelButton.validate();
					cancelButton.requestFocus();
				}
				
			};
			SwingUtilities.invokeLater(r);
			
		}
	}

	/**
	 * Once the text passes 32000 characters it is cleared first, unless notclear is true. Each
	 * message is appended with CRLF and the caret is moved to the end so the newest line stays in
	 * view.
	 */
	public void appendMessage(String msg, boolean notclear) {
		final String tmpMsg = msg;
		Runnable r = new Runnable() {
			public void run() {
				int l = textarea.getText().length();
				if (l > 32000 && !notclear) {
					textarea.setText("");
					l = textarea.getText().length();
				}
				textarea.replaceRange(tmpMsg + "\r\n", l, l);
				l = textarea.getText().length();
				textarea.getCaret().setDot(l);
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Opens the dialog with closing disabled, for viewing it by hand.
	 */
	public static void main(String args[]) {
		PrintWaitingDialog dlg = new PrintWaitingDialog(null, "请等");
		dlg.pack();
		dlg.setCanClose(false);
		dlg.setVisible(true);
	}

}
