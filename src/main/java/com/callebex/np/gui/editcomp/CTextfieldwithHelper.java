/*
 * Wires the field's key, focus and mouse events to one HelpPopup; each action first passes
 * canPopup, so the list appears only while help is switched on, a popup is set and the field is
 * editable, enabled and on screen. Showing the popup binds it to this field again each time.
 */
package com.callebex.np.gui.editcomp;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.callebex.np.gui.control.CFormatTextField;

/**
 * A text field with a help list (HelpPopup) that drops down under it. With popup help on, typed
 * text is searched in the list, the up and down keys move in it and Enter takes its row; the list
 * also opens when the field gains the focus (autopopup) or on a right click (mouseRightButtonpop).
 */
public class CTextfieldwithHelper extends CFormatTextField {
	private static final long serialVersionUID = 1L;

	HelpPopup helppopup = null;
	boolean willpopuphelp = false;
	boolean autopopup = false;
	boolean mouseRightButtonpop = false;

	public CTextfieldwithHelper() {
		// Free text: every text passes; the help popup verifies through it before committing.
		setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				return true;
			}
		});
		addKeyListener(new KeyHandler());
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Temporary focus changes, such as moving to another window, neither open nor
				// close the list.
				if (autopopup && !e.isTemporary())
					showHelppopup();
			}

			public void focusLost(FocusEvent e) {
				if (!e.isTemporary())
					hideHelppopup();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (mouseRightButtonpop && SwingUtilities.isRightMouseButton(e)) {
					showHelppopup();
					if (helppopup != null)
						helppopup.searchByValue(getText());
				}
			}
		});
	}

	public void setHelptext(String helptext) {
		setToolTipText(helptext);
	}

	public void setHelppopup(HelpPopup helppopup) {
		this.helppopup = helppopup;
		if (helppopup != null)
			helppopup.setFormattextfield(this);
	}

	public void setWillpopuphelp(boolean willpopuphelp) {
		this.willpopuphelp = willpopuphelp;
	}

	public void setAutopopup(boolean autopopup) {
		this.autopopup = autopopup;
	}

	public void setMouseRightButtonpop(boolean mouseRightButtonpop) {
		this.mouseRightButtonpop = mouseRightButtonpop;
	}

	public void setValue(Object value) {
		super.setValue(value);
	}

	public void setText(String t) {
		super.setText(t);
	}

	boolean canPopup() {
		return willpopuphelp && helppopup != null && isEditable() && isEnabled() && isShowing();
	}

	void showHelppopup() {
		// When the list is already visible nothing is redone, so its contents stay as they are.
		if (!canPopup() || helppopup.isPopupVisible())
			return;
		helppopup.setFormattextfield(this);
		helppopup.showPopup(this);
	}

	void hideHelppopup() {
		if (helppopup != null && helppopup.isPopupVisible())
			helppopup.hidePopupImmediately(true);
	}

	public void freeMemory() {
		hideHelppopup();
		// After this canPopup is false until setHelppopup is called again.
		helppopup = null;
	}

	class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (!canPopup())
				return;
			// Down opens the list if needed and moves on; Up and Escape act only on a visible
			// list. Down, Up and Escape are consumed when they act, while Enter is not, so after
			// confirming it still reaches the field's other listeners.
			switch (e.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				showHelppopup();
				helppopup.nextRow();
				e.consume();
				break;
			case KeyEvent.VK_UP:
				if (helppopup.isPopupVisible()) {
					helppopup.priorRow();
					e.consume();
				}
				break;
			case KeyEvent.VK_ENTER:
				if (helppopup.isPopupVisible()) {
					helppopup.onConfirm();
					helppopup.hidePopup();
				}
				break;
			case KeyEvent.VK_ESCAPE:
				if (helppopup.isPopupVisible()) {
					helppopup.hidePopupImmediately(true);
					e.consume();
				}
				break;
			}
		}

		public void keyReleased(KeyEvent e) {
			// Action keys such as the arrows, as well as Enter, Escape and modifier keys, start no
			// search, so moving in the list does not filter it again.
			if (!canPopup() || e.isActionKey())
				return;
			int code = e.getKeyCode();
			if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_SHIFT
					|| code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT)
				return;
			// Clearing the text closes the list instead of searching for nothing.
			if (getText().trim().length() == 0) {
				hideHelppopup();
				return;
			}
			showHelppopup();
			helppopup.searchByValue(getText());
		}
	}
}
