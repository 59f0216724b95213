package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: A component of the page, by name.
 */
public class SelectcompnamePane extends ParamsetupbasePane {
	public SelectcompnamePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createChoiceEditor(compnames()), BorderLayout.NORTH);
	}
}
