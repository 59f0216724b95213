package com.callebex.tpexp.tpclient.expr;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;

/**
 * Parameter editor: An expression over the component's columns (see Exprcalcer).
 */
public class ExprEditPane extends ParamsetupbasePane {
	public ExprEditPane(SpcompManager compmgr, IParamsetupListener listener, CompmethodParam param, ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		add(createTextEditor(), BorderLayout.NORTH);
	}
}
