/*
 * Base dialog with 确定/取消 buttons whose outcome the caller reads through isOk once the dialog has
 * closed. createOkcancelPane builds the two buttons, makes the dialog their listener and lets
 * Enter press them. actionPerformed sends ok to onOk and cancel to onCancel, and each of these
 * sets the flag and disposes the dialog. The constructors only pass their arguments on to JDialog.
 * localCenter, addEnterkeyTraver and addEnterkeyConfirm are helpers for placement and keyboard
 * use.
 */
package com.callebex.np.gui.control;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 确定/取消对话框: the dialog listens to its buttons (action commands "ok" and "cancel"). onOk sets
 * ok and closes; subclasses check their input first and call super.onOk() when it is right.
 */
public class CDialogOkcancel extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * False until onOk runs and set back by onCancel, so a dialog closed any other way reads as
	 * not confirmed.
	 */
	protected boolean ok = false;

	public CDialogOkcancel() {
		super();
	}

	public CDialogOkcancel(Frame owner) {
		super(owner);
	}

	public CDialogOkcancel(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public CDialogOkcancel(Frame owner, String title) {
		super(owner, title);
	}

	public CDialogOkcancel(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public CDialogOkcancel(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public CDialogOkcancel(Dialog owner) {
		super(owner);
	}

	public CDialogOkcancel(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public CDialogOkcancel(Dialog owner, String title) {
		super(owner, title);
	}

	public CDialogOkcancel(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public CDialogOkcancel(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public boolean isOk() {
		return ok;
	}

	protected void onOk() {
		ok = true;
		// dispose closes the window; for a modal dialog this returns control to the code that
		// showed it, which can then read isOk.
		dispose();
	}

	protected void onCancel() {
		ok = false;
		dispose();
	}

	/**
	 * The 确定 and 取消 buttons.
	 */
	protected JPanel createOkcancelPane() {
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btn = new JButton("确定");
		btn.setActionCommand("ok");
		btn.setName("btnOk");
		btn.addActionListener(this);
		// Enter on a focused button clicks it and fires the same action command as a mouse click.
		addEnterkeyConfirm(btn);
		jp.add(btn);
		btn = new JButton("取消");
		btn.setActionCommand("cancel");
		btn.setName("btnCancel");
		btn.addActionListener(this);
		addEnterkeyConfirm(btn);
		jp.add(btn);
		return jp;
	}

	public void actionPerformed(ActionEvent e) {
		// Any other action command is ignored.
		if ("ok".equals(e.getActionCommand())) {
			onOk();
		} else if ("cancel".equals(e.getActionCommand())) {
			onCancel();
		}
	}

	/**
	 * Places the dialog in the middle of the screen.
	 */
	public void localCenter() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		// Centres the current size, so it should be called after pack or setSize. Example: on a
		// screen 1920 wide a dialog 600 wide goes to x 660; Math.max keeps a dialog larger than
		// the screen at 0.
		setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	/**
	 * Enter in comp moves the focus on.
	 */
	public void addEnterkeyTraver(JComponent comp) {
		comp.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					((JComponent) e.getSource()).transferFocus();
				}
			}
		});
	}

	/**
	 * Enter on the button presses it.
	 */
	public void addEnterkeyConfirm(AbstractButton btn) {
		btn.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					((AbstractButton) e.getSource()).doClick();
				}
			}
		});
	}
}
