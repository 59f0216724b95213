package com.callebex.np.gui.editcomp;

import javax.swing.BorderFactory;

import com.callebex.np.gui.control.CNumberTextField;

/** The voucher money field without digit lines: a number field of the given decimals. */
public class TGridMoneyNoLine extends CNumberTextField {
	private static final long serialVersionUID = 1L;

	MoneyKeyhandler keyhandler = new MoneyKeyhandler(this);

	public TGridMoneyNoLine(int decimals) {
		super(decimals);
		addKeyListener(keyhandler);
	}

	public void setBalancelistener(TGridmoneybalanceListener l) {
		keyhandler.balancelistener = l;
	}

	/** Without the round border the field has a plain one-pixel margin (inside a table cell). */
	public void setUseroundborder(boolean useroundborder) {
		if (!useroundborder)
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}
}
