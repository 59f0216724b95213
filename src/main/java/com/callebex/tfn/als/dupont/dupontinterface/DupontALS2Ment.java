/*
 * Builds a DupontALS2Pane for the given acctrade through DupontIF, passing the string straight on.
 */
package com.callebex.tfn.als.dupont.dupontinterface;

import com.callebex.tfn.als.dupont.pane.DupontALS2Pane;
import com.callebex.tfn.als.dupont.pane.DupontPane;

public class DupontALS2Ment implements DupontIF{

	@Override
	public DupontPane createDupontPane(String acctrade) {
		return new DupontALS2Pane(acctrade);
	}
}
