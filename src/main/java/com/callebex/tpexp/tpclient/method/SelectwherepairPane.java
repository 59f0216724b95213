package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: Condition pairs "help column:value;..." (a value "@元件.列" is read from the page).
 */
public class SelectwherepairPane extends ParamsetupbasePane {
	public SelectwherepairPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createTextEditor(), BorderLayout.NORTH);
	}
}
