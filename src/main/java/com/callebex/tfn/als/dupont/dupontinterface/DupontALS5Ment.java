/*
 * Builds a DupontALS5Pane for the given acctrade through DupontIF, passing the string straight on.
 */
package com.callebex.tfn.als.dupont.dupontinterface;

import com.callebex.tfn.als.dupont.pane.DupontALS5Pane;
import com.callebex.tfn.als.dupont.pane.DupontPane;

public class DupontALS5Ment implements DupontIF{

	@Override
	public DupontPane createDupontPane(String acctrade) {
		return new DupontALS5Pane(acctrade);
	}

}
