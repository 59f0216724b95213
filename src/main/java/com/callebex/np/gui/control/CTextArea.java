/*
 * Wraps a line-wrapping JTextArea in a scroll pane; text and editability pass straight to the
 * inner area, which getTextarea exposes.
 */
package com.callebex.np.gui.control;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 多行文本: a scrolled JTextArea (getTextarea).
 */
public class CTextArea extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private JTextArea textarea = new JTextArea();

	public CTextArea() {
		super();
		// Long lines wrap at the viewport width.
		textarea.setLineWrap(true);
		setViewportView(textarea);
	}

	public JTextArea getTextarea() {
		return textarea;
	}

	public String getText() {
		return textarea.getText();
	}

	public void setText(String text) {
		textarea.setText(text);
	}

	public void setCanedit(boolean canedit) {
		textarea.setEditable(canedit);
	}
}
