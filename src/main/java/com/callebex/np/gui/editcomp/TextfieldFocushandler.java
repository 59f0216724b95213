package com.callebex.np.gui.editcomp;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Selects a text field's whole text when it gains the focus, so typing replaces it. */
public class TextfieldFocushandler implements FocusListener {
	JComponent comp;

	public TextfieldFocushandler(JComponent comp) {
		this.comp = comp;
	}

	public void focusGained(FocusEvent e) {
		if (!(comp instanceof JTextComponent) || e.isTemporary())
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JTextComponent) comp).selectAll();
			}
		});
	}

	public void focusLost(FocusEvent e) {
		comp.repaint();
	}
}
