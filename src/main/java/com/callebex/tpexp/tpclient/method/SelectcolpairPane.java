package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: column pairs "help column:component column;..." between a help page's
 * component and a component of the page.
 */
public class SelectcolpairPane extends ParamsetupbasePane {
	protected ISppaneComponent comp2;

	public SelectcolpairPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp, ISppaneComponent comp2) {
		super(compmgr, listener, param, comp);
		this.comp2 = comp2;
		add(createTextEditor(), BorderLayout.NORTH);
	}
}
