package com.callebex.tpexp.tpclient.method;

/**
 * A yes/no parameter: "1" is yes, anything else no (the methods compare with "1").
 */
public class Booleanparam extends CompmethodParam {
	public Booleanparam(String name) {
		super(name);
	}
}
