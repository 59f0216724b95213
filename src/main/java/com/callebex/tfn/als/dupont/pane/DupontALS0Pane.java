/*
 * Defines a DupontPane variant named alsdupontacctrade0pane that adds no lines, and whose
 * getAcctrade returns null whatever acctrade was passed to the constructor.
 */
package com.callebex.tfn.als.dupont.pane;

import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

public class DupontALS0Pane extends DupontPane {

	private static final long serialVersionUID = 1L;

	public DupontALS0Pane(String acctrade) {
		super(acctrade, "alsdupontacctrade0pane", new PaneFormsaveHandler("alsdupontacctrade0pane"));
	}

	/**
	 * Left empty, so this variant registers no horizontal lines.
	 */
	@Override
	protected void addHorizontalLine() {

	}

	@Override
	protected void addVeriticallLine() {

	}

	/**
	 * Overrides the inherited getter with a constant null, so callers must handle a null acctrade
	 * from this pane.
	 */
	@Override
	public String getAcctrade() {
		return null;
	}

}
