package com.callebex.ide.popup;

import java.awt.Component;
import java.awt.Insets;

/** JIDE's JidePopup, plus showPopupRightInner: the popup inside the right edge of its owner. */
public class JidePopup extends com.jidesoft.popup.JidePopup {

	/** Shows the popup w pixels left of the owner's right edge, centred on an h-pixel-high box, inside the insets. */
	public void showPopupRightInner(Insets insets, Component owner, int w, int h) {
		showPopup(owner.getWidth() - w - insets.right, insets.top + Math.max(0, (owner.getHeight() - h) / 2), owner);
	}
}
