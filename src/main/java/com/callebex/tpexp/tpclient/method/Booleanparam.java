package com.callebex.tpexp.tpclient.method;

/**
 * A yes/no parameter, "true" or "false".
 */
public class Booleanparam extends CompmethodParam {
	public Booleanparam(String name) {
		super(name);
	}
}
