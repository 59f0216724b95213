/*
 * Contract for factories that build a DupontPane from an acctrade string.
 */
package com.callebex.tfn.als.dupont.dupontinterface;

import com.callebex.tfn.als.dupont.pane.DupontPane;

public interface DupontIF {

	public DupontPane createDupontPane(String acctrade);
}
