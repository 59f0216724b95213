/*
 * Builds a DupontALS9Pane for the given acctrade through DupontIF, passing the string straight on.
 */
package com.callebex.tfn.als.dupont.dupontinterface;

import com.callebex.tfn.als.dupont.pane.DupontALS9Pane;
import com.callebex.tfn.als.dupont.pane.DupontPane;

public class DupontALS9Ment implements DupontIF{

	@Override
	public DupontPane createDupontPane(String acctrade) {
		return new DupontALS9Pane(acctrade);
	}

}
