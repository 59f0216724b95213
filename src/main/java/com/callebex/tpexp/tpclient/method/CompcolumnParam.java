package com.callebex.tpexp.tpclient.method;

/**
 * A parameter naming a column of a component.
 */
public class CompcolumnParam extends CompmethodParam {
	public CompcolumnParam(String name) {
		super(name);
	}
}
