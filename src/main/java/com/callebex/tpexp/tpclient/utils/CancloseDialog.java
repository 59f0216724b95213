/*
 * Offers two ways to ask whether to save. One is a modal dialog whose three buttons each record a
 * flag and hide it; the caller reads the flag afterwards with getSaveflag. The other is the static
 * yesnocancel, built on JOptionPane. The two use different codes for cancel: the dialog keeps 0
 * and yesnocancel returns 3.
 */
package com.callebex.tpexp.tpclient.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks, before a page with unsaved data closes, whether to save: getSaveflag() is 1 for save, 2
 * for do not save, 0 for cancel (the page stays open).
 */
public class CancloseDialog extends JDialog {
	/**
	 * Starts at 0, so closing the window without pressing a button reads as cancel.
	 */
	protected int saveflag = 0;

	public CancloseDialog(Frame owner) {
		super(owner, "是否保存", true);
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(new JLabel("数据已经修改，是否保存？"), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new Choice("保存", 1)));
		buttons.add(new JButton(new Choice("不保存", 2)));
		buttons.add(new JButton(new Choice("取消", 0)));
		p.add(buttons, BorderLayout.SOUTH);
		setContentPane(p);
		setLocationRelativeTo(owner);
	}

	class Choice extends AbstractAction {
		int flag;

		Choice(String title, int flag) {
			super(title);
			this.flag = flag;
		}

		public void actionPerformed(ActionEvent e) {
			// The flag is recorded before hiding, because hiding is what lets the caller's modal
			// setVisible(true) return.
			saveflag = flag;
			setVisible(false);
		}
	}

	public int getSaveflag() {
		return saveflag;
	}

	/**
	 * 1 save, 2 do not save, 3 cancel.
	 */
	public static int yesnocancel(Component parent, String title, String message) {
		int r = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
		if (r == JOptionPane.YES_OPTION)
			return 1;
		if (r == JOptionPane.NO_OPTION)
			return 2;
		// Cancel and a dialog closed without a choice both end up as 3.
		return 3;
	}
}
