package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;

/** Decrypts the amounts of an account-balance model read from the database. */
public interface AccbalancecryptIF {

	void decrypt(DBTableModel dm);
}
