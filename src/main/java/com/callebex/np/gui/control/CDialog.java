/*
 * Adds nothing to JDialog but its own type for dialogs with an owner frame, a title and a
 * modality.
 */
package com.callebex.np.gui.control;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * 对话框
 */
public class CDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public CDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
