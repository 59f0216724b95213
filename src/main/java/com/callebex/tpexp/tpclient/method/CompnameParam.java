package com.callebex.tpexp.tpclient.method;

/**
 * A parameter naming a component of the page.
 */
public class CompnameParam extends CompmethodParam {
	public CompnameParam(String name) {
		super(name);
	}
}
