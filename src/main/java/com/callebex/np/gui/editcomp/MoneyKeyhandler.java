package com.callebex.np.gui.editcomp;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * The voucher money fields' keys: '=' asks the listener to balance the field's column, the space
 * bar to move its amount to the other side. The column is the field's name.
 */
class MoneyKeyhandler extends KeyAdapter {
	JComponent field;
	TGridmoneybalanceListener balancelistener = null;

	MoneyKeyhandler(JComponent field) {
		this.field = field;
	}

	public void keyTyped(KeyEvent e) {
		if (balancelistener == null)
			return;
		if (e.getKeyChar() == '=') {
			e.consume();
			balancelistener.makebalance(field.getName());
		} else if (e.getKeyChar() == ' ') {
			e.consume();
			balancelistener.changedirection(field.getName());
		}
	}
}
