package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: A column of the component, by title.
 */
public class SelectcompColumntitlePane extends ParamsetupbasePane {
	public SelectcompColumntitlePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createChoiceEditor(titles(comp)), BorderLayout.NORTH);
	}
}
