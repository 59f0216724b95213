package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: Yes or no ("true" or "false").
 */
public class BoolparamPane extends ParamsetupbasePane {
	public BoolparamPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createTextEditor(), BorderLayout.NORTH);
	}
}
