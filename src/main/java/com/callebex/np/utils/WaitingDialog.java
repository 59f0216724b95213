package com.callebex.np.utils;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import com.callebex.tfn.common.print.PrintWaitingDialog;

/**
 * A modal list of progress messages whose close button waits for setCanClose(true): PrintWaitingDialog, its
 * messages (a failed job's error among them) in a scrolled area large enough to read them.
 */
public class WaitingDialog extends PrintWaitingDialog {
	private static final long serialVersionUID = 1L;

	public WaitingDialog(Frame owner, String title) {
		super(owner, title);
	}

	public JComponent createContentPanel() {
		return new JScrollPane(super.createContentPanel().getComponent(0));
	}

	public Dimension getPreferredSize() {
		return new Dimension(450, 300);
	}
}
