package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: A page, by name (模块.页面).
 */
public class SelectpagePane extends ParamsetupbasePane {
	public SelectpagePane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createChoiceEditor(pagenames()), BorderLayout.NORTH);
	}
}
