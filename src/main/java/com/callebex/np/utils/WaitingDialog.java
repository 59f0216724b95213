package com.callebex.np.utils;

import java.awt.Frame;

import com.callebex.tfn.common.print.PrintWaitingDialog;

/** A modal list of progress messages whose close button waits for setCanClose(true): PrintWaitingDialog. */
public class WaitingDialog extends PrintWaitingDialog {
	private static final long serialVersionUID = 1L;

	public WaitingDialog(Frame owner, String title) {
		super(owner, title);
	}
}
