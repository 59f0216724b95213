/*
 * Builds a DupontALS8Pane for the given acctrade through DupontIF, passing the string straight on.
 */
package com.callebex.tfn.als.dupont.dupontinterface;

import com.callebex.tfn.als.dupont.pane.DupontALS8Pane;
import com.callebex.tfn.als.dupont.pane.DupontPane;

public class DupontALS8Ment implements DupontIF{

	@Override
	public DupontPane createDupontPane(String acctrade) {
		return new DupontALS8Pane(acctrade);
	}

}
