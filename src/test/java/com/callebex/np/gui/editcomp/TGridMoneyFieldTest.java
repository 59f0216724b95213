/*
 * Checks the money fields used in voucher debit and credit cells. Typing '=' calls makebalance and
 * a space calls changedirection on the balance listener, each with the field's name, and a digit
 * calls neither. setText accepts digits with thousands separators and rounds to the field's
 * decimal places.
 */
package com.callebex.np.gui.editcomp;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import org.junit.Test;

public class TGridMoneyFieldTest {

	/** In a voucher's debit or credit cell, '=' balances the voucher and the space bar changes the side. */
	@Test
	public void balanceAndDirectionKeysReachTheVoucher() {
		final StringBuffer calls = new StringBuffer();
		TGridmoneybalanceListener l = new TGridmoneybalanceListener() {
			public void makebalance(String colname) {
				calls.append("balance:" + colname + ";");
			}

			public void changedirection(String colname) {
				calls.append("direction:" + colname + ";");
			}
		};
		TGridMoneyField grid = new TGridMoneyField(2);
		grid.setName("debit");
		grid.setBalancelistener(l);
		TGridMoneyNoLine noline = new TGridMoneyNoLine(2);
		noline.setName("credit");
		noline.setBalancelistener(l);

		type(grid, '=');
		type(noline, ' ');
		// A digit reaches neither callback, so the record shows only the two calls above.
		type(grid, '5');
		assertEquals("balance:debit;direction:credit;", calls.toString());

		noline.setText("1,234.567");
		// The comma is dropped and 1234.567 is rounded to 1234.57, two places, matching the 2
		// passed to the constructor.
		assertEquals("1234.57", noline.getValue());
	}

	static void type(JComponent c, char ch) {
		// Calls each key listener's keyTyped directly, without the event queue, so the test needs
		// no window.
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch);
		for (KeyListener kl : c.getKeyListeners())
			kl.keyTyped(e);
	}
}
