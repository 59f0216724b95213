/*
 * Contract for a depreciation method that computes one card row's result.
 */
package com.callebex.tfn.faserver.depre;

import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface DepreIF {
	//row:t_fa_card
	public DepreResult onDepre(Connection con,DBTableModel gdzcdm,int row) throws Exception;
}
