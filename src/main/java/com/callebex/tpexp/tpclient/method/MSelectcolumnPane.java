package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.awt.BorderLayout;

/**
 * Parameter editor: Columns of the component, by title, separated by ",".
 */
public class MSelectcolumnPane extends ParamsetupbasePane {
	public MSelectcolumnPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createTextEditor(), BorderLayout.NORTH);
	}
}
