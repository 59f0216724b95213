package com.callebex.ide.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/** JIDE's StandardDialog, plus localCenter(): centre the window on the screen (called after pack(), or before it: then pack() centres it), and hashide. */
public abstract class StandardDialog extends com.jidesoft.dialog.StandardDialog {

	/** Whether the dialog has been hidden; the waiting dialogs clear it while they stay open. */
	protected boolean hashide;

	public StandardDialog() {
		super();
	}

	public StandardDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public StandardDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public StandardDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** localCenter() was called before the dialog had a size: it centres once pack() gives it one. */
	private boolean centerafterpack;

	public void localCenter() {
		if (getWidth() == 0) {
			centerafterpack = true;
			return;
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	public void pack() {
		super.pack();
		if (centerafterpack) {
			centerafterpack = false;
			localCenter();
		}
	}
}
