package com.callebex.np.gui.button;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/** A flat button: no focus border, small margins. */
public class SimpleButton extends JButton {

	public SimpleButton(String text) {
		super(text);
		init();
	}

	public SimpleButton(Action action) {
		super(action);
		init();
	}

	private void init() {
		setFocusPainted(false);
		setMargin(new Insets(2, 8, 2, 8));
	}
}
