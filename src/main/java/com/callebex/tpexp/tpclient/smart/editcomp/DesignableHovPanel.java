package com.callebex.tpexp.tpclient.smart.editcomp;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.tpexp.tpclient.component.CardcompBase;

/**
 * The form of a card component (layout in comps/paneform/<元件名>.form): its look-ups take their
 * extra conditions from the component.
 */
public class DesignableHovPanel extends DesignablePanel {
	protected CardcompBase comp;

	public DesignableHovPanel(CardcompBase comp, String compname, CardcompBase hovcomp) {
		super(compname);
		this.comp = hovcomp == null ? comp : hovcomp;
	}

	public String getHovOtherWheres(String colname) {
		return comp.getHovOtherWheres(colname);
	}
}
