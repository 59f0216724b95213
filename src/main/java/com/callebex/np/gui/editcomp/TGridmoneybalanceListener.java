package com.callebex.np.gui.editcomp;

/** Told by a voucher money field when the user asks to balance the entry or to change its side. */
public interface TGridmoneybalanceListener {

	/** Fill the column with the amount that balances the voucher. */
	void makebalance(String colname);

	/** Move the amount of the column to the other side (debit, credit). */
	void changedirection(String colname);
}
